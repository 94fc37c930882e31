/*
 * Shows a voxel image in an AWT window: a label on top reports the value under the mouse, an
 * HVoxelArea in the center draws the current z slice, and an HSimpleController at the bottom holds
 * a z scrollbar and an uncrop button. Size, depth and integer value access are forwarded to that
 * area, while creation, file IO, float access and limit queries throw. Wheel, arrow-key and
 * scrollbar input all go through fixZ, which moves this window alone or, when syncOn is set, every
 * registered window that also has syncOn set. Every constructed window joins a static list, and
 * when a closed window leaves that list empty the JVM exits.
 */
package hpkg.fund.winv;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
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
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 1チャネルまたは3チャネルの画像を表す
 * HVoxelsオブジェクトを表示し、マウスからの入力を持つことができるWindowです。
 */
public class HSimpleWinVoxels
  extends Frame
  implements HVoxels,
             HPixels,
             MouseListener,
             MouseMotionListener,
             MouseWheelListener,
             WindowListener,
             DropTargetListener,
             ActionListener,
             KeyListener,
             AdjustmentListener {
  /**
   * マウスのドラッグ時に領域ズームが行われているピクセル数の最小値
   */
  public static int DRAGGED_DISTANCE_FOR_MAGNIFICATION = 5;
  /**
   * Pixel-area threshold for drawing at once: requestDisplaying draws a clip box only if its
   * area() is below this value. For example, a box of area 4,000,000 is not drawn and only marks
   * the display incomplete, while one of area 3,240,000 is drawn immediately.
   */
  private      int realtimeDisplayArea  = 3600000;


  /**
   * デフォルト実装での画素値を表示するためのラベル
   */
  protected Label            vprint    = null;
  /**
   * デフォルト実装での画像を表示するためのエリア
   */
  protected HVoxelArea       varea     = null;
  /**
   * 表示対象のZ面を制御するためのコントローラ
   */
  protected HSimpleController scontrl  = null;
  /**
   * ファイルのドラッグ・アンド・ドロップに対応する場合のために、予め用意された
   * ドロップターゲット
   */
  protected DropTarget       dropTarget= null;

  /**
   * Image coordinates of the last press, converted from area coordinates; mouseReleased compares
   * them with the release point to decide whether to zoom.
   */
  protected int mousePressedX;
  protected int mousePressedY;

  /**
   * Image coordinates of the last release; together with the press point they form the corners of
   * the zoom box.
   */
  protected int mouseReleasedX;
  protected int mouseReleasedY;

  protected int mouseEnteredX;
  protected int mouseEnteredY;

  /**
   * Image coordinates of the last click; printValue reports this point instead of the moving mouse
   * while mouseClicked is true.
   */
  protected int mouseClickedX;
  protected int mouseClickedY;
  /**
   * Flipped on every click, so one click freezes the readout at the clicked point, marked with
   * "*", and the next click makes it follow the mouse again.
   */
  protected boolean mouseClicked = false;

  protected int mouseExitedX;
  protected int mouseExitedY;

  protected int mouseDraggedX;
  protected int mouseDraggedY;

  /**
   * Last mouse position in image coordinates; printValue reads it whenever the readout is not
   * frozen by a click.
   */
  protected int mouseMovedX;
  protected int mouseMovedY;

  /**
   * File menu items; actionPerformed tells them apart by comparing the event source with these
   * fields, and addDefaultListener only wires the ones that are non-null.
   */
  protected MenuItem openMenuItem     = null;
  protected MenuItem saveMenuItem     = null;
  protected MenuItem printMenuItem    = null;
  protected MenuItem closeMenuItem    = null;
  protected MenuItem quitMenuItem     = null;

  /**
   * Starts false and is set back to false when requestDisplaying skips a box as too large;
   * mouseEntered then draws the whole clip box and display() sets it true.
   */
  protected boolean  displayIsCompleted = false;

  /**
   * Shared by every instance: each constructor registers its window here, fixZ and uncrop walk it
   * to broadcast, and closeWinVoxels takes the window out again.
   */
  protected static HObjLine<HSimpleWinVoxels> syncWinVoxels = new HSimpleObjLine<>();
  /**
   * A window joins broadcasts only while this is true, and only a window with it set starts a
   * broadcast; isSynchronized reports it.
   */
  protected boolean syncOn = false;

  /**
   * Uses the Frame's BorderLayout, with the value label at the top, the image area in the center
   * and the z controller at the bottom; it must run before addDefaultListener, which reads varea
   * and scontrl.
   */
  protected void makeDefaultLayout(HVoxelArea va, HSimpleController sc) {
    this.add(this.vprint=new Label(),BorderLayout.NORTH);

    this.varea = va;
    this.add(this.varea,BorderLayout.CENTER);

    this.scontrl = sc;
    this.add(sc,BorderLayout.SOUTH);
  }

  /**
   * Builds a single "file" menu; each MenuShortcut fires with the platform's menu modifier key
   * plus the given letter, and close and quit sit below a separator.
   */
  protected void makeDefaultMenuBar() {
    Menu  fileMenu = new Menu("file");
    MenuShortcut mshortcut = null;

    mshortcut = new MenuShortcut(KeyEvent.VK_O);
    fileMenu.add(this.openMenuItem = new MenuItem("open",mshortcut));

    mshortcut = new MenuShortcut(KeyEvent.VK_S);
    fileMenu.add(this.saveMenuItem = new MenuItem("save",mshortcut));

    mshortcut = new MenuShortcut(KeyEvent.VK_P);
    fileMenu.add(this.printMenuItem = new MenuItem("print",mshortcut));

    fileMenu.addSeparator();

    mshortcut = new MenuShortcut(KeyEvent.VK_C);
    fileMenu.add(this.closeMenuItem = new MenuItem("close",mshortcut));

    mshortcut = new MenuShortcut(KeyEvent.VK_Q);
    fileMenu.add(this.quitMenuItem  = new MenuItem("quit",mshortcut));

    MenuBar mbar = new MenuBar();
    mbar.add(fileMenu);
    setMenuBar(mbar);
  }

  /**
   * Mouse listeners go on the image area, not the frame, so event coordinates are area coordinates
   * that the handlers convert to image coordinates. Keys are heard on the frame itself, which
   * display() gives focus to. The null checks let a subclass leave out the controller or any menu
   * item.
   */
  protected void addDefaultListener() {
    // マウスイベント
    varea.addMouseMotionListener(this);
    varea.addMouseListener(this);
    varea.addMouseWheelListener(this);

    // コントロール系のリスナイベント
    if(scontrl!=null){
      scontrl.zPosition.addAdjustmentListener(this);
      scontrl.uncrop.addActionListener(this);
    }

    if(openMenuItem!=null)  openMenuItem.addActionListener(this);
    if(saveMenuItem!=null)  saveMenuItem.addActionListener(this);
    if(printMenuItem!=null) printMenuItem.addActionListener(this);
    if(closeMenuItem!=null) closeMenuItem.addActionListener(this);
    if(quitMenuItem!=null)  quitMenuItem.addActionListener(this);

    addWindowListener(this);
    addKeyListener(this);
  }


  /**
   * Windowの表示上のサイズを指定し、表示します
   * @param sizeX Windowの表示上のｘサイズ
   * @param sizeY Windowの表示上のｙサイズ
   */
  public void showWinVoxels(int sizeX,int sizeY) {
    // Both sizes must be positive to size the area directly; otherwise, as with the -1, -1 from
    // the two-argument constructor, the frame takes its preferred size.
    if(sizeX>0&&sizeY>0){
      this.varea.setSize(sizeX,sizeY);
    }
    else {
      this.setSize(this.getPreferredSize());
    }
    // pack keeps this size even when the frame is laid out at another size first.
    this.varea.setPreferredSize(this.varea.getSize());
    // pack lays out the label, area and controller around the area's preferred size before the
    // window becomes visible.
    this.pack();
    this.setVisible(true);
  }

  /**
   * Voxelsを指定し、表示上の初期サイズも指定して、Windowを呼び出します。
   * vがnullの場合は、表示の準備を行いません。
   * @param title Windowのタイトル
   * @param v 初期表示を行う対象のVoxels
   * @param sizeX Windowの表示上のｘサイズ
   * @param sizeY Windowの表示上のｙサイズ
   */
  public HSimpleWinVoxels(String title,HVoxels v,int sizeX,int sizeY) {
    // The title is set later by makeSimpleVoxels, and only when an image is given.
    super("");
    // With a null image nothing is built: varea and scontrl stay null, the window is not shown and
    // isAvailable() returns false.
    if(v!=null)
      makeVoxels(title,v,sizeX,sizeY);
    // Registration happens even for empty windows, so they count toward the list that windowClosed
    // checks before exiting.
    this.syncWinVoxels.addUnique(this);
  }

  public HSimpleWinVoxels(String title,HVoxels v) {
    // Passing -1 for both sizes makes showWinVoxels fall back to the preferred size.
    this(title,v,-1,-1);
  }

  public HSimpleWinVoxels(HVoxels v) {
    this("",v);
  }

  /**
   * 表示対象を持たない空のWindowを作るコンストラクタです
   */
  public HSimpleWinVoxels() {
    // Creates a registered window with no image; makeVoxels must be called before any method that
    // uses varea.
    this(null);
  }

  /**
   * The steps run in this order because the listeners need the area, controller and menu items to
   * exist first; the drop target is tied to the image area with this window as its listener, and
   * the window is shown last. The controller is built from the image's z count.
   */
  protected void makeSimpleVoxels(String title,HVoxels v,int sizeX,int sizeY) {
    this.setTitle(title);
    this.makeDefaultLayout(new HVoxelArea(v),new HSimpleController(v.zsize()));
    this.makeDefaultMenuBar();
    this.addDefaultListener();
    this.dropTarget = new DropTarget(this.varea,
                                DnDConstants.ACTION_COPY_OR_MOVE,this,true);
    this.showWinVoxels(sizeX,sizeY);
  }

  /**
   * 指定したVoxelsのデータを表示するようにします
   * @param title Windowのタイトル
   * @param v 表示対象のVoxels
   * @param sizeX Windowの表示上のｘサイズ
   * @param sizeY Windowの表示上のｙサイズ
   */
  public void makeVoxels(String title,HVoxels v,int sizeX,int sizeY) {
    // All building goes through makeSimpleVoxels, so a subclass can change the layout by
    // overriding that one method.
    makeSimpleVoxels(title,v,sizeX,sizeY);
  }

  /**
   * X方向の画像サイズを取得します
   */
  public int xsize() {
    // These size and depth queries read the area directly, so they need an image to be shown and
    // not yet cleared.
    return this.varea.xsize();
  }
  /**
   * Y方向の画像サイズを取得します
   */
  public int ysize() {
    return this.varea.ysize();
  }
  /**
   * Z方向の画像面数を取得します
   */
  public int zsize() {
    return this.varea.zsize();
  }
  /**
   * イメージのピクセル深度を取得します。
   */
  public Depth depth() {
    return this.varea.depth();
  }

  /**
   * イメージのピクセル深度を変更します。
   */
  public void chgDepth(Depth d) {
    this.varea.chgDepth(d);
  }

  /**
   * 引数で与えられた座標値のインデックスが有効かどうかのチェックを行います。
   * @param i x座標値
   * @param j y座標値
   * @param k z座標値
   * @return 有効値ならtrue 無効値ならfalse
   */
  public boolean chkIndex(int i,int j,int k) {
    // Same test as checkIndex, kept under the shorter name.
    return checkIndex(i,j,k);
  }

  /**
   * Each coordinate must lie in [0, size). For a 256x256x10 image, (255,0,9) passes and (256,0,0)
   * or (0,0,10) fails.
   */
  public boolean checkIndex(int x,int y,int z) {
    return 0<=x&&x<this.xsize()&&
           0<=y&&y<this.ysize()&&
           0<=z&&z<this.zsize();
  }

  /**
   * Checks the pair against slice 0, so it also fails when zsize() is 0.
   */
  public boolean checkIndex(int x,int y) {
    return checkIndex(x,y,0);
  }

  /**
   * Unlike checkIndex(x,y), z is not looked at, so this passes for an in-range pair even if
   * zsize() is 0.
   */
  public boolean chkIndex(int x,int y) {
    return 0<=x&&x<this.xsize()&&
           0<=y&&y<this.ysize();
  }

  /**
   * False for a window built without an image and after clear().
   */
  public boolean isAvailable() {
    return this.varea!=null;
  }

  /**
   * Raw value at any slice, read straight from the area without a bounds check here.
   */
  public int getValue(int x,int y,int z) {
    return this.varea.getValue(x,y,z);
  }

  public int getUnsignedValue(int x,int y,int z) {
    return this.varea.getUnsignedValue(x,y,z);
  }

  public void setValue(int x,int y,int z,int v) {
    this.varea.setValue(x,y,z,v);
  }

  /**
   * The two-argument get and set methods act on the slice now shown, as returned by currentZ().
   */
  public int getValue(int x,int y) {
    return this.getValue(x,y,this.varea.currentZ());
  }

  public int getUnsignedValue(int x,int y) {
    return this.getUnsignedValue(x,y,this.varea.currentZ());
  }

  public void setValue(int x,int y,int v) {
    this.setValue(x,y,this.varea.currentZ(),v);
  }

  /**
   * 現在の画像上のz位置を取得します
   */
  public int  currentZ() {
    return this.varea.currentZ();
  }

  /**
   * 現在のz位置を指定します。
   * 指定された値がZ値の範囲を越えている場合（zsize()以上や負の値など）、
   * 例外が投げられます。
   */
  public void fixZ(int z) throws HInvalidZSliceException {
    // When syncOn is set, the same z goes to every registered window with syncOn set, including
    // this one. An exception from one window, such as z beyond its zsize(), ends the loop, so
    // windows later in the list keep their old slice.
    if(this.syncOn){
      for(int i=0;i<this.syncWinVoxels.size();i++){
        HSimpleWinVoxels swv =this.syncWinVoxels.getQuickly(i);
        if(swv!=null&&swv.syncOn)
          swv.fixZLocal(z);
      }
    }
    else {
      this.fixZLocal(z);
    }
  }
  /**
   * The area changes slice first, so printValue then reads and reports the new slice before the
   * redraw is requested.
   */
  private void fixZLocal(int z) throws HInvalidZSliceException {
    this.varea.fixZ(z);
    printValue();
    this.requestDisplaying();
  }

  /**
   * Returns the field itself, which is null for a window built without an image.
   */
  public HSimpleController getSimpleController() {
    return this.scontrl;
  }

  /**
   * Returns the area this window draws, not a copy, so changes made through it appear here.
   */
  public HVoxelArea  getVoxelArea() {
    return this.varea;
  }

  /**
   * Picks the clicked point while the readout is frozen and the last moved point otherwise, then
   * reads that point on the current slice. BP8 and BP16 show one number, such as "(10,20,3)=128";
   * any other depth is split into red, green and blue with HVoxelMacro. It also brings the
   * controller's z label and scrollbar up to date.
   */
  protected void printValue() {
    int z=this.varea.currentZ();
    int i,j;
    String a="";
    if(this.mouseClicked){
      i=this.mouseClickedX;
      j=this.mouseClickedY;
      a="*";
    }
    else {
      i=this.mouseMovedX;
      j=this.mouseMovedY;
    }
    int c = this.varea.getValue(i,j,z);
    if(this.varea.depth()!=Depth.BP8&&this.varea.depth()!=Depth.BP16){
      int r = HVoxelMacro.int2red(c);
      int g = HVoxelMacro.int2green(c);
      int b = HVoxelMacro.int2blue(c);
      this.vprint.setText(a+"("+i+","+j+","+z+
                          ")=r"+r+",g"+g+",b"+b);
    }
    else {
      this.vprint.setText(a+"("+i+","+j+","+z+")="+c);
    }
    this.scontrl.zPrint.setText("z="+z);
    this.scontrl.zPosition.setValue(z);
  }

  /**
   * Changes the threshold used by requestDisplaying; a box whose area is not below the new value
   * waits for the mouse to enter before it is drawn.
   */
  public void setRealtimeDisplayArea(int area) {
    this.realtimeDisplayArea=area;
  }

  /**
   * After the area is cleared it is dropped, so isAvailable() turns false and methods that read
   * varea can no longer be used.
   */
  public void clear() {
    if(this.varea!=null)
      this.varea.clear();
    this.varea=null;
  }

  public void mousePressed(MouseEvent me) {
    this.mousePressedX=this.varea.imageXFromAreaX(me.getX());
    this.mousePressedY=this.varea.imageYFromAreaY(me.getY());
  }

  /**
   * Zooms only when the drag exceeds DRAGGED_DISTANCE_FOR_MAGNIFICATION on both axes. For example,
   * a press at (10,10) and a release at (20,30) give 10 and 20, both over 5, so the clip box is
   * set; a release at (12,40) gives a dx of 2 and nothing happens.
   */
  public void mouseReleased(MouseEvent me) {
    this.mouseReleasedX=this.varea.imageXFromAreaX(me.getX());
    this.mouseReleasedY=this.varea.imageYFromAreaY(me.getY());
    if(
      Math.abs(this.mousePressedX-this.mouseReleasedX)>
      DRAGGED_DISTANCE_FOR_MAGNIFICATION&&
      Math.abs(this.mousePressedY-this.mouseReleasedY)>
      DRAGGED_DISTANCE_FOR_MAGNIFICATION){
      HBBox2i box =new HBBox2i(this.mousePressedX,this.mousePressedY,
                               this.mouseReleasedX,this.mouseReleasedY);
      this.varea.setClipBox(box);
    }
  }
  public void mouseEntered(MouseEvent me) {
    this.mouseEnteredX=this.varea.imageXFromAreaX(me.getX());
    this.mouseEnteredY=this.varea.imageYFromAreaY(me.getY());
    // This is where drawing skipped by requestDisplaying gets done, and it also covers the first
    // entry, since the flag starts false.
    if(!this.displayIsCompleted){
      this.display();
      this.flush();
    }
  }
  public void mouseClicked(MouseEvent me) {
    this.mouseClickedX=this.varea.imageXFromAreaX(me.getX());
    this.mouseClickedY=this.varea.imageYFromAreaY(me.getY());
    // Toggles the freeze and refreshes the label at once, so the new state shows without waiting
    // for the mouse to move.
    this.mouseClicked=!this.mouseClicked;
    this.printValue();
  }
  public void mouseExited(MouseEvent me) {
    this.mouseExitedX=this.varea.imageXFromAreaX(me.getX());
    this.mouseExitedY=this.varea.imageYFromAreaY(me.getY());
  }
  public void mouseDragged(MouseEvent me) {
    this.mouseDraggedX=this.varea.imageXFromAreaX(me.getX());
    this.mouseDraggedY=this.varea.imageYFromAreaY(me.getY());
  }
  public void mouseMoved(MouseEvent me) {
    this.mouseMovedX=this.varea.imageXFromAreaX(me.getX());
    this.mouseMovedY=this.varea.imageYFromAreaY(me.getY());
    // Updates the readout on every move; while the readout is frozen it still shows the clicked
    // point.
    this.printValue();
  }
  /**
   * Each notch moves one slice through fixZ, so sync also applies; for example, z 4 with a
   * rotation of -1 goes to 3. An out-of-range slice escapes unchecked as an HExceptionWrapper on
   * the event thread.
   */
  public void mouseWheelMoved(MouseWheelEvent ev) {
    int currentWheelRotation = ev.getWheelRotation();
    int z = this.varea.currentZ();
    try{
      this.fixZ(z+currentWheelRotation);
    } catch(Exception e) {
      throw new HExceptionWrapper(e);
    }
  }

  /**
   * The window's close box leads to the same removal, clearing and dispose as the close menu item.
   */
  public void windowClosing(WindowEvent we) {
    this.closeWinVoxels();
  }
  public void windowOpened(WindowEvent we) {}
  /**
   * Runs after dispose. If no registered window remains, the whole program ends through
   * quitWinVoxels.
   */
  public void windowClosed(WindowEvent we) {
    if(this.syncWinVoxels.isEmpty()){
      this.quitWinVoxels();
    }
  }
  public void windowIconified(WindowEvent we) {}
  public void windowDeiconified(WindowEvent we) {}
  public void windowDeactivated(WindowEvent we) {}
  public void windowActivated(WindowEvent we) {}

  /**
   * The drop is accepted before its action is checked. For a copy or move, each dropped file is
   * handed to processInputFile as parent directory and name, and the drop is reported complete
   * after the last one. Any exception, including from processInputFile, reports the drop as failed
   * and goes to HDebug.
   */
  public void drop(DropTargetDropEvent ev) {
    ev.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
    try {
      if((ev.getDropAction()&DnDConstants.ACTION_COPY_OR_MOVE)!=0){
        DataFlavor flavor = DataFlavor.javaFileListFlavor;
        List<File> imgFiles=(List<File>)ev.getTransferable()
          .getTransferData(flavor);
        for(int i=0;i<imgFiles.size();i++){
          File  file=imgFiles.get(i);
          String par=file.getParent();
          String fn= file.getName();
          this.processInputFile(par,fn);
        }
        ev.dropComplete(true);
      }
      else {
        ev.dropComplete(false);
      }
    }
    catch(Exception e) {
      ev.dropComplete(false);
      HDebug.handleException(e);
    }
  }

  /**
   * Every drag over the image area is accepted as a copy or move, whatever it carries; the content
   * is only checked in drop.
   */
  public void dragEnter(DropTargetDragEvent ev) {
    ev.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
  }

  public void dragExit(DropTargetEvent ev) {}
  public void dragOver(DropTargetDragEvent ev) {}
  public void dropActionChanged(DropTargetDragEvent ev) {}

  /**
   * Only the z scrollbar is acted on; its new value goes through fixZ, so synced windows follow,
   * and a failure is rethrown wrapped.
   */
  public void adjustmentValueChanged(AdjustmentEvent ae) {
    Object s = ae.getSource();
    if(this.scontrl.zPosition==s){
      int newZ = this.scontrl.zPosition.getValue();
      try{
        this.fixZ(newZ);
      } catch(Exception e) {
        throw new HExceptionWrapper(e);
      }
    }
  }

  /**
   * The action listener serves both the uncrop button and the menu items, told apart by their
   * source.
   */
  public void actionPerformed(ActionEvent ae) {
    Object s = ae.getSource();
    if(this.scontrl.uncrop==s){
      // The full-image box runs from (0,0) to (xsize-1, ysize-1); for a 512x256 image that is
      // (0,0)-(511,255). It is computed from this window's size and sent unchanged to every synced
      // window.
      HBBox2i box =new HBBox2i(0,0,
                               this.varea.xsize()-1,
                               this.varea.ysize()-1);
      if(this.syncOn){
        for(int i=0;i<this.syncWinVoxels.size();i++){
          HSimpleWinVoxels swv=this.syncWinVoxels.getQuickly(i);
          if(swv!=null&&swv.syncOn)
            swv.uncropLocal(box);
        }
      }
      else {
        this.uncropLocal(box);
      }
    }
    else if(this.openMenuItem==s){
      // ファイルの読み込み
      FileDialog od =
        new FileDialog(this,"File",FileDialog.LOAD);
      // show() is the older name for making the dialog visible; it blocks, because a file dialog
      // is modal, until the user picks a file or cancels.
      od.show();
      String dir,fn;
      dir=od.getDirectory(); fn=od.getFile();
      if(dir!=null||fn!=null){
        this.processInputFile(dir,fn);
      }

    }
    else if(this.saveMenuItem==s){
      // ファイルの保存
      FileDialog sd =
        new FileDialog(this,"File",
                       FileDialog.SAVE);
      // Blocks until the user picks a target or cancels.
      sd.show();
      String dir,fn;
      dir=sd.getDirectory(); fn=sd.getFile();
      // Cancelling the save dialog leaves the values null, and then the save is skipped.
      if(dir!=null&&fn!=null){
        this.processOutputFile(dir,fn);
      }
    }
    else if(this.printMenuItem==s){
      // プリント
      Toolkit    tk    = this.getToolkit();
      // Opens the platform print dialog; a null job means it was cancelled or printing is not
      // available.
      PrintJob   pj    = tk.getPrintJob(this,this.getTitle(),null);
      if(pj!=null){
        Graphics pgr = pj.getGraphics();
        if(pgr!=null){
          // Paints the whole frame, label and controller included, onto the printer page; the page
          // Graphics is disposed before the job is ended.
          printAll(pgr);
          pgr.dispose();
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
    else if(this.closeMenuItem==s){
      // 閉じる
      this.closeWinVoxels();
    }
    else if(this.quitMenuItem==s){
      // 終了
      this.quitWinVoxels();
    }
  }

  /**
   * After the clip box is replaced, fixZ at the same slice refreshes the label and redraws;
   * because fixZ broadcasts while syncOn is set, this redraw also reaches every synced window.
   */
  private void uncropLocal(HBBox2i box) {
    try{
      this.varea.setClipBox(box);
      this.fixZ(this.varea.currentZ());
    } catch(Exception e) {
      throw new HExceptionWrapper(e);
    }
  }

  /**
   * Up moves to the previous slice and Down to the next, both through fixZ; any other key is
   * ignored.
   */
  public void keyPressed(KeyEvent ke) {
    if(ke.getKeyCode()==KeyEvent.VK_UP){
      try{
        this.fixZ(this.varea.currentZ()-1);
      } catch(Exception e) {
        throw new HExceptionWrapper(e);
      }
    }
    else if(ke.getKeyCode()==KeyEvent.VK_DOWN){
      try{
        this.fixZ(this.varea.currentZ()+1);
      } catch(Exception e) {
        throw new HExceptionWrapper(e);
      }
    }
  }
  public void keyReleased(KeyEvent ke) {}
  public void keyTyped(KeyEvent ke)    {}

  /**
   * Called for every dropped or opened file; this version only prints the two parts joined
   * together, and a subclass overrides it to load the file.
   */
  protected void processInputFile(String par,String fn) {
    System.err.println(par+fn+" is specified for input, but not be processed.");
  }

  /**
   * Wraps the area in an HMappedImage and writes it to the directory and name joined with
   * HIOMacro.FSEP; a failure is passed to HDebug and not thrown to the caller.
   */
  protected void processOutputFile(String par,String fn) {
    try{
      new HMappedImage(this.varea).writeVoxels(par+HIOMacro.FSEP+fn);
    }
    catch(Exception e) {
      HDebug.treatException(e);
    }
  }

  /**
   * Redraws the current clip box, subject to the size threshold.
   */
  protected void requestDisplaying() {
    this.requestDisplaying(this.varea.getClipBox());
  }
  /**
   * A box below the threshold is copied and flushed at once; a larger one only clears
   * displayIsCompleted, so the next mouse entry draws it.
   */
  protected void requestDisplaying(HBBox2i box) {
    if(box.area()<this.realtimeDisplayArea){
      this.display(box);
      this.flush(box);
    }
    else {
      this.displayIsCompleted=false;
    }
  }
  public  void display()                      {this.display(this.varea.getClipBox());}
  /**
   * Copies the current slice's values inside the box into the display buffer and marks the display
   * complete. It also takes focus so the arrow keys reach this frame.
   */
  public  void display(HBBox2i box) {
    this.requestFocusInWindow();
    this.varea.setCurrZMemValuesToDispBuffer(box);
    this.displayIsCompleted=true;
  }
  public void flush()                         {this.flush(this.varea.getClipBox());}
  /**
   * Pushes the display buffer for the box to the screen, so it must come after display() to show
   * new values.
   */
  public void flush(HBBox2i box)  {
    this.varea.flushQuickly(box);
  }

  /**
   * Takes this window out of the shared list before clearing and disposing it; dispose then leads
   * to windowClosed, which checks whether any window remains.
   */
  protected void closeWinVoxels() {
    for(int i=0;i<this.syncWinVoxels.size();i++)
      if(this.syncWinVoxels.getQuickly(i)==this)
        this.syncWinVoxels.remove(i);
    this.clear();
    this.dispose();
  }

  protected void quitWinVoxels() {
    this.clear();
    // Ends the whole JVM, and with it every other window, not just this one.
    System.exit(0);
  }

  /**
   * Only integer access is offered; every float and double getter and setter throws.
   */
  public float  getFValue(int x,int y,int z)        {throw new UnsupportedOperationException();}
  public float  getFloatValue(int x,int y,int z)    {throw new UnsupportedOperationException();}
  public double getDoubleValue(int x,int y)         {throw new UnsupportedOperationException();}
  public float  getFloatValue(int x,int y)          {throw new UnsupportedOperationException();}
  public double getDoubleValue(int x,int y,int z)   {throw new UnsupportedOperationException();}
  public void   setFValue(int x,int y,int z,float f)   {throw new UnsupportedOperationException();}
  public void   setFloatValue(int x,int y,int z,float f)   {throw new UnsupportedOperationException();}
  public void   setFloatValue(int x,int y,float f)         {throw new UnsupportedOperationException();}
  public void   setDoubleValue(int x,int y,double d)       {throw new UnsupportedOperationException();}
  public void   setDoubleValue(int x,int y,int z,double d) {throw new UnsupportedOperationException();}

  /**
   * Value statistics are not offered; the sync state is the only flag reported.
   */
  public int[]   getMinMaxValues(int channelId)           {throw new UnsupportedOperationException();}
  public boolean isSynchronized()                         {return this.syncOn;}

  /**
   * The content is fixed when the window is built through makeVoxels(String, HVoxels, int, int);
   * none of the creation methods from the voxel interface can replace it.
   */
  @Deprecated
  public synchronized void mkVoxels(int width,int height,int zsize,Depth depth)
    throws HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  @Deprecated
  public synchronized void mkVoxels(HConstVoxels vox)
    throws HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public synchronized void makeVoxels(int width,int height,int zsize,Depth depth)
    throws HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public synchronized void makeVoxels(int width,int height,int zsize,int depth)
    throws HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public synchronized void makeVoxels(HConstVoxels vox)
    throws HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public synchronized void makeVoxels(HVoxelBuffer vb)
    throws HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  /**
   * Reading and writing through the voxel interface is not offered; saving goes through the save
   * menu and processOutputFile.
   */
  public synchronized int  readVoxels(InputStream fromIs)
    throws IOException,
          HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public synchronized int  readVoxels(File fromFile)
    throws IOException,
          HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public int               readVoxels(String fromFn)
            throws IOException
            { throw new UnsupportedOperationException(); }
  public synchronized int  writeVoxels(OutputStream toOs)
            throws IOException
            { throw new UnsupportedOperationException(); }
  public synchronized int  writeVoxels(File toFile)
            throws IOException
            { throw new UnsupportedOperationException(); }
  public int               writeVoxels(String toFn)
            throws IOException
            { throw new UnsupportedOperationException(); }
  /**
   * Throws the checked CloneNotSupportedException instead of returning a copy.
   */
  public Object clone()
            throws CloneNotSupportedException
            { throw new CloneNotSupportedException(); }
  /**
   * None of the value limit queries are offered; callers need the voxel object the window was
   * built from.
   */
  public int maxLimitValue()
            { throw new UnsupportedOperationException(); }
  public int minLimitValue()
            { throw new UnsupportedOperationException(); }
  public int maxBandLimitValue()
            { throw new UnsupportedOperationException(); }
  public int minBandLimitValue()
            { throw new UnsupportedOperationException(); }
  public int maxUnsignedLimitValue()
            { throw new UnsupportedOperationException(); }
  public int minUnsignedLimitValue()
            { throw new UnsupportedOperationException(); }
  public int maxUnsignedBandLimitValue()
            { throw new UnsupportedOperationException(); }
  public int minUnsignedBandLimitValue()
            { throw new UnsupportedOperationException(); }
  /**
   * Filling is not offered; setValue changes single voxels.
   */
  public void fill(int v)
            { throw new UnsupportedOperationException(); }

  //
  // for Pixels
  //
  @Deprecated
  public void  mkPixels(int width,int height,Depth  depth)
    throws HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  @Deprecated
  public void  mkPixels(HConstPixels pix)
    throws HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  /**
   * The pixel interface's creation and file methods are not offered either, so the window is used
   * as pixels only through the two-argument get and set methods on the current slice.
   */
  public void  makePixels(int width,int height,Depth  depth)
    throws HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  public void  makePixels(int width,int height,int depthValue)
    throws HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  public void  makePixels(HConstPixels pix)
    throws HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  public int   readPixels(InputStream fromIs)
               throws IOException,
                      HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  public int   readPixels(String fromFn)
               throws IOException,
                      HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  public int   readPixels(File fromFile)
               throws IOException,
                      HVoxelMakingFailureException
                                       { throw new UnsupportedOperationException(); }
  public int   writePixels(OutputStream toOs)
               throws IOException
                                       { throw new UnsupportedOperationException(); }
  public int   writePixels(String toFn)
               throws IOException
                                       { throw new UnsupportedOperationException(); }
  public int   writePixels(File toFile)
               throws IOException
                                       { throw new UnsupportedOperationException(); }

  //
  // GZip IO
  //
  public int readGZippedVoxels(GZIPInputStream gzis)
    throws IOException, HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  /**
   * Compressed reading and writing are not offered in any form.
   */
  public int readGZippedVoxels(InputStream is)
    throws IOException, HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public int readGZippedVoxels(String fn)
    throws IOException, HVoxelMakingFailureException
            { throw new UnsupportedOperationException(); }
  public int writeGZippedVoxels(OutputStream os)
    throws IOException
            { throw new UnsupportedOperationException(); }
  public int writeGZippedVoxels(GZIPOutputStream gzos)
    throws IOException
            { throw new UnsupportedOperationException(); }
  public int writeGZippedVoxels(String fn)
    throws IOException
            { throw new UnsupportedOperationException(); }
  /**
   * No raw buffer is exposed; the data is reached through getValue, setValue or getVoxelArea.
   */
  public Object getBuffer()
            { throw new UnsupportedOperationException(); }
}
