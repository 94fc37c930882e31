/*
 * Shows one slice of a voxel volume in an AWT frame and turns menu, controller, mouse, wheel and
 * key events into slice changes, crops, contrast and pseudo-colour changes, conversions, saves and
 * mark overlays. Each window wraps an HVoxelArea that holds the stored values and a display
 * buffer. display(bbox) pushes the current slice through the area's value setter into that buffer,
 * draws marks and the pinned cross over it, then flushes. Windows whose syncOn is set walk the
 * simpleFrames list to share z changes, uncrops, ROI boxes and magnification. A mark table read
 * from CSV sits in a static field shared by all windows, and each window caches the rows whose id
 * matches its title. The class also answers HVoxels and HPixels calls: single-voxel reads and
 * writes go to the area, and the rest throw.
 */
package hpkg.tk.iview;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.bmp.HBmp;
import hpkg.fund.csv2.HCsv;
import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.debug.HTextAreaWindow;
import hpkg.fund.eps.HEps;
import hpkg.fund.fcsv2.HFCsv;
import hpkg.fund.fcsv2.HInvalidFieldNameException;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.jimg.HJImg;
import hpkg.fund.mi.HMICsv;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.nraw.HNamedRaw;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.pnm.HPnm;
import hpkg.fund.sframe.HSimpleFrame;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HUnsignedVoxels;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.fund.winv.HDirectDispValueSetter;
import hpkg.fund.winv.HDispValueSetter;
import hpkg.fund.winv.HMemValueDuplicator;
import hpkg.fund.winv.HNormalizedGrayDispValueSetter;
import hpkg.fund.winv.HPseudoColor1DispValueSetter;
import hpkg.fund.winv.HPseudoColor2DispValueSetter;
import hpkg.fund.winv.HPseudoColor3DispValueSetter;
import hpkg.fund.winv.HPseudoColor4DispValueSetter;
import hpkg.fund.winv.HValueNormalizer;
import hpkg.fund.winv.HVoxelArea;
import hpkg.tk.ImageFilter.HPixelFilter;
import hpkg.tk.Stdlib.HDrawer;
import hpkg.tk.Stdlib.HLib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;
import java.util.TooManyListenersException;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HIViewのフレーム
 * 画像インターフェースメイン機能についてはこのクラスで実現する
 **/
