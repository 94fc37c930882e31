/*
 * Extracts a binary lung blood-vessel volume from a CT volume and a lung mask. The CT is
 * thresholded, the mask is eroded with an 18-neighbourhood, and the two are intersected voxel by
 * voxel into a new 8-bit volume, which is then dilated and eroded. All tuning values are static
 * fields, so parseParameters on any instance changes them for every caller of the static extract.
 * toParameterString writes them in the order parseParameters reads them.
 */
package hpkg.tk.lcc_base;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HInvalidTokenException;
import hpkg.fund.io.HStringTokenizer;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBuffer8;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.ImageFilter.HVoxelFilter;

import java.io.IOException;

/**
 * 肺ＣＴ画像データを整形します。
 */
public final class HCTLungBloodVesselExtractor {

  // 近傍系
  private static final int[][] NEI = HVoxelFilter.createNeighbor18();

  // パラメータ
  // 肺領域の抽出時の２値化閾値
  public static int threshForRegExtration = -600;
  // 肺領域の抽出時のマスク画像の収縮量
  public static int numberOfErosionForMask = 5;
  // 領域の接続性を高めるための回数
  public static int numberOfDilation = 1;
  public static int numberOfErosion  = 1;

  /**
   * 肺血管に特化したＣＴ切り出しを行います。
   */
  public static HVoxels extract(HConstVoxels voxCT, HConstVoxels voxMask)
    throws
      CloneNotSupportedException,
      HVoxelMakingFailureException,
      HVoxelMakingFailureException,
      IOException
  {
    HVoxels voxel;

    // 粗血管領域を抽出します。
    // CT画像の二値化を処理します。
    HDebug.println("○２値化によって粗血管領域を抽出");
    // The threshold works on a buffer built from voxCT rather than on the const input itself.
    HVoxels bak1 = new HMemoryVoxelBufferm(voxCT);
    voxel = HVoxelFilter.threshold(bak1, threshForRegExtration, 1, 0);

    // マスクを収縮します。
    HDebug.println("○マスク画像の収縮");
    HVoxels bak2 = new HMemoryVoxelBufferm(voxMask);
    // With the default 5 the mask is eroded five times, each pass replacing bak2 with the filter's
    // result; 0 leaves the mask unchanged.
    for (int i=0; i<numberOfErosionForMask; ++i) {
      HDebug.println(i+"回目の収縮");
      bak2 = HVoxelFilter.erosion(bak2, NEI);
    }

    // 粗血管領域を肺野マスクでマスキングします。
    HDebug.println("○粗血管領域を肺野マスクでマスキングする");
    // Sizes come from the CT only, so the mask must be at least as large on every axis or the
    // lookups on bak2 below go out of its range.
    int xsize = voxCT.xsize();
    int ysize = voxCT.ysize();
    int zsize = voxCT.zsize();
    // Only voxels where both the threshold result and the eroded mask are positive are set to 1;
    // all others keep the new buffer's initial content.
    HVoxels bak3 = new HMemoryVoxelBuffer8(xsize, ysize, zsize);
    for (int z=0; z<zsize; ++z) {
      for (int y=0; y<ysize; ++y) {
        for (int x=0; x<xsize; ++x) {
          // マスクに値があり、（前景だったとき）
          if (voxel.getValue(x, y, z)>0 &&
            bak2.getValue(x, y, z)>0)
          {
            // 前景として 1 を設定します
            bak3.setValue(x, y, z, 1);
          }
        }
      }
    }
    // Dropping these references lets the thresholded and eroded volumes be garbage collected
    // before the morphology steps.
    voxel = null;
    bak2 = null;

    // 領域の接続性を高めるために、領域の形状を整形します。
    // 領域の肥大化と収縮を行うことで、領域形状を整形します。
    HDebug.println("○膨張と収縮による領域形状の成形");
    // Dilation runs first and erosion second, so the defaults 1 and 1 give one dilate-then-erode
    // pass; setting either count to 0 skips that step.
    for (int i=0; i<numberOfDilation; ++i) {
      HDebug.println(i+"回目の膨張");
      bak3 = HVoxelFilter.dilation(bak3, NEI);
    }
    for (int i=0; i<numberOfErosion; ++i) {
      HDebug.println(i+"回目の収縮");
      bak3 = HVoxelFilter.erosion(bak3, NEI);
    }

    return bak3;
  }

  /**
   * この処理で使ったパラメータ値を文字列で返します。
   * @return 文字列
   */
  public String toParameterString() {
    // Keys appear in the same order that parseParameters expects them.
    String sep = HIOMacro.LSEP;
    StringBuffer buff = new StringBuffer();
    buff.append("\tthreshForRegExtration = "+threshForRegExtration+sep);
    buff.append("\tnumberOfErosionForMask = "+numberOfErosionForMask+sep);
    buff.append("\tnumberOfDilation = "+numberOfDilation+sep);
    buff.append("\tnumberOfErosion = "+numberOfErosion+sep);

    return buff.toString();
  }

  /**
   * この処理で使ったパラメータ値を取り込みます。
   */
  public void parseParameters(HStringTokenizer tkn)
    throws HInvalidTokenException
  {
    // The four names must appear in exactly this order, each followed by an integer; the values
    // overwrite static fields shared by every user of the class.
    tkn.nextSpecifiedWord("threshForRegExtration");
    threshForRegExtration = tkn.nextInt();
    tkn.nextSpecifiedWord("numberOfErosionForMask");
    numberOfErosionForMask = tkn.nextInt();
    tkn.nextSpecifiedWord("numberOfDilation");
    numberOfDilation = tkn.nextInt();
    tkn.nextSpecifiedWord("numberOfErosion");
    numberOfErosion = tkn.nextInt();
  }
}
