/*
 * Pixel source whose single plane is refilled frame by frame.
 */
package hpkg.fund.videop;

import hpkg.fund.pixels.HPixels;

public
interface HVideoPixels
    extends HPixels
{
    boolean grabFirst ();
    boolean grabNext ();
    void stop ();
}
