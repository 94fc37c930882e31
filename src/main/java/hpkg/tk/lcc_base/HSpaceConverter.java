/*
 * Converts coordinates between a voxel image and an internal space scaled by resolution, one axis
 * at a time. Two arrays, a per-axis resolution and an origin offset, hold the whole state. They
 * are set by the six-argument constructor or by parseItem, and stay null after the no-argument
 * constructor until parseItem runs. toString writes the same two keys that parseItem reads, ended
 * by ";".
 */
package hpkg.tk.lcc_base;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.item10.HComment;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItem;
import hpkg.fund.item10.HItemTokenizer;

import java.util.HashMap;
import java.util.List;

/**
 * 内部座標系をボクセル座標系に変換し、ボクセル座標系を内部座標系に変換します。
 * このクラスでは、内部座標系を解像度込みの座標系と定義します。
 */
public final class HSpaceConverter extends HComment {

  // スライス画像内での座標
  public static final double VOXEL_ZI_MIN = 0.5;
  public static final double VOXEL_ZI_SUP = 0.49999999999999;

  // 解像度を保持します。各要素は、それぞれ X, Y, Z 方向の解像度
  // （元画像の一画素に対して、内部座標系での長さで解像度を保持。！パディング後！）（長さ in R^3）
  private double[] _resolution = null;
  // 元画像の座標系とパディング後画像との座標系の間のズレ
  private double[] _org3DInImage = null;

  /**
   * 再構築時のコンストラクター
   */
  public HSpaceConverter() {
  }

  /**
   * 内部座標系を扱うコンストラクター
   */
  public HSpaceConverter(
    double aOriginX, double aOriginY, double aOriginZ,
    double aResolutionX, double aResolutionY, double aResolutionZ)
  {
    _resolution = new double[3];
    _resolution[0] = aResolutionX;
    _resolution[1] = aResolutionY;
    _resolution[2] = aResolutionZ;
    _org3DInImage = new double[3];
    _org3DInImage[0] = aOriginX;
    _org3DInImage[1] = aOriginY;
    _org3DInImage[2] = aOriginZ;
  }

  //--------------------------------------------------------------

  @Override
	public void parseItem(HItemTokenizer tokenizer)
    throws
      HInvalidItemFormatException,
      ClassNotFoundException,
      InstantiationException,
      IllegalAccessException
  {
    // The base class reads its part first; both arrays are then cleared, so a key missing from the
    // input leaves null rather than an earlier value.
    super.parseItem(tokenizer);

    _resolution = null;
    _org3DInImage = null;

    // Words are read until ";", and any other word is skipped; both sides are interned, so ==
    // compares the text.
    while(true){
      String word0 = tokenizer.nextWord().intern();
      if (word0 == "origin_point_3D_in_image_coordinate".intern()) {
        _org3DInImage = HIOMacro.parseDoubles(tokenizer);
      } else if (word0 == "resolution".intern()) {
        _resolution = HIOMacro.parseDoubles(tokenizer);
      } else if (word0 == ";".intern()) {
        break;
      }
    }
  }

  @Override
  public String toString(){
    StringBuffer buff = new StringBuffer(super.toString());
    buff.append(LSEP+"\t"+"origin_point_3D_in_image_coordinate"+" = "+
      HIOMacro.toDoubleString(_org3DInImage));
    buff.append(LSEP+"\t"+"resolution"+" = "+
      HIOMacro.toDoubleString(_resolution));
    buff.append(";");
    return buff.toString();
  }

  @Override
	public List<HItem> getInnerItems(List<HItem> stubItems){
    return super.getInnerItems(stubItems);
  }

  @Override
	public void overwriteStubItemsWith(HashMap<String, HItem> itemMap){
    super.overwriteStubItemsWith(itemMap);
  }

  //--------------------------------------------------------------

  /**
   * リアルワールド座標系をボクセルイメージ座標系に変換します。
   * @param theCoord リアルワールド座標系上での点
   * @param theDim 点の次元 
   */
  public double r2i(double theCoord,
    int theDim)
  {
    // With resolution 0.5 and origin 10 on an axis, 30 maps to 30/0.5 - 10 = 50. theDim must index
    // both arrays (0 to 2 when built by the constructor), and a null array throws
    // NullPointerException.
    return theCoord/_resolution[theDim]-_org3DInImage[theDim];
  }

  /**
   * ボクセルイメージ座標系をリアルワールド座標系へ変換します。
   * @param theVoxelCoord ボクセルイメージ座標系上での点
   * @param theDim 点の次元 
   */
  public double i2r(double theVoxelCoord,
    int theDim)
  {
    // Inverse of r2i: adds the offset back, then scales, so 50 returns to (50 + 10) * 0.5 = 30.
    return (theVoxelCoord+_org3DInImage[theDim])*_resolution[theDim];
  }

  /**
   * 指定した次元の解像度を返します。
   */
  public double resolution(int theDim){
    return  _resolution[theDim];
  }
}
