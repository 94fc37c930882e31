/*
 * Checked exception that carries an optional message; HBmp.readVoxelsBase catches it around
 * _BitMap.readBmp and rethrows it wrapped in HExceptionWrapper.
 */
package hpkg.fund.bmp;

public
class HNotBmpException extends Exception
{
    // ===================================================================
    // constructor
    // ===================================================================
    public HNotBmpException() { super(); }
    public HNotBmpException(String mess) { super(mess); }
    // ===================================================================
}
// ===========================================================================
// end of HNotBmpException.java
// ===========================================================================
