/*
 * Computes a sparse disparity map for a left/right image pair. match turns both images into Sobel
 * edge strength and direction. Then, for each strong left edge pixel whose direction lies near 0,
 * 180 or 360 degrees, it scans a horizontal range of disparities. Each disparity is scored by
 * cross-correlating windows of the Gaussian-smoothed images. The scores are smoothed and cut down
 * to local peaks, and the best peak is kept only if it passes a fixed threshold and beats the
 * runner-up by a ratio. Tuning values live in public static fields, and several helpers return
 * shared static buffers, so calls must not overlap and results must be read before the next call.
 */
package hpkg.tk.stereom;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvMacro;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.tk.ImageFilter.HPixelFilter;
import hpkg.tk.Stdlib.HLib;
import hpkg.tk.Stdlib.HMath;
import hpkg.tk.Stdlib.HProgresser;
import lombok.SneakyThrows;

import java.io.IOException;
import java.util.Arrays;

public class HStereoMatcher {
  /**
   * Upper end of the rescaled edge strength: calEdgeStrengthDirImages maps 0..MAX_EDGE_STRENGTH*6
   * onto 0..MAX_EDGE_STRENGTH.
   */
  public static final int MAX_EDGE_STRENGTH = 255;
  /**
   * calSimilarity maps a correlation of -1..1 onto 0..MAX_SIMILARITY.
   */
  public static final int MAX_SIMILARITY = 255;
  /**
   * Degrees per step of a direction-image value; isEdgeLeft multiplies by it, so a stored 17 means
   * 170 degrees.
   */
  public static final int DEG_PER_PXL = 10;
  /**
   * Only reported by addParameters; the per-call score array is sized from maxDisparity.
   */
  public static final int MAX_DISPARITY = 500;
  /**
   * Pixel depth of every image this class allocates.
   */
  public static final HConstVoxels.Depth BP = HConstVoxels.Depth.BP16;

  /**
   * Side of the square correlation window; windowSize / 2 is used as the radius, so the default 51
   * leaves a 25-pixel margin inside the range, and an odd value keeps the window centred on the
   * pixel.
   */
  public static int windowSize = 51;
  /**
   * Inclusive disparity scan bounds; scores below minDisparity stay 0 and the score array has
   * maxDisparity + 1 entries.
   */
  public static int minDisparity = 20;
  public static int maxDisparity = 120;
  public static int smoothFilterSizeForDisparityArray = 3;
  /**
   * Compared with the rescaled left strength in isEdgeLeft and with the raw right Sobel magnitude
   * in getDisparityWithSimilarity.
   */
  public static int edgeStrengthForMatching = 50;
  public static int similarityToBeMatched = 50;
  public static double similarityRatioToBeMatched = 1.5;
  public static double validEdgeAngle = 60;
  public static double gaussSigForSmoothing = 3;
  /**
   * Inclusive processing range; a negative xStart makes match use the whole left image for that
   * call.
   */
  public static int xStart = -1;
  public static int yStart = -1;
  public static int xEnd = -1;
  public static int yEnd = -1;
  /**
   * Loaded from the CSV key outputImages, which differs from the field name.
   */
  public static int outputImagesFlag = 0;

  /**
   * 設定ファイルからパラメーターを読み込む。
   * @param csv 設定ファイル
   */
  public static void setParameters(HCsv csv) {
    // Each lookup passes the key together with the field's current value; the keys match the field
    // names except for outputImagesFlag.
    windowSize
        = HCsvMacro.getParameter("windowSize", csv, windowSize); 
    minDisparity
        = HCsvMacro.getParameter("minDisparity", csv, minDisparity); 
    maxDisparity
        = HCsvMacro.getParameter("maxDisparity", csv, maxDisparity); 
    smoothFilterSizeForDisparityArray
        = HCsvMacro.getParameter("smoothFilterSizeForDisparityArray", csv, smoothFilterSizeForDisparityArray); 
    edgeStrengthForMatching
        = HCsvMacro.getParameter("edgeStrengthForMatching", csv, edgeStrengthForMatching); 
    similarityToBeMatched
        = HCsvMacro.getParameter("similarityToBeMatched", csv, similarityToBeMatched); 
    similarityRatioToBeMatched
        = HCsvMacro.getParameter("similarityRatioToBeMatched", csv, similarityRatioToBeMatched);
    validEdgeAngle
        = HCsvMacro.getParameter("validEdgeAngle", csv, validEdgeAngle); 
    gaussSigForSmoothing
        = HCsvMacro.getParameter("gaussSigForSmoothing", csv, gaussSigForSmoothing); 
    xStart = HCsvMacro.getParameter("xStart", csv, xStart); 
    yStart = HCsvMacro.getParameter("yStart", csv, yStart); 
    xEnd = HCsvMacro.getParameter("xEnd", csv, xEnd); 
    yEnd = HCsvMacro.getParameter("yEnd", csv, yEnd); 
    outputImagesFlag
        = HCsvMacro.getParameter("outputImages", csv, outputImagesFlag); 
  }