public
class HIViewWindow extends HSimpleFrame
  implements
	     ActionListener,
	     WindowListener,
	     KeyListener,
	     AdjustmentListener,
	     MouseWheelListener,
	     HVoxels,
	     HPixels,
	     MouseListener,
	     MouseMotionListener,
	     DropTargetListener {
  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  // ここから
  // マーカ用データメンバ
  public static final int DRAGGED_DISTANCE_FOR_MAGNIFICATION = 5;
  /**
   * drawCursor compares a row's mark_type with these two words. cross draws four short strokes
   * round an open centre, circle draws a ring, and any other word is only reported as invalid.
   */
  public static final String FCSV_MARK_TYPE_CROSS = "cross", FCSV_MARK_TYPE_CIRCLE = "circle";
  // ↓拡張の際にここだけいじればよい．
  public static final String[] FCSV_MARK = {
    "id", "画像ファイル名",
    "x", "x座標(整数値)",
    "y", "y座標(整数値)",
    "z", "z座標(整数値)",
    "mark_color", "マークの色をBGRの16進整数で指定する(例えば赤は 0000ff)．0x は付けないこと．",
    "mark_type", "マークの形を指定する．中抜き十字形:" + FCSV_MARK_TYPE_CROSS + "，丸形:" + FCSV_MARK_TYPE_CIRCLE,
    "mark_size", "マークの大きさを整数値で指定する",
  };
  /**
   * FCSV_MARK alternates a column name with its description, so the names sit at indices 0, 2,
   * ..., 12 and the constants here pick them out. toFCSVMARKString prints the pairs, so a new
   * column needs a new pair in the array and a constant here.
   */
  public static final String FCSV_MARK_ID = FCSV_MARK[0];
  public static final String FCSV_MARK_X = FCSV_MARK[2];
  public static final String FCSV_MARK_Y = FCSV_MARK[4];
  public static final String FCSV_MARK_Z = FCSV_MARK[6];
  public static final String FCSV_MARK_COLOR = FCSV_MARK[8];
  public static final String FCSV_MARK_TYPE = FCSV_MARK[10];
  public static final String FCSV_MARK_SIZE = FCSV_MARK[12];

  /**
   * Lower bound for the shorter side of the image area when no explicit size is given;
   * calPreferredSize scales the other side to keep the ratio.
   */
  public static final int MIN_WINDOW_SIZE = 100;

  // マーカ用データメンバ
  // ここまで
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////
  private int realtimeDisplayArea = 3000 * 12000;

  /**
   * Status line at the top of the frame; printValue writes into it the coordinate and value under
   * the pointer or at the pinned point.
   */
  protected
    Label
    vprint		= null;

  /**
   * Image area in the centre of the frame. Every value read and write, z change, clip box and
   * display-buffer operation in this class goes through it, and clear() sets it to null.
   */
  HVoxelArea
    varea		= null;

  /**
   * Controller at the bottom, holding the z scrollbar, the contrast bars contBar1 and contBar2,
   * the threshold and ROI bars and buttons, and the sync button. makeLocal builds it from the
   * value range and the x and z sizes.
   */
  protected
    IVController
    contrl		= null ;

  /**
   * Last mouse position for each event kind, already turned into image coordinates by
   * imageXFromAreaX and imageYFromAreaY. The clicked pair centres the ROI box and is matched
   * against mark rows; the moved pair feeds printValue.
   */
  protected
    int
    mousePressedX,
    mousePressedY,
    mouseReleasedX,
    mouseReleasedY,
    mouseEnteredX,
    mouseEnteredY,
    mouseClickedX,
    mouseClickedY,
    mouseExitedX,
    mouseExitedY,
    mouseDraggedX,
    mouseDraggedY,
    mouseMovedX,
    mouseMovedY;

  protected
    MenuItem
    save2MenuItem	=  null,
    infoMenuItem	=  null;

  /**
   * display(bbox) sets this to true at its start, and requestDisplaying sets it to false when a
   * box is too large to redraw at once. mouseEntered redraws while it is false.
   */
  protected boolean
    displayIsCompleted	= false;

  /**
   * When true, z changes, uncrop, ROI boxes and magnification started here are applied to every
   * window whose flag is also true.
   */
  protected boolean
    syncOn		= false;

  /**
   * Counts windows built through makeLocal; it is raised there and lowered nowhere in this class.
   */
  private static int numOfWindows = 0;

  //リソース
  private boolean
    contrlOn		= false;

  /**
   * Pseudo-colour step from 0 to 4, where 0 means the original value setter. Each press of the
   * pseudo menu item moves one step and wraps from 4 back to 0.
   */
  private int
    pseudoOn		= 0;

  ///////////////////////////////////////////////////////////////////////////////////////////////
  //
  // ここから
  // マーカ用メンバ
  //
  private static HFCsv
    markShare	= null;

  /**
   * This window's marks. extractIVMark builds them from markShare on the first display with marks
   * on, and openFile resets them to null when a new CSV replaces the shared table.
   */
  private HObjLine<IVMark>
    mark	= null;

  /**
   * Rows of markShare whose id matches this window's title. setLocalFCsv builds it once, and it is
   * reset together with mark when a new CSV is opened.
   */
  private HFCsv
    markLocal	= null;

  /**
   * Toggled by the mark menu item. While true, display draws the marks of the current slice, and a
   * middle click shows the row under the pointer.
   */
  private boolean
    markOn	= false;
  //
  // マーカ用データメンバ
  // ここまで
  //
  ///////////////////////////////////////////////////////////////////////////////////////////////

  private MenuItem
    contrlMenuItem,
    pseudoMenuItem,
    signedMenuItem,
    uncropMenuItem,
    markMenuItem,
    cropMenuItem,
    cropDisplayMenuItem,
    convertSignedToShortMenuItem,
    convertSignedToIntMenuItem,
    convertUnsignedToShortMenuItem,
    convertUnsignedToIntMenuItem,
    convertDoubleToIntMenuItem,
    convertRGBToYMenuItem,
    resizeMenuItem,
    saveSpecifiedZMIMenuItem,
    syncMenuItem,
    syncAllOnMenuItem,
    syncAllOffMenuItem,
    saveRawMenuItem,
    saveSBmpMenuItem,
    saveAGifMenuItem,
    valueEditMenuItem,
    imageProcessMenuItem,
    minMaxValueSetterMenuItem,
    saveTextMenuItem,
    alignMenuItem,
    alignAllMenuItem,
    dirXYMenuItem,
    dirXZMenuItem,
    dirYZMenuItem,
    dirMYZMenuItem;

  /**
   * Title text without the "IVn:" prefix. Mark rows are matched against it, and the direction
   * views add a suffix to it to title their new window.
   */
  private String
    titleName;

  private HMICsv
    dicomCsv = null;

  /**
   * The press before the latest one, and the z at the latest press. mousePressed hands the older
   * and the newer press to the cropper as two corners.
   */
  private int
    previousMousePressedX = 0,
    previousMousePressedY = 0,
    previousMousePressedZ = 0;

  /**
   * Point pinned by a right click as {x, y, z}, or null. printValue reports it instead of the
   * moving pointer, and display draws a cross there while its z equals the current slice.
   */
  private int [] cursorOnPosition;

  /**
   * Range {min, max}, either given to the window or taken from getMinMaxValues(0) in makeLocal. On
   * images that are not 32-bit, display uses it to pick a contrasting value for the pinned cross.
   */
  private int [] valueRange;

  /**
   * Value editor opened from the edit menu. While its radius is positive, each mouse click edits
   * the values round the clicked point.
   */
  ValueEditor
    vedit = null;

  /**
   * Shared by all windows and read by makeMenuBar, so it must be set before a window is built for
   * that window to get the edit menu.
   */
  private static boolean
    editMode = false;

  // 疑似カラー表示に切り替える前の ValueSetter
  private HVoxelArea.HValueSetter
    orgVSInPseudo = null;

  /**
   * Builds the frame in a fixed order: status label, image area, controller, menus, listeners and
   * drop target, then location and size, and last the sync flag, pinned point and value range.
   * addListener needs the controller and the menu items to exist, and showIVWindow packs and shows
   * the frame, so each must follow the parts it uses. A non-null fcsv replaces the mark table that
   * every window shares.
   */
  private void makeLocal(final HVoxelArea varea, final String tname,
			 final int [] vr,
			 final int [] winSize, final int [] winLocation,
			 final boolean syncOn,
			 final HFCsv fcsv
			 )
    throws
      HVoxelMakingFailureException,
      CloneNotSupportedException,
      TooManyListenersException
  {

    // The number in the title is the size of simpleFrames at the moment this line runs.
    setTitle("IV" + simpleFrames.size() + ":" + tname);


    this.add(this.vprint = new Label(), BorderLayout.NORTH);

    this.varea = varea;
    this.add(varea, BorderLayout.CENTER);

    int [] vr1 = vr;
    // With no range given, the controller's bars are set up from the area's own
    // getMinMaxValues(0); the same array is kept as valueRange at the end.
    if(vr == null){
      vr1 = this.varea.getMinMaxValues(0);
    }

    //control bar and buttons
    this.add(this.contrl = new IVController(vr1[0], vr1[1],
					    this.varea.xsize(), this.varea.zsize()),
	     BorderLayout.SOUTH);

    //マーカ
    if(fcsv != null) markShare = fcsv;

    makeMenuBar();
    addListener();

    numOfWindows++;

    this.titleName = tname;
    initDropTarget(this);

    // Placed before pack() makes the window: placed after, an X server with no window manager
    // can put it back at 0,0.
    if(winLocation != null){
      setLocation(winLocation[0], winLocation[1]);
    }

    if(winSize != null){
      showIVWindow(winSize[0], winSize[1]);
    }
    else {
      showIVWindow(-1, -1);
    }

    this.syncOn = syncOn;
    this.cursorOnPosition = null;
    this.valueRange = vr1;

    // A given range is applied to the first picture too, not only after the first event.
    if(vr != null) display();
  }

  private Dimension calPreferredSize(final int xs, final int ys) {

    int tx = xs, ty = ys;

    // Scales the shorter side up to MIN_WINDOW_SIZE and keeps the ratio: xs 30 and ys 70 give
    // 100 x 233. An xs or ys of zero makes this divide by zero.
    if(xs <= ys && xs < MIN_WINDOW_SIZE){
      tx = MIN_WINDOW_SIZE;
      ty = ys * MIN_WINDOW_SIZE / xs;
    }
    else if(ys <= xs && ys < MIN_WINDOW_SIZE){
      ty = MIN_WINDOW_SIZE;
      tx = xs * MIN_WINDOW_SIZE / ys;
    }

    return new Dimension(tx, ty);
  }


  /**
   * Builds the file, window, view, optional edit and help menus, and keeps each item in a field
   * because actionPerformed tells sources apart by comparing with those fields. The edit menu and
   * its two items exist only if edit mode was on at build time; otherwise their fields stay null
   * and addListener skips them.
   */
  protected void makeMenuBar() {

    // マウスのメインメニュー
    final Menu fileMenu	= new Menu("file"),
      openMenu	= new Menu("open");

    openMenuItem	= new MenuItem("open", new MenuShortcut(KeyEvent.VK_O));
    openMenu.add(openMenuItem);
    fileMenu.add(openMenu);


    final Menu saveMenu	= new Menu("save");
    saveMenuItem	= new MenuItem("mi, bmp, jpeg, gif, pnm, ... (Display Buffer)", new MenuShortcut(KeyEvent.VK_S));
    save2MenuItem	= new MenuItem("mi, bmp, jpeg, gif, pnm, ... (Memory Buffer)");
    saveSpecifiedZMIMenuItem = new MenuItem("mi : Specified slices");
    saveRawMenuItem = new MenuItem("named raw");
    saveSBmpMenuItem = new MenuItem("seq. bmp");
    saveAGifMenuItem = new MenuItem("anim. gif");
    saveMenu.add(saveMenuItem);
    saveMenu.add(save2MenuItem);
    saveMenu.add(saveSpecifiedZMIMenuItem);
    saveMenu.add(saveRawMenuItem);
    saveMenu.add(saveSBmpMenuItem);
    saveMenu.add(saveAGifMenuItem);
    fileMenu.add(saveMenu);

    infoMenuItem        = new MenuItem("info",  new MenuShortcut(KeyEvent.VK_I));
    fileMenu.add(infoMenuItem);

    printMenuItem       = new MenuItem("print", new MenuShortcut(KeyEvent.VK_P));
    fileMenu.add(printMenuItem);

    fileMenu.addSeparator();

    closeMenuItem       = new MenuItem("close", new MenuShortcut(KeyEvent.VK_C));
    fileMenu.add(closeMenuItem);

    quitMenuItem        = new MenuItem("quit",  new MenuShortcut(KeyEvent.VK_DELETE));
    fileMenu.add(quitMenuItem);

    final Menu windowMenu = new Menu("window");

    contrlMenuItem      = new MenuItem("contrl", new MenuShortcut(KeyEvent.VK_L));
    windowMenu.add(contrlMenuItem);

    final Menu syncMenu = new Menu("sync");
    syncMenuItem      = new MenuItem(IVController.syncLabel(this.syncOn), new MenuShortcut(KeyEvent.VK_Y));
    syncMenu.add(syncMenuItem);
    syncAllOnMenuItem = new MenuItem("syncAllOn");
    syncMenu.add(syncAllOnMenuItem);
    syncAllOffMenuItem = new MenuItem("syncAllOff");
    syncMenu.add(syncAllOffMenuItem);
    windowMenu.add(syncMenu);

    resizeMenuItem      = new MenuItem("resize", new MenuShortcut(KeyEvent.VK_R));
    windowMenu.add(resizeMenuItem);

    final Menu windowAlignMenu = new Menu("align");
    alignMenuItem      = new MenuItem("align", new MenuShortcut(KeyEvent.VK_T));
    windowAlignMenu.add(alignMenuItem);
    // The same T key with the shift modifier aligns every window instead of laying them out from
    // this one.
    alignAllMenuItem      = new MenuItem("alignAll", new MenuShortcut(KeyEvent.VK_T, true));
    windowAlignMenu.add(alignAllMenuItem);
    windowMenu.add(windowAlignMenu);

    // menu for signed value image
    final Menu signedValueMenu = new Menu("view");

    pseudoMenuItem      = new MenuItem("pseudoOff", new MenuShortcut(KeyEvent.VK_D));
    signedValueMenu.add(pseudoMenuItem);

    minMaxValueSetterMenuItem = new MenuItem("set min/max");
    signedValueMenu.add(minMaxValueSetterMenuItem);

    cropMenuItem = new MenuItem("crop");
    final Menu cropMenu = new Menu("crop");
    cropMenu.add(cropMenuItem);
    uncropMenuItem = new MenuItem("uncrop", new MenuShortcut(KeyEvent.VK_U));
    cropMenu.add(uncropMenuItem);
    signedValueMenu.add(cropMenu);

    // menu for convert
    final Menu convertMenu = new Menu("convert");
    convertSignedToShortMenuItem = new MenuItem("signed {byte, short, int} -> signed short");
    convertMenu.add(convertSignedToShortMenuItem);
    convertSignedToIntMenuItem = new MenuItem("signed {byte, short, int} -> signed int");
    convertMenu.add(convertSignedToIntMenuItem);
    convertUnsignedToShortMenuItem = new MenuItem("unsigned {byte, short, int} -> signed short");
    convertMenu.add(convertUnsignedToShortMenuItem);
    convertUnsignedToIntMenuItem = new MenuItem("unsigned signed {byte, short, int} -> signed int");
    convertMenu.add(convertUnsignedToIntMenuItem);
    convertDoubleToIntMenuItem = new MenuItem("double -> int");
    convertMenu.add(convertDoubleToIntMenuItem);
    convertRGBToYMenuItem = new MenuItem("RGB 32bit -> Y (in YIQ) 16bit");
    convertMenu.add(convertRGBToYMenuItem);
    signedValueMenu.add(convertMenu);

    final Menu dirSetMenu = new Menu("direction");
    dirXYMenuItem = new MenuItem("X:Y");
    dirXZMenuItem = new MenuItem("X:Z");
    dirYZMenuItem = new MenuItem("Y:Z");
    dirMYZMenuItem = new MenuItem("-Y:Z"); // 上下逆転

    dirSetMenu.add(dirXYMenuItem);
    dirSetMenu.add(dirXZMenuItem);
    dirSetMenu.add(dirYZMenuItem);
    dirSetMenu.add(dirMYZMenuItem);
    signedValueMenu.add(dirSetMenu);

    markMenuItem      = new MenuItem("markOff", new MenuShortcut(KeyEvent.VK_M));
    signedValueMenu.add(markMenuItem);

    final Menu editMenu = (isEditMode()) ? new Menu("edit") : null;
    if(isEditMode()){
      imageProcessMenuItem = new MenuItem("image process", new MenuShortcut(KeyEvent.VK_A));
      editMenu.add(imageProcessMenuItem);

      valueEditMenuItem = new MenuItem("value edit");
      editMenu.add(valueEditMenuItem);
    }

    final Menu helpMenu	= new Menu("help");
    helpMenuItem	= new MenuItem("help", new MenuShortcut(KeyEvent.VK_HELP));
    helpMenu.add(helpMenuItem);

    final MenuBar menuBar = new MenuBar();
    menuBar.add(fileMenu);
    menuBar.add(windowMenu);
    menuBar.add(signedValueMenu);
    if(editMenu != null){
      menuBar.add(editMenu);
    }
    menuBar.add(helpMenu);

    setMenuBar(menuBar);
  }

  /**
   * Registers this window with every control it handles, so each source added here needs a branch
   * in actionPerformed or adjustmentValueChanged. It runs after makeMenuBar, which creates the
   * items.
   */
  public void addListener(){
    varea.addMouseMotionListener(this);
    varea.addMouseListener(this);
    varea.addMouseWheelListener(this);
    // A click gives the area the keyboard focus, so the keys are heard there too.
    varea.addKeyListener(this);
    this.contrl.zPosition	.addAdjustmentListener(this);
    contrl.uncrop		.addActionListener(this);
    contrl.thresh		.addActionListener(this);
    contrl.threshBar		.addAdjustmentListener(this);
    contrl.contBar1		.addAdjustmentListener(this);
    contrl.contBar2		.addAdjustmentListener(this);
    contrl.roi			.addActionListener(this);
    contrl.roiBar		.addAdjustmentListener(this);
    contrl.syncBtn		.addActionListener(this);

    openMenuItem		.addActionListener(this);
    saveMenuItem		.addActionListener(this);
    save2MenuItem		.addActionListener(this);
    saveSpecifiedZMIMenuItem	.addActionListener(this);
    printMenuItem		.addActionListener(this);

    infoMenuItem		.addActionListener(this);
    closeMenuItem		.addActionListener(this);
    quitMenuItem		.addActionListener(this);
    contrlMenuItem		.addActionListener(this);
    pseudoMenuItem		.addActionListener(this);
    markMenuItem		.addActionListener(this);
    uncropMenuItem		.addActionListener(this);
    cropMenuItem		.addActionListener(this);
    resizeMenuItem		.addActionListener(this);
    alignMenuItem		.addActionListener(this);
    alignAllMenuItem		.addActionListener(this);
    helpMenuItem		.addActionListener(this);
    if(valueEditMenuItem != null){
      valueEditMenuItem		.addActionListener(this);
    }
    if(imageProcessMenuItem != null){
      imageProcessMenuItem		.addActionListener(this);
    }

    minMaxValueSetterMenuItem	.addActionListener(this);
    syncMenuItem		.addActionListener(this);

    syncAllOnMenuItem		.addActionListener(this);
    syncAllOffMenuItem		.addActionListener(this);

    convertSignedToShortMenuItem	.addActionListener(this);
    convertSignedToIntMenuItem	.addActionListener(this);
    convertUnsignedToShortMenuItem	.addActionListener(this);
    convertUnsignedToIntMenuItem	.addActionListener(this);
    convertDoubleToIntMenuItem	.addActionListener(this);
    convertRGBToYMenuItem	.addActionListener(this);

    dirXYMenuItem		.addActionListener(this);
    dirXZMenuItem		.addActionListener(this);
    dirYZMenuItem		.addActionListener(this);
    dirMYZMenuItem		.addActionListener(this);

    saveRawMenuItem		.addActionListener(this);
    saveSBmpMenuItem		.addActionListener(this);
    saveAGifMenuItem		.addActionListener(this);

    addWindowListener(this);
    addKeyListener(this);
  }


  /**
   * magnifyVoxelAreaLocal calls this with a scaled area size, so every resize takes the same
   * set-size-then-pack path as the first showing.
   */
  public void showIVWindow(int sx, int sy){
    // A non-positive size falls back to the area's preferred size, at least MIN_WINDOW_SIZE.
    if(sx > 0 && sy > 0) {
      varea.setSize(sx, sy);
    }
    else {
      varea.setSize(calPreferredSize(varea.xsize(), varea.ysize()));
    }
    // pack keeps this size even when a window manager resizes the frame first.
    varea.setPreferredSize(varea.getSize());
    setSize(getPreferredSize());
    pack();
    setVisible(true);
  }

  /**
   * Every other constructor ends here. The work is done in makeLocal, and b becomes the window's
   * initial sync flag.
   */
  public HIViewWindow(
		      final HVoxelArea varea,
		      final String tname,
		      final int [] vr,
		      final int [] winSize,
		      final int [] winLocation,
		      final boolean b,
		      final HFCsv fcsv
		      )
    throws
      HVoxelMakingFailureException,
      CloneNotSupportedException,
      TooManyListenersException
  {
    makeLocal(varea, tname, vr, winSize, winLocation, b, fcsv);
  }

  /**
   * Opens a window with no preset range, size or location, with sync off, and leaves the shared
   * mark table as it is.
   */
  public HIViewWindow(final HVoxelArea varea, final String tname)
    throws
      HVoxelMakingFailureException,
      CloneNotSupportedException,
      TooManyListenersException
  {
    this(varea, tname, null, null, null, false, null);
  }

  /**
   * Wraps plain voxels in a new HVoxelArea built with the one-argument constructor.
   */
  public HIViewWindow(final HVoxels voxels, final String tname)
    throws
      HVoxelMakingFailureException,
      CloneNotSupportedException,
      TooManyListenersException
  {
    this(new HVoxelArea(voxels), tname);
  }

  public HIViewWindow(final HVoxels voxels)
    throws
      HVoxelMakingFailureException,
      CloneNotSupportedException,
      TooManyListenersException
  {
    this(voxels, "");
  }

  /**
   * Dispatches by comparing the event source with the stored controls. Two if-chains run one after
   * the other, but their sources do not overlap, so each event runs at most one branch. Branches
   * that open new windows rethrow failures wrapped in HExceptionWrapper. Mark, threshold and
   * raw-save branches report failures through HDebug.treatException and carry on.
   */
  public
    void
    actionPerformed(ActionEvent e){

    final Object source = e.getSource();

    if(contrl.uncrop == source) {
      // The box spans this window's full size. Every synced window gets this same box, not one
      // built from its own size, and each one's z refresh in uncropLocal goes through the
      // sync-aware fixZ.
      HBBox2i bbox = new HBBox2i(0, 0, varea.xsize() - 1, varea.ysize() - 1);

      if(syncOn) {

	for(int i = 0; i < simpleFrames.size(); i++) {
	  final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);

	  if(w != null && w.syncOn) {
	    w.uncropLocal(bbox);
	  }
	}
      }
      else {
	uncropLocal(bbox);
      }
    }
    else if(openMenuItem == source) {
      final FileDialog fdi = new FileDialog(this, "File", FileDialog.LOAD);
      fdi.show();
      final String dirName = fdi.getDirectory();
      final String fileName = fdi.getFile();
      if ((dirName != null) || (fileName != null)) {
	openFile(dirName, fileName);
      }
    }
    else if(saveMenuItem == source) {
      final FileDialog fdi = new FileDialog(this, "File", FileDialog.SAVE);
      fdi.show();
      if (fdi.getFile() != null)
	saveFile(fdi.getDirectory(), fdi.getFile());
    }
    else if(save2MenuItem == source) {
      final FileDialog fdi = new FileDialog(this, "File", FileDialog.SAVE);
      fdi.show();
      if (fdi.getFile() != null)
	save2File(fdi.getDirectory(), fdi.getFile());
    }
    else if(saveSpecifiedZMIMenuItem == source) {
      // Building the saver is the whole action; the reference is not kept.
      final SpecifiedZSaver saver = new SpecifiedZSaver(this.varea);
    }
    else if(infoMenuItem == source) {
      final int xSize = varea.xsize(), ySize = varea.ysize(), zSize = varea.zsize();
      final HConstVoxels.Depth depth = varea.depth();

      final String msg =
	"xsize = " + xSize + "\n" +
	"ysize = " + ySize + "\n" +
	"zsize = " + zSize + "\n" +
	"depth = " + depth + "\n";

      final HTextAreaWindow win = new HTextAreaWindow("iview:info", msg);

    }
    else if(printMenuItem == source) {
      // Uses the AWT print dialog. A cancelled dialog gives no job, which is reported as an
      // exception. printAll draws the whole frame, controls included, onto the page.
      final Toolkit tk = getToolkit();
      final PrintJob pj = tk.getPrintJob(this, getTitle(), null);
      if(pj != null){
	final Graphics g = pj.getGraphics();
	if(g != null){
	  printAll(g);
	  g.dispose();
	}
	else {
	  HDebug.handleException(new Exception("Cannot get Graphics"));
	}
	pj.end();
      }
      else {
	HDebug.handleException(new Exception("Cannot get PrintJob"));
      }
    }
    else if(closeMenuItem == source) {
      closeIVWindow();
    }
    else if(quitMenuItem == source) {
      quitIVWindow();
    }

    // This second chain is checked for every event, including ones the first chain has handled,
    // but none of its sources match those.
    if(e.getSource() == helpMenuItem){
      final Texter hwin = new Texter("iview:help", Help.msg);
    }
    else if(e.getSource() == contrlMenuItem){
      // contrlOn starts false, so the first press calls setVisible(true) on the controller. pack
      // and setSize then fit the frame to whether the controller is shown.
      contrlOn = !contrlOn;
      if(contrlOn) contrl.setVisible(true);
      else contrl.setVisible(false);

      pack();
      setSize(getPreferredSize());
    }
    else if(e.getSource() == this.signedMenuItem){

    }
    else if(e.getSource() == this.pseudoMenuItem) {

      // 0:off->1:pseudo1->2:pseudo2->3:pseudo3->4:pseudo4->0:off->...
      if(++pseudoOn > 4) pseudoOn = 0;

      // The setter in use before the first pseudo-colour step is saved only once. However many
      // cycles pass, step 0 therefore returns to it and not to a pseudo-colour setter.
      if(this.orgVSInPseudo == null){
	this.orgVSInPseudo = this.varea.getValueSetter();
      }

      // Every step puts the current slice's stored values through the new setter into the display
      // buffer inside the clip box, then flushes that box. The change shows at once, whatever
      // requestDisplaying's area limit.
      if(pseudoOn == 0) {
	this.pseudoMenuItem.setLabel("pseudoOff");

	this.varea.setValueSetter(this.orgVSInPseudo);
	this.varea.setCurrZMemValuesToDispBuffer(this.varea.getClipBox());
	this.varea.flushQuickly(this.varea.getClipBox());
      }
      else if(pseudoOn == 1) {
	this.pseudoMenuItem.setLabel("pseudo1");

	this.varea.setValueSetter(new HPseudoColor1DispValueSetter());
	this.varea.setCurrZMemValuesToDispBuffer(this.varea.getClipBox());
	this.varea.flushQuickly(this.varea.getClipBox());
      }
      else if(pseudoOn == 2) {
	this.pseudoMenuItem.setLabel("pseudo2");

	// Steps 2 to 4 take their {min, max} range from the two contrast bars as they stand at the
	// moment of the press.
	int min = contrl.contBar1	.getValue(),
	    max = contrl.contBar2	.getValue();

	this.varea.setValueSetter(new HPseudoColor2DispValueSetter(new int[]{min, max}));
	this.varea.setCurrZMemValuesToDispBuffer(this.varea.getClipBox());
	this.varea.flushQuickly(this.varea.getClipBox());
      }
      else if(pseudoOn == 3) {
	this.pseudoMenuItem.setLabel("pseudo3");

	int min = contrl.contBar1	.getValue(),
	    max = contrl.contBar2	.getValue();

	this.varea.setValueSetter(new HPseudoColor3DispValueSetter(new int[]{min, max}));
	this.varea.setCurrZMemValuesToDispBuffer(this.varea.getClipBox());
	this.varea.flushQuickly(this.varea.getClipBox());
      }
      else {
	this.pseudoMenuItem.setLabel("pseudo4(田中色)");

	int min = contrl.contBar1	.getValue(),
	    max = contrl.contBar2	.getValue();

	this.varea.setValueSetter(new HPseudoColor4DispValueSetter(new int[]{min, max}));
	this.varea.setCurrZMemValuesToDispBuffer(this.varea.getClipBox());
	this.varea.flushQuickly(this.varea.getClipBox());
      }
    }
    else if(e.getSource() == this.valueEditMenuItem){
      this.vedit = new ValueEditor(this);
    }
    else if(e.getSource() == this.imageProcessMenuItem){
      try {
	final ImageProcess ipc = new ImageProcess(this);
      }
      catch(Exception ex) {
	throw new HExceptionWrapper(ex);
      }
    }
    else if(e.getSource() == this.uncropMenuItem){

      // Unlike the controller's uncrop button, each synced window here resets to its own full size
      // and refreshes its own slice through the area's fixZ. Only this window's status line is
      // updated afterwards.
      if(syncOn){

	for(int i = 0; i < simpleFrames.size(); i++) {
	  final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);

	  if(w != null && w.syncOn) {
	    w.uncropLocal();
	  }
	}
      }
      else {
	uncropLocal();
      }

      printValue();
    }
    else if(e.getSource() == this.dirXYMenuItem) {
      // Copies the volume value by value into a new mapped image of the same shape and depth, and
      // opens the copy in a new window whose title has an [X:Y] suffix.
      try {
	final HMappedImage getImg = new HMappedImage(xsize(), ysize(), zsize(), depth());
	for(int z = 0; z < zsize(); z++) {
	  for(int y = 0; y < ysize(); y++) {
	    for(int x = 0; x < xsize(); x++) {
	      getImg.setValue(x, y, z, getValue(x, y, z));
	    }
	  }
	}

	final HIViewWindow hver = new HIViewWindow(HUnsignedVoxels.preferedSignedVoxels(getImg), titleName + "[X:Y]");
      }
      catch(Exception ex) {
	throw new HExceptionWrapper(ex);
      }
    }
    else if(e.getSource() == this.dirXZMenuItem) {
      try {
	// Swaps y and z. The new image is xsize by zsize with ysize slices, and voxel (x, y, z) lands
	// at (x, z, y), so each new slice is one row y of the original seen from the side.
	final HMappedImage getImg = new HMappedImage(xsize(), zsize(), ysize(), depth());
	for(int z = 0; z < zsize(); z++) {
	  for(int y = 0; y < ysize(); y++) {
	    for(int x = 0; x < xsize(); x++) {
	      getImg.setValue(x, z, y, getValue(x, y, z));
	    }
	  }
	}

	final HIViewWindow hver = new HIViewWindow(HUnsignedVoxels.preferedSignedVoxels(getImg), titleName + "[X:Z]");
      }
      catch(Exception ex) {
	throw new HExceptionWrapper(ex);
      }
    }
    else if(e.getSource() == this.dirYZMenuItem) {
      try {
	// Moves x to the slice axis. The new image is ysize by zsize with xsize slices, and voxel (x,
	// y, z) lands at (y, z, x).
	final HMappedImage getImg = new HMappedImage(ysize(), zsize(), xsize(), depth());
	for(int z = 0; z < zsize(); z++) {
	  for(int y = 0; y < ysize(); y++) {
	    for(int x = 0; x < xsize(); x++) {
	      getImg.setValue(y, z, x, getValue(x, y, z));
	    }
	  }
	}

	final HIViewWindow hver = new HIViewWindow(HUnsignedVoxels.preferedSignedVoxels(getImg), titleName + "[Y:Z]");
      }
      catch(Exception ex) {
	throw new HExceptionWrapper(ex);
      }
    }
    else if(e.getSource() == this.dirMYZMenuItem) {
      try {
	final HMappedImage getImg = new HMappedImage(ysize(), zsize(), xsize(), depth());
	for(int z = 0; z < zsize(); z++) {
	  for(int y = 0; y < ysize(); y++) {
	    for(int x = 0; x < xsize(); x++) {
	      final int val = getValue(x, y, z);
	      // Same as the Y:Z view but with y mirrored: with ysize 100, y = 0 goes to column 99 and
	      // y = 99 to column 0.
	      getImg.setValue(ysize()-y-1, z, x, val);
	    }
	  }
	}

	final HIViewWindow hver = new HIViewWindow(HUnsignedVoxels.preferedSignedVoxels(getImg), titleName + "[-Y:Z]");
      }
      catch(Exception ex) {
	throw new HExceptionWrapper(ex);
      }
    }
    else if(e.getSource() == this.resizeMenuItem){
      // Resizer and MinMaxValueSetter each receive this window and the simpleFrames list; building
      // them is the whole action here.
      final Resizer resizer = new Resizer(this, simpleFrames);
    }
    else if(e.getSource() == this.minMaxValueSetterMenuItem){
      final MinMaxValueSetter minmaxValueSetter =
	new MinMaxValueSetter(this, simpleFrames);
    }
    else if(e.getSource() == this.alignMenuItem){
      // このウィンドウを基準に自動でアライン
      alignWindows(false);
    }
    else if(e.getSource() == this.alignAllMenuItem){
      // すべてのウィンドウを自動でアライン
      alignWindows(true);
    }
    else if(e.getSource() == this.markMenuItem) {
      // printValue brings the menu label in line with the new flag, and display redraws the whole
      // slice with or without marks.
      markOn = !markOn;

      try {
	printValue();
	display();
      }
      catch(Exception ex) {
	HDebug.treatException(ex);
      }
    }
    else if(e.getSource() == this.cropDisplayMenuItem) {
      // cropper
      final CropWindow cropper = new CropWindow(this, simpleFrames);
    }
    else if(e.getSource() == this.cropMenuItem) {
      // cropper
      Cropper.croper = new Cropper(this, simpleFrames);
    }
    else if(e.getSource() == this.contrl.thresh) {
      // The threshold flag lives on the controller. requestDisplaying redraws the clip box now, or
      // leaves it for mouseEntered if the box is too large.
      contrl.threshOn = !contrl.threshOn;

      try {
	printValue();
	requestDisplaying();
      }
      catch(Exception ex) {
	HDebug.treatException(ex);
      }
    }
    else if(e.getSource() == this.contrl.roi) {
      // Builds a square of side roiBar round the last click, clamped to the image. With side 50 on
      // a 256 by 256 image, a click at (10, 200) gives x 0..49 and y 175..224. A click at (250,
      // 200) gives x 225..255, so at the right edge the box is only 31 wide.
      final int length = contrl.roiBar.getValue();

      int x1 = Math.max(mouseClickedX - length / 2, 0),
	  y1 = Math.max(mouseClickedY - length / 2, 0);

      int x2 = Math.min(x1 + length - 1, this.varea.xsize() - 1),
	  y2 = Math.min(y1 + length - 1, this.varea.ysize() - 1);

      HBBox2i bbox = new HBBox2i(x1, y1, x2, y2);

      // sync
      if(syncOn) {
	for(int i = 0; i < simpleFrames.size(); i++) {
	  final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);

	  if(w != null && w.syncOn) {
	    w.varea.setClipBox(bbox);
	  }
	}
      }
      else {
	this.varea.setClipBox(bbox);
      }

    }
    else if(e.getSource() == this.contrl.syncBtn) {
      // Same toggle as setSync, writing the flag and both labels directly.
      syncOn = !syncOn;

      contrl.syncBtn.setLabel(IVController.syncLabel(syncOn));
      syncMenuItem.setLabel(IVController.syncLabel(syncOn));
    }
    else if(e.getSource() == saveRawMenuItem) {
      final FileDialog fdi = new FileDialog(this, "FileNamePrefix", FileDialog.SAVE);
      fdi.show();
      final String dirName = fdi.getDirectory(), fileName = fdi.getFile();

      if ((dirName != null) && (fileName != null)) {
	// The chosen file name, after the directory, is handed to HNamedRaw.writeRaw as a prefix.
	String fileNefix = dirName + HIOMacro.FSEP + fileName;

	try {
	  HNamedRaw.writeRaw(this.varea, fileNefix);
	}
	catch(Exception ex) {
	  HDebug.treatException(ex);
	}
      }
    }
    else if(e.getSource() == saveSBmpMenuItem) {
      final FileDialog fdi = new FileDialog(this, "FileNamePrefix", FileDialog.SAVE);
      fdi.show();
      final String dirName = fdi.getDirectory(), fileName = fdi.getFile();

      if ((dirName != null) && (fileName != null)) {
	String fileNefix = dirName + HIOMacro.FSEP + fileName;
	HBBox2i clipBox = this.varea.getClipBox();

	// Each pass moves this window's area to slice z through the area's own fixZ, which has neither
	// the sync spread nor the status update of this class's fixZ. After the loop the area stays on
	// the last slice.
	for(int z = 0, max = this.varea.zsize(); z < max; z++) {
	  this.varea.fixZ(z);
	  this.varea.setCurrZMemValuesToDispBuffer(null);

	  try {
	    final HBmp hbmp = new HBmp(clipBox.xsize(), clipBox.ysize(), HConstVoxels.Depth.BP32);

	    for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {

	      for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
		final int voxcolr = this.varea.getDispValue(x, y);
		hbmp.setValue(x - clipBox.xs(), y - clipBox.ys(), voxcolr);
	      }
	    }

	    // Each file name gets the slice number as five zero-padded digits: prefix out and z 7 give
	    // out00007.bmp.
	    final String outputFileName = String.format(fileNefix+"%05d.bmp", z);
	    System.err.println("output : " + outputFileName);
	    hbmp.writeVoxels(outputFileName);
	  }
	  catch(Exception ex) {
	    throw new HExceptionWrapper(ex);
	  }
	}
      }
    }
    else if(e.getSource() == saveAGifMenuItem) {
      final AGifSaver ags = new AGifSaver(this.varea);
    }
    else if(e.getSource() == this.convertSignedToShortMenuItem) {
      // The signed conversions copy values straight into a 16-bit or 32-bit image. The unsigned
      // ones below read the area through HUnsignedVoxels first. Each result opens in a new window
      // with a normalised grey setter under the same title.
      try {
	HMappedImage hmi = new HMappedImage(xsize(), ysize(), zsize(), HConstVoxels.Depth.BP16);
	HVoxelMacro.copyVoxels(this.varea, hmi);
	final HIViewWindow hvwin = new HIViewWindow(new HVoxelArea(hmi, new HNormalizedGrayDispValueSetter(hmi)), this.titleName);
      }
      catch (Exception ee) {
	throw new HExceptionWrapper(ee);
      }

    }
    else if(e.getSource() == this.convertSignedToIntMenuItem) {
      try {
	HMappedImage hmi = new HMappedImage(xsize(), ysize(), zsize(), HConstVoxels.Depth.BP32);
	HVoxelMacro.copyVoxels(this.varea, hmi);
	final HIViewWindow hvwin = new HIViewWindow(new HVoxelArea(hmi, new HNormalizedGrayDispValueSetter(hmi)), this.titleName);
      }
      catch (Exception ee) {
	throw new HExceptionWrapper(ee);
      }

    }
    else if(e.getSource() == this.convertUnsignedToShortMenuItem) {
      try {
	HMappedImage hmi = new HMappedImage(xsize(), ysize(), zsize(), HConstVoxels.Depth.BP16);
	HUnsignedVoxels uv = new HUnsignedVoxels(this.varea);
	HVoxelMacro.copyVoxels(uv, hmi);
	final HIViewWindow hvwin = new HIViewWindow(new HVoxelArea(hmi, new HNormalizedGrayDispValueSetter(hmi)), this.titleName);
      }
      catch (Exception ee) {
	throw new HExceptionWrapper(ee);
      }
    }
    else if(e.getSource() == this.convertUnsignedToIntMenuItem) {
      try {
	HMappedImage hmi = new HMappedImage(xsize(), ysize(), zsize(), HConstVoxels.Depth.BP32);
	HUnsignedVoxels uv = new HUnsignedVoxels(this.varea);
	HVoxelMacro.copyVoxels(uv, hmi);
	final HIViewWindow hvwin = new HIViewWindow(new HVoxelArea(hmi, new HNormalizedGrayDispValueSetter(hmi)), this.titleName);
      }
      catch (Exception ee) {
	throw new HExceptionWrapper(ee);
      }
    }
    else if(e.getSource() == this.convertDoubleToIntMenuItem) {
      try {
	HVoxels hvox = this.varea;
	int maxZsize = hvox.zsize();
	int maxYsize = hvox.ysize();
	int maxXsize = hvox.xsize();

	// Finds the largest absolute value over the whole volume, which sets the scale for the
	// conversion.
	double maxVal = 0;

	for(int z = 0; z < maxZsize; z++) {
	  for(int y = 0; y < maxYsize; y++) {
	    for(int x = 0; x < maxXsize; x++) {
	      double val = hvox.getDoubleValue(x, y, z);
	      maxVal = Math.max(Math.abs(val), maxVal);
	    }
	  }
	}

	// The target range keeps the leading digits of maxVal and scales them by 1e7. maxVal 4200
	// gives 仮数部 4.2 and intMaxVal 42,000,000; maxVal 0.0042 gives 0.42 and 4,200,000.
	int intMaxVal = (int)(仮数部(maxVal) * 1e7);

	new HTextAreaWindow("convert : double -> int", "convert : double -> int" + HIOMacro.LSEP + "(" + (-maxVal) + ", " + maxVal + ") を (" + (-intMaxVal) + ", " + (intMaxVal) + ") に正規化して整数化します");

	HMemoryVoxelBufferm mb = new HMemoryVoxelBufferm(maxXsize, maxYsize, maxZsize, HConstVoxels.Depth.BP32);

	for(int z = 0; z < maxZsize; z++) {
	  for(int y = 0; y < maxYsize; y++) {
	    for(int x = 0; x < maxXsize; x++) {
	      // Each value is scaled by intMaxVal / maxVal and rounded to the nearest integer: with
	      // maxVal 4200, a value of -2100 becomes -21,000,000.
	      mb.setValue(x, y, z, (int)Math.rint(hvox.getDoubleValue(x, y, z) * intMaxVal / maxVal));
	    }
	  }
	}

	// The range is passed to the constructor, so the new window uses it from its first picture.
	final HIViewWindow hvwin = new HIViewWindow(new HVoxelArea(mb, new HNormalizedGrayDispValueSetter(mb)), this.titleName, new int[]{-intMaxVal, (intMaxVal)}, null, null, false, null);
      }
      catch (Exception ee) {
	throw new HExceptionWrapper(ee);
      }

    }
    else if(convertRGBToYMenuItem == source) {
      try {
	HVoxels hvox = this.varea;
	int maxZsize = hvox.zsize();
	int maxYsize = hvox.ysize();
	int maxXsize = hvox.xsize();

	HMappedImage mb = new HMappedImage(maxXsize, maxYsize, maxZsize, HConstVoxels.Depth.BP16);

	for(int z = 0; z < maxZsize; z++) {
	  for(int y = 0; y < maxYsize; y++) {
	    for(int x = 0; x < maxXsize; x++) {
	      // Converts each 32-bit value with HVoxelMacro.int2y into a 16-bit image. The new window
	      // is built with the one-argument voxel constructor.
	      mb.setValue(x, y, z, HVoxelMacro.int2y(hvox.getValue(x, y, z)));
	    }
	  }
	}

	final HIViewWindow hvwin = new HIViewWindow(mb);
      }
      catch (Exception ee) {
	throw new HExceptionWrapper(ee);
      }

    }
    else if(e.getSource() == this.syncMenuItem) {
      setSync(!syncOn);
    }
    else if(e.getSource() == this.syncAllOnMenuItem) {
      // Walks every window in simpleFrames, this one included, and sets its flag and both labels.
      for(int i = 0; i < simpleFrames.size(); i++) {
	final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);

	if(w != null) {
	  w.setSync(true);
	}
      }
    }
    else if(e.getSource() == this.syncAllOffMenuItem) {
      for(int i = 0; i < simpleFrames.size(); i++) {
	final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);

	if(w != null) {
	  w.setSync(false);
	}
      }
    }

  }

  /**
   * Returns 10 raised to the fractional part of log10(v); the cast truncates toward zero. For
   * 4200, log10 is 3.623 and the result is 4.2. For 0.0042, log10 is -2.377, the cast gives -2 and
   * the result is 10^-0.377, about 0.42, so values below 1 give results below 1.
   */
  private static double 仮数部(double v) {
    double d = Math.log10(v);
    int d2 = (int)d;
    return Math.pow(10.0, d - d2);
  }

  public void
    componentResized(ComponentEvent e){}
  public void
    componentMoved(ComponentEvent e){}

  public static boolean isEditMode(){
    return editMode;
  }
  public static void setEditMode(boolean editMode){
    HIViewWindow.editMode = editMode;
  }

  /**
   * Returns str only in edit mode and an empty string otherwise, so callers can add edit-only text
   * without a check of their own.
   */
  public static String toEditModeString(final String str){
    return (isEditMode()) ? str : "";
  }


  /**
   * alignWindows : ウィンドウを自動整列させる
   * 整列を実際に行うループのうち主たる部分は，あまり複雑な実装は
   * してない．
   * 初期位置を基準となるウィンドウの位置とするという趣旨で実装している．
   *
   * @param alignAll boolean : すべてのウィンドウを対象にするか否か
   **/
  private
    void
    alignWindows(final boolean alignAll){

  // スクリーンサイズの取得
  Rectangle rectangle = GraphicsEnvironment.
    getLocalGraphicsEnvironment().
    getMaximumWindowBounds();
    // getMaximumWindowBounds gives the screen area without system insets such as taskbars, so rows
    // wrap before the physical width of the screen.
    int screenWidth = (int)rectangle.getWidth();
    int screenHeight = (int)rectangle.getHeight();

    // x below zero means no anchor window has been found yet. Without alignAll, windows earlier in
    // the list than this one are skipped and stay where they are, and this window is the anchor;
    // with alignAll, the first non-null window in the list is the anchor. Later windows are laid
    // left to right from the anchor's row. A window that would pass the right edge starts a new
    // row at the anchor's x, below the lowest window so far.
    double x = -100, y = 0, xs = 0, ys = 0;

    // x: 各行の左端, y: 現在の行の上端
    // xs: 現在の行の右端, ys: これまでに置いたウィンドウの下端
    for(int i = 0; i < simpleFrames.size(); i++) {
      HIViewWindow wnd = (HIViewWindow)simpleFrames.getQuickly(i);

      if(wnd != null) {

	final Point wPosition = wnd.getLocation();
	final Dimension wSize = wnd.getSize();

	if((wnd == this || alignAll) && x < 0) {
	  x = (int)wPosition.getX(); // Position.x
	  y = (int)wPosition.getY(); // Position.y

	  xs = x + wSize.getWidth(); // Position.x + Size.width
	  ys = y + wSize.getHeight(); // Position.y+ Size.height
	}
	else if(x >= 0) {
	  // Example on a 1920-wide screen with the anchor at (10, 20), sized 400 by 300. A 600-wide
	  // window goes to (410, 20) and xs becomes 1010. A following 1000-wide window would end at
	  // 2010, so it starts a new row at (10, 320).
	  if(xs + wSize.getWidth() < screenWidth) {
	    // 右端がスクリーンに収まれば同じ行に置く
	    wnd.setLocation((int)xs, (int)y);
	    xs = xs + wSize.getWidth();
	    ys = Math.max(ys, y + wSize.getHeight());	    
	  }
	  else {
	    // 今の行だけでは置けないため、次の行へ移る
	    if(ys > screenHeight) {
	      // もう置けない
	      return;
	    }
	    
	    // 次の行への座標設定(改行のようなもの)
	    y = ys;
	    // A new row starts at the anchor's x, level with the bottom of the tallest window so far.
	    // The check just above stops the layout, leaving the remaining windows in place, once that
	    // bottom is past the screen height.
	    wnd.setLocation((int)x, (int)y);
	    
	    xs = x + wSize.getWidth(); // Position.x + Size.width
	    ys = y + wSize.getHeight(); // Position.y+ Size.height
	  }
	}
      }
    }
  }

  /**
   * Sets the flag and both labels; the sync menu items call this on each window.
   */
  private
    void
    setSync(boolean sync){
    this.syncOn = sync;
    
    // シンク状態に合わせてボタンとメニューのラベルを変化させる
    contrl.syncBtn.setLabel(IVController.syncLabel(this.syncOn));
    syncMenuItem.setLabel(IVController.syncLabel(this.syncOn));
  }

  /**
   * Resets the clip box to the full image and redraws the current slice through the area's fixZ.
   */
  private
    void
    uncropLocal(){
    HBBox2i bbox = new HBBox2i(0, 0, varea.xsize() - 1, varea.ysize() - 1);

    varea.setClipBox(bbox);
    varea.fixZ(varea.currentZ());
    }

  /**
   * Getter
   **/
  public
    int
    currentZ(){
    return varea.currentZ();
  }

  /**
   * fixZ : 飛びます
   * sync mode の時は同じ高さに飛びます
   **/
  public
    void
    fixZ(final int z) throws HInvalidZSliceException {

    // Walks the window list from the end. Every window in sync mode, this one included, moves to
    // the same z, whatever slice each one was on.
    if(syncOn){

      for(int i = simpleFrames.size() - 1; i >= 0; i--) {
	final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);

	if(w != null && w.syncOn) {
	  w.fixZLocal(z);
	}
      }
    }
    else {
      fixZLocal(z);
    }
    }

  /**
   * If the area's fixZ throws HInvalidZSliceException, the status line and the redraw are skipped.
   */
  private
    void
    fixZLocal(final int z) throws HInvalidZSliceException
  {
    varea.fixZ(z);
    printValue();
    requestDisplaying();
  }

  public void adjustmentValueChanged(AdjustmentEvent e){

    ////////////////////////
    //
    // zの変更
    //
    final Object source = e.getSource();
    // The z scrollbar is checked in its own if, ahead of the chain for the contrast, threshold and
    // ROI bars.
    if(contrl.zPosition == source){
      final int z = contrl.zPosition.getValue();
      try {
	fixZ(z);
      }
      catch(Exception ee) {
	throw new HExceptionWrapper(ee);
      }
    }

    ////////////////////////
    //
    // contrastの変更
    //
    if( e.getSource() == contrl.contBar1 || e.getSource() == contrl.contBar2){
      // Moves of the contrast, threshold and ROI bars all refresh the status line and redraw the
      // clip box. The ROI bar also updates its label, but the box itself changes only when the ROI
      // button is pressed.
      printValue();
      requestDisplaying();
    }
    else if(e.getSource() == contrl.threshBar) {
      printValue();
      requestDisplaying();
    }
    else if(e.getSource() == contrl.roiBar) {
      printValue();
      requestDisplaying();
      contrl.setROILabel();
    }

  }

  /**
   * Both this and magnifyVoxelAreaLocal are synchronized on the window, so the two never run at
   * the same time on one window.
   */
  public synchronized void mouseClicked(final MouseEvent e){
    mouseClickedX = varea.imageXFromAreaX(e.getX());
    mouseClickedY = varea.imageYFromAreaY(e.getY());

    cursorOnPosition = null;
    // A right click pins the point; any other click clears a pinned point.
    if(e.getButton() == MouseEvent.BUTTON3) {
      cursorOnPosition = new int[]{mouseClickedX, mouseClickedY, this.currentZ()};
    }

    try {
      // When marks are on, a middle click shows the mark row at the clicked pixel.
      if(e.getButton() == MouseEvent.BUTTON2) {
	printFeatureVectorOfMarkPoint();
      }

      // While the edit runs, the value setter is swapped for a duplicator around the current one,
      // and the original is put back afterwards, even if editValues throws.
      if(vedit != null && vedit.radius > 0) {
	final HDispValueSetter hdvs = (HDispValueSetter)this.varea.getValueSetter();
	this.varea.setValueSetter(new HMemValueDuplicator(hdvs));
	try {
	  vedit.editValues(this.varea, mouseClickedX, mouseClickedY, this.varea.currentZ());
	} finally {
	  this.varea.setValueSetter(hdvs);
	}
      }
    }
    catch(Exception ee) {
      HDebug.treatException(ee);
    }

    // Redraws the whole image, not just the clip box, so the pinned cross appears or disappears.
    printValue();
    display();
  }

  public void mousePressed(final MouseEvent e){
    previousMousePressedX = mousePressedX;
    previousMousePressedY = mousePressedY;

    mousePressedX = varea.imageXFromAreaX(e.getX());
    mousePressedY = varea.imageYFromAreaY(e.getY());
    
    // The cropper receives the previous press as one corner and this press as the other.
    if(Cropper.croper != null) Cropper.croper.setXYZ(previousMousePressedX, previousMousePressedY, mousePressedX, mousePressedY);

    previousMousePressedZ = varea.currentZ();
  }
  public void mouseReleased(final MouseEvent e){
    mouseReleasedX = varea.imageXFromAreaX(e.getX());
    mouseReleasedY = varea.imageYFromAreaY(e.getY());

    // Only a drag of more than DRAGGED_DISTANCE_FOR_MAGNIFICATION image pixels along both axes
    // sets the clip box. A press at (10, 10) and release at (30, 14) move 20 and 4, so nothing
    // changes.
    if(Math.abs(mousePressedX - mouseReleasedX) > DRAGGED_DISTANCE_FOR_MAGNIFICATION &&
       Math.abs(mousePressedY - mouseReleasedY) > DRAGGED_DISTANCE_FOR_MAGNIFICATION) {
      HBBox2i bbox = new HBBox2i(mousePressedX, mousePressedY, mouseReleasedX, mouseReleasedY);
      varea.setClipBox(bbox);
    }
  }
  public void mouseEntered(final MouseEvent e){
    mouseEnteredX = varea.imageXFromAreaX(e.getX());
    mouseEnteredY = varea.imageYFromAreaY(e.getY());

    // スクロールバーでZ位置が変更されたときの対処
    if(!displayIsCompleted){
      // Finishes a redraw that requestDisplaying put off because the box was too large.
      display();
      flush();
    }
  }
  public void mouseExited(final MouseEvent e){
    mouseExitedX = varea.imageXFromAreaX(e.getX());
    mouseExitedY = varea.imageYFromAreaY(e.getY());
  }
  public void mouseDragged(final MouseEvent e){
    mouseDraggedX = varea.imageXFromAreaX(e.getX());
    mouseDraggedY = varea.imageYFromAreaY(e.getY());
  }
  public void mouseMoved(final MouseEvent e){
    mouseMovedX = varea.imageXFromAreaX(e.getX());
    mouseMovedY = varea.imageYFromAreaY(e.getY());

    printValue();
  }
  /**
   * Each wheel notch moves z by one: at z 10 a rotation of -2 goes to z 8, and fixZ spreads the
   * change to synced windows.
   */
  public void mouseWheelMoved(final MouseWheelEvent e){
    final int movez = e.getWheelRotation(),
      z = varea.currentZ() + movez;

    try {
      fixZ(z);
    }
    catch(Exception ee) {
      throw new HExceptionWrapper(ee);
    }
  }

  public void windowClosing(WindowEvent e) {
    closeIVWindow();
  }
  public void windowOpened  (WindowEvent e) {
    // Do nothing
  }
  /**
   * Once the frame list is empty after a close, the frame quits through quitFrame.
   */
  public void windowClosed(WindowEvent e) {
    if(simpleFrames.isEmpty()) quitIVWindow();
  }
  public void windowIconified(WindowEvent e) {
    // Do nothing
  }
  public void windowDeiconified(WindowEvent e) {
    // Do nothing
  }
  public void windowDeactivated(WindowEvent e) {
    // Do nothing
  }
  public void windowActivated(WindowEvent e) {
    // Do nothing
  }

  /**
   * Uses the sync-aware fixZ, so synced windows redraw as well; any failure is rethrown wrapped.
   */
  private void uncropLocal(HBBox2i bbox) {
    try {
      varea.setClipBox(bbox);
      fixZ(varea.currentZ());
    }
    catch(Exception e){
      throw new HExceptionWrapper(e);
    }
  }

  public void keyPressed(final KeyEvent e){
    final int keyCode = e.getKeyCode();
    final char keyChar = e.getKeyChar();

    // up key
    if(keyCode == KeyEvent.VK_UP){
      try {
	// Up goes to the previous slice and down to the next, and both spread to synced windows.
	fixZ(varea.currentZ() - 1);
      }
      catch(Exception ee) {
	throw new HExceptionWrapper(ee);
      }
    }
    // down key
    else if(keyCode == KeyEvent.VK_DOWN){
      try {
	fixZ(varea.currentZ() + 1);
      }
      catch(Exception ee) {
	throw new HExceptionWrapper(ee);
      }
    }
    else if(keyChar == '>') {
      try {
	// '>' enlarges the area by 10 percent and '<' shrinks it by 10 percent, in every synced window
	// when sync is on.
	magnifyVoxelArea(1.1);
      }
      catch(Exception ee) {
	HDebug.treatException(ee);
      }
    }
    else if(keyChar == '<') {
      try {
	magnifyVoxelArea(0.9);
      }
      catch(Exception ee) {
	HDebug.treatException(ee);
      }
    }
  }

  /**
   * Walks the list from the end, as fixZ does. Each synced window scales its own current size, so
   * windows of different sizes keep their proportions to one another.
   */
  void magnifyVoxelArea(final double r) throws HVoxelMakingFailureException {
    if(syncOn) {
      for(int i = simpleFrames.size() - 1; i >= 0; i--) {
	final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);

	if(w != null && w.syncOn) {
	  w.magnifyVoxelAreaLocal(r);
	}
      }
    }
    else {
      magnifyVoxelAreaLocal(r);
    }
  }

  private synchronized void magnifyVoxelAreaLocal(final double r) throws HVoxelMakingFailureException {
    final Dimension d = this.varea.getSize();
    // Scales the area's current size and rounds it: 400 by 300 becomes 440 by 330 at 1.1 and 360
    // by 270 at 0.9.
    final int width = (int)Math.rint(d.getWidth() * r);
    final int height = (int)Math.rint(d.getHeight() * r);
    showIVWindow(width, height);
  }

  public void keyReleased(KeyEvent e){}
  public void keyTyped(KeyEvent e){}

  // =============================
  public void openFile(final String dirName, final String fileName) {
    try {
      // The pattern tests the whole path. (?i).*csv matches any path ending in csv, in either
      // case. A non-empty file name is read as an image, and an empty or null file name reads the
      // directory as DICOM.
      final String file = dirName + HIOMacro.FSEP + fileName;

      // パターンマッチで classify するが、単純に拡張子でやっても良いか？
      if(Pattern.matches("(?i).*csv", file)) {
	// The new table replaces markShare for every window. Each window's cached marks and filtered
	// rows are therefore dropped, to be rebuilt on the next display.
	markShare = readMarkCsv(file);
	// each window's marks and its filtered copy were made from the former table
	for(int i = 0; i < simpleFrames.size(); i++) {
	  final HIViewWindow w = (HIViewWindow)simpleFrames.getQuickly(i);
	  if(w != null) { w.mark = null; w.markLocal = null; w.display(); }
	}
      }
      else if( fileName != null && !fileName.equals("") ) {
	HUniversalImage orig = new HUniversalImage();
	orig.readVoxels(file);

	// The full path becomes the window title, and mark rows are matched against it.
	final HIViewWindow hivwin = new HIViewWindow(new HVoxelArea(HUnsignedVoxels.preferedSignedVoxels(orig)), file);
      }
      else {
	// DICOM Directory
	HMappedImage orig = HLib.readDicom(dirName, "DICOM");
	final HIViewWindow hivwin = new HIViewWindow(new HVoxelArea(orig), dirName);
      }
    }
    catch(Exception ee) {
      HDebug.treatException(ee);
    }
  }

  /**
   * Chooses the writer from the file ending. The picture formats take the display values of the
   * current slice inside the clip box, while mi writes the whole area, with dicomCsv added when
   * set.
   */
  public void OLD_saveFile(final String dirName, final String fileName) {
    final String file = dirName + HIOMacro.FSEP + fileName;

    try {
      if(Pattern.matches("(?i).*bmp", file)) {
	HBBox2i clipBox = this.varea.getClipBox();
	HBmp hbmp = new HBmp(clipBox.xsize(), clipBox.ysize(), HConstVoxels.Depth.BP32);

	// Subtracting the clip box origin makes the output start at (0, 0): with xs 20, column 20 is
	// written as column 0.
	for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	  for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
	    int color = this.varea.getDispValue(x, y);
	    hbmp.setValue(x - clipBox.xs(), y - clipBox.ys(), color);
	  }
	}

	hbmp.writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*gif", file) ||
	      Pattern.matches("(?i).*jpg", file) ||
	      Pattern.matches("(?i).*jpeg", file)) {// jpeg/jpg
	final HBBox2i clipBox = this.varea.getClipBox();
	HJImg hji = new HJImg(clipBox.xsize(), clipBox.ysize(), HConstVoxels.Depth.BP32);

	for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	  for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
	    int color = this.varea.getDispValue(x, y);
	    hji.setValue(x - clipBox.xs(), y - clipBox.ys(), color);
	  }
	}

	hji.writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*eps", file)){
	final HBBox2i clipBox = this.varea.getClipBox();
	HEps heps = new HEps(clipBox.xsize(), clipBox.ysize(), HConstVoxels.Depth.BP32);

	for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	  for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
	    int color = this.varea.getDispValue(x, y);
	    heps.setValue(x - clipBox.xs(), y - clipBox.ys(), color);
	  }
	}

	heps.writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*pgm", file)) {
	final HBBox2i clipBox = this.varea.getClipBox();
	// pgm gets an 8-bit buffer and ppm a 32-bit one, both filled with the same display values.
	HPnm hpnm = new HPnm(clipBox.xsize(), clipBox.ysize(), HConstVoxels.Depth.BP8);

       for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
         for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
           int color = this.varea.getDispValue(x, y);
	   hpnm.setValue(x - clipBox.xs(), y - clipBox.ys(), color);
         }
       }

       hpnm.writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*ppm", file)) {
	final HBBox2i clipBox = this.varea.getClipBox();
	HPnm hpnm = new HPnm(clipBox.xsize(), clipBox.ysize(), HConstVoxels.Depth.BP32);

	for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	  for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
	    final int color = this.varea.getDispValue(x, y);
	    hpnm.setValue(x - clipBox.xs(), y - clipBox.ys(), color);
	  }
	}

	hpnm.writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*mi", file)) {
	// mi keeps the stored values of all slices rather than the display values.
	final HMappedImage mi = new HMappedImage(this.varea);

	if(dicomCsv != null) {
	  mi.addElement(dicomCsv);
	}

	mi.writeVoxels(file);
      }
      else if(fileName == null){// not selected
	HDebug.println(file + " is Directory");
      }
      else {
	try {
	  HMappedImage mi = new HMappedImage(this.varea);
	  mi.writeVoxels(dirName + HIOMacro.FSEP + fileName);
	}
	catch(Exception e) {
	  HDebug.treatException(e);
	}
      }
    }
    catch(Exception ee) {
      HDebug.treatException(ee);
    }
  }

  /**
   * Saves what is on screen: the display values of the current slice inside the clip box, as a
   * single 32-bit slice that HUniversalImage.writeVoxels writes under the chosen name.
   */
  public
    void
    saveFile(final String dirName, final String fileName) {
    try {
      final HBBox2i clipBox = this.varea.getClipBox();
      final HConstVoxels.Depth depth = HConstVoxels.Depth.BP32;
      final HMemoryVoxelBufferm hvbo =
	new HMemoryVoxelBufferm(
				clipBox.xsize(),
				clipBox.ysize(),
				1,
				depth);

      for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
	for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	  final int dispValue = this.varea.getDispValue(x, y);

	  hvbo.setValue(x - clipBox.xs(),
		       y - clipBox.ys(),
		       0,
		       dispValue);
	}
      }

      final HUniversalImage huimg = new HUniversalImage(hvbo);
      huimg.writeVoxels(dirName + HIOMacro.FSEP + fileName);
    }
    catch(Exception e) {
      HDebug.treatException(e);
    }
  }

  /**
   * Saves the stored values rather than the displayed ones: the clip box of every slice, at the
   * area's own depth.
   */
  public
    void
    save2File(final String dirName, final String fileName) {
    try {
      final HBBox2i clipBox = this.varea.getClipBox();
      final HConstVoxels.Depth depth = this.varea.depth();
      final HMemoryVoxelBufferm hvbo = 
	new HMemoryVoxelBufferm(
			       clipBox.xsize(),
			       clipBox.ysize(),
			       this.zsize(),
			       depth);

      for(int z = 0; z < this.zsize(); z++) {

	for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
	  for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	    final int memValue = this.varea.getMemValue(x, y, z);

	    hvbo.setValue(x - clipBox.xs(),
			  y - clipBox.ys(),
			  z,
			  memValue);
	  }
	}
      }

      final HUniversalImage huimg = new HUniversalImage(hvbo);
      huimg.writeVoxels(dirName + HIOMacro.FSEP + fileName);
    }
    catch(Exception e) {
      HDebug.treatException(e);
    }
  }

  /**
   * Chooses the writer from the file ending. bmp, gif, jpeg, pgm and ppm are built from cropSlice.
   * mi takes the stored values of every slice inside the clip box, with dicomCsv added when set.
   */
  public void OLD20160217_saveFile(final String dirName, final String fileName) {
    final String file = dirName + HIOMacro.FSEP + fileName;

    try {
      if(Pattern.matches("(?i).*bmp", file)) {
	new HBmp(cropSlice(HConstVoxels.Depth.BP32)).writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*gif", file) ||
	      Pattern.matches("(?i).*jpg", file) ||
	      Pattern.matches("(?i).*jpeg", file)) {// jpeg/jpg
	new HJImg(cropSlice(HConstVoxels.Depth.BP32)).writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*pgm", file)) {
	new HPnm(cropSlice(HConstVoxels.Depth.BP8)).writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*ppm", file)) {
	new HPnm(cropSlice(HConstVoxels.Depth.BP32)).writeVoxels(file);
      }
      else if(Pattern.matches("(?i).*mi", file)) {
	final HBBox2i clipBox = this.varea.getClipBox();
	final HMappedImage mi =
	  new HMappedImage(clipBox.xsize(), clipBox.ysize(),
			   this.varea.zsize(), this.varea.depth());
	for(int z = 0, zSize = this.varea.zsize(); z < zSize; z++) {

	  for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
	    for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	      final int value = this.varea.getMemValue(x, y, z);
	      mi.setValue(x - clipBox.xs(), y - clipBox.ys(),
			  z, value);
	    }
	  }
	}

	if(dicomCsv != null) {
	  mi.addElement(dicomCsv);
	}

	mi.writeVoxels(file);
      }
      else if(fileName == null){// not selected
	HDebug.println(file + " is Directory");
      }
      else {
	try {
	  final HMappedImage mi = new HMappedImage(this.varea);
	  mi.writeVoxels(dirName + HIOMacro.FSEP + fileName);
	}
	catch(Exception e) {
	  HDebug.treatException(e);
	}
      }
    }
    catch(Exception e) {
      HDebug.treatException(e);
    }
  }

  /**
   * 現在のスライスの表示値を clipBox の範囲で切り出す
   **/
  private HMappedImage cropSlice(HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
    // Copies the display values of the current slice inside the clip box into a one-slice image of
    // the given depth.
    final HBBox2i clipBox = this.varea.getClipBox();
    final HMappedImage mi = new HMappedImage(clipBox.xsize(), clipBox.ysize(), 1, depth);

    for(int y = clipBox.ys(); y <= clipBox.ye(); y++) {
      for(int x = clipBox.xs(); x <= clipBox.xe(); x++) {
	final int color = this.varea.getDispValue(x, y);
	mi.setValue(x - clipBox.xs(), y - clipBox.ys(), color);
      }
    }

    return mi;
  }

  protected void requestDisplaying(){
    requestDisplaying(varea.getClipBox());
  }

  /**
   * requestDisplaying : リアルタイムにデータを反映するか否かは
   *                     ここで制御
   *
   **/
  protected void requestDisplaying(HBBox2i bbox){
    // realtimeDisplayArea is 3000 * 12000 = 36,000,000 pixels. A 512 by 512 box (262,144 pixels)
    // is redrawn at once; a larger box only clears displayIsCompleted and waits for mouseEntered.
    if(bbox.area() < realtimeDisplayArea) {
      display(bbox); flush(bbox);
    }
    else {
      displayIsCompleted = false;
    }
  }

  /**
   * Shows the pinned point's value, marked with '*', or else the value under the pointer's last
   * move. It then brings the z label, z scrollbar, brightness, threshold and mark labels in line
   * with the current state.
   */
  public void printValue(){

    int z = varea.currentZ();
    String str = "";
    int x, y;

    if(cursorOnPosition != null) {
      x = cursorOnPosition[0];
      y = cursorOnPosition[1];

      str = "*";
    }
    else {
      x = mouseMovedX;
      y = mouseMovedY;
    }

    int val = varea.getValue(x, y, z);
    float rawVal = (float)varea.getDoubleValue(x, y, z);

    // With a direct setter the value is split into red, green and blue, followed by the integer
    // and float readings.
    if(varea.getValueSetter() instanceof HDirectDispValueSetter) {
      int r = HVoxelMacro.int2red(val);
      int g = HVoxelMacro.int2green(val);
      int b = HVoxelMacro.int2blue(val);

      vprint.setText(str + "(" + x + "," + y + "," + z + ")=" + "r" + r + ",g" + g + ",b" + b + " (i" + val + ", f" + rawVal + ")");
    }
    else {
      vprint.setText(str + "(" + x + ","
		     + y + "," + z
		     + ")=" + val);
    }

    contrl.zPrint.setText("z=" + z);
    contrl.zPosition.setValue(z);

    int contBar1 = contrl.contBar1.getValue(), contBar2 = contrl.contBar2.getValue();

    // The brightness label changes only for a pair with the lower bar below the upper, the same
    // rule display applies before using the bars.
    if(contBar1 < contBar2) contrl.bright.setText("bright=" + contBar1 + "," + contBar2);

    if(contrl.threshOn) {
      int thresh = contrl.threshBar.getValue();

      contrl.thresh.setLabel("threshOn=" + thresh);
    }
    else {
      contrl.thresh.setLabel("threshOff");
    }
    if(markOn) markMenuItem.setLabel("markOn");
    else markMenuItem.setLabel("markOff");
  }

  public
    void
    display(){
    display(new HBBox2i(0, 0, varea.xsize() - 1, varea.ysize() - 1));
  }

  public
    void
    display(final HBBox2i bbox){
    // Set first, so a redraw that fails part way, whose exception is caught below, still counts as
    // done.
    displayIsCompleted = true;

    try {
      if(contrl.threshOn) {
	final HVoxelArea.HValueSetter vs = varea.getValueSetter();

	// With a normaliser, the threshold uses its {min, max} as the two output values. Other setters
	// just copy the slice.
	if(vs instanceof HValueNormalizer) {
	  final int thresh = contrl.threshBar.getValue();
	  final int [] minMax = ((HValueNormalizer)vs).getMinMaxValues();

	  //threshold(画像, 閾値, 閾値以上の値, 未満の値, 範囲 xs, ys, xe, ye)
	  HPixelFilter.threshold(varea, thresh, minMax[1], minMax[0], bbox.xs(), bbox.ys(), bbox.xe(), bbox.ye());
	}
	else {
	  varea.setCurrZMemValuesToDispBuffer(bbox);
	}
      }
      else {
	final HVoxelArea.HValueSetter vs = varea.getValueSetter();

	if(vs instanceof HValueNormalizer) {
	  // The contrast bars are applied only when contBar1 is below contBar2. An equal or reversed
	  // pair leaves the normaliser's previous range in use.
	  final int [] minMax = minMaxBuffer;
	  minMax[0] = contrl.contBar1	.getValue();
	  minMax[1] = contrl.contBar2	.getValue();
	  if(minMax[0] < minMax[1]) ((HValueNormalizer)vs).setMinMaxValues(minMax);
	}
        varea.setCurrZMemValuesToDispBuffer(bbox);
      }

      if(markOn){
	// Marks are drawn with a direct setter, so their colours reach the screen as given.
	// setValueSetter returns the previous setter, which is put back afterwards, even when
	// displayMarks fails, for example with no table loaded.
	final HVoxelArea.HValueSetter imvs = varea.setValueSetter(new HDirectDispValueSetter());
	try {
	  displayMarks();
	}
	catch(Exception e){
	  HDebug.treatException(e);
	}
	varea.setValueSetter(imvs);
      }

      if(this.cursorOnPosition != null && this.cursorOnPosition[2] == this.currentZ()) {
	final int x = this.cursorOnPosition[0], y = this.cursorOnPosition[1], z = this.cursorOnPosition[2];
	// The cross radius is one hundredth of the shorter side, truncated: 512 by 256 gives 2, and
	// any side under 100 gives 0.
	final int radius = (int)(Math.min(xsize(), ysize()) / 100.0);
	int val = varea.getValue(x, y, z);

	// For 32-bit colour each channel is pushed to the far end of 0..255; other depths flip within
	// valueRange.
	if(varea.depth() == HConstVoxels.Depth.BP32) {
	  int r = HVoxelMacro.int2red(val);
	  int g = HVoxelMacro.int2green(val);
	  int b = HVoxelMacro.int2blue(val);

	  // それっぽく抽出する
	  b = salientValue(b, 0, 255);
	  r = salientValue(r, 0, 255);
	  g = salientValue(g, 0, 255);

	  val = HVoxelMacro.rgb2int(b, r, g);
	}
	else {
	  val = salientValue(val, valueRange[0], valueRange[1]);
	}

	// Drawn after the marks and before the flush, so it lies on top and shows in the same update.
	HDrawer.drawCrossCursor(x, y, radius, val, this.varea);
      }

      varea.flushQuickly(bbox);
    }
    catch(Exception e){
      HDebug.treatException(e);
    }
  }

  /**
   * Reused by every display call to pass the bar values to the normaliser.
   */
  private int [] minMaxBuffer = new int[2];
  /**
   * Returns the end of the range away from v. With 0 and 255 the middle is 127, so 200 gives 0 and
   * 100 gives 255.
   */
  private static int salientValue(int v, int min, int max) {
    // 中央より大きければ最小値，それ以外は最大値を返して目立たせる
    if(v > (min + max) / 2) return min;
    else return max;
  }

  protected
    void
    flush(){
    flush(varea.getClipBox());
  }

  protected
    void
    flush(HBBox2i bbox){
    varea.flushQuickly(bbox);
  }

  //
  // quit/close
  //
  protected
    void
    closeIVWindow(){
    closeFrame();
  }

  protected
    void
    quitIVWindow(){
    quitFrame();
  }

  /**
   * The mark list for this window is built on the first call and then cached until a new shared
   * csv is opened.
   */
  void displayMarks() throws HInvalidFieldNameException, IOException {
    // With no table loaded this throws, and display reports the failure.
    if(markShare == null) {
      throw new IOException("No FCsv File");
    }

      if(this.mark == null) {
	this.mark = extractIVMark();
      }

      // Only marks whose z equals the current slice are drawn.
      for(int i = 0, max = this.mark.size(); i < max; i++) {
	IVMark mk = (IVMark)this.mark.get(i);
	if(mk.z == this.varea.currentZ()) {
	  drawCursor(mk.x, mk.y, mk.type, mk.size, mk.color);
	}
      }
  }

  /**
   * Reads a mark table. The CSV reader turns a cell that looks like a number into a number, so a
   * colour such as 808080 or 000000 would lose its hexadecimal text: each mark_color cell is set
   * again to its text in the file.
   */
  static HFCsv readMarkCsv(final String file) throws IOException {
    final HFCsv fcsv = new HFCsv();
    fcsv.readCommaSeparatedCsv(file);

    // A table without a mark_color column is returned as read.
    final int c;
    try {
      c = fcsv.fieldIndex(FCSV_MARK_COLOR);
    }
    catch(HInvalidFieldNameException e) {
      return fcsv;
    }

    // Rows are counted as HCsvImpl.parse counts them, without empty lines and comments.
    final Scanner in = new Scanner(new File(file));
    // y starts at 0 on the header line, so data lines get 1, 2 and so on, as in the loops that
    // read rows from index 1. Blank and comment lines are skipped without counting.
    for(int y = 0; in.hasNextLine(); ) {
      final String line = in.nextLine();
      if(line.length() == 0 || line.matches("(?m)\\s*" + HCsv.COMMENT_PREFIX + ".*")) continue;

      final Scanner cells = new Scanner(line);
      // Reads cells from the start of the line up to column c, and writes back only the cell at c,
      // taken as the first group of the comma pattern.
      for(int x = 0; x <= c && cells.hasNext(); x++) {
	if(cells.findInLine(HCsv.PATTERN_COMMA_SEPARATED) != null && x == c) {
	  fcsv.setByFieldIndex(y, c, cells.match().group(1));
	}
      }
      y++;
    }
    in.close();

    return fcsv;
  }

  /**
   * Builds a mark from every row after the header where the id and this window's title match, in
   * either direction.
   */
  HObjLine<IVMark> extractIVMark() throws HInvalidFieldNameException {

    HObjLine<IVMark> bo = new HSimpleObjLine<IVMark>();

    for(int i = 1; i < markShare.ysize(); i++) {
      String id = markShare.getString(i, FCSV_MARK_ID);
      // Backslashes in the id and the title become underscores before the texts are used as
      // patterns. Each text is then matched anywhere in the other, so id case01 matches title
      // /data/case01.mi.
      String matchPattern = ".*" + id.replace('\\', '_') + ".*";
      String matchPattern2 = ".*" + titleName.replace('\\', '_')+ ".*";

      if(id != null &&
	 (Pattern.matches(matchPattern, titleName) ||
	  Pattern.matches(matchPattern2, id)) ) {
	IVMark cb = new IVMark();

	  try {
	    cb.x = markShare.getInt(i, FCSV_MARK_X);
	    cb.y = markShare.getInt(i, FCSV_MARK_Y);
	    cb.z = markShare.getInt(i, FCSV_MARK_Z);

	    // デフォルト値
	    cb.type = FCSV_MARK_TYPE_CROSS;
	    // Defaults are set first. If a later cell cannot be read, the failure is reported, the
	    // mark keeps the values set so far and is still added. mark_color is parsed as hexadecimal
	    // text, so 0000ff gives 255.
	    cb.color = 0xffffff;
	    cb.size = 2;

	    cb.type = markShare.getString(i, FCSV_MARK_TYPE);
	    cb.color = Integer.parseInt(markShare.getString(i, FCSV_MARK_COLOR), 16);
	    cb.size = markShare.getInt(i, FCSV_MARK_SIZE);
	  }
	  catch(Exception e) {
	    HDebug.treatException(e,
				  HIOMacro.LSEP
				  + "候補点の座標値，マークサイズ，カラーは全て整数値で記述して下さい．");
	  }
	  bo.add(cb);
      }
    }

    return bo;
  }

  private void drawCursor(int x, int y, String type, int size, int color) {
    if(type.intern() == FCSV_MARK_TYPE_CROSS.intern()) {
      // The cross is four strokes running from size to 2*size away from the centre. Size 2 at x 50
      // covers x 46..48 and 52..54, leaving the centre open.
      HDrawer.drawHorizontalSegment(x - 2 * size, x - size, y, color, this.varea);
      HDrawer.drawHorizontalSegment(x + size, x + 2 * size, y, color, this.varea);
      HDrawer.drawVerticalSegment(x, y - 2 * size, y - size, color, this.varea);
      HDrawer.drawVerticalSegment(x, y + size, y + 2 * size, color, this.varea);
    }
    else if(type.intern() == FCSV_MARK_TYPE_CIRCLE.intern()) {
      HDrawer.drawCircle(x, y, size, color, this.varea);
    }
    else {
      HDebug.printwln("Invalid Mark Type : " + type);
    }
  }

  // 廃止予定
  void printFeatureVectorOfMarkPointOLD() throws HInvalidFieldNameException {
    // Same lookup as printFeatureVectorOfMarkPoint, but read straight from markShare on each
    // click, with the raw id as the pattern.
    if(markOn) {
      // こっちは1回1回やっているので遅いかも
      for(int i = 1; i < markShare.ysize(); i++) {
	String id = markShare.getString(i, FCSV_MARK_ID);

	int max = 0;
	if(Pattern.matches(".*" + id + ".*", titleName)) {
	  int x = markShare.getInt(i, FCSV_MARK_X);
	  int y = markShare.getInt(i, FCSV_MARK_Y);
	  int z = markShare.getInt(i, FCSV_MARK_Z);

	  // The distance test with < 1 means the click must hit the mark's pixel exactly.
	  if(Math.max(Math.abs(mouseClickedX - x), Math.abs(mouseClickedY - y)) < 1 && varea.currentZ() == z) {
	    StringBuffer sb = new StringBuffer();
	    String [] names = markShare.getFieldNames();

	    for(int j = 0; j < names.length; j++) {
	      String name = names[j];

	      if(name != null) {
		String concat = name + "\t" + markShare.getString(i, name) + HIOMacro.LSEP;

		sb.append(concat);
		max = Math.max(max, concat.length());
	      }
	    }

	    // The text window is sized from the longest line plus 10 and from the number of fields
	    // plus 2.
	    Texter hwin = new Texter("iview: FCsv information", sb.toString(), max + 10, names.length + 2);
	  }
	}
      }
    }
  }

  /**
   * For each mark row whose x and y equal the clicked pixel on the current slice, shows every
   * field of that row in its own text window.
   */
  void printFeatureVectorOfMarkPoint() throws HInvalidFieldNameException {
    if(markOn) {
      setLocalFCsv();

      String [] names = markLocal.getFieldNames();

      for(int i = 1; i < markLocal.ysize(); i++) {
	int max = 0;
	int x = markLocal.getInt(i, FCSV_MARK_X);
	int y = markLocal.getInt(i, FCSV_MARK_Y);
	int z = markLocal.getInt(i, FCSV_MARK_Z);

	if(Math.max(Math.abs(mouseClickedX - x), Math.abs(mouseClickedY - y)) < 1 && varea.currentZ() == z) {
	  StringBuffer sb = new StringBuffer();

	  for(int j = 0; j < names.length; j++) {
	    String name = names[j];

	    if(name != null) {
	      String concat = name + "\t" + markLocal.get(i, name) + HIOMacro.LSEP;
	      
	      sb.append(concat);
	      max = Math.max(max, concat.length());
	    }
	  }
	  
	  Texter hwin = new Texter("iview: FCsv information", sb.toString(), max + 10, names.length + 2);
	}
      }
    }
  }

  /**
   * The filtered copy is built once, until a new shared csv is opened. Only rows whose id regex
   * matches the title are copied, and their original row indices are kept.
   */
  void setLocalFCsv() throws HInvalidFieldNameException {
    if(markLocal != null) return;

    String [] names = markShare.getFieldNames();

    markLocal = new HFCsv();
    markLocal.setFieldNames(names);

    for(int i = 1; i < markShare.ysize(); i++) {
      String id = markShare.getString(i, FCSV_MARK_ID);

      // Unlike extractIVMark, backslashes are kept in the pattern, and a title found inside the id
      // does not count as a match.
      if(Pattern.matches(".*" + id + ".*", titleName)) {
	for(int j = 0; j < names.length; j++) {
	  String name = names[j];

	  if(name != null) {
	    Object value = markShare.get(i, name);
	    markLocal.set(i, name, value);
	  }
	}
      }
    }
  }

  public
  static
    String
    toFCSVMARKString(){
    final String lsep = HIOMacro.LSEP;
    final StringBuffer sb = new StringBuffer();

    // Prints one line per name and description pair, seven lines with the current array.
    for(int i = 0; i < FCSV_MARK.length / 2; i++) {
      sb.append("\t" + FCSV_MARK[i * 2] + "\t" + FCSV_MARK[i * 2 + 1] + lsep);
    }

    return sb.toString();
  }

