/*
 * Builds an AWT frame that holds a 3D display area and a motion control panel, and sends menu,
 * button, text-field and drag-and-drop events to that area. The add and set methods pass
 * scene-building calls straight to the area, so a caller adds shapes and then calls display. Each
 * motion button press rotates or translates either the object or the view platform by the window's
 * current step, and then may save a numbered BMP screenshot while the static per-motion flag is
 * on. Windows built with synchronized control share one static controller, and a static window
 * count ends the program when the last window closes. A scripted action line replays motions and
 * stacks the captured frames into one voxel file.
 */
package hpkg.tk.mdisp3;

import hpkg.fund.bbox.HBBox3d;
import hpkg.fund.bmp.HBmp;
import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.debug.HTextAreaWindow;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;

import javax.media.j3d.Background;
import javax.media.j3d.Light;

/**
 * The window is its own listener for actions, window events and drops, so every event ends up in
 * actionPerformed, one of the window methods or drop below.
 */
public class HMDispWindow
	extends Frame
	implements	ActionListener, WindowListener, DropTargetListener
{

	/**
	 * Holds the scene; it is created in mkLocal and receives every add, motion and capture call.
	 */
	private HMDispArea mdarea = null ;
	// controller shared by all windows created with synchronized control
	private static HMDController syncedCont
		= new HMDController(HMDispWindow.ROT_RES_INIT, HMDispWindow.TRANS_RES_INIT) ;
	/**
	 * Holds either syncedCont or a private controller; actionPerformed compares event sources by
	 * identity with this controller's widgets, so it must be the controller whose widgets this
	 * window listens to.
	 */
	private HMDController cont = null ;

	
	// 10 degrees in radians
	static final double	ROT_RES_INIT = 0.17453292519943295;
	/**
	 * Initial translation step, passed unchanged to each translate call.
	 */
	static final double TRANS_RES_INIT=0.2;

	/**
	 * Current rotation step in radians; the panel field shows it in degrees, converted in
	 * setMotionParameters and converted back in actionPerformed.
	 */
	private double rotRes = ROT_RES_INIT ;
	private double transRes = TRANS_RES_INIT ;

	private boolean contrlSynchronously = false ;


	private MenuItem openMenuItem     = null;
	private MenuItem shotMenuItem     = null;
	private MenuItem shotByMotionMenuItem= null;
	private MenuItem shotByActionMenuItem= null;
	private MenuItem quitMenuItem     = null;
	private MenuItem helpMenuItem     = null;

	/**
	 * Ten entries labelled test0 to test9; pressing one calls test with its index.
	 */
	private MenuItem[] testMenuItem = new MenuItem[10];
	

	/**
	 * Only the display area accepts drops, not the whole frame.
	 */
	private DropTarget dropTarget = null;


	/**
	 * The flag is static, so toggling it in any window switches per-motion screenshots for all
	 * windows.
	 */
	private static boolean
		motionの度に保存する = false ;
	
	/**
	 * Directory and prefix for screenshots; while either is null, shotImage asks for them with a
	 * save dialog, and once both are set they are reused.
	 */
	private String dirName  =  null ;
	private String fileName =  null ;
	/**
	 * Per-window running number that is added to each screenshot name as five digits.
	 */
	private int fileIdx     =  0    ;

	/**
	 * Counts constructed windows; windowClosed lowers it and exits the JVM when it reaches zero.
	 */
	private static int numOfWindows = 0 ;



	  // usual Constructors
	////////////////////////////////////////////////
	public HMDispWindow()
	{
		// The shorter constructors fill in defaults: an empty title, unsynchronized control and a
		// 400 by 400 area.
		this( "" ) ;
	}
	public HMDispWindow(String windowName)
	{
		this( windowName, false ) ;
	}
	public HMDispWindow( String windowName,
							boolean cntrlSynchro)
	{
		this( windowName, 400, 400, cntrlSynchro ) ;
	}
	public HMDispWindow( String windowName,
						 int width,
						 int height)
	{
		this( windowName, width, height, false ) ;
	}
	public HMDispWindow( String windowName,
						 int width,
						 int height,
						 boolean cntrlSynchro )
	{
		super(windowName) ;

		// The window is built and shown before the window count goes up.
		mkLocal( width, height, cntrlSynchro) ;

		numOfWindows++ ;
	}

	/**
	 * Runs once per window, from the full constructor. rotRes and transRes still hold their
	 * initial values here, so a private controller starts with the default steps.
	 */
	private final void mkLocal( int width, int height,
								boolean cntrlSynchro)
	{
		mdarea = new HMDispArea( width, height) ;

		if(cntrlSynchro)
		{
			// Container.add takes a component out of its previous parent, so the shared panel
			// moves into the newest synced window.
			cont = syncedCont ;
		}
		else
		{
			cont = new HMDController(rotRes, transRes) ;
		}
		

		Menu fileMenu = new Menu("file");
		openMenuItem = new MenuItem("open",
									new MenuShortcut(KeyEvent.VK_O) ) ;
		fileMenu.add( openMenuItem );
		
		quitMenuItem = new MenuItem("quit",
									new MenuShortcut(KeyEvent.VK_DELETE) ) ;
		fileMenu.add( quitMenuItem );

		Menu sshotMenu = new Menu("sshot");
		shotMenuItem  = new MenuItem("screen shot",
							     new MenuShortcut(KeyEvent.VK_S) ) ;
		sshotMenu.add( shotMenuItem ) ;

		// The label shows the current state of the static flag, so a new window reflects a toggle
		// made in an earlier one.
		shotByMotionMenuItem = new MenuItem(shotByMotionLabel(),
							     new MenuShortcut(KeyEvent.VK_M) ) ;
		sshotMenu.add( shotByMotionMenuItem ) ;

		shotByActionMenuItem = new MenuItem("sshotByAction",
							     new MenuShortcut(KeyEvent.VK_A) ) ;
		sshotMenu.add( shotByActionMenuItem ) ;

		Menu testMenu = new Menu("test");
		for(int i=0; i<testMenuItem.length; ++i)
		{
			testMenuItem[i] = new MenuItem("test"+i) ;
			testMenu.add( testMenuItem[i] ) ;
		}
		

		Menu helpMenu = new Menu("help");
		helpMenuItem  = new MenuItem("help",
							     new MenuShortcut(KeyEvent.VK_HELP) ) ;
		helpMenu.add( helpMenuItem );


		
		MenuBar menubar = new MenuBar();
		menubar.add(fileMenu);
		menubar.add(sshotMenu);
		menubar.add(testMenu);
		menubar.add(helpMenu);
		setMenuBar(menubar);


		// The last argument makes the target active at once; drops on the area go to drop below.
		dropTarget = new DropTarget(mdarea, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
		setLayout(new BorderLayout()) ;
		add(mdarea , BorderLayout.CENTER) ;
		add(cont, BorderLayout.SOUTH) ;
		// This must come after the controller is chosen, so the window listens to the buttons of
		// its own controller.
		addButtonListener() ;


		addWindowListener(this);

		openMenuItem    .addActionListener(this) ;
		shotMenuItem    .addActionListener(this) ;
		shotByMotionMenuItem
										.addActionListener(this) ;
		shotByActionMenuItem
										.addActionListener(this) ;
		quitMenuItem    .addActionListener(this) ;
		helpMenuItem    .addActionListener(this) ;
		for(int i=0; i<testMenuItem.length; ++i)
		{
			testMenuItem[i]    .addActionListener(this) ;
		}
		
		// pack lays out the area and panel, and the frame size is then fixed at their combined
		// preferred size.
		pack() ;
		setSize(getPreferredSize()) ;
		setVisible(true) ;
	}


	private void addButtonListener ()  
	{
		// 同期制御のコントローラは共有されるので，モードの切替は１つのウインドウだけが受ける
		if( cont.motionSwitch.getActionListeners().length == 0 )
			cont.motionSwitch.addActionListener(this) ;

		// Every window is added to the motion buttons and step fields. With a shared controller,
		// one press therefore runs actionPerformed in each synced window and moves each area by
		// that window's own rotRes or transRes.
		cont.xfrot .addActionListener(this) ;
		cont.yfrot .addActionListener(this) ;
		cont.zfrot .addActionListener(this) ;

		cont.xrrot .addActionListener(this) ;
		cont.yrrot .addActionListener(this) ;
		cont.zrrot .addActionListener(this) ;

		cont.xftrans .addActionListener(this) ;
		cont.yftrans .addActionListener(this) ;
		cont.zftrans .addActionListener(this) ;

		cont.xrtrans .addActionListener(this) ;
		cont.yrtrans .addActionListener(this) ;
		cont.zrtrans .addActionListener(this) ;

		cont.rotResTF    .addActionListener(this) ;
		cont.transResTF  .addActionListener(this) ;
	}


	  // set methods
	////////////////////////////////////////////////
	public void setMotionParameters(
									double rotRes,
									double transRes
									)
	{
		// Updates only the steps and the panel text. For example, the initial rotRes shows as
		// about 10 degrees in the field.
		this.rotRes    = rotRes;
		this.transRes = transRes;
		// パネルの欄（回転は度）にも使用中の値を示す
		cont.rotResTF  .setText( rotRes*180.0/Math.PI + "" ) ;
		cont.transResTF.setText( transRes + "" ) ;
	}

	// HMain のオプション -size : 表示領域の大きさ
	public void setAreaSize( int width, int height )
	{
		// Changes only the preferred size; pack then fits the frame to the area plus the panel.
		mdarea.setPreferredSize( new Dimension( width, height ) ) ;
		mdarea.invalidate() ;
		pack() ;
	}

	// HMain のオプション -sync : 同期制御のコントローラを使うかどうか
	public void setControlSynchronously( boolean cntrlSynchro )
	{
		// Returns early when the window already uses the requested kind of controller, tested by
		// identity with syncedCont.
		if( cntrlSynchro == ( cont == syncedCont ) )
		{
			return ;
		}
		// Removing this window from the old switch before the swap keeps the listener-count check
		// in addButtonListener accurate. A new private controller starts from the current rotRes
		// and transRes.
		cont.motionSwitch.removeActionListener(this) ;
		remove( cont ) ;
		cont = cntrlSynchro ? syncedCont : new HMDController(rotRes, transRes) ;
		add( cont, BorderLayout.SOUTH ) ;
		addButtonListener() ;
		pack() ;
	}


	/**
	 * Setting both values skips the save dialog in shotImage; the running index is not reset.
	 */
	public void setShotDirFileName(String dirName, String fileName)
	{
		this.dirName = dirName ;
		this.fileName = fileName ;
	}




	  // add methods
	////////////////////////////////////////////////
	public void addLight(Light aLight)
	{
		// Each add method passes its arguments to the area unchanged and does not call display
		// itself.
		mdarea.addLight(aLight) ;
	}
	public void addSphere(double x, double y, double z, double radius,
						  float[]rgb
						  )
	{
		mdarea.addSphere(x, y, z, radius, rgb) ;
	}

	public void addPoint( double x, double y, double z, float[] rgb )
	{
		mdarea.addPoint( x, y, z, rgb ) ;
	}
	
	public void addPoints( float[]coord, float[]rgb )
	{
		mdarea.addPoints( coord, rgb ) ;
	}

	public void addCylinder ( double x0, double y0, double z0,
							  double x1, double y1, double z1,
							  double radius,
							float[]rgb
							  )
	{
		mdarea.addCylinder(x0, y0, z0,
						   x1, y1, z1,
						   radius,
						   rgb 
						   ) ;
	}

	public void addLine ( double x0, double y0, double z0,
						  double x1, double y1, double z1,
						float[]rgb 
						  )
	{
		mdarea.addLine(x0, y0, z0,
					   x1, y1, z1,
					   rgb 
					   ) ;
	}


	public void addTriangle ( double x0, double y0, double z0,
							  double x1, double y1, double z1,
							  double x2, double y2, double z2,
							  float[]rgb
							  )
	{
		mdarea.addTriangle(x0, y0, z0,
						   x1, y1, z1,
						   x2, y2, z2,
						   rgb
						   ) ;
	}

	  public
	  void addTextureTriangle( double x0, double y0, double z0,
	  double x1, double y1, double z1,
	  double x2, double y2, double z2,
	  String bmpFileName,
	  int v0Idx0, int v0Idx1,
	  int v1Idx0, int v1Idx1,
	  int v2Idx0, int v2Idx1
	  )
	  throws HVoxelMakingFailureException,
	  HUnknownDepthSpecifiedException,
	  IOException
	  {
		  // The bitmap is read through the area, and its IO and voxel exceptions reach the caller
		  // unchanged.
		  mdarea.addTextureTriangle( x0, y0, z0,
                                     x1, y1, z1,
                                     x2, y2, z2,
                                     bmpFileName,
                                     v0Idx0, v0Idx1,
                                     v1Idx0, v1Idx1,
                                     v2Idx0, v2Idx1
                                     );
	  }

	public void addBoundingBox( HBBox3d bbox3d, float[] rgb )
	{
		mdarea.addBoundingBox( bbox3d, rgb ) ;
	}
	
	public void addBox( double x, double y,
						double z, double xl,
						double yw, double zh,
						int order, double ax, double ay, double az,
						  float[]rgb 
						  )
	{
		mdarea.addBox(x, y,
					  z, xl,
					  yw, zh,
					  order, ax, ay, az, 
					  rgb
					  ) ;
	}
	
	public void addColorCube( double x, double y, double z, double d )
	{
		mdarea.addColorCube(x, y, z, d) ;
	}

	public void addText2D
		(
		 double x, double y, double z,
		 int order,
		 double ax, double ay, double az,
		  String str,
		  float[]rgb,
		  String fontName, int fontSize, int fontStyle)
	{
		mdarea.addText2D
			(
			 x, y, z,
			 order,
			 ax, ay, az,
			  str,
			  rgb,
			  fontName, fontSize, fontStyle
			 ) ;
	}


	public void setDisplayAdjustmentFlag( boolean adjustFlag )
	{
		mdarea.setDisplayAdjustmentFlag( adjustFlag ) ;
	}

	public void display()
	{
		// Apart from windows loaded in processInputFile, the window never calls this itself, so
		// callers decide when the scene is drawn.
		mdarea.display() ;
	}

	public void display(boolean resetDisplayMethodFlag )
	{
		mdarea.display(resetDisplayMethodFlag) ;
	}



	  // ActionListener interface methods
	///////////////////////////////////////////////
	public void actionPerformed(ActionEvent e)
	{
	  // Dispatches by event source: first the controller widgets, then the menu items, then the
	  // test items. When the mode flag is true the motion buttons move the object, and when it is
	  // false they move the view platform.
	  if( e.getSource() == cont.motionSwitch)  
		{
			cont.tObject_fViewPlatform
				= ! cont.tObject_fViewPlatform ;

			cont.labelMotionSwitch();
		}

	  else if( e.getSource() == cont.xfrot)  
		{
			// Each motion branch follows one pattern: forward buttons pass +rotRes or +transRes,
			// reverse buttons pass the negated step, and then shotByMotionButton may save a
			// screenshot.
			if( cont.tObject_fViewPlatform )
			{
				mdarea.rotObjectX(rotRes);
			}
			else
			{
				mdarea.rotViewPlatformX(rotRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.yfrot)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.rotObjectY(rotRes);
			}
			else
			{
				mdarea.rotViewPlatformY(rotRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.zfrot)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.rotObjectZ(rotRes);
			}
			else
			{
				mdarea.rotViewPlatformZ(rotRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.xrrot)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.rotObjectX( - rotRes);
			}
			else
			{
				mdarea.rotViewPlatformX( - rotRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.yrrot)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.rotObjectY( - rotRes);
			}
			else
			{
				mdarea.rotViewPlatformY( - rotRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.zrrot)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.rotObjectZ( - rotRes);
			}
			else
			{
				mdarea.rotViewPlatformZ( - rotRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.xftrans)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.transObjectX( transRes);
			}
			else
			{
				mdarea.transViewPlatformX( transRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.yftrans)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.transObjectY( transRes );
			}
			else
			{
				mdarea.transViewPlatformY( transRes );
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.zftrans)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.transObjectZ( transRes );
			}
			else
			{
				mdarea.transViewPlatformZ( transRes );
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.xrtrans)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.transObjectX( - transRes);
			}
			else
			{
				mdarea.transViewPlatformX( - transRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.yrtrans)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.transObjectY( - transRes);
			}
			else
			{
				mdarea.transViewPlatformY( - transRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.zrtrans)  
		{
			if( cont.tObject_fViewPlatform )
			{
				mdarea.transObjectZ( - transRes);
			}
			else
			{
				mdarea.transViewPlatformZ( - transRes);
			}

			shotByMotionButton();
		}

	  else if( e.getSource() == cont.rotResTF)  
		{
			// degrees to radians
			rotRes = Double.parseDouble( cont.rotResTF.getText() )
				*Math.PI/180.0 ;
		}
	  else if( e.getSource() == cont.transResTF)  
		{
			// Both step fields are parsed when Enter is pressed. The rotation field takes degrees,
			// so entering 15 gives about 0.2618 rad, while this field is used as typed. Text that
			// is not a number makes parseDouble throw NumberFormatException out of the handler and
			// leaves the old step in place.
			transRes = Double.parseDouble( cont.transResTF.getText() ) ;
		}

		else if( e.getSource() == openMenuItem )
		{
			String pathName = null ;
			// FileDialog is modal, so show blocks until the user picks a file or cancels; on
			// cancel the directory or file is null and nothing is read.
			FileDialog dialog
				= new FileDialog(HMDispWindow.this, "File",
								 FileDialog.LOAD) ;
			dialog.show();
			String dirName = dialog.getDirectory() ;
			String fileName = dialog.getFile() ;

			if( dirName != null && fileName != null)
			{
				pathName = dirName + fileName ;

				processInputFile( pathName ) ;
			}
		}

	  else if( e.getSource() == shotMenuItem)  
		{
			shotImage() ;
		}

		else if( e.getSource() == shotByMotionMenuItem )
		{
			// Toggles the flag shared by all windows, but refreshes only this window's label.
			if( motionの度に保存する == true)
			{
				motionの度に保存する = false ;
			}
			else
			{
				motionの度に保存する = true ;
			}
			shotByMotionMenuItem.setLabel( shotByMotionLabel() ) ;
		}

		else if( e.getSource() == shotByActionMenuItem )
		{
			try
			{
				// Runs the script stored by setAction. Checked exceptions are wrapped because
				// actionPerformed cannot declare them.
				shotByAction( actionCommandLine ) ;
			}
			catch ( Exception ex )
			{
				throw new HExceptionWrapper(ex) ;
			}
		}

	  else if( e.getSource() == quitMenuItem)  
		{
			// Ends the whole program, even when other windows are still open.
			dispose() ;
			System.exit(0) ;
		}

	  else if( e.getSource() == helpMenuItem)  
		{
			displayHelpMsg() ;
		}

	  else
		{
			// Only the test items reach this point; a source that matches none of them does
			// nothing.
			for(int i = 0 ; i < testMenuItem.length; ++i)
			{
				if( e.getSource() == testMenuItem[i])
				{
					test(i) ;
				}
			}
			
		}
	}

	public void windowOpened( WindowEvent e) { }

	public void windowClosing(WindowEvent e)
	{
		// dispose fires windowClosed, where the window count is lowered.
		dispose() ;
	}

	public void windowClosed( WindowEvent e)
	{
		// The program exits only when the count drops to zero.
		if ( --numOfWindows == 0 )
		{
			System.exit(0) ;
		}
	}

	public void windowIconified( WindowEvent e) { }

	public void windowDeiconified(WindowEvent e) { }

	public void windowDeactivated(WindowEvent e) { }
	  
	public void windowActivated(WindowEvent e) { }

	

	// DropTargetListener interface methods
	//////////////////////////////////////////////////
	public void drop(DropTargetDropEvent dtde) 
	{   
		// The drop is accepted before the action is checked, and dropComplete then reports the
		// real outcome.
		dtde.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );

		try
		{   
			if ( (dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
			{   

				DataFlavor fileFlavor = DataFlavor.javaFileListFlavor ; 

				Transferable tr = dtde.getTransferable() ;
				
				// javaFileListFlavor gives a List of File. Each file goes through
				// processInputFile, which handles its own errors, so one bad file does not stop
				// the ones after it.
				java.util.List fileList
					= (java.util.List)tr.getTransferData( fileFlavor ) ;

				for(int i=0; i< fileList.size(); ++i)
				{
					File f = (File) fileList.get(i) ;

					String pathName = f.getAbsolutePath() ;

					processInputFile( pathName ) ;
				}

				dtde.dropComplete(true) ;
			}   
			else
			{   
				dtde.dropComplete(false) ;
			}
		}   
		catch (Exception e)
		{   
			dtde.dropComplete(false) ;

			HDebug.handleException(e) ;
		}   

	} 
	public void dragEnter(DropTargetDragEvent dtde) 
	{   
		dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	} 
	public void dragExit(DropTargetEvent dte) 
	{
	} 
	public void dragOver(DropTargetDragEvent dtde) 
	{
	} 
	public void dropActionChanged(DropTargetDragEvent dtde) 
	{
	}




	/**
	 * Reads the file as comma-separated CSV, and HCsvIO builds a new window from it that is then
	 * displayed; the result appears in that window, not in this one. Failures go to
	 * HDebug.treatException instead of escaping.
	 */
	public void processInputFile( String pathName )
	{
		try
		{
			HCsv csv = new HCsvImpl() ;
			csv.readCommaSeparatedCsv( pathName ) ;
			HMDispWindow win = HCsvIO.readMDispWindow(csv) ; 

			Object obj = null;
			win.display();
		}
		catch (Exception e)
		{
			HDebug.treatException(e) ;
		}
	}


	public void displayHelpMsg()
	{
		HTextAreaWindow td
			= new HTextAreaWindow( "MDisp : ", Help.msg ) ;
	}


	/**
	 * Captures the area's pixels as a BMP and writes it as prefix-NNNNN.bmp in the chosen
	 * directory. The index goes up before the write, so a failed write still uses its number.
	 * Example: prefix shot with index 7 gives shot-00007.bmp.
	 */
	public void shotImage()
	{
		try
		{
			HPixels pixels = mdarea.getPixels() ;
			HBmp bmp = new HBmp( pixels ) ;

			// If the user cancels, the method returns without advancing the index, and the dialog
			// is shown again on the next shot.
			if(dirName==null || fileName ==null)
			{
			    FileDialog dialog =
					new FileDialog(HMDispWindow.this,
								   this.getTitle() + " : " + "input file prefix",
								   FileDialog.SAVE) ;
				dialog.show();
				dirName = dialog.getDirectory() ;
				fileName = dialog.getFile() ;
				if(dirName==null || fileName==null) return ;
			}

			String fileIdxStr = String.format("%05d", this.fileIdx++) ;
			
			bmp.writeVoxels(dirName + HIOMacro.FSEP
							+ fileName + '-' + fileIdxStr                      
							+".bmp") ;
		}
		catch (Exception e)
		{
			// Errors are shown to the user in a text window and also passed to HDebug.
			new HTextAreaWindow( "MDisp", e.toString() ) ;

			HDebug.treatException(e) ;
		}
	}

	public void shotByMotionButton()
	{
		// The label is refreshed on every motion, so it follows the static flag even when another
		// window changed it.
		shotByMotionMenuItem.setLabel( shotByMotionLabel() ) ;
		
		if( motionの度に保存する)
		{
			try
			{
				// 動かした後の画面が描かれるのを待つ（shotByAction の SS と同じ）
				Thread.sleep(500) ;
			}
			catch( Exception ex)
			{
				HDebug.treatException(ex) ;
			}
			shotImage() ;
		}
	}

	private String shotByMotionLabel()
	{
		// Example: with the flag off, the label reads sshotByMotionButton:off.
		return "sshotByMotionButton:"
			+( motionの度に保存する ? "on" : "off") ;
	}

	/**
	 * Replays a line made of action, an output file name and then command tokens; each motion or
	 * wait token is followed by a number. Every ss token captures a frame, and the frames are
	 * stacked as z slices of one mapped image written to the output file. Example:
	 * action,out,rox,0.1,ss,tox,0.5,ss gives two frames, so z size is 2.
	 */
	public void shotByAction( String actionCommand )
		throws HMDException, HVoxelMakingFailureException, IOException
	{
		// sshotByMotionButtonの自動保存を停止
		boolean motionの度に保存する_orig = motionの度に保存する ;
		// Turned off so that the script's motions do not also write single BMP screenshots; the
		// original value is restored at the end.
		motionの度に保存する = false ;

		HObjLine objLine
			= HIOMacro.parseCommaSeparatedLine(new java.util.Scanner(actionCommand),
											   null) ;

		// The head must read action in any letter case; otherwise HMDException is thrown before
		// anything moves.
		String head = (String)objLine.get(0) ;

		if( !head.matches("[Aa][Cc][Tt][Ii][Oo][Nn]") )
		{
			throw new HMDException() ;
		}

		String fileNameInput = (String)objLine.get(1)  ;

		HObjLine<HPixels> hobjP = new HSimpleObjLine<HPixels>() ;
		
		// Starts after the head and file name. Branches that take a value skip past it with ++i,
		// and that value is cast to Number.
		for(int i=2; i<objLine.size(); ++i)
		{
			String actionCom
				= (String)objLine.get(i) ;
			
			// Patterns are tried in order and match loosely, so the first one that fits wins. For
			// example, rotvx has r, o and x in order, so it rotates the object rather than the
			// view platform.
			if(actionCom.matches("[Rr].*[Oo].*[Xx].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.rotObjectX(n.doubleValue());
			}
			else if(actionCom.matches("[Rr].*[Oo].*[Yy].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.rotObjectY(n.doubleValue());
			}
			else if(actionCom.matches("[Rr].*[Oo].*[Zz].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.rotObjectZ(n.doubleValue());
			}
			else if(actionCom.matches("[Tt].*[Oo].*[Xx].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.transObjectX(n.doubleValue());
			}
			else if(actionCom.matches("[Tt].*[Oo].*[Yy].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.transObjectY(n.doubleValue());
			}
			else if(actionCom.matches("[Tt].*[Oo].*[Zz].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.transObjectZ(n.doubleValue());
			}
			else if(actionCom.matches("[Rr].*[Vv].*[Xx].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.rotViewPlatformX(n.doubleValue());
			}
			else if(actionCom.matches("[Rr].*[Vv].*[Yy].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.rotViewPlatformY(n.doubleValue());
			}
			else if(actionCom.matches("[Rr].*[Vv].*[Zz].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.rotViewPlatformZ(n.doubleValue());
			}
			else if(actionCom.matches("[Tt].*[Vv].*[Xx].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.transViewPlatformX(n.doubleValue());
			}
			else if(actionCom.matches("[Tt].*[Vv].*[Yy].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.transViewPlatformY(n.doubleValue());
			}
			else if(actionCom.matches("[Tt].*[Vv].*[Zz].*"))
			{
				Number n = (Number)objLine.get(++i) ;
				mdarea.transViewPlatformZ(n.doubleValue());
			}
			else if(actionCom.matches("[Ww].*") )
			{
				try
				{
					Number n = (Number)objLine.get(++i) ;
					// The value is a pause in milliseconds, cut to an int.
					Thread.sleep( n.intValue() ) ;
				}
				catch( Exception ex)
				{
					HDebug.treatException(ex) ;
				}
			}
			else if(actionCom.matches("[Ss].*[Ss].*") )
			{
				try
				{
					// Each capture waits half a second first, and frames are kept in command
					// order.
					Thread.sleep(500) ;
					
					hobjP.add(
							  mdarea.getPixels()
							  ) ;
				}
				catch( Exception ex)
				{
					HDebug.treatException(ex) ;
				}
			}
			else
			{
				throw new HMDException("Unknown Action Command : "
									   +actionCom);
				
			}
			
		}

		// Every slice takes its width, height and depth from the first frame.
		HPixels firstPixels = hobjP.getFirst() ;

		int xsize = firstPixels.xsize() ;
		int ysize = firstPixels.ysize() ;
		int zsize = hobjP.size() ;

		HConstVoxels.Depth depth = firstPixels.depth() ;
		
		// stack the captured frames along z
		HMappedImage hmapP = new HMappedImage(xsize, ysize, zsize, depth) ;

		// Slice i is frame i, copied pixel by pixel with x in k and y in j.
		for(int i=0; i< zsize ; ++i)
		{
			HPixels tmpPixels = hobjP.get(i) ;
			for(int j=0; j<ysize; ++j)
			{
				for(int k=0; k<xsize; ++k)
				{
					hmapP.setValue(k, j, i, tmpPixels.getValue(k, j) ) ;
				}
			}
		}

		hmapP.writeVoxels( fileNameInput ) ;

		motionの度に保存する = motionの度に保存する_orig ;
	}
	
	/**
	 * The script replayed by the sshotByAction menu item, set through setAction.
	 */
	private String actionCommandLine = null ;
	
	public void setAction( String actionCommandLine)
	{
		this.actionCommandLine = actionCommandLine ;
	}

	// Interface to MDispArea 
	///////////////////////////////////////////////
	public void setBackgroundMD (Background bg)
		throws HMDException
	{
		mdarea.setBackgroundMD(bg) ;
	}
	public Background getBackgroundMD ()
	{
		return mdarea.getBackgroundMD() ;
	}

	

	public void test ( int testID )
	{
		switch (testID) 
		{
		}
	}

}
