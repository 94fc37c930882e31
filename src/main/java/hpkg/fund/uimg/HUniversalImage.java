/*
 * Image wrapper that holds one HVoxels delegate in the field image and forwards size, depth and
 * pixel calls to it. Reading takes stdin or a file: names ending in raw go to HNamedRaw, other
 * input goes to readUniversalVoxels, which tries each class in IMAGE_CLASS_NAMES on plain,
 * gzipped, then AES-decrypted gzipped data, rewinding a buffered stream between attempts. A file
 * no class can read is opened as video through HVideoPixelsJCV. Writing picks a format from the
 * file name suffix and wraps the delegate into a pixel or voxel buffer as that format needs. Until
 * a constructor with data, makeVoxels or a successful read sets image, the forwarding methods have
 * no delegate.
 */
package hpkg.fund.uimg;

import hpkg.fund.bmp.HBmp;
import hpkg.fund.cvl.HCvl;
import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.jimg.HJImg;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.nraw.HNamedRaw;
import hpkg.fund.parl.HParl;
import hpkg.fund.pixels.HAbstPixels;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixelBuffer;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.pnm.HPnm;
import hpkg.fund.videop.HVideoPixelsJCV;
import hpkg.fund.videop.HZSwappingVideoVoxels;
import hpkg.fund.voxels.HCannotChgDepthException;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelBuffer;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * HUniversalImage is designed to be a universal image class of 
 * java image library. This class could derive almost every methods from HAbstPixels.
 * <p>
 */
public class HUniversalImage extends HAbstPixels implements HVoxels , HPixels {
  
  /**
   * <p> Image classes tried, in this order, when reading: <span style="color: magenta"> HMappedImage , HJImg , HBmp , HPnm , HParl , HCvl </span></p>
   * <p>
   */
  public static final String [] IMAGE_CLASS_NAMES = {
    "hpkg.fund.mi.HMappedImage"
    ,"hpkg.fund.jimg.HJImg"
    ,"hpkg.fund.bmp.HBmp"
    ,"hpkg.fund.pnm.HPnm"
    ,"hpkg.fund.parl.HParl"
    ,"hpkg.fund.cvl.HCvl"
  };

    /**
     * Read-ahead limit given to mark() so each read attempt can rewind the stream to where reading
     * started.
     */
    public static final int MARK_AT_LENGTH = 1024;

  /**
   * Builds a new memory buffer of the given size and depth as the delegate.
   */
  private void makeLocal(int xs,int ys,int zs, HConstVoxels.Depth d) 
    throws HVoxelMakingFailureException
  {
    image = new HMemoryVoxelBufferm(xs, ys, zs, d);
  }

  private void makeLocal(HConstVoxels v)
    throws HVoxelMakingFailureException
  {
    image = new HMemoryVoxelBufferm(v);
  }
  
  private void makeLocal(HVoxelBuffer buff)
    throws HVoxelMakingFailureException
  {
    // The given buffer itself becomes the delegate, so later setValue calls write into it.
    image = buff;
  }

  /**
   * Default constructor. 
   * <p>
   */
  public HUniversalImage() 
    throws HVoxelMakingFailureException 
  {
  }

  /**
   * Constructor with Voxels.
   * <p>
   */
  public HUniversalImage(HConstVoxels v) 
    throws HVoxelMakingFailureException
  {
    makeLocal(v);
  }

  public HUniversalImage(HVoxelBuffer vb)
    throws HVoxelMakingFailureException
  {
    makeLocal(vb);
  }
  
  /**
   * Constructor with width, height, depth and number of z.
   * <p>
   */
  public HUniversalImage(int xs,int ys,int zs, HConstVoxels.Depth d)
    throws HVoxelMakingFailureException
  {
    makeLocal(xs, ys, zs, d);
  }

  /**
   * Make an image buffer.
   * <p>
   */
  @Override
  @Deprecated
  public void mkVoxels(int xs,int ys,int zs, HConstVoxels.Depth d)
    throws HVoxelMakingFailureException
  {
    image = new HMemoryVoxelBufferm(xs, ys, zs, d);
  }
  