//                 //
///// HVoxels Start /////
//                 //

//
// Dimension
//
public int  xsize		(){ return varea.xsize(); }
public int  ysize		(){ return varea.ysize(); }
public int  zsize		(){ return varea.zsize(); }
public HConstVoxels.Depth
   depth			(){ return varea.depth(); }
public void chgDepth		(HConstVoxels.Depth d){ varea.chgDepth(d); }

/**
 * True only when all three indices lie inside the volume; the two-argument form checks slice 0.
 */
public boolean
checkIndex(int  x, int  y, int  z){
  return
    0 <= x && x < xsize() &&
    0 <= y && y < ysize() &&
    0 <= z && z < zsize();
}

public boolean
checkIndex(int  x, int y){
  return checkIndex(x, y, 0);
}

//
// Boolean Interface about Data
//
public boolean
isAvailable			(){ return varea != null; }

//
// Interface about Voxel Data
//
public int   getValue		(final int  x, final int  y, final int  z){ return varea.getValue	(x, y, z); }
public int   getUnsignedValue	(final int  x, final int  y, final int  z){ return varea.getUnsignedValue(x, y, z); }
public double getDoubleValue	(final int  x, final int  y, final int  z){ return varea.getDoubleValue	(x, y, z); }


public void  setValue		(final int  x, final int  y, final int  z, final int    v){ varea.setValue	     (x, y, z, v); }
public void  setDoubleValue	(final int  x, final int  y, final int  z, final double v){ varea.setDoubleValue(x, y, z, v); }

