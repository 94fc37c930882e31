/*
 * Checked exception signalling that an accelerometer reading cannot be supplied, with an optional
 * message.
 */
package hpkg.tk.rgbdData;

@SuppressWarnings("serial")
public class HAccelerometerNotAvailableException extends Exception
{
	public HAccelerometerNotAvailableException(){
		super();
	}
	public HAccelerometerNotAvailableException(String msg){
		super(msg);
	}
}
