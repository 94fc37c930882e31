/*
 * Declares the device interface the rest of the program reads through: a color image and a depth
 * map with separate sizes, accelerometer values, vibration and audio control, camera and
 * depth-sensor heights, key data and an offline flag. Implementations must be both cloneable and
 * serializable, so any state they hold has to survive copying and serialization.
 */
package hpkg.tk.cio;

import java.io.Serializable;

public interface HCaneIO extends Cloneable, Serializable
{
	/**
	 * Constant upper end for vibration volume; nothing in this interface checks values against it.
	 */
	public static final double MAX_VIBRATION_VOLUME = 1.0;

	public abstract int getXSizeColor();
	public abstract int getYSizeColor();
	public abstract int getColor(int x, int y);

	public abstract int getXSizeDepth();
	public abstract int getYSizeDepth();

	public void captureColorDepth();
	
	@Deprecated
	public abstract void initColorDepth();

	public abstract double[] getEdgeDepth(int x, int y, double [] fake_null_or_returnov_valueN_len_array);
	
	public abstract int[] getColorArray();
	public abstract int[] getDepthArrayInPseudoColor();
	@Deprecated
	public abstract int[] getDepthArrayAsPseudoColor();
	
	public abstract float[] getAccelerometerValues();
	
	public abstract void startVibration(double temporal_param, double amplitude, int repcount, double frequency);
	public abstract void stopVibration();
	
	public abstract void playAudio(String audio_filename, int repcount, double volume);
	public abstract void startRecordingAudio(String audio_filename);
	public abstract void stopRecordingAudio();
	
	public abstract double getColorCameraHeight();
	public abstract double getDepthSensorHeight();

	public abstract int[] getKeyData(int [] fake_null_or_return_value_keyarray);
	
	public abstract void initKeyData(int memory_slot);
	
	public abstract boolean isOffline();
}
