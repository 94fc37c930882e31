package hpkg.tk.stereom;

public class HCalibrationPoint {
	public int x, y;	///< (x,y) in CameraImage
	/**
	 * Only x and y are integer pixel coordinates; X, Y, Z are the measured positions.
	 */
	public double X, Y, Z;	///< (X,Y,Z) in real world, mm, milli meter
	
	public String toString(){
		return x+", "+y+", "+X+", "+Y+", "+Z;
	}
}
