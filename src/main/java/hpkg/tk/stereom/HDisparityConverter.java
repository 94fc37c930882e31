/*
 * Turns a disparity image pixel into a 3D point. cameraMotionMatrices builds the camera rotation
 * and translation from the parameters once. convert uses them to back-project a pixel through the
 * pinhole depth formula and move it into world coordinates.
 */
package hpkg.tk.stereom;

import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixImpl;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.pixels.HPixels;

/**
 * disparity画像から三次元情報を得る。
 *
 */
public class HDisparityConverter {
	/**
	 * カメラの位置、向きを回転と平行移動で表す。
	 * @return 1要素目:カメラの回転、2要素目:平行移動を表す。
	 */
	public static HMMatrix[]
	cameraMotionMatrices(HCameraParameter cpara)
	    throws HMMatrixException
    {
		// Angles are stored in degrees and converted to radians here.
		double cosy = Math.cos(cpara.thetaY/180*Math.PI);
		double siny = Math.sin(cpara.thetaY/180*Math.PI);
	    HMMatrix yr = new HMMatrixImpl(3,3,
	        			cosy, 0, siny,
	        				0, 1,    0,
	        			-siny, 0, cosy );

		double cosx = Math.cos(cpara.thetaX/180*Math.PI);
		double sinx = Math.sin(cpara.thetaX/180*Math.PI);
	    HMMatrix xr = new HMMatrixImpl(3,3,
				    1,    0,    0,
				    0, cosx,-sinx,
				    0, sinx, cosx );
	    
	    // The Y rotation acts first and the X rotation second, because r multiplies vectors as
	    // xr·yr·v.
	    HMMatrix r = HMMatrixMacro.mul(xr, yr);
	    
	    HMVector v = new HMVectorImpl(3, cpara.transX, cpara.transY, cpara.transZ);

	    HMMatrix[] presult = new HMMatrix[2];
	    	presult[0] = r;
	    	presult[1] = v;
		return presult;
    }

	/**
	 * disparityValue > 0.0
	 * @param ax, ay ：　(0,0)がimgの左上隅。
	 * @param imgXsize 視差画像のxsize
	 * @param imgYsize 視差画像のysize
	 * @return (x,y,z) in real word.
	 * @throws HMMatrixException  
	 */
	public static HMVector
	convert(double ax, double ay, double disparityValue, int imgXsize, int imgYsize,
			HCameraParameter cpara, HMMatrix[] rt)
	    throws HMMatrixException
    {
		// Zero, negative or near-zero disparity would give infinite or negative depth, so null
		// marks the pixel as having no 3D point.
		if( disparityValue < 1.0e-10 )
			return null;

		// Pixel coordinates are shifted so that the image centre is the origin.
		double x = ax-imgXsize/2.0;
	    double y = ay-imgYsize/2.0; 

	    // depth = baseLength * focalLength / disparityValue
	    double depth = cpara.focalLength*cpara.baseLength/disparityValue;
	    // Example: focalLength 500, baseLength 10 and disparity 50 give depth 100; pixel ax=420 in
	    // a 640-wide image gives x=100, and X=100·100/500=20.
	    double X = x*depth/cpara.focalLength; 
	    double Y = y*depth/cpara.focalLength; 

	    HMVector v = new HMVectorImpl(3, X, Y, depth);
		// v' = Rv + w
	    HMMatrix r = rt[0], w = rt[1];
	    HMMatrix rs = HMMatrixMacro.add(HMMatrixMacro.mul(r, v), w);

	    return new HMVectorImpl(rs);
    }

	/**
	 * disparityValue > 0.0 
	 * (0,0)がimgの左上隅、であるとし、(x,y)のdisparity値は
	 * imgで表すとき、(x,y)の三次元位置を返す。
	 * 
	 * @param img (0,0) means left-up corner.
	 * @return (x,y,z) in real word.
	 * @throws HMMatrixException  
	 */
	public static HMVector
	convert(int x, int y, HPixels img, HCameraParameter cpara, HMMatrix[] rt)
	    throws HMMatrixException
    {
		return convert(x, y, img.getValue(x, y), img.xsize(), img.ysize(), cpara, rt);
    }

}
