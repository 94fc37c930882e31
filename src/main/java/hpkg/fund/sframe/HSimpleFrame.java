/*
 * Base AWT window that builds a file and help menu, handles its own menu, window, key, component
 * and drag-and-drop events, and keeps every constructed frame in the shared static simpleFrames
 * collection. Expected setup order is makeMenuBar, then addListener, optionally initDropTarget,
 * then setVisibility. Open and save requests from the menu or from dropped files all end in
 * openFile and saveFile, which do nothing in this class. Resizing or moving a frame only touches
 * the next non-null frame after it in simpleFrames, which takes the same size or is placed to its
 * right, or on a new row when the screen width would be passed.
 */
package hpkg.fund.sframe;

import hpkg.fund.debug.HDebug;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.List;

public class HSimpleFrame extends Frame
  implements WindowListener , ActionListener , KeyListener
	     , DropTargetListener , ComponentListener {

  /**
   * These items stay null until makeMenuBar runs; addListener and actionPerformed match event
   * sources against them by identity.
   */
  protected MenuItem openMenuItem = null;
  protected MenuItem saveMenuItem = null;
  protected MenuItem printMenuItem = null;
  protected MenuItem closeMenuItem = null;
  protected MenuItem quitMenuItem = null;
  protected MenuItem helpMenuItem = null;
  protected DropTarget dropTarget = null;

  /**
   * Shared by all instances; a frame's index in it decides which frame componentResized and
   * componentMoved act on.
   */
  protected static HObjLine<HSimpleFrame> simpleFrames = new HSimpleObjLine<HSimpleFrame>();

  public HSimpleFrame() {
    super();
    simpleFrames.add(this);
  }

  public HSimpleFrame(String str) {
    super(str);
    simpleFrames.add(this);
  }

  /**
   * Must run before addListener, since addListener only registers items that are already non-null.
   */
  protected void makeMenuBar() {
    Menu m = new Menu("file");
    openMenuItem = new MenuItem("open", new MenuShortcut(KeyEvent.VK_O));
    m.add(openMenuItem);
    saveMenuItem = new MenuItem("save", new MenuShortcut(KeyEvent.VK_S));
    m.add(saveMenuItem);
    printMenuItem = new MenuItem("print", new MenuShortcut(KeyEvent.VK_P));
    m.add(printMenuItem);
    m.addSeparator();
    closeMenuItem = new MenuItem("close", new MenuShortcut(KeyEvent.VK_C));
    m.add(closeMenuItem);
    quitMenuItem = new MenuItem("quit", new MenuShortcut(KeyEvent.VK_DELETE));
    m.add(quitMenuItem);

    helpMenuItem = new MenuItem("help", new MenuShortcut(KeyEvent.VK_H));
    Menu helpMenu = new Menu("help");
    helpMenu.add(helpMenuItem);

    MenuBar mb = new MenuBar();
    mb.add(m);
    mb.add(helpMenu);
    setMenuBar(mb);
  }

  /**
   * Menu items still null are skipped, so calling this without makeMenuBar wires only window,
   * component and key events to this frame.
   */
  protected void addListener() {
    if(openMenuItem != null)
      openMenuItem.addActionListener(this);

    if(saveMenuItem != null)
      saveMenuItem.addActionListener(this);

    if(printMenuItem != null)
      printMenuItem.addActionListener(this);

    if(closeMenuItem != null)
      closeMenuItem.addActionListener(this);

    if(quitMenuItem != null)
      quitMenuItem.addActionListener(this);

    addWindowListener(this);

    addComponentListener(this);

    addKeyListener(this);
  }

  protected void initDropTarget(Component c)
  {
    // Active target on c accepting copy or move, with this frame as listener, so drops on c reach
    // drop().
    dropTarget = new DropTarget(c, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
  }

  /**
   * A null d or pt leaves the current size or location unchanged; l sets enabled and v sets
   * visible.
   */
  protected void setVisibility(Dimension d, Point pt, boolean l, boolean v) 
  {
    if(d != null) 
      setSize(d);
    if(pt != null) 
      setLocation(pt);
    setEnabled(l);
    setVisible(v);
  }

  protected void setVisibility(Dimension d, boolean l, boolean v) 
  {
    setVisibility(d, null, l, v);
  }

  protected void setVisibility(Dimension d) 
  {
    setVisibility(d, null, true, true);
  }

  protected void setVisibility() 
  {
    // Uses the preferred size, keeps the location, and makes the frame enabled and visible.
    setVisibility(getPreferredSize());
  }

  public void windowClosing(WindowEvent e) 
  {
    // Closing the window only removes and disposes this frame; quitFrame is not called.
    closeFrame();
  }

  public void windowOpened(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  
  /**
   * The chain compares e.getSource() with each item, so only items built by makeMenuBar are
   * recognised.
   */
  @SuppressWarnings("deprecation")
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();

    if(openMenuItem == source) {
      // FileDialog is modal, so show() returns only after the user picks a file or cancels;
      // cancelling leaves the file name null.
      FileDialog fd = new FileDialog(this, "File", FileDialog.LOAD );
      fd.show();
      String directory = fd.getDirectory();
      String file = fd.getFile();
      if(directory != null || file != null) {
	openFile(directory, file);
      }
      
    } else
    
    if(saveMenuItem == source) {
      FileDialog fd = new FileDialog(this, "File", FileDialog.SAVE );
      fd.show();
      String directory = fd.getDirectory();
      String file = fd.getFile();
      // saveFile runs only when both the directory and the file name came back from the dialog.
      if(directory != null && file != null) {
	saveFile(directory, file);
      }

    } else
    
    if(printMenuItem == source) {
      // getPrintJob shows the print dialog and returns null when the user cancels or no job can be
      // made.
      PrintJob pj = getToolkit().getPrintJob(this, getTitle(), null);
      if(pj != null) {
	Graphics g = pj.getGraphics();
	if(g != null) {
	  // Renders the frame and its children onto the page; dispose and end then release the page
	  // and finish the job.
	  printAll(g);
	  g.dispose();
	} else
	  HDebug.handleException(new Exception("Cannot get Graphics"));
	pj.end();
      } else
	HDebug.handleException(new Exception("Cannot get PrintJob"));
      
    } else
    
    if(closeMenuItem == source) {
      closeFrame();
      
    } else
      
    if(quitMenuItem == source) {
      quitFrame();
      
    } else
    
    if(e.getSource() == helpMenuItem) {
    }
  }

  public void keyPressed(KeyEvent e) {}
  public void keyReleased(KeyEvent e) {}
  public void keyTyped(KeyEvent e) {}

  @SuppressWarnings("unchecked") // getTransferData returns Object
  public void drop(DropTargetDropEvent e) {
    // The drop is accepted before the action is checked, so each path below calls dropComplete to
    // finish it.
    e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
    try {
      if((e.getDropAction() & (DnDConstants.ACTION_COPY_OR_MOVE)) != 0) {
	DataFlavor dataFlavor = DataFlavor.javaFileListFlavor;
	// The file-list flavor yields a List of File; each file is opened separately as parent
	// directory plus name.
	List<File> list = (List<File>)e.getTransferable().getTransferData(dataFlavor);
	for(int i = 0 ; i < list.size() ; i++) {
	  File file = list.get(i);
	  openFile(file.getParent(), file.getName());
	}
	e.dropComplete(true);
      } else
	e.dropComplete(false);
    } catch (Exception ex) {
      // Any failure, such as an unsupported flavor, marks the drop failed and is handed to HDebug.
      e.dropComplete(false);
      HDebug.handleException(ex);
    }
  }

  public void dragEnter(DropTargetDragEvent e) {
    // Accepting on entry lets the cursor show the drop as allowed over the target.
    e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
  }

  public void dragExit(DropTargetEvent e) {
  }

  public void dragOver(DropTargetDragEvent e) {
  }

  public void dropActionChanged(DropTargetDragEvent e) {
  }

  public void componentHidden(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}

  public void componentResized(ComponentEvent e) {
    // Example: with frames A, B, C, resizing A gives B A's size; B's own resize event can then
    // carry that size on to C.
    int i = simpleFrames.indexOf(this);
    Dimension d = getSize();
      // Null slots are skipped and the loop stops after the first real frame.
      for(int j = i + 1 ; j < simpleFrames.size() ; j++) {
	HSimpleFrame f = simpleFrames.getQuickly(j);
	if(f != null) {
	  f.setSize(d);
	  break;
	}
      }
  }

  /**
   * Maximum window bounds, read once on the first move by any frame and reused by all frames after
   * that.
   */
  protected static double[] desktopSize_componentMoved = null;
  public void componentMoved(ComponentEvent e) {
    if(desktopSize_componentMoved == null) {
      Rectangle dsize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      desktopSize_componentMoved = new double[2];
      desktopSize_componentMoved[0] = dsize.getWidth();
      desktopSize_componentMoved[1] = dsize.getHeight();
    }

    // The first frame's left edge is the column a wrapped frame starts at.
    HSimpleFrame headWindow = simpleFrames.getFirst();
    Point pos = headWindow.getLocation();
    double left = pos.getX();	// left position of new window.
    
    int i = simpleFrames.indexOf(this);
    Point p = getLocation();
    Dimension d = getSize();
    for(int j = i + 1 ; j < simpleFrames.size() ; j++) {
      HSimpleFrame f = simpleFrames.getQuickly(j);
      if(f != null) {
	Dimension fd = f.getSize();
	double x = p.getX() + d.getWidth();
	double y = p.getY();
	// Example: this frame at x=100 with width 400, next frame width 300 and desktop width 1000
	// gives x=500, and 800 < 1000 keeps it on the same row at this frame's y; with desktop width
	// 700 it wraps.
	if(x + fd.getWidth() >= desktopSize_componentMoved[0]) {
	  x = left;
	  // On wrap, y becomes the lowest bottom edge among frames 0..i, so the new row starts below
	  // them.
	  for(int k = 0 ; k <= i ; k++) {
	    HSimpleFrame sf = simpleFrames.getQuickly(k);
	    if(sf != null) {
	      Point sfp = sf.getLocation();
	      Dimension sfd = sf.getSize();
	      y = Math.max(y, sfp.getY() + sfd.getHeight());
	    }
	  }
	} // if a window can't be arranged on the same row.
	// Coordinates are truncated to int when applied.
	f.setLocation((int)x, (int)y);
	break;
      } // if(f != null)
    }
  }

  /**
   * Does nothing in this class; the open menu item and every dropped file call it.
   */
  public void openFile(String directory, String file) {
  }
  
  public void saveFile(String directory, String file) {
  }
  
  /**
   * Removes this frame's entries from simpleFrames, then disposes it; other frames and the process
   * keep running.
   */
  protected void closeFrame() {
    for(int i = 0 ; i < simpleFrames.size() ; i++)
      if((HSimpleFrame)simpleFrames.getQuickly(i) == this)
	simpleFrames.remove(i);
    
    dispose();
  }
  
  protected void quitFrame() {
    // Ends the whole JVM with status 0 without disposing any frame.
    System.exit(0);
  }
  
  /**
   * Disposes each live frame and nulls its slot, then empties the collection, so later frames
   * start from index 0.
   */
  public static void closeAllFrames() {
    for(int i = 0 ; i < simpleFrames.size() ; i++) {
      HSimpleFrame f = simpleFrames.getQuickly(i);
      if(f != null) {
	f.dispose();
	simpleFrames.set(i, null);
      }
    }	
    simpleFrames.clear();
  }
}
