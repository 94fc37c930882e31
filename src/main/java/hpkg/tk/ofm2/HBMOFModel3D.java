package hpkg.tk.ofm2;

import hpkg.fund.debug.HException;
import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class
HBMOFModel3D extends HBelievedMarkovOFModel {


  /**
   * Starts at 0, which makes every object index out of range until a count is set.
   */
  private int _objNumber = 0;


  public
  HBMOFModel3D() {
  }


  /**
   * コンストラクタです．
   * <p>
   * 引数
   * <table border>
   * <thead><tr><td>実体型</td><td>名前</td></tr></thead>
   * <tbody>
   * <tr><td>int         </td><td>xsize</td></tr>
   * <tr><td>int         </td><td>ysize</td></tr>
   * <tr><td>int         </td><td>zsize</td></tr>
   * <tr><td>double      </td><td>alpha</td></tr>
   * <tr><td>double      </td><td>beta</td></tr>
   * <tr><td>double      </td><td>gamma1</td></tr>
   * <tr><td>double      </td><td>gamma2</td></tr>
   * <tr><td>int         </td><td>objectNumber</td></tr>
   * </tbody>
   * </table>
   * <p>
   */
  public
  HBMOFModel3D(int xsize, int ysize, int zsize,
               double alpha, double beta,
               double gamma1, double gamma2,
               int objectNumber) {

    super(xsize, ysize, zsize, 1, alpha, beta, gamma1, gamma2);

    this._objNumber  = objectNumber;

  }


  public void
  setObjectNumber(int objectNumber) {

    this._objNumber = objectNumber;

  }


  public int[][]
  getNeighbor() {

    // Only the three spatial steps are kept, so the t axis never adds neighbour pairs even when
    // tsize is above 1.
    return NEIGHBOR_3D;

  }

  private static final int[][] NEIGHBOR_3D = {
    { 1, 0, 0, 0},  // right
    { 0, 1, 0, 0},  // under
    { 0, 0, 1, 0},  // backward
  };


  /**
   * 値は保持しない．<BR>
   * objが範囲外のときは例外を投げる．
   * <p>
   *
   * @param x X座標
   * @param y Y座標
   * @param z Z座標
   * @param t T座標
   * @param obj オブジェクトN番目
   * @param objectValue セットする値
   * @see #osizeMax()
   * @see #osize(int x, int y, int z, int t)
   */
  public void
  setObjectInLong(int x, int y, int z, int t,
                  int obj, long objectValue) {

    // Only the index is checked; the value is dropped, so a later get returns obj and never
    // objectValue.
    if (obj < 0 || obj >= _objNumber) {
      throw new HExceptionWrapper(new HException());
    }

  }


  /**
   * 指定された番号をそのままオブジェクトラベルとして返す．
   * <p>
   *
   * @param x X座標
   * @param y Y座標
   * @param z Z座標
   * @param t T座標
   * @param obj objectIndex番目
   * @return obj
   * @see #osizeMax()
   * @see #osize(int x, int y, int z, int t)
   */
  public long
  getObjectInLong(int x, int y, int z, int t, int obj) {

    if (obj < 0 || obj >= _objNumber) {
      throw new HExceptionWrapper(new HException());
    }

    // The label equals the index, so object 2 at any position reads back as 2.
    return obj;
  }


  /**
   * このフィールドに含まれる物体の最大数を返します．
   * <p>
   *
   * @see #setObjectInLong(int x, int y, int z, int t, int obj, long objectValue)
   * @see #osize(int x, int y, int z, int t)
   */
  public int
  osizeMax() {

    return _objNumber;

  } 


  /**
   * 指定された位置に存在する物体の数を返します．
   * <p>
   * この実装では，osizeMax()を返す．
   *
   * @param x X座標
   * @param y Y座標
   * @param z Z座標
   * @param t T座標
   * @return 指定された位置に存在する物体数
   * @see #osizeMax()
   */
  public int
  osize(int x, int y, int z, int t) {

    // Every position holds the same number of objects, whatever coordinates are given.
    return osizeMax();
    
  }


  // ---------------------------------------------------------------------


  public void
  writeDataFields(DataOutput dos)
    throws IOException {

    super.writeDataFields(dos);

    // The tag comes after the parent fields and must match readDataFields exactly, or the stream
    // goes out of step.
    dos.writeUTF("objectNumber");
    dos.writeInt(_objNumber);

  }


  public void
  readDataFields(DataInput dis)
    throws IOException, ClassNotFoundException, InstantiationException,
    IllegalAccessException {

    super.readDataFields(dis);

    readUTFWithChecking(dis, "objectNumber");
    _objNumber = dis.readInt();

  }


}
