/*
 * A tool window that holds the brush radius and the 32-bit pixel value that editValues paints into
 * an image at a clicked point. The value can be entered as an int, as a float stored as its raw
 * bits, or as four bytes. "push" snapshots the owner's display area into a memory buffer, and
 * "pop" copies that buffer back through a temporary value setter. Both close paths clear the
 * owner's vedit field before disposing.
 */
package hpkg.tk.iview;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.debug.HTextAreaWindow;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxels;
import hpkg.fund.winv.HDispValueSetter;
import hpkg.fund.winv.HMemValueDuplicator;
import hpkg.tk.Stdlib.HDrawer;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class ValueEditor extends Frame implements WindowListener, ActionListener {
	MenuItem close, help;
	TextField radiusTF;
	TextField b3TF, b2TF, b1TF, b0TF;
	TextField intTF;
	TextField doubleTF;
	Button setBandBtn, setIntBtn, setDoubleBtn;
	Button pushBtn, popBtn;
	HIViewWindow ivw;

	/**
	 * Both fields are read by editValues. The value field always holds raw 32 bits, whichever
	 * input set it.
	 */
	public int radius = 0;
	public int value = 0;
	/**
	 * Stays null until the first push, and pop does nothing while it is null.
	 */
	HVoxels pushedImg;

	ValueEditor(HIViewWindow w){
		super("Value Editor");
		// The 6x6 grid fills row by row, so empty Labels pad each row to six cells.
		setLayout(new GridLayout(6,6));
		ivw = w;
		add(new Label("radius="));
		add(radiusTF = new TextField(""+radius, 5));
		add(new Label());
		add(new Label());
		add(new Label());
		add(new Label());

		add(new Label("Int="));
		add(intTF = new TextField("0", 5));
		add(new Label());
		add(new Label());
		add(new Label());
		add(setIntBtn = new Button("set"));

		add(new Label("Double="));
		add(doubleTF = new TextField("0", 5));
		add(new Label());
		add(new Label());
		add(new Label());
		add(setDoubleBtn = new Button("set"));

		add(new Label());
		add(new Label("b3"));
		add(new Label("b2"));
		add(new Label("b1"));
		add(new Label("b0"));
		add(new Label());

		add(new Label("Band="));
		add(b3TF = new TextField("0", 5));
		add(b2TF = new TextField("0", 5));
		add(b1TF = new TextField("0", 5));
		add(b0TF = new TextField("0", 5));
		add(setBandBtn = new Button("set"));

		add(new Label());
		add(new Label());
		add(new Label());
		add(new Label());
		add(pushBtn = new Button("push"));
		add(popBtn  = new Button("pop"));

		Menu iviewMenu = new Menu("file");
		iviewMenu.add(close = new MenuItem("close", new MenuShortcut(KeyEvent.VK_C)));

		Menu helpMenu = new Menu("help");
		helpMenu.add(help = new MenuItem("help", new MenuShortcut(KeyEvent.VK_H)));

		MenuBar menubar = new MenuBar();
		menubar.add(iviewMenu);
		menubar.add(helpMenu);
		setMenuBar(menubar);

		pack();
		setSize(getPreferredSize());
		setVisible(true);

		addWindowListener(this);

		close.addActionListener(this);
		help.addActionListener(this);

		radiusTF.addActionListener(this);
		b3TF.addActionListener(this);
		b2TF.addActionListener(this);
		b1TF.addActionListener(this);
		b0TF.addActionListener(this);
		intTF.addActionListener(this);
		doubleTF.addActionListener(this);

		setBandBtn.addActionListener(this);
		setIntBtn.addActionListener(this);
		setDoubleBtn.addActionListener(this);

		pushBtn.addActionListener(this);
		popBtn.addActionListener(this);
	}
	public void actionPerformed(ActionEvent f){
		if(f.getSource()==close){
			ivw.vedit = null;
			this.dispose();
		}else if(f.getSource()==help){
			new HTextAreaWindow("value editor", toHelpString(""));
		}else if(f.getSource()==pushBtn){
			// Each push replaces the previous snapshot. A failure is rethrown wrapped in
			// HExceptionWrapper.
			try{ pushedImg = new HMemoryVoxelBufferm(ivw.varea); }
			catch(Exception e){ throw new HExceptionWrapper(e); }
		}else if(f.getSource()==popBtn){
			if(pushedImg!=null){
				// The cast requires the area's current setter to be an HDispValueSetter. During
				// the copy, the area's setter is temporarily swapped for an HMemValueDuplicator
				// that wraps it. The finally block restores the original setter even if the copy
				// throws, and flush follows only a successful copy.
				HDispValueSetter vs = (HDispValueSetter)ivw.varea.getValueSetter();
				ivw.varea.setValueSetter(new HMemValueDuplicator(vs));
				try{ HVoxelMacro.copyVoxels(pushedImg, ivw.varea); }
				finally{ ivw.varea.setValueSetter(vs); }
				ivw.varea.flush();
			}
		}else if(f.getSource()==setBandBtn
		  || f.getSource()==b3TF
		  || f.getSource()==b2TF
		  || f.getSource()==b1TF
		  || f.getSource()==b0TF){
			// Radius is parsed before the value. If a value field is not numeric, radius is
			// already updated while value keeps its old contents.
			radius = Integer.parseInt(radiusTF.getText());
			// Each byte is masked to 8 bits and shifted into place. For example, b3=1, b2=2, b1=3,
			// b0=4 gives 0x01020304, while 256 becomes 0 and -1 becomes 0xff.
			value = ((Integer.parseInt(b3TF.getText())&0xff)<<24)
				+ ((Integer.parseInt(b2TF.getText())&0xff)<<16)
				+ ((Integer.parseInt(b1TF.getText())&0xff)<<8)
				+ (Integer.parseInt(b0TF.getText())&0xff);
		}else if(f.getSource()==setIntBtn
		  || f.getSource()==intTF){
			radius = Integer.parseInt(radiusTF.getText());
			value = Integer.parseInt(intTF.getText());
		}else if(f.getSource()==setDoubleBtn
		  || f.getSource()==doubleTF){
			radius = Integer.parseInt(radiusTF.getText());
			// The "Double" field is parsed as a float and its raw IEEE 754 bits are stored. For
			// example, 1.0 becomes 0x3F800000.
			value = Float.floatToRawIntBits(Float.parseFloat(doubleTF.getText()));
		}
	}
	public void windowClosing(WindowEvent w){ ivw.vedit = null; this.dispose(); }
	public void windowOpened(WindowEvent w){}
	public void windowClosed(WindowEvent w){}
	public void windowIconified(WindowEvent w){}
	public void windowDeiconified(WindowEvent w){}
	public void windowDeactivated(WindowEvent w){}
	public void windowActivated(WindowEvent w){}

	public void editValues(HPixels image, int x1, int x2, int x3)
	throws HInvalidZSliceException {
		// The slice is selected first, even when the radius then turns out to be negative.
		image.fixZ(x3);
		// A negative radius disables drawing, and a radius of 1 sets a single pixel. Every other
		// radius, including 0, goes to drawFilledCircle.
		if(radius<0) return;
		if(radius==1) image.setValue(x1, x2, value);
		else HDrawer.drawFilledCircle(x1, x2, radius, value, image);
	}
	/**
	 * Builds the help text, which explains drawing with the radius and value and also push and
	 * pop. Each line starts with indent, and lines are joined with LSEP.
	 */
	public static String toHelpString(String indent){
		String LSEP=HIOMacro.LSEP;
		return new StringBuilder(indent)
			.append("半径 radius, ３２ビット画素値 int もしくは double もしくは (b3,b2,b1,b0) の")
			.append("円 or 点をクリックした位置に描く．")
			.append(LSEP).append(indent)
			.append("push で現在の画像をバッファに保存し，pop で復帰することができる．")
			.toString();
	}
}