// Short Interface (only 2D Version)
public int  getValue		(final int  x, final int  y){ return getValue	    (x, y, varea.currentZ()); }
/**
 * The two-argument forms act on the area's current slice, so what they read and write changes as
 * the window moves in z.
 */
public int  getUnsignedValue	(final int  x, final int  y){ return getUnsignedValue(x, y, varea.currentZ()); }
public double getDoubleValue	(final int  x, final int  y){ return getDoubleValue (x, y, varea.currentZ()); }

public void setValue			(final int  x, final int  y, final int  v){ setValue	     (x, y, varea.currentZ(), v); }
public void setDoubleValue		(final int  x, final int  y, final double  v){ setDoubleValue(x, y, varea.currentZ(), v); }

//                       //
///// HVoxels Finish /////
//                       //

///////////////////////////////////////////////////////////////////////////////////////

public void clear() {
  // After clear, isAvailable returns false.
  if(this.varea != null) this.varea.clear();
  this.varea = null;
}

public int [] getMinMaxValues(final int index){
  return varea.getMinMaxValues(index);
}

public boolean isSynchronized() {
  return this.syncOn;
}

///////////////////////////////////////////////////////////////////////////////////////
//
// USELESS CODES
//

@Deprecated
public synchronized void mkVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
  // Making, reading and writing whole voxel sets is not offered by the window; each of these calls
  // throws UnsupportedOperationException.
  throw new UnsupportedOperationException();
}

