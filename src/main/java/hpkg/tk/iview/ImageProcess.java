/*
 * Provides a frame for editing and running image-filter operations on one HIViewWindow's voxel
 * area. The operations text is parsed as comma-separated CSV and passed with the window's area to
 * an HImageFilterApplier; afterwards the area is flushed and the window redrawn at the area's
 * size. The same applier keeps numbered stacks: push stores a buffer built from the window, and
 * pop replaces the area's voxels with a stored one. Buttons and menu items share actionPerformed,
 * which branches on the event source.
 */
package hpkg.tk.iview;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.debug.HTextAreaWindow;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.fund.winv.HDispValueSetter;
import hpkg.fund.winv.HMemValueDuplicator;
import hpkg.fund.winv.HVoxelArea;
import hpkg.tk.ImageFilter.HImageFilterApplier;
import hpkg.tk.Stdlib.HSimplePanel;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Scanner;

/**
 * イメージ処理ウインドウ．
 *
 */
class ImageProcess extends Frame
implements WindowListener, ActionListener
{  
    MenuItem closeMI,copyMI,pasteMI,helpMI,applyMI,pushMI,popMI,mesgMI;
    TextArea operationsTA;
    Button applyBtn,pushBtn,popBtn,mesgBtn;
    HIViewWindow ivwindow;
    TextField stackTF;
    HImageFilterApplier applier = new HImageFilterApplier();
    /**
     * Stays null until show msg is pressed; each press opens a new message window that replaces
     * the earlier one as the output target.
     */
    HTextAreaWindow messages = null;

    ImageProcess(HIViewWindow iviewWindow)
    throws
    HVoxelMakingFailureException
    {
	super("image processer");
	ivwindow = iviewWindow;

	add(operationsTA=new TextArea(),"Center");
	HSimplePanel panel = new HSimplePanel(6,1);
	add(panel,"South");
	
	panel.add(applyBtn = new Button("apply"));
	panel.add(mesgBtn = new Button("show msg"));
	panel.add(pushBtn = new Button("push to"));
	panel.add(popBtn = new Button("pop from"));
	panel.add(new Label("stack#"));
	panel.add(stackTF = new TextField("0"));
	
	Menu fileMenu=new Menu("file");
	fileMenu.add(closeMI=new MenuItem("close"));
	Menu editMenu=new Menu("edit/view");
	editMenu.add(copyMI=new MenuItem("copy"));
	editMenu.add(pasteMI=new MenuItem("paste"));
	editMenu.add(applyMI=new MenuItem("apply",new MenuShortcut(KeyEvent.VK_A)));
	editMenu.add(pushMI=new MenuItem("push to stack#",new MenuShortcut(KeyEvent.VK_U)));
	editMenu.add(popMI=new MenuItem("pop from stack#",new MenuShortcut(KeyEvent.VK_O)));
	editMenu.add(mesgMI=new MenuItem("show messages",new MenuShortcut(KeyEvent.VK_M)));
	Menu helpMenu=new Menu("help");
	helpMenu.add(helpMI=new MenuItem("help",new MenuShortcut(KeyEvent.VK_H)));
	MenuBar menuBar=new MenuBar();
	menuBar.add(fileMenu);
	menuBar.add(editMenu);
	menuBar.add(helpMenu);

	setMenuBar(menuBar);

	pack();
	setSize(getPreferredSize());
	setVisible(true);

	addWindowListener(this);
	closeMI.addActionListener(this);
	copyMI.addActionListener(this);
	pasteMI.addActionListener(this);
	applyMI.addActionListener(this);
	pushMI.addActionListener(this);
	popMI.addActionListener(this);
	mesgMI.addActionListener(this);
	helpMI.addActionListener(this);
	applyBtn.addActionListener(this);
	pushBtn.addActionListener(this);
	popBtn.addActionListener(this);
	mesgBtn.addActionListener(this);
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
     * Closing only disposes this frame; the image window it works on stays open.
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
	if (e.getSource()==closeMI) {
	    dispose();
	} else if (e.getSource()==pushBtn ||
		e.getSource()==pushMI) {
	    try {
		// The stack number comes from stackTF; a non-numeric entry makes parseInt throw, and that
		// error, like any other push error, is rethrown inside HExceptionWrapper.
		int index = Integer.parseInt(stackTF.getText());
		applier.push(index,
			new HMemoryVoxelBufferm(ivwindow));
	    } catch (Exception ee) {
		throw new HExceptionWrapper(ee);
	    }
	} else if (e.getSource()==popBtn ||
		e.getSource()==popMI) {
	    try {
		int index = Integer.parseInt(stackTF.getText());
		// Pop errors go to HDebug.treatException instead of being rethrown as push and apply
		// errors are.
		HVoxels voxels = applier.pop(index);
		HVoxelArea varea = ivwindow.varea;
		varea.makeVoxels(voxels);
		varea.flush();
		ivwindow.showIVWindow(
			varea.xsize(),
			varea.ysize());
	    } catch (Exception ee) {
		HDebug.treatException(ee);
	    }
	} else if (e.getSource()==applyBtn ||
		e.getSource()==applyMI) {
	    try {
		HVoxelArea varea = ivwindow.varea;
		String text = operationsTA.getText();
		HCsv operations = new HCsvImpl();
		operations.parse(new Scanner(text),
			HCsv.PATTERN_COMMA_SEPARATED,
			null);
		// For the duration of the filters the current setter is wrapped in an HMemValueDuplicator;
		// it must be an HDispValueSetter, or the cast throws before any filter runs.
		HVoxelArea.HValueSetter oldSetter = varea.getValueSetter();
		varea.setValueSetter(
			new HMemValueDuplicator(
			    (HDispValueSetter)oldSetter));
		try {
		    // Filter messages go to the message window if one was opened, otherwise to a new
		    // StringBuffer that nothing reads afterwards.
		    applier.applyImageFilters(varea,operations,
			    (messages!=null)?messages:new StringBuffer());
		} finally {
		    // The original setter is restored even if applyImageFilters throws.
		    varea.setValueSetter(oldSetter);
		}
		// Redraws at the area's current xsize and ysize once the filters have run and the setter
		// is back in place.
		varea.flush();
		ivwindow.showIVWindow(
			varea.xsize(),
			varea.ysize());
	    } catch (Exception ee) {
		throw new HExceptionWrapper(ee);
	    }
	} else if (e.getSource()==mesgBtn ||
		e.getSource()==mesgMI) {
	    messages = new HTextAreaWindow("IV : Image Process, Messages");
	} else if (e.getSource() == copyMI) {
	    String text = operationsTA.getText();
	    Toolkit.getDefaultToolkit()
		.getSystemClipboard()
		.setContents(new StringSelection(text),null);
	} else if (e.getSource() == pasteMI) {
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    Clipboard clip = toolkit.getSystemClipboard();
	    // getTransferData throws when the clipboard holds no string data, and the error is
	    // rethrown wrapped.
	    Transferable text = clip.getContents(null);
	    try {
		String copiedData =
		    (String)text.getTransferData(DataFlavor.stringFlavor);
		operationsTA.setText(copiedData);
	    } catch(Exception ee) {
		throw new HExceptionWrapper(ee);
	    }
	} else if (e.getSource() == helpMI) {
	    // Each help request opens a new window holding the text from
	    // HImageFilterApplier.toHelpString.
	    String helpMsg = HImageFilterApplier.toHelpString("");
	    new HTextAreaWindow("help",helpMsg);
	}
    }
}
