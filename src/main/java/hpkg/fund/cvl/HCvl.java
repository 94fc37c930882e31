/*
 * Pairs an in-memory pixel buffer with a cvl header that records its width, height, depth and a
 * text comment. Every constructor and makeVoxels variant sizes the buffer through the superclass
 * and then rebuilds the header from the same dimensions, so the two stay in step. Reading takes
 * the header from the stream first and uses its sizes to read the pixel buffer; writing emits the
 * header and then the buffer in the same order.
 */
package hpkg.fund.cvl;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * corresponding cvl
 */
public class HCvl extends HMemoryPixelBufferm
  {
  /**
   * Header written before the pixels and read back to size them; each sizing call replaces it,
   * which also clears its comment.
   */
  private HCvlHdrCmt _head;

  private final void makeLocal()
    {
    this._head= new HCvlHdrCmt();
    }
  private final void makeLocal(int xsize, int ysize, HConstVoxels.Depth depth) 
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    this._head= new HCvlHdrCmt(xsize, ysize, depth);
    }

  public HCvl()
    {
    this.makeLocal();
    }

  public HCvl(int xsize_, int ysize_, HConstVoxels.Depth depth_) 
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    super(xsize_, ysize_, depth_);
    this.makeLocal(xsize_, ysize_, depth_);
    }

  public HCvl(HConstPixels ci_)
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    super(ci_);
    this.makeLocal(ci_.xsize(), ci_.ysize(), ci_.depth());
    }

  /**
   * make the cvl with possible depth
   * @deprecated
   */
  public void mkVoxels(int xsize_, int ysize_, HConstVoxels.Depth depth_) 
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    super.makeVoxels(xsize_, ysize_, 1, depth_);
    this.makeLocal(xsize_, ysize_, depth_);
    }
  /**
   * converted from 3D to 2D[1]
   * @deprecated
   */
  public void mkVoxels(HConstVoxels cv_) 
    throws HVoxelMakingFailureException
    {
    super.makeVoxels(cv_);
    try
      {
      this.makeLocal(cv_.xsize(), cv_.ysize(), cv_.depth());
      }
    catch(Exception ex_)
      {
      HDebug.treatException( ex_);
      }
    }
  /**
   * make the cvl with possible depth
   */
  public void makeVoxels(int xsize_, int ysize_, HConstVoxels.Depth depth_) 
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    // A size of 1 along z makes the buffer a single plane.
    super.makeVoxels(xsize_, ysize_, 1, depth_);
    this.makeLocal(xsize_, ysize_, depth_);
    }
  /**
   * converted from 3D to 2D[1]
   */
  public void makeVoxels(HConstVoxels cv_) 
    throws HVoxelMakingFailureException
    {
    super.makeVoxels(cv_);
    try
      {
      // Only the x and y sizes and the depth of cv_ reach the header. Errors here go to
      // HDebug.treatException instead of being thrown, since the method declares only
      // HVoxelMakingFailureException.
      this.makeLocal(cv_.xsize(), cv_.ysize(), cv_.depth());
      }
    catch(Exception ex_)
      {
      HDebug.treatException( ex_);
      }

    }

  /**
   * @see HMemoryPixelBufferm
   */
  public int readVoxelsBase(DataInputStream dis_) 
    throws IOException, HVoxelMakingFailureException
    {
    /**  first cvl hdr incmt */
    try
      {
      this._head.readHdrCmt(dis_);
      }
    catch(HNotCvlException ncx_)
      {
      // HNotCvlException is checked and not declared here, so it is rethrown wrapped as an
      // unchecked exception.
      throw new HExceptionWrapper(ncx_);
      }
    // The buffer size comes from the header just read, so the header must be read first.
    return super.readBuffer(this._head.xsize(), 
        this._head.ysize(), this._head.depth(), dis_);
    }

  public int writeVoxelsBase(DataOutputStream dos_) throws IOException
    {
    /**  first cvl hdr incmt */
    this._head.writeHdrCmt( dos_);
    // Pixels follow the header, the order readVoxelsBase expects.
    return super.writeBuffer(dos_);
    }

  public String getCmt()
    {
    return this._head.getCmt();
    }
  /**
   * append the command line to the header comment.
   */
  public void addArgs(String exec_, String[] args_)
    {
    this._head.addArgs(exec_, args_);
    }

  public Object clone() throws CloneNotSupportedException
    {
    HCvl ret= (HCvl)super.clone();
    // The header is copied so the clone's comment can change without touching this one.
    ret._head= (HCvlHdrCmt)this._head.clone();
    return ret;
    }
  }
