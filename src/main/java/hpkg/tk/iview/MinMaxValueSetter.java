/*
 * Provides a small frame where the display minimum and maximum are typed as integers and applied
 * to image windows' brightness bars. Enter in either field or the set button applies both values.
 * If the root window is synchronized, each synchronized window in the shared frame list is
 * updated; otherwise only the root is.
 */
package hpkg.tk.iview;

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
 * 画像の濃淡変換を直截的に指定するためのウインドウ．
 *
 */
class MinMaxValueSetter extends Frame
implements WindowListener, ActionListener
{  
    MenuItem close;
    TextField minValueTF,maxValueTF;
    Button setBtn;
    HObjLine<HSimpleFrame> simpleFrames = null;
    HIViewWindow ivroot = null;

    MinMaxValueSetter(HIViewWindow root,
	    HObjLine<HSimpleFrame> sframes)
    {
	super("set min/max values");
	
	setLayout(new GridLayout(3,2));
	
	simpleFrames = sframes;
	ivroot = root;
	
	add(new Label("minValue"));
	add(new Label("maxValue"));
	add(minValueTF=new TextField("",3));
	add(maxValueTF=new TextField("",3));
	add(new Label(""));
	add(setBtn=new Button("set"));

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
	minValueTF.addActionListener(this);
	maxValueTF.addActionListener(this);
	setBtn.addActionListener(this);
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
	} else if (e.getSource()==setBtn ||
		e.getSource()==minValueTF ||
		e.getSource()==maxValueTF) {
	    // Both fields must hold integers; an empty or non-numeric field makes parseInt throw out
	    // of the handler before any window changes.
	    int minval = Integer.parseInt(minValueTF.getText());
	    int maxval = Integer.parseInt(maxValueTF.getText());
	    if (ivroot.isSynchronized()) {
		for (int i=0; i<simpleFrames.size(); ++i) {
		    // Entries are cast to HIViewWindow; null entries and windows with sync off are
		    // skipped.
		    HIViewWindow ivwindow =
			(HIViewWindow)simpleFrames.getQuickly(i);
		    if (ivwindow != null && ivwindow.isSynchronized()) {
			// The lower bar gets minval and both the upper and threshold bars get maxval; for 100
			// and 200 the bars' maximum becomes 205, letting values reach 200.
			ivwindow.contrl.setMinMaxValues(minval,maxval);
			// Setting the bars fires no adjustment event, so the picture is redrawn here.
			ivwindow.printValue();
			ivwindow.requestDisplaying();
		    }
		}
	    } else {
		ivroot.contrl.setMinMaxValues(minval,maxval);
		ivroot.printValue();
		ivroot.requestDisplaying();
	    }
	}
    }
}