  /**
   * Returns 11 images: 0 accepted disparities, 1 best and 2 runner-up peak similarity, 3 and 7 the
   * smoothed left and right images, 4–6 the left rescaled strength, Sobel magnitude and direction,
   * 8–10 the same for the right. The right image is read at the left image's coordinates, so it
   * must be at least as large.
   */
  public static HPixels[] match(HPixels leftPrtd, HPixels rightPrtd)
      throws HVoxelMakingFailureException, CloneNotSupportedException,
      IOException {
    HPixels[] retValues = new HPixels[11];

    // A negative xStart means "whole image". The static range fields are overwritten here for
    // this call and set back to -1 before returning, so each call uses its own image's range.
    boolean wholeImage = xStart < 0;
    if (wholeImage) {
      yStart = xStart = 0;
      xEnd = leftPrtd.xsize() - 1;
      yEnd = leftPrtd.ysize() - 1;
    }

    /* エッジ強度画像・エッジ角度画像を生成する。 */
    HPixels[] leftEdgeImagesAndMagnitudeImage
        = calEdgeStrengthDirImages(leftPrtd);
    HPixels[] rightEdgeImagesAndMagnitudeImage
        = calEdgeStrengthDirImages(rightPrtd);

    retValues[4] = leftEdgeImagesAndMagnitudeImage[0];
    retValues[5] = leftEdgeImagesAndMagnitudeImage[1];
    retValues[6] = leftEdgeImagesAndMagnitudeImage[2];
    retValues[8] = rightEdgeImagesAndMagnitudeImage[0];
    retValues[9] = rightEdgeImagesAndMagnitudeImage[1];
    retValues[10] = rightEdgeImagesAndMagnitudeImage[2];
    
    // The left side supplies rescaled strength and direction for picking edge pixels, while the
    // right side supplies its raw Sobel magnitude for screening candidate disparities.
    HPixels[] matchResult
        = matching(leftPrtd,
                   leftEdgeImagesAndMagnitudeImage[0],
                   leftEdgeImagesAndMagnitudeImage[2],
                   rightPrtd,
                   rightEdgeImagesAndMagnitudeImage[1]);

    retValues[0] = matchResult[0];
    retValues[1] = matchResult[1];
    retValues[2] = matchResult[2];
    retValues[3] = matchResult[3];
    retValues[7] = matchResult[4];

    // Runs before the range reset, so the recorded range is the concrete one, e.g. 0 0 639 479 for
    // a 640x480 image, not -1.
    addParameters((HMappedImage) retValues[0]);
    if (wholeImage) {
      xStart = yStart = xEnd = yEnd = -1;
    }

    return retValues;
  }

