/*
 * Scores candidate camera parameters for the optimizer. Each calibration point's pixel is turned
 * into a 3D position from its disparity value and compared with the point's known position. The
 * mean of the per-point terms is the energy to minimize.
 */
package hpkg.tk.stereom;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.pixels.HPixels;
import hpkg.tk.Stdlib.HMath;
import hpkg.tk.optSearcher2.HEnergyFunction;
import hpkg.tk.optSearcher2.HMinSearcher;
import hpkg.tk.optSearcher2.HXData;
import hpkg.tk.optSearcher2.HXDataDomainException;

class CalibrationPointDistanceFunc
    implements HEnergyFunction<HXData>
{
	private HObjLine<HCalibrationPoint> points
	    = null;
	private HPixels disparityImg
	    = null;

	CalibrationPointDistanceFunc(HObjLine<HCalibrationPoint> ap
		, HPixels aimg)
	{
	    points       = ap;
		disparityImg = aimg;
	}

	/**
	 *  校正点の三次元位置と、視差画像から求めた位置との二乗誤差の平均を返す。
	 */
	@Override
    public double
	efunc(HObjLine<HXData> line, Object r)
	    throws HXDataDomainException
    {
		HCameraParameter cpara = new HCameraParameter(line);

		try{
			// Rotation and translation depend only on the candidate parameters, so they are
			// computed once for all points.
			HMMatrix[] rt = HDisparityConverter.cameraMotionMatrices(cpara);

			double sum   = 0.0;
		    int    count = 0;
			for(int i=0; i<points.size(); i++){
			    HCalibrationPoint p = points.get(i);

				HMVector vector = HDisparityConverter.convert(
						p.x, p.y, disparityImg, cpara, rt);

				// Pixels whose disparity is not positive yield null and are left out of both sum
				// and count.
				if(vector==null){
					HDebug.println(p.x+" "+p.y+" is not found");
				}else{
					double d = 	 HMath.mul(vector.getValue(0)-p.X)
								+HMath.mul(vector.getValue(1)-p.Y)
								+HMath.mul(vector.getValue(2)-p.Z);
				    sum += d;
				    count++;
				}
			}

			double mean = sum / count;
			HDebug.println("(err,num) = ("+Math.sqrt(sum)+", "+count+")");

			return mean;
		}catch(Exception ex){
		    // Failures are rethrown wrapped, because efunc may only declare HXDataDomainException.
		    throw new HExceptionWrapper(ex);
		}
    }

	public void
	minEnergyFound(HMinSearcher mins)
    {
		HDebug.println("energy = "+mins.getMinEnergy());
    }



}