  /**
   * Make an image buffer.
   * <p>
   */
  @Override
  @Deprecated
  public void mkVoxels(HConstVoxels v)
    throws HVoxelMakingFailureException
  {
    // Same effect as makeVoxels(HConstVoxels).
    image = new HMemoryVoxelBufferm(v);
  }
  
  /**
   * Make an image buffer.
   * <p>
   */
    @Deprecated
    public void mkVoxels(HVoxelBuffer vb)
    throws HVoxelMakingFailureException
    {
	image = vb;
    }

  @Override
  public void makeVoxels(int xs,int ys,int zs, HConstVoxels.Depth d)
    throws HVoxelMakingFailureException
    {
	makeLocal(xs, ys, zs, d);
  }
  
  /**
   * Make an image buffer.
   * <p>
   */
  @Override
  public void makeVoxels(HConstVoxels v)
    throws HVoxelMakingFailureException
  {
    makeLocal(v);
  }
    
    @Override
    public void makeVoxels(HVoxelBuffer vb)
	throws HVoxelMakingFailureException
    {
	makeLocal(vb);
    }

    @Override
  public boolean isAvailable()
  {
    // Forwards to the delegate; with image still null this throws NullPointerException.
    return image.isAvailable();
  }   
  
  @Override
  public Object getBuffer()
  {
    return image;
  }

    public HVoxels getVoxels()
    {
	// Returns the delegate cast back from Object.
	return (HVoxels) getBuffer();
    }

  /**
   * Get appropriate image types.
   * <p>
   */
  public HVoxels getImage()
  {
    return getVoxels();
  }
  
  /**
   * Get x size(width).
   * <p>
   */
  @Override
  public int xsize()
  {
    return image.xsize();
  }
  
  /**
   * Get y size(height).
   * <p>
   */
  @Override
  public int ysize()
  {
    return image.ysize();
  }
  
  /**
   * Get number of image frames.
   * <p>
   */
  @Override
  public int zsize()
  {
    return image.zsize();
  }
  
  /**
   * Get pixel depth.
   * <p>
   */
  @Override
  public HConstVoxels.Depth depth()
  {
    return image.depth();
  }
  
  /**
   * Change pixel depth of images; not supported by this class.
   * <p>
   */
  @Override
  public void chgDepth(HConstVoxels.Depth d)
    throws HCannotChgDepthException
  {
      // Always throws; the depth is fixed by the delegate.
      throw new HCannotChgDepthException("not supported");
  }

  /**
   * Set value to image at x, y, z coordinate.
   * <p>
   */
  @Override
  public void setValue(int x, int y, int z, int v)
  {
    image.setValue(x, y, z, v);
  }

  /**
   * Get unsigned pixel value as an int value from image at x, y, z coordinate.
   * <p>
   */
  @Override
  public int getUnsignedValue(int x, int y, int z)
  {
    return image.getUnsignedValue(x, y, z);
  }
  
  /**
   * Get signed pixel value as an int value from image at x, y, z coordinate.
   * <p>
   */
  @Override
  public int getValue(int x, int y, int z)
  {
    return image.getValue(x, y, z);
  }
  
  /**
   * Cloning is not supported.
   * <p>
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
      throw new CloneNotSupportedException();
  }
  
  /**
   * Writing buffer to a file.
   * <p>
   */
  @Override
  public int writeVoxels(String fname) throws IOException
  {
    // A null name or "-" lets the delegate write with "-" as its name.
    if(fname == null || fname.equals("-"))
      return image.writeVoxels("-");

    // Matches any name ending in raw in any case, such as scan.RAW; returns 1 on success, or 0
    // after HDebug reports the failure.
    if(fname.matches("(?i).*raw")) {
      try {
	HNamedRaw.writeRaw(image, fname);
      } catch (Exception e) {
	HDebug.treatException(e);
	return 0;
      }
      return 1;
    } else {
      try {
	// Other names stream through writeVoxels(OutputStream, String), which picks the format; any
	// exception, IOException included, leaves wrapped in HExceptionWrapper.
	FileOutputStream       st0 = new FileOutputStream(fname);
	BufferedOutputStream   st1 = new BufferedOutputStream(st0,streamBufferSize());
	int                    rstl = writeVoxels(st1,fname);
	st1.flush();
	st1.close();
	st0.flush();
	st0.close();
	
	return rstl;
      } catch(Exception e) {
	throw new HExceptionWrapper(e);
      }
    }
  }
    
