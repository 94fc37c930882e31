/*
 * Holds the fixed fields of a cvl header plus its comment text, and moves them to and from data
 * streams. The sized makeLocal fills the fields from a width, height and depth, while the plain
 * one zeroes them. readHdrCmt checks the leading tag, reads the fixed fields and then as many
 * comment bytes as the comment-length field gives; writeHdrCmt writes the same layout in the same
 * order. The enclosing cvl class asks it for width, height and depth to size the pixel data.
 */
package hpkg.fund.cvl;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * cvl header in IPT
 */
final class HCvlHdrCmt implements Cloneable
  {
  /**
   * Tag value every header starts with; readHdrCmt rejects a stream whose first int differs.
   */
  final static int TCIP_SUN4= 0x80005B54;
  private int _tag= TCIP_SUN4;
  private short _lcom;
  private short _type;
  private short _dims;
  private short _hpls;
  private short _plns;
  private short _rows;
  private short _cols;
  private short _bnds;
  private short _bp;
  private short _ebb;
  private short _sbb;
  private short _bb;
  private short _sbp;
  private short _ebp;
  /**
   * Comment text, stored as one byte per char; its length is copied into _lcom at write time.
   */
  private StringBuffer _comment;
  
  private int depth2bnds(HConstVoxels.Depth depth_) throws HVoxelMakingFailureException
    {
    // BP8, BP16 and BP32 map to 1, 2 and 3; any other depth throws.
    switch(depth_)
      {
      case BP8:
        return 1;
      case BP16:
        return 2;
      case BP32:
        return 3;
      default:
        throw new HVoxelMakingFailureException("invalid depth");
      }
    }
  private int depth2bb(HConstVoxels.Depth depth_) 
    throws HVoxelMakingFailureException
    {
    // Returns 8 for every depth.
    return 8;
    }

  private final void makeLocal(int xsize_, int ysize_, HConstVoxels.Depth depth_) 
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    this._lcom= 0;
    this._type= 0;
    this._dims= 2;
    this._hpls= 1;
    this._plns= 1;
    // Sizes are narrowed to 16 bits to match the short fields written to the stream.
    this._rows= (short)ysize_; 
    this._cols= (short)xsize_; 
    this._bnds= (short)this.depth2bnds(depth_); 
    // Depth is kept in _bp and turned back into a Depth by depth(), so Depth2int and int2Depth
    // must stay inverses.
    this._bp= (short)HVoxelMacro.Depth2int(depth_); 
    this._ebb= 0;
    this._sbb= (short)this.depth2bb(depth_);
    this._bb= (short)this.depth2bb(depth_);
    this._sbp= (short)HVoxelMacro.Depth2int(depth_); 
    this._ebp= 0;
    this._comment= new StringBuffer();
    }
  private final void makeLocal()
    {
    this._lcom= 0;
    this._type= 0;
    this._dims= 0;
    this._hpls= 0;
    this._plns= 0;
    this._rows= 0; 
    this._cols= 0; 
    this._bnds= 0; 
    this._bp= 0; 
    this._ebb= 0;
    this._sbb= 0;
    this._bb= 0;
    this._sbp= 0; 
    this._ebp= 0;
    this._comment= new StringBuffer();
    }
  HCvlHdrCmt()
    {
    this.makeLocal();
    }
  HCvlHdrCmt(int xsize_, int ysize_, HConstVoxels.Depth depth_)
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    this.makeLocal(xsize_, ysize_, depth_);
    }

  /**
   * @deprecated
   * @see #makeCvlHdrCmt()
   */
  final void mkCvlHdrCmt()
    {
    this.makeLocal();
    }
  /**
   * @deprecated
   * @see #makeCvlHdrCmt(int, int, HConstVoxels.Depth)
   */
  final void mkCvlHdrCmt(int xsize_, int ysize_, HConstVoxels.Depth depth_)
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    this.makeLocal(xsize_, ysize_, depth_);
    }

  final void makeCvlHdrCmt()
    {
    this.makeLocal();
    }
  final void makeCvlHdrCmt(int xsize_, int ysize_, HConstVoxels.Depth depth_)
    throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException
    {
    this.makeLocal(xsize_, ysize_, depth_);
    }

  int xsize()
    {
    return this._cols;
    }
  int ysize()
    {
    return this._rows;
    }
  HConstVoxels.Depth depth()
    {
    try
      {
      return HVoxelMacro.int2Depth(this._bp);
      }
    catch(Exception ex_)
      {
      throw new HExceptionWrapper(ex_);
      }
    }
  String getCmt()
    {
    return this._comment.toString();
    }


  void readHdrCmt(InputStream is) 
    throws IOException, HNotCvlException
    {
    // Zeroes the fields and starts a fresh comment buffer, so a second read does not append to the
    // old comment.
    this.makeLocal();
    // The stream must be a DataInputStream, or the cast throws ClassCastException.
    DataInputStream dis= (DataInputStream)is;
    this._tag= dis.readInt();
    // Checked before any other field is read; on a mismatch the remaining bytes are left unread.
    if(this._tag != TCIP_SUN4)
      throw new HNotCvlException("invalid cvl-tag");
    // Fourteen unsigned shorts follow the four-byte tag, 32 bytes in all, read big-endian as
    // DataInputStream does.
    this._lcom= (short)dis.readUnsignedShort(); 
    this._type= (short)dis.readUnsignedShort(); 
    this._dims= (short)dis.readUnsignedShort(); 
    this._hpls= (short)dis.readUnsignedShort(); 
    this._plns= (short)dis.readUnsignedShort(); 
    this._rows= (short)dis.readUnsignedShort(); 
    this._cols= (short)dis.readUnsignedShort(); 
    this._bnds= (short)dis.readUnsignedShort(); 
    this._bp= (short)dis.readUnsignedShort(); 
    this._ebb= (short)dis.readUnsignedShort(); 
    this._sbb= (short)dis.readUnsignedShort(); 
    this._bb= (short)dis.readUnsignedShort(); 
    this._sbp= (short)dis.readUnsignedShort(); 
    this._ebp= (short)dis.readUnsignedShort(); 

    /**  read the comment, one byte per char */
    char cmt;
    for(int i= 0; i < this._lcom; i++)
      {
      // Each byte from 0 to 255 becomes the char with the same code.
      cmt= (char)dis.readUnsignedByte(); 
      this._comment.append(cmt);
      }
    }
  void writeHdrCmt(OutputStream os) throws IOException
    {
    DataOutputStream dos= (DataOutputStream)os;
    // The tag goes first, as readHdrCmt expects.
    dos.writeInt( this._tag);
    //fixed size header
    this._lcom= (short)this._comment.length();//update the comment length
    dos.writeShort( this._lcom); 
    dos.writeShort( this._type); 
    dos.writeShort( this._dims); 
    dos.writeShort( this._hpls); 
    dos.writeShort( this._plns); 
    dos.writeShort( this._rows); 
    dos.writeShort( this._cols); 
    dos.writeShort( this._bnds); 
    dos.writeShort( this._bp); 
    dos.writeShort( this._ebb); 
    dos.writeShort( this._sbb); 
    dos.writeShort( this._bb); 
    dos.writeShort( this._sbp); 
    dos.writeShort( this._ebp);
    /**  write the comment, one byte per char */
    for(int i= 0; i < this._lcom; i++)
      dos.writeByte( this._comment.charAt(i));
    }

  public Object clone() throws CloneNotSupportedException
    {
    // super.clone leaves the copy pointing at the same comment buffer, so the comment is copied
    // into a new buffer below.
    HCvlHdrCmt ret= (HCvlHdrCmt)super.clone();
    ret._lcom= this._lcom;
    ret._type= this._type;
    ret._dims= this._dims;
    ret._hpls= this._hpls;
    ret._plns= this._plns;
    ret._rows= this._rows;
    ret._cols= this._cols;
    ret._bnds= this._bnds;
    ret._bp= this._bp;
    ret._ebb= this._ebb;
    ret._sbb= this._sbb;
    ret._bb= this._bb;
    ret._sbp= this._sbp;
    ret._ebp= this._ebp;
    /**  comment clone */
    ret._comment= new StringBuffer();
    for(int i= 0; i < this._comment.length(); i++)
      {
      char cmt= this._comment.charAt(i);
      ret._comment.append(cmt);
      }
    return ret;
    }

  private static final String LSEP= System.getProperty("line.separator");
  /**
   * Appends exec_ and each argument, each followed by a space, then one line separator. For exec
   * "prog" and args {"-a", "x"}, the comment gains "prog -a x " and a newline. Null parts are
   * skipped, but the separator is still added.
   */
  void addArgs(String exec_, String[] args_)
    {
    if(exec_ != null)
      this._comment.append(exec_+" ");
    if(args_ != null)
      for(int i= 0; i < args_.length; i++)
        this._comment.append(args_[i]+" ");
    this._comment.append(LSEP);
    }
  }
