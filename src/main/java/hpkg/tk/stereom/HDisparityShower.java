package hpkg.tk.stereom;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.winv.HSimpleWinVoxels;

/**
 *  視差画像を表示し、マウス位置の三次元座標を表示する。
 */
public class HDisparityShower 
	extends HSimpleWinVoxels 
{
    private HCameraParameter cpara;
    private HDisparityConverter cv = null;
    private HMMatrix[] rt = null;

    public
    HDisparityShower(HPixels avarea, HCameraParameter acpara)
    	throws HMMatrixException
	{
		super("Disparity", avarea);
		cpara = acpara;
		cv = new HDisparityConverter();
		// The motion matrices depend only on cpara, so they are computed once and reused on every
		// mouse move.
		rt = cv.cameraMotionMatrices(cpara);
	}

	@Override
    protected void
	printValue()
    {
		super.printValue();
		try{
			// While a click pins a pixel, that pixel is converted, as super.printValue shows it.
			HMVector v = mouseClicked ? cv.convert(mouseClickedX, mouseClickedY, varea, cpara, rt)
				: cv.convert(mouseMovedX, mouseMovedY, varea, cpara, rt);
			// Nothing is added when the shown pixel has no positive disparity.
			if(v!=null)
				vprint.setText( String.format("%s \u21d2 (X,Y,Z,d)=%5.1f,%5.1f,%5.1f\n"
										, vprint.getText()
										,  v.getValue(0)
										,  v.getValue(1)
										,  v.getValue(2)) );
		}catch(Exception ex){
		    throw new HExceptionWrapper(ex);
		}
    }

}