@Deprecated
public synchronized void mkVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {
  throw new UnsupportedOperationException();
}

public synchronized void makeVoxels(HConstVoxels voxels) throws HVoxelMakingFailureException {
  throw new UnsupportedOperationException();
}

public synchronized void makeVoxels(HVoxelBuffer buf) throws HVoxelMakingFailureException {
  throw new UnsupportedOperationException();
}

// サイズ指定
public synchronized void makeVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
  throw new UnsupportedOperationException();
}

public synchronized void makeVoxels(int xsize, int ysize, int zsize, int depth) throws HVoxelMakingFailureException {
  throw new UnsupportedOperationException();
}

//
// Read
//
public synchronized int readVoxels(InputStream is) throws IOException, HVoxelMakingFailureException {
  throw new UnsupportedOperationException();
}

public synchronized int readVoxels(File f) throws IOException, HVoxelMakingFailureException {
  throw new UnsupportedOperationException();
}

public int readVoxels(final String fileName) throws IOException{
  throw new UnsupportedOperationException();
}

//
// Write
//
public synchronized int writeVoxels(OutputStream    os) throws IOException{
  throw new UnsupportedOperationException();
}

public synchronized int writeVoxels(File f) throws IOException{
  throw new UnsupportedOperationException();
}

public int writeVoxels(final String file) throws IOException{
  throw new UnsupportedOperationException();
}