  /**
   * エッジ画像（1）非極大抑制後の強さ，（2）Sobelの強さ，（3）Sobelの角度，を計算する。
   * 
   * @param col 処理対象のカラー画像
   * @return エッジ画像の入った HPixels[3]
   * @throws HVoxelMakingFailureException
   * @throws IOException 
   */
  private static HPixels[] calEdgeStrengthDirImages(HPixels col)
      throws HVoxelMakingFailureException, IOException {    
    // The grayscale copy feeds Sobel, which writes magnitude and direction (in DEG_PER_PXL steps)
    // to separate images; restrainNonPeaks then suppresses the values on either side of each edge.
    int xsize = col.xsize();
    int ysize = col.ysize();

    HPixels gray = HLib.color2gray(col, new HMappedImage(xsize, ysize, 1, BP));
    
    HMappedImage sobelOutputMag = new HMappedImage(xsize, ysize, 1, BP);
    HMappedImage sobelOutputDir = new HMappedImage(xsize, ysize, 1, BP);
    HMappedImage restrainOutput = new HMappedImage(xsize, ysize, 1, BP);

    /* Sobelフィルターを適用する。 */
    HPixelFilter.sobel(gray, sobelOutputMag, sobelOutputDir, DEG_PER_PXL);

    /* エッジ両側を抑制する。 */
    HPixelFilter.restrainNonPeaks(sobelOutputMag, sobelOutputDir,
                                  restrainOutput, DEG_PER_PXL);
    
    // Maps 0..1530 onto 0..255, so a suppressed value of 765 becomes about 127;
    // edgeStrengthForMatching is compared against this scale.
    HMappedImage strengthImage
        = (HMappedImage) HLib.linerConverter(restrainOutput,
                                             0, MAX_EDGE_STRENGTH * 6, 
                                             0, MAX_EDGE_STRENGTH);

    return new HPixels[] {strengthImage, sobelOutputMag, sobelOutputDir};
  }

  /**
   * マッチングを行う。
   * 
   * @param lprt 左目画像
   * @param lEdgeStrength 左目画像のエッジ強度画像
   * @param lEdgeDir 左目画像のエッジ角度画像
   * @param rprt 右目画像
   * @param rEdgeMag 右目画像のエッジ強度画像
   * @return マッチング結果と平滑化画像の入った HPixels[5]
   * @throws HVoxelMakingFailureException
   */
  private static HPixels[] matching
  (HPixels lprt, HPixels lEdgeStrength, HPixels lEdgeDir,
   HPixels rprt, HPixels rEdgeMag)
      throws HVoxelMakingFailureException {
    int xsize = lprt.xsize();
    int ysize = lprt.ysize();

    int windowRadius = windowSize / 2;
    
    /* マッチング結果の入った HMappedImage[3] を生成 */
    HPixels matchedImage = new HMappedImage(xsize, ysize, 1, BP);
    // secondMatched receives the best peak similarity and thirdMatched the runner-up, for every
    // visited edge pixel whether or not it was accepted.
    HPixels secondMatched = new HMappedImage(xsize, ysize, 1, BP);
    HPixels thirdMatched = new HMappedImage(xsize, ysize, 1, BP);

    /* スムージング */
    HPixels smLprt = HPixelFilter.gaussianForColor
        (lprt, gaussSigForSmoothing, gaussSigForSmoothing, 3.0,
         xStart, yStart, xEnd, yEnd);
    HPixels smRprt = HPixelFilter.gaussianForColor
        (rprt, gaussSigForSmoothing, gaussSigForSmoothing, 3.0,
         xStart, yStart, xEnd, yEnd);

    HProgresser ph = new HProgresser(yEnd - yStart - windowSize, "Stereo Matching");
    /* 右目画像からwindowSize四方の領域を取り出し，左目画像とマッチング。 */
    for (int yl = yStart + windowRadius; yl <= yEnd - windowRadius; ++yl) {
      ph.count();
      for (int xl = xStart + windowRadius; xl <= xEnd - windowRadius; ++xl) {
        if (isEdgeLeft(xl, yl, lEdgeStrength, lEdgeDir) == true) {
          /* 左目画像各点(xl,yl)をエッジとして処理 */
          /* windowSize四方の窓で各視差について右目画像とマッチング */
          int[] disparityValuesMatchWith_thepl = 
              getDisparityWithSimilarity(xl, yl, smLprt, smRprt, rEdgeMag);
          /* マッチング候補中で最良の一致を得る。 */
          int matchedValue = disparityValuesMatchWith_thepl[0];

          // Copied out at once because the returned array is a static buffer that the next call
          // overwrites.
          double bestSimilarity = disparityValuesMatchWith_thepl[1];
          double nextBestValue = disparityValuesMatchWith_thepl[2];

          // Needs both an absolute and a relative margin: best 200 with runner-up 120 passes the
          // defaults (200 > 50 and 200 > 180), but runner-up 140 fails (200 > 210 is false).
          if (bestSimilarity > similarityToBeMatched
              && bestSimilarity > similarityRatioToBeMatched * nextBestValue) {
            /* マッチング結果をセットする。*/
            matchedImage.setValue(xl, yl, 0, matchedValue);
          }
          secondMatched.setValue(xl, yl, 0, (int) bestSimilarity);
          thirdMatched.setValue(xl, yl, 0, (int) nextBestValue);
        }
      }
    }
    
    return new HPixels[] {matchedImage, secondMatched,
                          thirdMatched, smLprt, smRprt};
  }

