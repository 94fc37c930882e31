/*
 * Extracts a binary lung-field volume from a CT volume. The CT is wrapped in an HMappedImage and
 * thresholded in place, with a separate threshold for the top slices. From each representative
 * point, scaled to the volume size, the nearest voxel is searched for with one neighbourhood, and
 * a region is grown from it with another. The grown regions are merged, reshaped slice by slice
 * with a 2D filter, and returned with the parameter text added as a comment. Parameters are
 * instance fields, which parseParameters reads in the order toParameterString writes them.
 */
package hpkg.tk.lcc_base;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HInvalidTokenException;
import hpkg.fund.io.HStringTokenizer;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBuffer8;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.ImageFilter.HImageFilterException;
import hpkg.tk.ImageFilter.HPixelFilter;
import hpkg.tk.ImageFilter.HVoxelFilter;

import java.io.IOException;

/**
 * 肺ＣＴ画像から肺野領域を切り出します。
 */
public final class HCTLungRegionExtractor {

  // パラメータ
  // ２値化の結果が左右独立に取れてしまったときに使う近傍系
  public int neighborNumberSearching = 26;
  // 領域抽出に使う近傍系の大きさ
  public int neighborNumberGrowing = 6;
  // ２値化の処理で使う閾値
  public int[] thresholdsForRegExtration = {-400, -700};
  // 肺尖部がどこまでかのスライス数（apex は「肺尖部」の意味）
  public int apexSliceNumber = 3;
  // 胸腔の点。縦・横・上下の比。
  public double[][] representativePointRatios = {
    {0.35,0.5,0.3}, {0.65,0.5,0.3}
  };
  // 領域の接続性を高めるための膨潤と収縮の回数
  public int[] numberOfDilationAndErosion = {7, -8};

  /**
   * 肺野領域を抽出します。
   */
  public HVoxels extract(HConstVoxels voxCT)
    throws
      CloneNotSupportedException,
      HVoxelMakingFailureException,
      HVoxelMakingFailureException,
      IOException,
      HImageFilterException,
      HInvalidZSliceException
  {
    // Any Throwable from the steps below is caught and rethrown unchanged through rethrow$, so
    // checked exceptions keep their own type and are not wrapped.
    try {
      // 肺野領域の大枠を抜き出します（今後、整形していきます）。
      // 二値化によって抜き出します。
      HDebug.println("○２値化による領域抽出中");
      // extractInitLungRegionByThresholding writes into its argument and returns that same object.
      HVoxels image = extractInitLungRegionByThresholding(new HMappedImage(voxCT));
      HDebug.writeVoxels(image, "init.mi");

      // 近傍系を生成しておきます。
      int[][] nei1 = HVoxelFilter.createNeighbor(neighborNumberGrowing);
      // The searching neighbourhood (default 26) finds each seed, and the growing neighbourhood
      // (default 6) grows the region from it.
      int[][] nei2 = HVoxelFilter.createNeighbor(
        neighborNumberSearching);

      // Sized like the thresholded image; each pass combines one grown region into it, and the
      // result replaces merged.
      HVoxels merged = new HMemoryVoxelBuffer8(
        image.xsize(), image.ysize(), image.zsize());

      for (int i=0; i<representativePointRatios.length; ++i) {
        // リザルト領域と初期ラベル代表点を出した後、肺領域抽出を行います。
        HDebug.println("○"+i+"個めの肺の代表点の探索");
        // With a 512×512×300 volume, the first default ratio {0.35, 0.5, 0.3} gives x = (int)179.2
        // = 179, y = 256, z = 90, and the second gives x = (int)332.8 = 332.
        int x = (int)(image.xsize()*representativePointRatios[i][0]);
        int y = (int)(image.ysize()*representativePointRatios[i][1]); 
        int z = (int)(image.zsize()*representativePointRatios[i][2]);
        HDebug.println("肺代表初期点 = "+x+" "+y+" "+z);
        // The scaled point is only a starting position; the point returned by the search with nei2
        // is used as the seed.
        int[] iniPoint = HVoxelFilter.searchForNearestPoint(
          image, x, y, z, nei2);
        HDebug.println("肺代表点 = "+iniPoint[0]+" "+iniPoint[1]+" "+iniPoint[2]);
    
        // 肺野領域を現在の画像から抜き出します。
        HDebug.println("○肺野領域抽出");
        // Each pass grows one region from its own seed, so the default two ratios produce two
        // separately grown volumes.
        HVoxels data = HVoxelFilter.extractRegionByGrowing(
          image, iniPoint[0], iniPoint[1], iniPoint[2], nei1);
        HDebug.writeVoxels(data, "l"+i+".mi");

        // 各肺の領域を統合します（演算子 0）。
        merged = HVoxelFilter.primop(0, data, merged);
        // Releases the single-region volume before the next pass.
        data = null;
      }

      // 領域の接続性を高めるために、領域の形状を整形します。
      HDebug.println("○膨張と収縮による領域形状の成形");
      // Mapped Image に渡します。
      HMappedImage out = new HMappedImage(merged);
      HVoxelFilter.threshold(out, 1, 1, 0);

      // 2D ピクセルフィルターで領域形状を整形します。
      for (int z=0; z<out.zsize(); ++z) {
        // Each slice is selected with fixZ before the 2D filter runs, which receives the counts
        // {7, -8} by default and 8 as its last argument.
        out.fixZ(z);
        HPixelFilter.erodilation(out, numberOfDilationAndErosion, 8);
      }
      HDebug.writeVoxels(out, "lung.mi");
      HVoxelFilter.threshold(out, 1, 1, 0);

      // The parameters are stored tab-indented in the output's comment, recording which values
      // produced this volume.
      out.addCmt(toParameterString("\t"));

      return out;
    } catch (Throwable e) {
      // rethrow$ never returns; the throw only satisfies the compiler's flow check.
      throw rethrow$(e);
    }
  }

