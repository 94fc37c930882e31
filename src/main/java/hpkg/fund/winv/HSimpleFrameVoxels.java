/*
 * A window that displays a voxel volume through an HVoxelArea and also acts as an HVoxels and
 * HPixels view of it. Size, depth and value reads and writes are forwarded to the area, and the
 * two-argument forms use the area's current z slice. Mouse events on the area are converted to
 * image coordinates and stored per event kind. Moves and clicks rewrite the status label with the
 * value under the pointer, and the wheel steps the shown slice through fixZ. makeVoxels must run
 * before any forwarding method, and clear, closeFrame and quitFrame drop the area again; the
 * allocating, loading, saving and floating-point methods all throw.
 */
package hpkg.fund.winv;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.sframe.HSimpleFrame;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HSimpleFrameVoxels extends HSimpleFrame implements HVoxels, HPixels, MouseListener, MouseMotionListener, MouseWheelListener {
	/**
	 * Status label at the north edge; printValue rewrites its text, and closeFrame and quitFrame
	 * null it.
	 */
	protected Label      vprint     =  null;
	/**
	 * The displayed area that holds the voxels. It is null before makeVoxels and after clear,
	 * closeFrame or quitFrame, and every forwarding method dereferences it.
	 */
	protected HVoxelArea varea      = null;


	/**
	 * Builds the frame without an area, so makeVoxels must be called before any other method here.
	 */
	public HSimpleFrameVoxels () {
		super();
	}


	public HSimpleFrameVoxels (HVoxels voxels, String title, Component comp) {
		super();
		makeVoxels(voxels, title, comp);
	}


	public HSimpleFrameVoxels (HVoxels voxels, String title) {
		this(voxels, title, (Component)null);
	}


	public HSimpleFrameVoxels (HVoxels voxels) {
		this(voxels, "");
	}


	/**
	 * Lays out the label, the area and the optional component, then packs, shows, passes the area
	 * to initDropTarget and attaches listeners. addListener comes last because it dereferences
	 * varea.
	 */
	public void makeVoxels (HVoxels voxels, String title, Component comp) {
		setTitle(title);
		super.makeMenuBar();
		add(vprint = new Label(), "North");
		add(varea  = new HVoxelArea(voxels), "Center");
		// pack keeps the area's size even when the frame is laid out at another size first.
		varea.setPreferredSize(varea.getSize());
		// A null component leaves the south region empty.
		if(comp != null) add(comp , "South");
		pack();
		super.setVisibility();
		super.initDropTarget(varea);
		this.addListener();
	}


	@Override
	protected void addListener () {
		super.addListener();
		varea.addMouseMotionListener(this);
		varea.addMouseListener(this);
		varea.addMouseWheelListener(this);
	}


	@Override
	public int xsize () {
		return varea.xsize();
	}


	@Override
	public int ysize () {
		return varea.ysize();
	}


	@Override
	public int zsize () {
		return varea.zsize();
	}


	@Override
	public HConstVoxels.Depth depth () {
		return varea.depth();
	}


	@Override
	public void chgDepth (HConstVoxels.Depth depth) {
		varea.chgDepth(depth);
	}


	public boolean chkIndex (int x, int y, int z) {
		return this.checkIndex(x, y, z);
	}


	/**
	 * Each coordinate must lie in [0, size); with xsize 10, x = 9 passes and x = 10 fails.
	 */
	@Override
	public boolean checkIndex (int x, int y, int z) {
		if( 0 <= x && x < this.xsize() &&
			0 <= y && y < this.ysize() &&
			0 <= z && z < this.zsize()
		) return true;
		else return false;
	}


	@Override
	public boolean checkIndex (int x, int y) {
		return this.checkIndex(x, y, 0);
	}


	public boolean chkIndex (int x, int y) {
		// Ignores z entirely and checks only the plane bounds.
		if( 0 <= x && x < this.xsize() &&
			0 <= y && y < this.ysize()
		) return true;
		else return false;
	}


	@Override
	public boolean isAvailable () {
		// True only between makeVoxels and the next clear, closeFrame or quitFrame.
		return varea != null;
	}


	@Override
	public int getValue (int x, int y, int z) {
		return varea.getValue(x, y, z);
	}


	@Override
	public int getUnsignedValue (int x, int y, int z) {
		return varea.getUnsignedValue(x, y, z);
	}


	@Override
	public void  setValue (int x, int y, int z, int v) {
		varea.setValue(x, y, z, v);
	}


	/**
	 * The two-argument accessors read and write the area's current slice, so the same (x, y)
	 * reaches a different voxel after fixZ or a wheel step.
	 */
	@Override
	public int getValue (int x, int y) {
		return this.getValue(x, y, varea.currentZ());
	}


	@Override
	public int getUnsignedValue (int x, int y) {
		return this.getUnsignedValue(x, y, varea.currentZ());
	}


	@Override
	public void setValue (int x, int y, int v) {
		this.setValue(x, y, varea.currentZ(), v);
	}


	/**
	 * The order matters: change the slice, copy that slice's values into the display buffer within
	 * the clip box, flush, then refresh the label so it shows the new z. If the area rejects z,
	 * none of the later steps run.
	 */
	@Override
	public void fixZ (int z) throws HInvalidZSliceException {
		varea.fixZ(z);
		varea.setCurrZMemValuesToDispBuffer(varea.getClipBox());
		varea.flushQuickly();
		this.printValue();
	}


	@Override
	public int currentZ () {
		return varea.currentZ();
	}


	public HVoxelArea getVoxelArea () {
		return varea;
	}


	/**
	 * While a click is toggled on, this shows the clicked point marked with "*"; otherwise it
	 * shows the last moved point. For example, a click at (3,4) on slice 2 with 8-bit value 17
	 * gives "*(3,4,2)=17". The coordinates go to getValue without a bounds check.
	 */
	protected void printValue () {
		int z     = varea.currentZ();
		int x, y;
		String ast = "";
		if(mouseClicked) {
			x   = mouseClickedX;
			y   = mouseClickedY;
			ast = "*";
		} else {
			x   = mouseMovedX;
			y   = mouseMovedY;
		}
		int v = varea.getValue(x, y, z);
		// BP8 and BP16 values print as one number; every other depth is split into red, green and
		// blue by HVoxelMacro.
		if(varea.depth() == HConstVoxels.Depth.BP8 || varea.depth() == HConstVoxels.Depth.BP16) {
			String str = ast+"("+x+","+y+","+z+")="+v;
			vprint.setText(str);
		} else {
			int r = HVoxelMacro.int2red(v);
			int g = HVoxelMacro.int2green(v);
			int b = HVoxelMacro.int2blue(v);
			String str = ast+"("+x+","+y+","+z+")=r"+r+",g"+g+",b"+b;
			vprint.setText(str);
		}
	}


	@Override
	public synchronized void componentResized (ComponentEvent ev) {
		super.componentResized(ev);
	}


	public synchronized void flushQuickly () {
		varea.flushQuickly();
	}


	/**
	 * Flushes each frame in array order; a null entry throws NullPointerException and stops the
	 * rest.
	 */
	public static void flushQuickly (HSimpleFrameVoxels... sfrs) {
		for(int i = 0; i < sfrs.length; i++) sfrs[i].flushQuickly();
	}


	/**
	 * Flushes the area, then repaints the whole frame, label included.
	 */
	public void flush () {
		varea.flush();
		repaint();
	}


	public static void flush (HSimpleFrameVoxels... sfrs) {
		for(int i = 0; i < sfrs.length; i++) sfrs[i].flush();
	}


	@Override
	public void clear () {
		if(null != varea) varea.clear();
		varea  = null;
	}


	public HVoxelArea.HValueSetter getValueSetter () {
		return varea.getValueSetter();
	}


	/**
	 * Returns whatever the area's setValueSetter returns.
	 */
	public HVoxelArea.HValueSetter setValueSetter (HVoxelArea.HValueSetter setter) {
		return varea.setValueSetter(setter);
	}


	/**
	 * Image coordinates of the last press, converted from area coordinates like every mouse field
	 * below.
	 */
	protected int mousePressedX;
	protected int mousePressedY;

	@Override
	public void mousePressed (MouseEvent ev) {
		mousePressedX = varea.imageXFromAreaX(ev.getX());
		mousePressedY = varea.imageYFromAreaY(ev.getY());
	}


	protected int mouseReleasedX;
	protected int mouseReleasedY;

	@Override
	public void mouseReleased (MouseEvent ev) {
		mouseReleasedX = varea.imageXFromAreaX(ev.getX());
		mouseReleasedY = varea.imageYFromAreaY(ev.getY());
	}


	protected int mouseEnteredX;
	protected int mouseEnteredY;

	@Override
	public void mouseEntered (MouseEvent ev) {
		mouseEnteredX = varea.imageXFromAreaX(ev.getX());
		mouseEnteredY = varea.imageYFromAreaY(ev.getY());
	}


	protected int     mouseClickedX;
	protected int     mouseClickedY;
	/**
	 * Toggled by each click: the first click pins the label to the clicked point, and the next one
	 * returns it to following the pointer.
	 */
	protected boolean mouseClicked  = false;

	@Override
	public void mouseClicked (MouseEvent ev) {
		mouseClickedX = varea.imageXFromAreaX(ev.getX());
		mouseClickedY = varea.imageYFromAreaY(ev.getY());
		// Coordinates are recorded on every click, even the one that turns pinning off.
		mouseClicked  = !mouseClicked;
		this.printValue();
	}


	protected int mouseExitedX;
	protected int mouseExitedY;

	@Override
	public void mouseExited (MouseEvent ev) {
		mouseExitedX = varea.imageXFromAreaX(ev.getX());
		mouseExitedY = varea.imageYFromAreaY(ev.getY());
	}


	protected int mouseDraggedX;
	protected int mouseDraggedY;

	@Override
	public void mouseDragged (MouseEvent ev) {
		mouseDraggedX = varea.imageXFromAreaX(ev.getX());
		mouseDraggedY = varea.imageYFromAreaY(ev.getY());
	}


	protected int mouseMovedX;
	protected int mouseMovedY;

	@Override
	public void mouseMoved (MouseEvent ev) {
		mouseMovedX = varea.imageXFromAreaX(ev.getX());
		mouseMovedY = varea.imageYFromAreaY(ev.getY());
		// Refreshing here keeps the label live, but while a click is pinned it keeps showing the
		// clicked point.
		this.printValue();
	}


	/**
	 * One wheel notch moves one slice; for example, z 5 with rotation -1 requests slice 4. Any
	 * exception from fixZ, including the declared HInvalidZSliceException, is rethrown inside an
	 * unchecked HExceptionWrapper, because listener methods cannot throw checked exceptions.
	 */
	@Override
	public void mouseWheelMoved (MouseWheelEvent ev) {
		int clicks    = ev.getWheelRotation();
		int z    = varea.currentZ()+clicks;
		try {
			this.fixZ (z);
		} catch (Exception ex) {
			throw new HExceptionWrapper(ex);
		}
	}


	@Override
	protected void closeFrame () {
		vprint = null;
		varea  = null;
		super.closeFrame();
	}


	@Override
	protected void quitFrame () {
		vprint = null;
		varea  = null;
		super.quitFrame();
	}


	/**
	 * Stacks the components in one column, one row each, so the result can be passed as the south
	 * component to makeVoxels.
	 */
	public static Component makeMarginComponent (Component... comps) {
		Panel     panel = new Panel(new GridLayout(comps.length, 1));
		for(int i = 0; i < comps.length; i++)
			panel.add(comps[i]);
		return  panel;
	}


	/**
	 * None of the floating-point accessors are supported; this view exposes integer values only.
	 */
	public float getFValue (int x, int y, int z) {
		throw new UnsupportedOperationException();
	}


	public float getFloatValue (int x, int y, int z) {
		throw new UnsupportedOperationException();
	}


	public float getFloatValue (int x, int y) {
		throw new UnsupportedOperationException();
	}


	@Override
	public double getDoubleValue (int x, int y, int z) {
		throw new UnsupportedOperationException();
	}


	@Override
	public double getDoubleValue (int x, int y) {
		throw new UnsupportedOperationException();
	}


	public void setFValue (int x, int y, int z, float fvalue) {
		throw new UnsupportedOperationException();
	}


	public void setFloatValue (int x, int y, int z, float fvalue) {
		throw new UnsupportedOperationException();
	}


	@Override
	public void setDoubleValue (int x, int y, int z, double dvalue) {
		throw new UnsupportedOperationException();
	}



	public void setFloatValue (int x, int y, float fvalue) {
		throw new UnsupportedOperationException();
	}


	@Override
	public void setDoubleValue (int x, int y, double dvalue) {
		throw new UnsupportedOperationException();
	}


	/**
	 * Value range, allocation, file and stream input and output, fill and buffer access are not
	 * supported by this view, so each of them throws.
	 */
	@Override
	public int[] getMinMaxValues (int depth_max) {
		throw new UnsupportedOperationException();
	}


	@Override
	@Deprecated
	public void mkVoxels (int xsize, int ysize, int zsize, HConstVoxels.Depth depth)
		throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	@Deprecated
	public void mkVoxels (HConstVoxels voxels) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void makeVoxels (int xsize, int ysize, int zsize, HConstVoxels.Depth depth)
		throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void makeVoxels (int xsize, int ysize, int zsize, int dpz)
		throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void makeVoxels (HConstVoxels voxels) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void makeVoxels (HVoxelBuffer buf)
		throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readVoxels (InputStream is)
		throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readVoxels (File f)
		throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readVoxels (String vfname)
		throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writeVoxels (OutputStream os)
		throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writeVoxels (File f)
		throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writeVoxels (String vfname) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public Object clone () throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}


	@Override
	public int maxLimitValue () {
		throw new UnsupportedOperationException();
	}


	@Override
	public int minLimitValue () {
		throw new UnsupportedOperationException();
	}


	public int maxBandLimitValue () {
		throw new UnsupportedOperationException();
	}


	public int minBandLimitValue () {
		throw new UnsupportedOperationException();
	}


	@Override
	public int maxUnsignedLimitValue () {
		throw new UnsupportedOperationException();
	}


	@Override
	public int minUnsignedLimitValue () {
		throw new UnsupportedOperationException();
	}


	public int maxUnsignedBandLimitValue () {
		throw new UnsupportedOperationException();
	}


	public int minUnsignedBandLimitValue () {
		throw new UnsupportedOperationException();
	}


	public void fill (int v) {
		throw new UnsupportedOperationException();
	}


	@Override
	@Deprecated
	public void mkPixels (int xsize, int ysize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	@Deprecated
	public void mkPixels (HConstPixels pixels) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void makePixels (int xsize, int ysize, HConstVoxels.Depth depth) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void makePixels (int xsize, int ysize, int dpz) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void makePixels (HConstPixels pixels) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readPixels (InputStream is) throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readPixels (String pfname) throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readPixels (File pf) throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writePixels (OutputStream os) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writePixels (String pfname) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writePixels (File pf) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readGZippedVoxels (GZIPInputStream gis) throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readGZippedVoxels (InputStream is) throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int readGZippedVoxels (String gzvfname) throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writeGZippedVoxels (OutputStream os) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writeGZippedVoxels (GZIPOutputStream gos) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public int writeGZippedVoxels (String gzvfname) throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public Object getBuffer () {
		throw new UnsupportedOperationException();
	}

}
