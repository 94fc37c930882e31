/*
 * Serializable, cloneable view of paired color and depth images, each with its own width and
 * height, plus per-level accelerometer readings that may be unavailable.
 */
package hpkg.tk.rgbdData;

import java.io.Serializable;

@SuppressWarnings("serial")
public interface HRGBDData extends Cloneable, Serializable
{
	public int getXSizeColor();
	public int getYSizeColor();
	public int getXSizeDepth();
	public int getYSizeDepth();
	
	public int getColor(int x, int y);
	public int getDepth(int x, int y);
	public double getAccelerometerValue(int level) throws HAccelerometerNotAvailableException;
}