  /**
   * 対象ボリュームを閾値に従って二値化します。閾値以下を1、それ以外を0にします。
   */
  private HVoxels extractInitLungRegionByThresholding(HVoxels data) {
    for (int z=0; z<data.zsize(); ++z) {
      // With apexSliceNumber 3, the comparison is <=, so slices 0 to 3 (four slices) use -400 by
      // default, and every later slice uses -700.
      int threshold = -1;
      if (z <= apexSliceNumber) {
        threshold = thresholdsForRegExtration[0];
      } else {
        threshold = thresholdsForRegExtration[1];
      }
      for (int y=0; y<data.ysize(); ++y) {
        for (int x=0; x<data.xsize(); ++x) {
          // A value of -500 becomes 1 on slice 2 (since -500 <= -400), but becomes 0 on slice 10
          // (since -500 > -700).
          if (data.getValue(x, y, z) <= threshold) {
            // 肺実質
            data.setValue(x, y, z, 1);
          } else {
            // 肺実質外
            data.setValue(x, y, z, 0);
          }
        }
      }
    }
    return data;
  }

  /**
   * 領域ボリュームの境界をラプラシアンで検出します。
   */
  private HVoxels boundary(HVoxels data1)
    throws
      HVoxelMakingFailureException
  {
    // The Laplacian is taken slice by slice on an HMappedImage built from data1, and the result is
    // then thresholded with the same arguments as in extract.
    HVoxels data2 = new HMappedImage(data1);
    data2 = HVoxelFilter.laplacianByEachSlice(data2);
    data2 = HVoxelFilter.threshold(data2, 1, 1, 0);
    return data2;
  }

  /**
   * この処理で使ったパラメータ値を文字列で返します。
   * @return 文字列
   */
  public String toParameterString(String indent) {
    String sep = HIOMacro.LSEP;
    StringBuffer buff = new StringBuffer();
    buff.append(indent+"neighborNumberSearching = "+neighborNumberSearching+sep);
    buff.append(indent+"neighborNumberGrowing   = "+neighborNumberGrowing  +sep);
    buff.append(indent+"thresholdsForRegExtration = "+
      HIOMacro.toIntString(thresholdsForRegExtration)+sep);
    buff.append(indent+"apexSliceNumber = "                    +apexSliceNumber+sep);
    buff.append(indent+"numberOfDilationAndErosion = "+
      HIOMacro.toIntString(numberOfDilationAndErosion)+sep);
    // Ratios are written as a count followed by three values per point; the defaults give "2
    // 0.35 0.5 0.3   0.65 0.5 0.3   ", with no line separator after the last point.
    buff.append(indent+"representativePointRatios = "+
      representativePointRatios.length+"   ");
    for (int i=0; i<representativePointRatios.length; ++i) {
      buff.append(representativePointRatios[i][0]+" "+
                  representativePointRatios[i][1]+" "+
                  representativePointRatios[i][2]+"   ");
    }

    return buff.toString();
  }

  /**
   * この処理で使ったパラメータ値を取り込みます。
   */
  public void parseParameters(HStringTokenizer tkn)
    throws HInvalidTokenException
  {
    // Names must appear in this order, and the two int arrays are read with HIOMacro.parseInts.
    tkn.nextSpecifiedWord("neighborNumberSearching");
    neighborNumberSearching = tkn.nextInt();
    tkn.nextSpecifiedWord("neighborNumberGrowing");
    neighborNumberGrowing = tkn.nextInt();
    tkn.nextSpecifiedWord("thresholdsForRegExtration");
    thresholdsForRegExtration = HIOMacro.parseInts(tkn);
    tkn.nextSpecifiedWord("apexSliceNumber");
    apexSliceNumber = tkn.nextInt();
    tkn.nextSpecifiedWord("numberOfDilationAndErosion");
    numberOfDilationAndErosion = HIOMacro.parseInts(tkn);
    tkn.nextSpecifiedWord("representativePointRatios");
    // The count token sizes the array, and three doubles then fill each row; a count of 0 gives no
    // seeds, so extract grows no region and merged stays the new buffer.
    representativePointRatios = new double[tkn.nextInt()][3];
    for (int i=0; i<representativePointRatios.length; ++i) {
      representativePointRatios[i][0] = tkn.nextDouble();
      representativePointRatios[i][1] = tkn.nextDouble();
      representativePointRatios[i][2] = tkn.nextDouble();
    }
  }

  // 検査例外をそのまま再送出します。
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The cast to the type variable T is unchecked and erased, so the original exception object is
    // thrown as is, while the compiler sees no checked exception to declare.
    throw (T) thrown;
  }
}
