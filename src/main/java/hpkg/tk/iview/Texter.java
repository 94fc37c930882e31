/*
 * A plain window that shows a string in a TextArea and has a file menu to print the window or
 * close it. Printing asks the toolkit for a print job, renders the whole frame onto the page
 * graphics and ends the job.
 */
package hpkg.tk.iview;

import hpkg.fund.debug.HDebug;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PrintJob;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class Texter extends Frame implements WindowListener, ActionListener {
	MenuItem print;
	MenuItem close;
	Texter(String title, String text){ this(title, text, -1, -1); }
	/**
	 * A TextArea sized by cols and rows is used only when both are positive. Otherwise, as with
	 * the two-argument constructor, the TextArea takes its default size.
	 */
	Texter(String title, String text, int cols, int rows){
		super(title);
		if(cols>0&&rows>0){
			add(new TextArea(text, rows, cols));
		}else{
			add(new TextArea(text));
		}

		Menu iviewMenu = new Menu("file");
		iviewMenu.add(print = new MenuItem("print", new MenuShortcut(KeyEvent.VK_P)));
		iviewMenu.add(close = new MenuItem("close", new MenuShortcut(KeyEvent.VK_C)));

		MenuBar menubar = new MenuBar();
		menubar.add(iviewMenu);
		setMenuBar(menubar);

		pack();
		setSize(getPreferredSize());
		setVisible(true);

		addWindowListener(this);

		print.addActionListener(this);
		close.addActionListener(this);
	}
	public void actionPerformed(ActionEvent f){
		if(f.getSource()==close){
			dispose();
		}else if(f.getSource()==print){
			PrintJob pjob = this.getToolkit().getPrintJob(this, getTitle(), null);
			// getPrintJob returns null when the user cancels the print dialog, so this branch only
			// logs a message.
			if(pjob!=null){
				Graphics pg;
				pg = pjob.getGraphics();
				if(pg!=null){
					// printAll draws the frame and its components onto the page. The page graphics
					// are disposed before end() so that the page is finished before the job
					// closes.
					printAll(pg);
					pg.dispose();
				}else{
					HDebug.println("Cannot get Graphics");
				}
				pjob.end();
			}else{
				HDebug.println("Cannot get PrintJob");
			}
		}
	}
	public void windowClosing(WindowEvent w){ dispose(); }
	public void windowOpened(WindowEvent w){}
	public void windowClosed(WindowEvent w){}
	public void windowIconified(WindowEvent w){}
	public void windowDeiconified(WindowEvent w){}
	public void windowDeactivated(WindowEvent w){}
	public void windowActivated(WindowEvent w){}
}
