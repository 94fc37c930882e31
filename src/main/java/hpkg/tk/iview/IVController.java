/*
 * Builds a hidden AWT panel of 12 controls in a 4-by-3 grid: a z-slice bar, two brightness bars
 * for the lower and upper display bounds, a threshold bar, an ROI-size bar, and sync, threshold
 * and uncrop buttons.
 */
package hpkg.tk.iview;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

/**
 * iview のインタフェース．サブクラス．
 *
 */
class IVController  extends Panel
{ 
	static final int BAR_WIDTH=5;
	Label bright, zPrint;
	Button thresh, roi, syncBtn, uncrop;
	Scrollbar contBar1, contBar2, threshBar, roiBar, zPosition;
	boolean threshOn=false;

	IVController(int minval, int maxval, int roimax, int zmax) // コンストラクタ		
	{
		setLayout(new GridLayout(4,3));
		add(zPrint = new Label("z="));
		add(zPosition = new 
			Scrollbar(Scrollbar.HORIZONTAL,0,1,0,zmax));
		add(new Label());
		add(bright = new Label("bright"));
		// Value bars get maximum maxval+BAR_WIDTH because an AWT Scrollbar value only reaches
		// maximum minus visible amount; minval 0 and maxval 255 give maximum 260 and values
		// 0..255.
		add(contBar1 = new 
			Scrollbar(Scrollbar.HORIZONTAL,minval,BAR_WIDTH,minval,maxval+BAR_WIDTH));
		add(contBar2 = new
			Scrollbar(Scrollbar.HORIZONTAL,maxval,BAR_WIDTH,minval,maxval+BAR_WIDTH));
		add(thresh = new Button("thresh"));
		add(threshBar = new
			Scrollbar(Scrollbar.HORIZONTAL,(minval+maxval)/2,BAR_WIDTH,minval,maxval+BAR_WIDTH));
		add(syncBtn = new Button("sync"));
		add(roi = new Button());
		add(roiBar = new
			Scrollbar(Scrollbar.HORIZONTAL,11,1,1,roimax));
		// roi is created without a label, so the label is set once roiBar exists, starting as
		// roi:size=11.
		setROILabel();
		add(uncrop = new Button("uncrop"));
		setSize(getPreferredSize());
		setEnabled(true);
		setVisible(false);
	}

	void setMinMaxValues(int minval, int maxval)
	{
	    contBar1.setMinimum(minval);
	    contBar1.setMaximum(maxval+BAR_WIDTH);
	    contBar1.setValue(minval);

	    contBar2.setMinimum(minval);
	    contBar2.setMaximum(maxval+BAR_WIDTH);
	    contBar2.setValue(maxval);

	    threshBar.setMinimum(minval);
	    threshBar.setMaximum(maxval+BAR_WIDTH);
	    threshBar.setValue(maxval);
	}

	void setROILabel()
	{
	    int roi_size = roiBar.getValue();
	    roi.setLabel("roi:size="+roi_size);
	}

	static
	String syncLabel(boolean syncTrue) {
	    return syncTrue ? "syncOn" : "syncOff";
	}
}
