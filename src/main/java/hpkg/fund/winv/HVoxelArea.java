/*
 * A Canvas that shows one z-slice of a voxel volume and forwards voxel reads and writes to a
 * backing HVoxels buffer. makeLocal builds all state: the backing buffer, an int display buffer of
 * xsize*ysize entries, an animated MemoryImageSource over that array with an Image made from it,
 * and then fills the clip region from slice currZ. Writes through setValue and the slice refresh
 * go through an HValueSetter, which gets this area so it can reach the memory and display
 * accessors. flush and flushQuickly push changed rectangles to the image, and paint stretches the
 * clip region over the canvas.
 */
package hpkg.fund.winv;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.debug.HDebug;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*
This is NOT thread safe class
It's your responsibility to make it thread safe
*/
public
class HVoxelArea
 extends Canvas
implements HVoxels, HPixels
{

  /**
   * Store strategy called by setValue(x, y, z, value) and by setCurrZMemValuesToDispBuffer; when
   * refreshing, the latter passes the value just read from memory, so a setter that also writes
   * memory stores the same value back.
   */
  public
  interface HValueSetter
  {
    abstract
    public void setValue(HVoxelArea parent, int x, int y, int z, int value);
  }

  //invalidated in clear() method
  private HValueSetter valueSetter = null;

  /**
   * Read only when makeLocal builds the MemoryImageSource; after that, replacing this field does
   * not change the source already built.
   */
  private ColorModel colorModel = null;

  //valid in all valid time
  private HVoxels memBuffer = null;

  /**
   * Row-major pixels for the shown slice, index y*xsize+x, shared with mis so changes appear once
   * newPixels is called.
   */
  private int [ ] dispBuffer = null;

  /**
   * Slice index that the two-argument accessors and the display refresh use; fixZ keeps it in [0,
   * zsize).
   */
  private int currZ;

  /**
   * Inclusive image-space rectangle that paint draws and that the no-argument flush calls push;
   * makeLocal defaults it to the whole image.
   */
  private HBBox2i clipBox = null;

  private MemoryImageSource mis = null;
  private Image image = null;

  /**
   * Fills each null argument with a default: the preferred setter for the buffer, the HVoxelMacro
   * default color model, a clip box covering the whole image, and a canvas size equal to the image
   * size when dispSize is null or not positive in both directions. For a 256x128 buffer with
   * nulls, this gives a 256x128 canvas and clip (0,0,255,127). The display array and image source
   * are always rebuilt, currZ is reset to 0, and only pixels inside the clip box are filled, so
   * pixels outside it stay 0.
   */
  private
  final
  void makeLocal(
    HVoxels memBuffer,
    HValueSetter valueSetter,
    ColorModel colorModel,
    HBBox2i clipBox,
    Dimension dispSize)
  {

    if(valueSetter != null){
      this.valueSetter = valueSetter;
    }else{
      this.valueSetter = preferedValueSetter(memBuffer);
    }
    if(colorModel != null){
      this.colorModel = colorModel;
    }else{
      this.colorModel = HVoxelMacro.getDefaultColorModel();
    }
    int x_size = memBuffer.xsize();
    int y_size = memBuffer.ysize();
    if(clipBox != null){
      this.clipBox = clipBox;
    }else{
      this.clipBox = new HBBox2i(0, 0, x_size-1, y_size-1);
    }

    if(dispSize != null && dispSize.getWidth() > 0 && dispSize.getHeight() > 0){
      setSize(dispSize);
    }else{
      setSize(new Dimension(x_size, y_size));
    }

    this.memBuffer = memBuffer;
    this.dispBuffer = new int[x_size * y_size];

    this.mis = new MemoryImageSource(
        x_size, y_size, this.colorModel, this.dispBuffer, 0, x_size);
    this.mis.setAnimated(true);
    this.image = createImage(mis);

    this.currZ = 0;
    setCurrZMemValuesToDispBuffer(this.clipBox);
  }

  /**
   * Leaves every field null; makeVoxels must be called before any other method that reads the
   * buffer, the setter or the clip box.
   */
  public
  HVoxelArea()
  {
  }

  /**
   * Any argument except memBuffer may be null and gets its default from makeLocal.
   */
  public
  HVoxelArea(
    HVoxels memBuffer,
    HValueSetter valueSetter,
    ColorModel colorModel,
    HBBox2i clipBox,
    Dimension dispSize)
  {
    makeLocal(memBuffer, valueSetter, colorModel, clipBox, dispSize);
  }

  public
  HVoxelArea(
    HVoxels memBuffer,
    Dimension dispSize)
  {
    makeLocal(memBuffer, null, null, null, dispSize);
  }

  /**
   * Delegates to the five-argument constructor with null color model, clip box and display size.
   */
  public
  HVoxelArea(
    HVoxels memBuffer,
    HValueSetter valueSetter)
  {
    //dispSize will be default
    this(memBuffer, valueSetter, null, null, null);
  }

  public
  HVoxelArea(
    HVoxels memBuffer)
  {
    //valueSetter will be preferedValueSetter
    //dispSize will be default
    makeLocal(memBuffer, null, null, null, null);
  }

  /**
   * Copies the given voxels into a new HMemoryVoxelBufferm and keeps the current setter and color
   * model; on an area built with the no-argument constructor both are null, so makeLocal picks the
   * defaults. The clip box and canvas size reset to whole-image defaults.
   */
  public
  void makeVoxels(HConstVoxels memBuffer)
   throws HVoxelMakingFailureException
  {
    //use valueSetter, colorModel as is
    //dispSize will be default
    makeLocal(
        new HMemoryVoxelBufferm(memBuffer), valueSetter,
        colorModel, null, null);
  }

  /**
   * @param: dispSize can be null
   */
  public
  void makeVoxels(
    HVoxels memBuffer,
    HValueSetter valueSetter,
    ColorModel colorModel,
    HBBox2i clipBox,
    Dimension dispSize)
  {
    makeLocal(memBuffer, valueSetter, colorModel, clipBox, dispSize);
  }

  /**
   * 32-bit buffers get a setter that writes values straight to the display; any other depth gets a
   * gray setter built from this buffer.
   */
  static
  public
  HValueSetter preferedValueSetter(HVoxels memBuffer)
  {
    if(memBuffer.depth() == HConstVoxels.Depth.BP32){
      return new HDirectDispValueSetter();
    }else{
      return new HNormalizedGrayDispValueSetter(memBuffer);
    }
  }

  public
  boolean isAvailable()
  {
    return true;
  }

  /**
   * The source rectangle end is exclusive in drawImage, hence the +1; for clip (10,20,49,59) a
   * 40x40 region is scaled to the full canvas size.
   */
  public
  void paint(Graphics gc)
  {
    gc.drawImage(image, 0, 0, getWidth(), getHeight(),
        clipBox.xs(), clipBox.ys(), clipBox.xe()+1, clipBox.ye()+1, this);
  }

  /**
   * Calls paint directly instead of the default update, so the background fill that the default
   * update performs is skipped.
   */
  public
  void update(Graphics gc)
  {
    paint(gc);
  }

  public
  void flushQuickly(int xs, int ys, int xe, int ye)
  {
    // Boxes where start is past end return at once. Both bounds are inclusive, so a box one pixel
    // wide or tall is still pushed.
    if(!(xs <= xe && ys <= ye)) return;
    // Only tells the image source's consumers which pixels changed; no repaint is requested, so
    // the change shows at the next paint.
    this.mis.newPixels(xs, ys, xe-xs+1, ye-ys+1);
  }

  public
  void flushQuickly(HBBox2i bbox)
  {
    flushQuickly(bbox.xs(), bbox.ys(), bbox.xe(), bbox.ye());
  }

  public
  void flushQuickly()
  {
    flushQuickly(this.clipBox);
  }

  /**
   * Pushes the pixels and then asks for a repaint of the same rectangle, giving its image
   * coordinates to repaint, which takes canvas coordinates.
   */
  public
  void flush(HBBox2i bbox)
  {
    flushQuickly(bbox);
    repaint(bbox.xs(), bbox.ys(), bbox.xsize(), bbox.ysize());
  }

  public
  void flush()
  {
    flush(this.clipBox);
  }

  /**
   * Swaps the field only; the current image keeps its model until makeVoxels rebuilds it, and the
   * old model is returned.
   */
  public
  ColorModel setColorModel(ColorModel colorModel)
  {
    ColorModel beforeColorModel = this.colorModel;
    this.colorModel = colorModel;
    return beforeColorModel;
  }

  public
  HValueSetter getValueSetter()
  {
    return this.valueSetter;
  }

  /**
   * Returns the previous setter; the new one is used from the next setValue or display refresh,
   * and already-shown pixels stay as they are.
   */
  public
  HValueSetter setValueSetter(HValueSetter valueSetter)
  {
    HValueSetter beforeValueSetter = this.valueSetter;
    this.valueSetter = valueSetter;
    return beforeValueSetter;
  }

  //implements HVoxels

  public
  int xsize()
  {
    return this.memBuffer.xsize();
  }

  public
  int ysize()
  {
    return this.memBuffer.ysize();
  }

  public
  int zsize()
  {
    return this.memBuffer.zsize();
  }

  public
  HConstVoxels.Depth depth()
  {
    return this.memBuffer.depth();
  }

  public
  void chgDepth(HConstVoxels.Depth depth)
  {
    HDebug.handleException(new Exception("not implemented"));
  }

  public
  int getMemValue(int x, int y, int z)
  {
    return this.memBuffer.getValue(x, y, z);
  }

  public
  void setMemValue(int x, int y, int z, int value)
  {
    this.memBuffer.setValue(x, y, z, value);
  }

  public
  int getDispValue(int x, int y)
  {
    //also valid for clipRegion
    return this.dispBuffer[y*this.xsize() + x];
  }

  public
  void setDispValue(int x, int y, int value)
  {
    //also valid for clipRegion
    this.dispBuffer[y*this.xsize() + x] = value;
  }

  public
  int getValue(int x, int y, int z)
  {
    return this.memBuffer.getValue(x, y, z);
  }

  public
  int getUnsignedValue(int x, int y, int z)
  {
    return this.memBuffer.getUnsignedValue(x, y, z);
  }

  public
  double getDoubleValue(int x, int y, int z)
  {
    return this.memBuffer.getDoubleValue(x, y, z);
  }

  public
  void setDoubleValue(int x, int y, int z, double value)
  {
    this.memBuffer.setDoubleValue(x, y, z, value);
  }

  /**
   * Unlike setDoubleValue and setMemValue, which write memory only, this path goes through the
   * setter, so the display can be updated too.
   */
  public
  void setValue(int x, int y, int z, int value)
  {
    this.valueSetter.setValue(this, x, y, z, value);
  }

  public
  int getValue(int x, int y)
  {
    // The two-argument accessors all act on slice currZ.
    return getValue(x, y, currentZ());
  }

  public
  int getUnsignedValue(int x, int y)
  {
    return getUnsignedValue(x, y, currentZ());
  }

  public
  double getDoubleValue(int x, int y)
  {
    return getDoubleValue(x, y, currentZ());
  }

  public
  void setValue(int x, int y, int value)
  {
    setValue(x, y, currentZ(), value);
  }

  public
  void setDoubleValue(int x, int y, double value)
  {
    setDoubleValue(x, y, currentZ(), value);
  }

  /**
   * part of HVoxels
   */
  public
  int [ ] getMinMaxValues(int z)
  {
    // Passes this area, so the macro reads through this class's own accessors.
    return HVoxelMacro.getMinMaxValues(this, z);
  }

  /*
   * part of HVoxelArea
   * @return: old clipBox
   */
  public
  HBBox2i setClipBox(HBBox2i box)
  {
    //internal data may be broken
    HBBox2i oldClipBox = this.clipBox;
    // The display buffer is not refilled here, so pixels in the new box that lay outside the old
    // one keep their old or zero values until setCurrZMemValuesToDispBuffer is called.
    this.clipBox = box;
    repaint();
    return oldClipBox;
  }

  /*
   * part of HVoxelArea
   */
  public
  HBBox2i getClipBox()
  {
    return this.clipBox;
  }

  public
  int currentZ()
  {
    return this.currZ;
  }

  public
  void fixZ(int z)
  {
    // An out-of-range z is ignored without notice; on success nothing is redrawn, so callers
    // refresh the display buffer and then flush.
    if(!(0 <= z && z < this.memBuffer.zsize())) return;
    this.currZ = z;
  }

  public
  void setCurrZMemValuesToDispBuffer()
  {
    setCurrZMemValuesToDispBuffer(null);
  }

  public
  void setCurrZMemValuesToDispBuffer(HBBox2i box)
  {
    // A null box means the whole image; box bounds are inclusive, like the defaults below.
    int ys = 0;
    int ye = ysize()-1;
    int xs = 0;
    int xe = xsize()-1;
    if(box != null){
      ys = box.ys();
      ye = box.ye();
      xs = box.xs();
      xe = box.xe();
    }
    for(int y=ys; y<=ye; ++y){
      for(int x=xs; x<=xe; ++x){
        // Reads memory at the current slice and hands it to the setter; nothing is flushed here.
        int mem_value = this.memBuffer.getValue(x, y, this.currZ);
        this.valueSetter.setValue(this, x, y, this.currZ, mem_value);
      }
    }
  }

  /*
   * overwrite(HVoxels) part
   */
  public
  Object getBuffer()
  {
    // memBuffer may be null
    return this.memBuffer;
  }

  public
  int imageXFromAreaX(int areax)
  {
    int width = getWidth();
    // Integer scaling from canvas to image: with a 512-wide canvas and clip x 0..255, areax 300
    // gives 300*256/512 = 150. A zero canvas width makes this divide throw.
    return areax * (this.clipBox.xe()-this.clipBox.xs()+1) / width + this.clipBox.xs();
  }

  public
  int imageYFromAreaY(int areay)
  {
    int height = getHeight();
    return areay * (this.clipBox.ye()-this.clipBox.ys()+1) / height + this.clipBox.ys();
  }

  //implements HConstVoxels

  public
  int maxLimitValue()
  {
    return this.memBuffer.maxLimitValue();
  }

  public
  int minLimitValue()
  {
    return this.memBuffer.minLimitValue();
  }

  public
  int maxUnsignedLimitValue()
  {
    return this.memBuffer.maxUnsignedLimitValue();
  }

  public
  int minUnsignedLimitValue()
  {
    return this.memBuffer.minUnsignedLimitValue();
  }

  public
  void clear()
  {
    //make this affects NullPointerException
    this.memBuffer = null;
    // After these fields are null, accessors that use them throw NullPointerException until
    // makeVoxels is called again.
    this.dispBuffer = null;
    this.valueSetter = null;
    this.colorModel = null;
    this.clipBox = null;
    this.mis = null;
    // The image is flushed before its reference is dropped so its resources are released.
    this.image.flush();
    this.image = null;
  }

  @Deprecated
  public
  boolean chkIndex(int x, int y, int z)
  {
    return 0 <= x && x < xsize() && 0 <= y && y < ysize() && 0 <= z && z < zsize();
  }

  @Deprecated
  public
  boolean chkIndex(int x, int y)
  {
    return 0 <= x && x < xsize() && 0 <= y && y < ysize();
  }

  public
  boolean checkIndex(int x, int y, int z)
  {
    return 0 <= x && x < xsize() && 0 <= y && y < ysize() && 0 <= z && z < zsize();
  }

  public
  boolean checkIndex(int x, int y)
  {
    // Checks with z = 0, so it is false for every point when the volume has no slices.
    return checkIndex(x, y, 0);
  }

  //implements HVoxels
  public
  void makeVoxels(HVoxelBuffer hvoxelBuffer)
   throws HVoxelMakingFailureException
  {
    // Building from a raw buffer, sizes or streams is not supported; the area is only filled
    // through the constructors or the two makeVoxels overloads that call makeLocal.
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public
  void mkVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public
  void mkVoxels(HConstVoxels hvoxels)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  void makeVoxels(int xsize, int ysize, int zsize, HConstVoxels.Depth depth)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  void makeVoxels(int xsize, int ysize, int zsize, int bits)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readVoxels(InputStream ins)
   throws IOException, HVoxelMakingFailureException
  {
    // Reading and writing volumes is not done through the area; those calls throw, and callers use
    // the backing buffer from getBuffer instead.
    throw new UnsupportedOperationException();
  }

  public
  int readVoxels(File file)
   throws IOException, HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readVoxels(String filename)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writeVoxels(OutputStream outs)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writeVoxels(File file)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writeVoxels(String filename)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  Object clone()
   throws CloneNotSupportedException
  {
    // Always throws, so an area cannot be copied by cloning.
    throw new CloneNotSupportedException();
  }

  //implements HPixels

  @Deprecated
  public
  void mkPixels(int xsize, int ysize, HConstVoxels.Depth depth)
   throws HVoxelMakingFailureException
  {
    // The HPixels creation and I/O methods below all throw UnsupportedOperationException, like the
    // voxel ones above.
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public
  void mkPixels(HConstPixels pixels)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  void makePixels(int xsize, int ysize, HConstVoxels.Depth depth)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  void makePixels(int xsize, int ysize, int bits)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  void makePixels(HConstPixels pixels)
   throws HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readPixels(InputStream ins)
   throws IOException, HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readPixels(String filename)
   throws IOException, HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readPixels(File file)
   throws IOException, HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writePixels(OutputStream outs)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writePixels(String filename)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writePixels(File file)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writeGZippedVoxels(OutputStream outs)
   throws IOException
  {
    // The gzip read and write methods from here to the end also throw
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  public
  int writeGZippedVoxels(GZIPOutputStream outs)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int writeGZippedVoxels(String foname)
   throws IOException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readGZippedVoxels(GZIPInputStream ins)
   throws IOException, HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readGZippedVoxels(InputStream ins)
   throws IOException, HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

  public
  int readGZippedVoxels(String fiName)
   throws IOException, HVoxelMakingFailureException
  {
    throw new UnsupportedOperationException();
  }

}
