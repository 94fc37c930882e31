/*
 * Fits the seven camera parameters by Powell minimization of the calibration-point error. The
 * search starts from the values in line and is capped at 10000 Powell iterations and 100
 * line-shift steps.
 */
package hpkg.tk.stereom;

import hpkg.fund.debug.HDebug;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.pixels.HPixels;
import hpkg.tk.optSearcher2.HOptSearcherException;
import hpkg.tk.optSearcher2.HPowellMethod;
import hpkg.tk.optSearcher2.HXData;
import hpkg.tk.optSearcher2.HXDataDomainException;

public class HCameraCalibrater {

	/**
	 @param line: thetaY[deg], thetaX[deg], transX, transY, transZ, baseLength, focalLength
	 */
	public static HCameraParameter calibrate(HObjLine<HXData> line, HObjLine<HCalibrationPoint> ap, HPixels img)
	throws	HXDataDomainException,
			HInvalidMIKeyException,
			HOptSearcherException
	{
		HPowellMethod minSearcher = new HPowellMethod();
		minSearcher.iterationTimesPowell = 10000;
		minSearcher.maxShiftTimesForDeltaInLine = 100;
		minSearcher.start(new CalibrationPointDistanceFunc(ap, img), line);
		// The search result is taken back into line with popValuesFromStacks, and those values are
		// what the returned parameters are built from.
		HPowellMethod.popValuesFromStacks(1, line);
		HDebug.println("minError = "+minSearcher.getMinEnergy());
		return new HCameraParameter(line);
	}
	


}
