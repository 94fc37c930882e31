/*
 * Provides a frame for changing the displayed size of image windows. resize, or Enter in either
 * size field, passes the typed sizes to showIVWindow, and unresize passes each window's own
 * xsize() and ysize(). Both act on every synchronized window in the shared list when the root is
 * synchronized, otherwise on the root alone. The two 10% buttons act only on the root.
 */
package hpkg.tk.iview;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.sframe.HSimpleFrame;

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

/**
 * 画像のサイズ変換を直截的に指定するためのウインドウ．
 *
 */
class Resizer extends Frame
implements WindowListener, ActionListener
{  
    MenuItem close;
    TextField xsize0,ysize0;
    Button resizeBtn,unresizeBtn,magUpBtn,magDownBtn;
    HObjLine<HSimpleFrame> simpleFrames = null;
    HIViewWindow ivroot = null;

    Resizer(HIViewWindow root,
	    HObjLine<HSimpleFrame> sframes)
    {
	super("resize");
	
	setLayout(new GridLayout(4,2));
	
	simpleFrames = sframes;
	ivroot = root;
	
	add(new Label("xsize"));
	add(new Label("ysize"));
	add(xsize0=new TextField("",3));
	add(ysize0=new TextField("",3));
	add(resizeBtn=new Button("resize"));
	add(unresizeBtn=new Button("unresize"));
	add(magDownBtn=new Button("10% <"));
	add(magUpBtn=new Button("> 10%"));

	Menu fileMenu=new Menu("file");
	fileMenu.add(close=new MenuItem("close",new MenuShortcut(KeyEvent.VK_C)));
	MenuBar menuBar=new MenuBar();
	menuBar.add(fileMenu);

	setMenuBar(menuBar);

	pack();
	setSize(getPreferredSize());
	setVisible(true);

	addWindowListener(this);
	close.addActionListener(this);
	xsize0.addActionListener(this);
	ysize0.addActionListener(this);
	resizeBtn.addActionListener(this);
	unresizeBtn.addActionListener(this);
	magDownBtn.addActionListener(this);
	magUpBtn.addActionListener(this);
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    /**
     * Closing only disposes this frame; the image windows keep their current size.
     */
    public void windowClosing(WindowEvent e)
    {
	dispose();
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void actionPerformed(ActionEvent e)
    {
	if (e.getSource()==close) {
	    dispose();
	} else if (e.getSource()==resizeBtn ||
		e.getSource()==xsize0 ||
		e.getSource()==ysize0) {
	    // Both fields are parsed before any window changes, so a blank or non-numeric field throws
	    // NumberFormatException and nothing is resized.
	    int xsize = Integer.parseInt(xsize0.getText());
	    int ysize = Integer.parseInt(ysize0.getText());
	    if (ivroot.isSynchronized()) {
		for (int i=0; i<simpleFrames.size(); ++i) {
		    HIViewWindow ivwindow = 
			(HIViewWindow)simpleFrames.getQuickly(i);
		    // null entries are skipped, as are windows whose own sync is off.
		    if (ivwindow != null && ivwindow.isSynchronized()) {
			ivwindow.showIVWindow(xsize,ysize);
		    }
		}
	    } else {
		ivroot.showIVWindow(xsize,ysize);
	    }
	} else if (e.getSource()==unresizeBtn) {
	    if (ivroot.isSynchronized()) {
		for (int i=0; i<simpleFrames.size(); ++i) {
		    HIViewWindow ivwindow = 
			(HIViewWindow)simpleFrames.getQuickly(i);
		    if (ivwindow != null && ivwindow.isSynchronized()) {
			// Each window is passed its own xsize() and ysize() rather than one shared size.
			ivwindow.showIVWindow(
				ivwindow.xsize(),
				ivwindow.ysize());
		    }
		}
	    } else {
		ivroot.showIVWindow(
			ivroot.xsize(),
			ivroot.ysize());
	    }
	} else if (e.getSource()==magDownBtn) {
	    // The factor is 0.9 here and 1.1 for the other button; exceptions from magnifyVoxelArea
	    // are rethrown inside HExceptionWrapper because actionPerformed declares none.
	    try {
		ivroot.magnifyVoxelArea(0.9);
	    } catch (Exception ex) {
		throw new HExceptionWrapper(ex);
	    }
	} else if (e.getSource()==magUpBtn) {
	    try {
		ivroot.magnifyVoxelArea(1.1);
	    } catch (Exception ex) {
		throw new HExceptionWrapper(ex);
	    }
	}
    }
}