//
// Clone
//
public Object clone()throws CloneNotSupportedException{
  // Windows are never cloned; this always throws.
  throw new CloneNotSupportedException();
}
public int maxLimitValue	(){
  // The limit-value and fill calls throw HExceptionWrapper instead of
  // UnsupportedOperationException.
  throw new HExceptionWrapper(new Exception("not supported"));
}
public int minLimitValue	(){
  throw new HExceptionWrapper(new Exception("not supported"));
}
public int maxBandLimitValue	(){
  throw new HExceptionWrapper(new Exception("not supported"));
}
public int minBandLimitValue	(){
  throw new HExceptionWrapper(new Exception("not supported"));
}
public int maxUnsignedLimitValue	(){
  throw new HExceptionWrapper(new Exception("not supported"));
}
public int minUnsignedLimitValue	(){
  throw new HExceptionWrapper(new Exception("not supported"));
}
public int maxUnsignedBandLimitValue	(){
  throw new HExceptionWrapper(new Exception("not supported"));
}
public int minUnsignedBandLimitValue	(){
  throw new HExceptionWrapper(new Exception("not supported"));
}

public void fill(final int  v){
  throw new HExceptionWrapper(new Exception("not supported"));
}

/////////////////////

@Deprecated
public void mkPixels(int xsize, int ysize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException{
  // Making, reading and writing pixel sets through HPixels throw the same way as the voxel calls.
  throw new UnsupportedOperationException();
}

@Deprecated
public void mkPixels(final HConstPixels pixels) throws HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}