  /**
   * A left pixel qualifies when its rescaled strength reaches edgeStrengthForMatching and its
   * direction in degrees lies within validEdgeAngle of 0, 180 or 360. With the default 60, value
   * 17 (170 degrees) passes and 9 (90 degrees) fails; the 360 test covers angles just below a full
   * turn.
   */
  private static boolean isEdgeLeft(int xl, int yl,
                                    HPixels lEdgeStrength,
                                    HPixels lEdgeDir) {
    if (lEdgeStrength.getValue(xl, yl) >= edgeStrengthForMatching) {
      if (Math.abs(lEdgeDir.getValue(xl, yl) * DEG_PER_PXL - 0) <= validEdgeAngle
          || Math.abs(lEdgeDir.getValue(xl, yl) * DEG_PER_PXL - 180) <= validEdgeAngle
          || Math.abs(lEdgeDir.getValue(xl, yl) * DEG_PER_PXL - 360) <= validEdgeAngle) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns {best disparity, its similarity, next-highest peak similarity}. Disparity d pairs the
   * left window with top-left corner (xl - r, yl - r) with the right window shifted d pixels left.
   * d is scored only if that window starts at x >= 0 and the right magnitude at (xl - d, yl)
   * reaches edgeStrengthForMatching; otherwise it scores 0.
   */
  private static int[] getDisparityWithSimilarity
  (int xl, int yl, HPixels smLprt, HPixels smRprt,
   HPixels rEdgeMag) {
    int windowRadius = windowSize / 2;
    int windowWidth = windowSize;

    // Reallocated each call with one slot per disparity 0..maxDisparity, so slots below
    // minDisparity stay 0.
    similarityAtDisparity = new int[1 + maxDisparity];

    for (int disparity = minDisparity; disparity <= maxDisparity; ++disparity) {
      int xr = (xl - windowRadius) - disparity;
      if (xr >= 0 && rEdgeMag.getValue(xl - disparity, yl) 
          >= edgeStrengthForMatching) {
        /* 左目と右目の対応箇所のwindowSize四方画像から類似度を計算 */
        int similarity = calSimilarity
            (smLprt, xl - windowRadius, yl - windowRadius,
             smRprt, xr, yl - windowRadius, windowWidth);
        similarityAtDisparity[disparity] = similarity;             
      } else {
        similarityAtDisparity[disparity] = 0;
      }
    }
    // Smoothing and then peak suppression leave only local maxima; the first and last entries of
    // both results are always 0.
    similarityAtDisparity = smoothIntArrayByGaussian(similarityAtDisparity,
                                                     smoothFilterSizeForDisparityArray);
    similarityAtDisparity = suppressNonPeeks(similarityAtDisparity);
    
    // If every score is 0, the result is disparity 0 with similarity 0, which fails any
    // non-negative similarityToBeMatched.
    int maxSimilarity = 0;
    int secondMaxSimilarity = 0;
    int bestDisparity = 0;
    int secondBestDisparity = 0;
    /* 類似度が最大と2番目のピークを探す */
    for (int disparity = 0; disparity < similarityAtDisparity.length; ++disparity) {
      if (similarityAtDisparity[disparity] > maxSimilarity) {
        secondBestDisparity = bestDisparity;
        secondMaxSimilarity = maxSimilarity;
        maxSimilarity = similarityAtDisparity[disparity];
        bestDisparity = disparity;
      } else if (similarityAtDisparity[disparity] > secondMaxSimilarity) {
        secondMaxSimilarity = similarityAtDisparity[disparity];
        secondBestDisparity = disparity;
      }
    }

    // Shared static buffer; the caller must read it before calling again.
    retValues_getDisparityWithSimilarity[0] = bestDisparity;
    retValues_getDisparityWithSimilarity[1] = maxSimilarity;
    retValues_getDisparityWithSimilarity[2] = secondMaxSimilarity;
    
    return retValues_getDisparityWithSimilarity;
  }

  private static int[] similarityAtDisparity = new int[501];
  private static int[] retValues_getDisparityWithSimilarity = new int[3];

  /**
   * (tgx,tgy)-(tgx+win-1,tgy+win-1)の画像と(sx,sy)-(sx+win-1,sy+win-1)
   * の画像の類似度を計算する。
   * @param trg 比較元画像
   * @param tgx 比較元の左上x
   * @param tgy 比較元の左上y
   * @param src 比較先画像
   * @param sx 比較先の左上x
   * @param sy 比較先の左上y
   * @param win 窓の幅
   * @return 類似度
   */
  private static int calSimilarity(HPixels trg, int tgx, int tgy, HPixels src, int sx,
      int sy, int win) {
    // Only channels 0–2 are averaged; the fourth value crossCorrelation computes is ignored here.
    double[] crossCorreationArray = crossCorrelation(trg, tgx, tgy, src, sx, sy, win, win);
    double crossCorrelation = (crossCorreationArray[0]
        + crossCorreationArray[1] + crossCorreationArray[2]) / 3.0;
    // Maps -1..1 to 0..255: 1 gives 255, 0 gives rint(127.5) = 128, and -1 gives 0, so a window
    // that is flat in every channel scores 128.
    int sim = (int) Math.rint((1 + crossCorrelation) / 2 * MAX_SIMILARITY);
    return sim;
  }

  private static double[] 相互相関返値 = new double[4];
  
  /**
   * スムージングのためにInt配列をメジアンフィルターで平滑化する。
   * 
   * @param peakArray 平滑化前の配列
   * @param filterSize フィルターサイズ（奇数であること）
   * @return 平滑化後の配列
   */
  private static int[] smoothIntArrayByMedian(int[] peakArray, int filterSize) {
    // Median over filterSize neighbours; the first and last filterSize / 2 entries stay 0. For
    // example, size 3 over 1, 9, 2 sorts to 1, 2, 9 and yields 2.
    int filterRadius = filterSize / 2;
    int[] result = new int[peakArray.length];
    int[] forSort = new int[filterSize];
    for (int i = filterRadius; i < peakArray.length - filterRadius; ++i) {
      for (int x = -filterRadius; x <= filterRadius; ++x) {
        forSort[x + filterRadius] = peakArray[i + x];
      }
      Arrays.sort(forSort);
      result[i] = forSort[forSort.length / 2];
    }
    
    return result;
  }
  /**
   * スムージングのためにInt配列をガウシアンフィルターで平滑化する。
   * 
   * @param peakArray 平滑化前の配列
   * @param filterSize フィルターサイズ（奇数であること）
   * @return 平滑化後の配列
   */
  private static int[] smoothIntArrayByGaussian(int[] peakArray, int filterSize) {
    // Weights come from HMath.gauss with sigma filterRadius / 3 and the weighted sum is used as
    // is. The static output buffer is reused and zeroed while the length is unchanged, so its
    // first and last filterRadius entries are 0.
    int filterRadius = filterSize / 2;
    if (retValue_smoothIntArrayByGaussian != null
        && retValue_smoothIntArrayByGaussian.length == peakArray.length) {
      Arrays.fill(retValue_smoothIntArrayByGaussian, 0);
    } else {
      retValue_smoothIntArrayByGaussian = new int[peakArray.length];
    }
    
    for (int i = filterRadius; i < peakArray.length
        - filterRadius; ++i) {
      double smoothedValue = 0;
      for (int x = -filterRadius; x <= filterRadius; ++x) {
        double weight = HMath.gauss
            (x, 0, filterRadius / 3.0);
        // Reading i - x instead of i + x gives the same value because the weights are symmetric in
        // x.
        smoothedValue += weight * peakArray[i - x];
      }
      retValue_smoothIntArrayByGaussian[i] = (int) Math.rint(smoothedValue);
    }
    
    return retValue_smoothIntArrayByGaussian;
  }

  private static int[] retValue_smoothIntArrayByGaussian = null;
  /**
   * Keeps each interior entry that is at least as large as both neighbours and zeroes the rest, so
   * plateaus survive whole: 5,7,7,3 becomes 0,7,7,0. It writes to its own static buffer, separate
   * from the Gaussian one it usually reads.
   */
  private static int[] suppressNonPeeks(int[] arr) {
    if (retValue_suppressNonPeeks != null
        && retValue_suppressNonPeeks.length == arr.length) {
      Arrays.fill(retValue_suppressNonPeeks, 0);
    } else {
      retValue_suppressNonPeeks = new int[arr.length];
    }
    for (int i = 1; i < arr.length - 1; ++i) {
      if (arr[i - 1] <= arr[i] && arr[i] >= arr[i + 1]) {
        retValue_suppressNonPeeks[i] = arr[i];
      }
    }
    
    return retValue_suppressNonPeeks;
  }

  private static int[] retValue_suppressNonPeeks = null;
  
  /**
   * trgの(tgx,tgy)から始まる領域とsrcの(sx,sy)から始まる領域（幅width，高さheight）の
   * 相互相関をチャンネル（0～3）ごとに計算する。
   * Resultの各要素が各チャンネルの相互相関。
   */
  private static double[] 
      crossCorrelation(HPixels trg, int tgx, int tgy,
                       HPixels src, int sx, int sy, int width, int height) {
    // For each channel, taken from the packed pixel by HVoxelMacro.int2rgba, it builds running
    // sums and returns covariance divided by the square root of the product of both variances.
    // When that product is at most 1e-10, as in a uniform window, the channel gets 0 instead of
    // dividing by near zero.
    for (int type = 0; type < 4; ++type) {
      
      /* 平均と相関係数の計算 */
      double n = 0;
      double tsm = 0;
      double ssm = 0;
      double tsm_tsm = 0;
      double tsm_ssm = 0;
      double ssm_ssm = 0;
      for (int l = 0; l < height; ++l) {
        for (int i = 0; i < width; ++i) {
          int th1 = HVoxelMacro.int2rgba(trg.getValue(tgx + i, tgy + l), type);
          int sh1 = HVoxelMacro.int2rgba(src.getValue(sx + i, sy + l), type);
          n += 1;
          tsm += th1;
          ssm += sh1;
          tsm_tsm += th1 * th1;
          tsm_ssm += th1 * sh1;
          ssm_ssm += sh1 * sh1;
        }
      }
      double tsm_var = tsm_tsm / n - tsm / n * tsm / n;
      double covariance = tsm_ssm / n - tsm / n * ssm / n;

      /* 分散がほぼ0の領域は相関0にする。 */      
      double denominator = tsm_var * (ssm_ssm / n - ssm / n * ssm / n);
      if (denominator > 1.0e-10) {
        retValue_crossCorreation[type] = covariance / Math.sqrt(denominator);
      } else {
        retValue_crossCorreation[type] = 0;
      }
    }
    
    // Static 4-element buffer overwritten by the next call; calSimilarity reads it at once.
    return retValue_crossCorreation;
  }

  private static double[] retValue_crossCorreation = new double[4];

  @SneakyThrows
  private static void addParameters(HMappedImage img) {
    String lsep = HIOMacro.LSEP;
    img.addCmt("SM:MAX_EDGE_STRENGTH = " + MAX_EDGE_STRENGTH + lsep);
    img.addCmt("SM:MAX_SIMILARITY = " + MAX_SIMILARITY + lsep);
    img.addCmt("SM:DEG_PER_PXL = " + DEG_PER_PXL + lsep);
    img.addCmt("SM:MAX_DISPARITY = " + MAX_DISPARITY + lsep);
    img.addCmt("SM:windowSize = " + windowSize + lsep);
    img.addCmt("SM:minDisparity = " + minDisparity + lsep);
    img.addCmt("SM:maxDisparity = " + maxDisparity + lsep);
    img.addCmt("SM:smoothFilterSizeForDisparityArray = "
               + smoothFilterSizeForDisparityArray + lsep);
    img.addCmt("SM:edgeStrengthForMatching = "
               + edgeStrengthForMatching + lsep);
    img.addCmt("SM:similarityToBeMatched = " + similarityToBeMatched + lsep);
    img.addCmt("SM:similarityRatioToBeMatched = "
               + similarityRatioToBeMatched + lsep);
    img.addCmt("SM:validEdgeAngle = " + validEdgeAngle + lsep);
    img.addCmt("SM:gaussSigForSmoothing = " + gaussSigForSmoothing + lsep);
    img.addCmt("SM:range = " + xStart + " " + yStart + " " + xEnd + " " + yEnd
               + lsep);
  }
}