    public int writeVoxels(OutputStream out, String fname) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
	// Suffix tests run in order and the first match writes; names matching none throw IOException.
	if(fname.matches("(?i).*\\.bmp"))
	    return (new HBmp(wrapPixelBuffer(image))).writeVoxels(out);
	if(fname.matches("(?i).*\\.gif") || fname.matches("(?i).*\\.jp.?g")) { // Suffix ".jpg" or ".jpeg"
	    HJImg jimg = new HJImg(wrapPixelBuffer(image));
	    // HJImg gets the file name so it can choose the output type for it.
	    jimg.setImageType(fname);
	    return jimg.writeVoxels(out);
	}
	if(fname.matches("(?i).*\\.pgm") || fname.matches("(?i).*\\.ppm"))
	    return (new HPnm(wrapPixelBuffer(image))).writeVoxels(out);
	if(fname.matches("(?i).*\\.parl"))
	    return (new HParl(wrapVoxelBuffer(image))).writeVoxels(out);
	if(fname.matches("(?i).*\\.cvl"))
	    return (new HCvl(wrapPixelBuffer(image))).writeVoxels(out);
	// Tested before plain .mi; text may follow .mi.gz, so vol.mi.gz.bak is still written gzipped,
	// while vol.mi is written plain.
	if(fname.matches("(?i).*\\.mi\\.gz.*"))
	    return (new HMappedImage(wrapVoxelBuffer(image))).writeGZippedVoxels(out);
	if(fname.matches("(?i).*\\.mi"))
	    return (new HMappedImage(wrapVoxelBuffer(image))).writeVoxels(out);
	throw new IOException("Unknown Image Type : " + fname);
    }

    private static HVoxelBuffer wrapVoxelBuffer(HVoxels vox) throws HVoxelMakingFailureException
    {
	// Reuses vox when it already is a voxel buffer, otherwise builds a memory buffer from it; PARL
	// and MI output take this form.
	return vox instanceof HVoxelBuffer ? (HVoxelBuffer)vox : new HMemoryVoxelBufferm(vox);
    }

    private static HPixelBuffer wrapPixelBuffer(HVoxels vox) throws HVoxelMakingFailureException
    {
	// Pixel-buffer counterpart used for BMP, GIF, JPEG, PNM and CVL output.
	return vox instanceof HPixelBuffer ? (HPixelBuffer)vox : new HMemoryPixelBufferm(vox);
    }

  /**
   * Reading image from a file.
   * <p>
   */
  @Override
  public int readVoxels(String fname) 
    throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
  {
    // Reading from stdin...
    if(fname == null || fname.equals("-")) {
      // Stdin is read through its file descriptor with the default password, like a file.
      FileInputStream          fs = new FileInputStream(FileDescriptor.in);
      BufferedInputStream    fbs1 = new BufferedInputStream(fs,streamBufferSize());
      int                       ui= readUniversalVoxels(fbs1,defaultPasswd());
      fbs1.close();
      fs.close();
      
      return ui;
    } else if(fname.matches("(?i).*raw")) {
      try {
	// Replaces the delegate with what HNamedRaw reads; returns 1, or 0 after HDebug reports a
	// failure.
	image = HNamedRaw.readRaw(fname);
      } catch (Exception e) {
	HDebug.treatException(e);
	return 0;
      }
      return 1;
    } else {
      // from filesystem.
      FileInputStream          fs = new FileInputStream(fname);
      BufferedInputStream    fbs1 = new BufferedInputStream(fs,streamBufferSize());
      int                    flag = readUniversalVoxels(fbs1,defaultPasswd());
      fbs1.close();
      fs.close();
	// 1 means one of the image classes read the file.
	if(flag == 1) {
	    return flag;
	} else {
	    try { 
		// Fallback when no image class reads the file: a camera source becomes the delegate after
		// grabbing its first frame, other sources are read into an HZSwappingVideoVoxels whose
		// result is returned.
		HVideoPixelsJCV vpj = new HVideoPixelsJCV(fname);
		if(vpj.isCamera()) {
		    vpj.grabFirst(); image = vpj;
		    return 1;
		} else {
		  image = new HZSwappingVideoVoxels();
		  return ((HZSwappingVideoVoxels)image).readVoxels(vpj);
		}
		
	    } catch (Exception e) {
		HDebug.treatException(new IOException("Appropriate image classes are not found. (\u001b$BE,@Z$J2hA|%/%i%9$,8+IU$+$j$^$;$s!%\u001b(B)",e));
		// Any video failure is reported through HDebug and yields 0.
		return 0;
	    }
	}
    }
  }
  
  /**
   * Tries each class of IMAGE_CLASS_NAMES in turn until one reads the stream.
   * <p>
   */
  public int readUniversalVoxels(BufferedInputStream f, byte [] passwd)
    throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
  {
    int i;
    int r = 0;
    
    // Sets HDebug's exception-treating mode to 0 for the attempts and keeps the previous mode in
    // e, restored after the loop.
    int e = HDebug.exceptionTreatingMethod(0);
    // Marks the start so every class attempt can rewind to the same first byte.
    f.mark(MARK_AT_LENGTH);
    for(i = 0 ; i < IMAGE_CLASS_NAMES.length ; i++) {
      // An exception skips to the next class; a result other than 1 also moves on.
      try { r = readVoxelsByClass(IMAGE_CLASS_NAMES[i],f,passwd); }
      catch (Exception ex) {HDebug.treatException(ex); continue;}
      if(r == 1)
	break;
    }
    HDebug.exceptionTreatingMethod(e);
    
    // i stays below the length only after a break on r == 1, so success returns 1; otherwise the
    // delegate left by the last attempt is cleared and 0 returned.
    if(i < IMAGE_CLASS_NAMES.length)
      return r;
    else {
      image = null;
      return 0;
    }
  }
  
  private int readVoxelsByClass(String imageClassName, BufferedInputStream f, byte [] passwd)
    throws HVoxelMakingFailureException, IOException, InvalidKeyException, HUnknownDepthSpecifiedException, NoSuchAlgorithmException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchPaddingException
  {
    // A new instance by reflection through its no-argument constructor replaces the delegate
    // before reading starts.
    image = (HVoxels)Class.forName(imageClassName).newInstance();
    // Rewinds to the marked start and marks again, so this class sees the stream from its first
    // byte.
    f.reset(); f.mark(MARK_AT_LENGTH);
    try {
      return image.readVoxels(f);
    } catch (Exception fbs1_exception) { HDebug.treatException(fbs1_exception); f.reset(); f.mark(MARK_AT_LENGTH); }
    
    // FBS1 > GZipInputStream
    try {
      GZIPInputStream  gzis = new GZIPInputStream(f);
      BufferedInputStream fds1 = new BufferedInputStream(gzis,streamBufferSize());
      return image.readVoxels(fds1);
    } catch (Exception fds1_exception) { HDebug.treatException(fds1_exception); f.reset(); f.mark(MARK_AT_LENGTH); }
    
    // FBS1 > Cipher > GZIS, the reverse of writeVoxelss (gzip inside AES)
    SecretKeySpec secretKeySpec = new SecretKeySpec(passwd, "AES");
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
    CipherInputStream  cis1 = new CipherInputStream(f,cipher);
    BufferedInputStream bos1 = new BufferedInputStream(new GZIPInputStream(cis1),streamBufferSize());
    return image.readVoxels(bos1);
  }

  /**
   * Function to read image frame from a data stream.
   * <p>
   */
  @Override
  public int readVoxels(InputStream ins) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException
  {
    int flag;
    // Buffering adds the mark and reset support the attempts need; closing f also closes ins.
    BufferedInputStream f = new BufferedInputStream(ins,streamBufferSize());
    flag = readUniversalVoxels(f,defaultPasswd());
    f.close();
    return flag;
  }

  /* ********************************************************************************
   * Data Members.
   ******************************************************************************** */
    private HVoxels image;
}
// End of HUniversalImage.java