public void makePixels(int xsize, int ysize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}

public void makePixels(int xsize, int ysize, int depth) throws HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}

public void makePixels(final HConstPixels pixels) throws HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}

// read
public int readPixels(final InputStream is) throws IOException, HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}

public int readPixels(final String file) throws IOException, HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}

public int readPixels(final File file) throws IOException, HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}

// write
public int writePixels(final OutputStream os) throws IOException {
  throw new UnsupportedOperationException();

}
public int writePixels(final String file) throws IOException {
  throw new UnsupportedOperationException();

}
public int writePixels(final File file) throws IOException{
  throw new UnsupportedOperationException();

}

public int readGZippedVoxels(final GZIPInputStream gis) throws IOException, HVoxelMakingFailureException{
  throw new UnsupportedOperationException();
}
public int readGZippedVoxels(final InputStream is)
  throws IOException, HVoxelMakingFailureException{
  throw new UnsupportedOperationException();

}
public int readGZippedVoxels(final String file)
  throws IOException, HVoxelMakingFailureException{
  throw new UnsupportedOperationException();

}

public int writeGZippedVoxels(final OutputStream os)
  throws IOException{
  throw new UnsupportedOperationException();

}

public int writeGZippedVoxels(final GZIPOutputStream gos)
  throws IOException{
  throw new UnsupportedOperationException();

}

public int writeGZippedVoxels(final String file)
  throws IOException{
  throw new UnsupportedOperationException();
}

/**
 * No buffer is exposed; values go through getValue and setValue.
 */
public Object getBuffer(){
  throw new UnsupportedOperationException();
}

//
// USELESS CODES
//
///////////////////////////////////////////////////////////////////////////////////////
}
