/*
 * Implements a single-frame object field whose objects are kept as one list of HBelievedObject
 * rather than as per-voxel labels. Every position reports the full list size as its object count.
 * The long-valued label accessors are unsupported. Serialisation appends the list, tagged
 * "objects", after the superclass fields.
 */
package hpkg.tk.ofm.lung;

import hpkg.tk.ofm.base.HObjectFieldModelXYZT;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 肺モデル用ObjectFieldModelXYZT．
 * <p>
 *
 */
public class
HObjectFieldLung extends HObjectFieldModelXYZT {


  /** 物体のリスト */
  private List<HBelievedObject> objects = null;


  /**
   * objects stays null until readDataFields assigns it, so addObject or osize called before that
   * throws NullPointerException.
   */
  public
  HObjectFieldLung() { 
  }


  public
  HObjectFieldLung(int xsize, int ysize, int zsize) {
    // The time size is fixed at 1, giving one frame.
    super(xsize, ysize, zsize, 1);
    this.objects = new ArrayList<HBelievedObject>();
  }


  public void
  addObject(HBelievedObject obj) {
    this.objects.add(obj);
  }


  public HBelievedObject
  getObject(int idx) {
    return this.objects.get(idx);
  }


  /** 物体をlong値でsetする．
   *  本クラスでは使用しない．<BR>
   */
  public void
  setObjectInLong(int x, int y, int z, int t, int osn,
                   long obj) {
    // Any call throws, because objects are kept in the list and not as long labels.
    throw new UnsupportedOperationException();
  }


  public long
  getObjectInLong(int x, int y, int z, int t, int osn) {
    throw new UnsupportedOperationException();
  }


  /**
   * 存在する物体の総数を返す．
   */
  public int
  osize() {
    return this.objects.size();
  }


  /** <CODE>osize()</CODE>と同じ値を返す．
   * {@link #osize osize}
   */
  public int
  osizeMax() {
    return this.osize();
  }


  /** XYZT位置にある物体の数を返す． */
  public int
  osize(int x, int y, int z, int t) {
    // The coordinates are ignored, so every position reports all stored objects.
    return this.osize();
  }

  public void
  writeDataFields(DataOutput dos)
    throws IOException {
    super.writeDataFields(dos);
    dos.writeUTF("objects");
    // The tag and the list must be written in the same order that readDataFields reads them.
    writeList(this.objects, dos);
  }


  public void
  readDataFields(DataInput dis)
    throws IOException, ClassNotFoundException, InstantiationException,
    IllegalAccessException {
    super.readDataFields(dis);
    readUTFWithChecking(dis, "objects");
    // readUTFWithChecking confirms the "objects" tag first. The list is then cast without element
    // checks.
    this.objects = (List<HBelievedObject>) readList(dis);
  }

}

//EOF
