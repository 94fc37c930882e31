/*
 * Static image-processing routines over HPixels buffers: Sobel and Laplacian edge filters with
 * non-peak suppression, binary erosion and dilation, connected-component labelling, fixed, banded
 * and Otsu thresholds, median, mean, Gaussian and general convolutions, Hilditch thinning, a
 * city-block distance transform, a 2D FFT, colour conversions, masks, and affine or bicubic
 * resampling. Most methods change their input in place or fill an output buffer that they allocate
 * when the caller passes null. Neighbourhood filters only compute pixels whose whole window fits,
 * so a border as wide as the radius gets no filtered value. Several methods chain: region removal
 * and getBiggestRegion call label, the Gaussian wrappers build kernels for the convolutions, and
 * the scaled fft returns the factor its matching ifft needs.
 */
package hpkg.tk.ImageFilter;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.debug.HDebug;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HConstMMatrix;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixImpl;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.parl.HParl;
import hpkg.fund.pixels.HConstPixels;
import hpkg.fund.pixels.HInvalidZSliceException;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixelMacro;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.pnm.HPnm;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.Stdlib.HDrawer;
import hpkg.tk.Stdlib.HLib;
import hpkg.tk.Stdlib.HMath;
import hpkg.tk.Stdlib.HProgresser;

import java.util.Arrays;
import java.util.Vector;

/**
 * Every method is static; the only mutable class state is FG_VALUE and the two scratch vectors
 * used by geometricTransformColor.
 */
public final class HPixelFilter{

  /**
   * Degrees per step of the direction codes that sobel writes and suppressNonPeaks reads back; at
   * 45 a direction lands on one of the codes 0 to 8, where 0 and 8 both stand for the horizontal
   * gradient.
   */
  public static final int
    DEGREE_PER_PIXEL_VALUE  = 45;

  // 勾配の方向は＜輝度が高い方向＞とする．
  //
  public static final 
    void sobel(final HConstPixels imgin, 
	       final HPixels      val, 
	       final HPixels      dir, 
               final int          ppdvalue){
    // Only interior pixels, 1 to size-2 on each axis, are written to val and dir, since each needs
    // all eight neighbours; the outer ring of both outputs keeps its previous values. val and dir
    // must be at least as large as imgin.
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();
    for(int x = 1;x < xsize - 1;x++){
      for(int y = 1;y < ysize - 1;y++){
	int    gx, gy;
	double theta;

	// Right column minus left column with weights 1, 2, 1: a vertical step from 0 on the left to
	// 10 on the right gives gx = 10 + 20 + 10 = 40.
	gx  = imgin.getValue(x + 1,y - 1) + 2 * imgin.getValue(x + 1,y) + imgin.getValue(x + 1,y + 1)
	    - imgin.getValue(x - 1,y - 1) - 2 * imgin.getValue(x - 1,y) - imgin.getValue(x - 1,y + 1);

	// Row y+1 minus row y-1 with the same weights, so gy is positive where values rise toward
	// larger y.
	gy  = imgin.getValue(x + 1,y + 1) + 2 * imgin.getValue(x,y + 1) + imgin.getValue(x - 1,y + 1)
	    - imgin.getValue(x + 1,y - 1) - 2 * imgin.getValue(x,y - 1) - imgin.getValue(x - 1,y - 1);

        // Magnitude is |gx| + |gy| rather than the Euclidean length, so gx = 30, gy = 40 stores
        // 70, not 50.
        val.setValue(x ,y ,(int)Math.round((double)(Math.abs(gx) + Math.abs(gy))));
	// atan2 gives the angle toward higher values in (-π, π]; the correction below moves it into
	// [0, 2π).
	theta = Math.atan2(gy, gx);
	// 角度を 0～2π の範囲に収める．
	if (theta < 0){
	  theta += 2 * Math.PI;
	}
	// Degrees are divided by ppdvalue and rounded: gx = 0, gy = 10 gives 90° and, at 45 degrees
	// per code, code 2; 350° gives 7.78, rounded to 8, which is the same direction as 0.
	dir.setValue(x,y, (int)Math.round(theta * 180 / Math.PI / ppdvalue));
      }
    }
  }

  /**
   * Same gradient as sobel, but each sample comes from getUnsignedValue masked with 0xff, so only
   * its low eight bits count and it lies in 0..255; gx and gy stay within ±1020 and val within
   * 0..2040.
   */
  public static final 
    void sobelUnsigned(final HConstPixels imgin, 
		       final HPixels      val, 
		       final HPixels      dir, 
		       final int ppdvalue){
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();
    for(int x = 1;x < xsize - 1;x++){
      for(int y = 1;y < ysize - 1;y++){
	int    gx, gy;
	double theta;

	gx  = (0xff & imgin.getUnsignedValue(x + 1,y - 1)) + 2 * (0xff & imgin.getUnsignedValue(x + 1,y)) + (0xff & imgin.getUnsignedValue(x + 1,y + 1))
	    - (0xff & imgin.getUnsignedValue(x - 1,y - 1)) - 2 * (0xff & imgin.getUnsignedValue(x - 1,y)) - (0xff & imgin.getUnsignedValue(x - 1,y + 1));

	gy  = (0xff & imgin.getUnsignedValue(x + 1,y + 1)) + 2 * (0xff & imgin.getUnsignedValue(x,y + 1)) + (0xff & imgin.getUnsignedValue(x - 1,y + 1))
	    - (0xff & imgin.getUnsignedValue(x + 1,y - 1)) - 2 * (0xff & imgin.getUnsignedValue(x,y - 1)) - (0xff & imgin.getUnsignedValue(x - 1,y - 1));

        val.setValue(x ,y ,(int)Math.round((double)(Math.abs(gx) + Math.abs(gy))));
	theta = Math.atan2(gy, gx);
	// 角度を 0～2π の範囲に収める．
	if (theta < 0){
	  theta += 2 * Math.PI;
	}
	dir.setValue(x,y, (int)Math.round(theta * 180 / Math.PI / ppdvalue));
      }
    }
  }

  /**
   * Uses DEGREE_PER_PIXEL_VALUE, which suppressNonPeaks(imgin, dir, imgout) also assumes, so the
   * two three-argument overloads pair up.
   */
  public static final 
    void sobel(final HConstPixels imgin, 
	       final HPixels      val, 
	       final HPixels      dir){
    sobel(imgin, val, dir, DEGREE_PER_PIXEL_VALUE);
  }

  /**
   * A magnitude survives only if neither neighbour along its quantised gradient direction is
   * strictly larger, so two equal neighbours both survive. ppdvalue must equal the one that
   * produced dir. imgin and imgout should be different buffers, since comparisons read imgin while
   * imgout is being zeroed.
   */
  public static final
    void suppressNonPeaks(final HConstPixels imgin, 
			  final HConstPixels dir, 
			  final HPixels      imgout,
			  final int ppdvalue){
    int val, xsize, ysize;
    double theta;

    xsize = imgin.xsize();
    ysize = imgin.ysize();

    // まず，画像をコピーする．
    for(int x = 1;x < xsize - 1;x++){
      // The interior copy comes first so pixels that pass the test keep their magnitude; the outer
      // ring of imgout is never written.
      for(int y = 1;y < ysize - 1;y++){
	imgout.setValue(x ,y ,imgin.getValue(x,y));
      }
    }
    // 次に，コピーした画像（入力と同じになるはず）に対し
    // 勾配方向の左右の画素値との比較処理を施す．
    for(int x = 1;x < xsize - 1;x++){
      for(int y = 1;y < ysize - 1;y++){
	val   = imgin.getValue(x,y);
	// Turns the code back into degrees: code 3 at 45 per code is 135°, which falls into the final
	// branch and compares the (x+1, y-1) and (x-1, y+1) diagonal.
	theta = (double)dir.getValue(x,y) * ppdvalue;

	// The 45° sectors around 0°, 180° and 360° compare left and right neighbours; code 8 (360°)
	// lands here through the 337.5 test.
	if(theta < 22.5 || (157.5 <= theta && theta < 202.5) ||
	   337.5 <= theta){
	    if(val < imgin.getValue(x - 1,y) ||
               val < imgin.getValue(x + 1,y)){
	      imgout.setValue(x ,y ,0);
	    }

	}else if((22.5 <= theta && theta < 67.5) ||
		 (202.5 <= theta && theta < 247.5)){
	  // Sectors around 45° and 225°: compare along the (x-1, y-1) to (x+1, y+1) diagonal.
	  if(val < imgin.getValue(x - 1,y - 1) ||
             val < imgin.getValue(x + 1,y + 1)){
	    imgout.setValue(x ,y ,0);
	  }

	}else if((67.5 <= theta && theta < 112.5) ||
		 (247.5 <= theta && theta < 292.5)){
	  // Sectors around 90° and 270°: compare the pixels at y-1 and y+1.
	  if(val < imgin.getValue(x,y - 1) ||
             val < imgin.getValue(x,y + 1)){
	    imgout.setValue(x ,y ,0);
	  }

	}else{
	  // Remaining sectors, around 135° and 315°.
	  if(val < imgin.getValue(x + 1,y - 1) ||
             val < imgin.getValue(x - 1,y + 1)){
	    imgout.setValue(x ,y ,0);
	  }
	}
      }
    }
  }	

  public static final
    void restrainNonPeaks(final HConstPixels imgin, 
			  final HConstPixels dir, 
			  final HPixels      imgout,
			  final int ppdvalue){
    suppressNonPeaks(imgin, dir, imgout, ppdvalue);
  }	

  public static final
    void suppressNonPeaks(final HConstPixels imgin, 
			  final HConstPixels dir, 
			  final HPixels      imgout){
    suppressNonPeaks(imgin, dir, imgout, DEGREE_PER_PIXEL_VALUE);
  }	

  public static final 
    HPixels toDoublePixels(final HConstPixels imgin)throws HVoxelMakingFailureException{
    return(toDoublePixels(imgin, null));
  }

  public static final 
    HPixels toDoublePixels(final HConstPixels imgin, HPixels imgout)throws HVoxelMakingFailureException{
    // A caller-supplied imgout is written in place and must be at least imgin's size; only a null
    // one is replaced by a single-slice BP32 buffer.
    if(imgout == null){
      imgout =  new HMappedImage(imgin.xsize(), imgin.ysize(), 1,
                          HConstVoxels.Depth.BP32);
    }
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();

    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        // Values go through setDoubleValue so the Double filters, such as applyLaplacianDouble,
        // can read them back with getDoubleValue.
        imgout.setDoubleValue(x, y, imgin.getValue(x, y));
      }
    }
    return(imgout);
  }

  public static final 
    HPixels applyLaplacianDouble(final HConstPixels imgin)throws HVoxelMakingFailureException{
    return(applyLaplacianDouble(imgin, null));
  }

  /**
   * Four-neighbour Laplacian in double precision: left + right + up + down minus four times the
   * centre, so a centre of 5 among 12, 8, 11 and 9 gives 40 - 20 = 20, and a flat neighbourhood
   * gives 0. The outer ring of imgout is not written.
   */
  public static final 
    HPixels applyLaplacianDouble(final HConstPixels imgin, HPixels imgout)throws HVoxelMakingFailureException{
    if(imgout == null){
      imgout =  new HMappedImage(imgin.xsize(), imgin.ysize(), 1,
                          HConstVoxels.Depth.BP32);
    }
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();

    for(int y = 1; y < ysize - 1; y++){
      for(int x = 1; x < xsize - 1; x++){
        imgout.setDoubleValue(x, y, 
                              imgin.getDoubleValue(x - 1, y) + imgin.getDoubleValue(x + 1, y) +
                              (imgin.getDoubleValue(x, y - 1) + imgin.getDoubleValue(x, y + 1)) -
                              4 * imgin.getDoubleValue(x, y));
      }
    }
    return(imgout);
  }


  public static final 
    HPixels applyLaplacian(final HConstPixels imgin)throws HVoxelMakingFailureException{
    return(applyLaplacian(imgin, null));
  }

  public static final 
    HPixels applyLaplacian(final HConstPixels imgin, HPixels imgout)throws HVoxelMakingFailureException{
    // Integer variant with a BP16 default buffer; a bright centre gives a negative result, e.g. 10
    // among four 0s gives -40.
    if(imgout == null){
      imgout =  new HMappedImage(imgin.xsize(), imgin.ysize(), 1,
                          HConstVoxels.Depth.BP16);
    }
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();
    // ラプラシアンフィルタ
    for(int y = 1; y < ysize - 1; y++){
      for(int x = 1; x < xsize - 1; x++){
        imgout.setValue(x, y, 
                        (int)Math.round((double)(imgin.getValue(x - 1, y) + 
                                                 imgin.getValue(x + 1, y)) +
                                        (imgin.getValue(x, y - 1) + 
                                         imgin.getValue(x, y + 1)) -
                                        4 * imgin.getValue(x, y)));
      }
    }
    return(imgout);
  }
  
  /**
   * Multi-scale Rosenfeld edge strength. For each window size the mean difference is taken across
   * the pixel in x and in y, and the product over all windows is scaled to the range 0 to 2^16 - 1.
   */
  public static final 
    HMemoryPixelBufferm rosenfeld(final HPixels imgin,
				  final int[]   windows)throws HVoxelMakingFailureException{
    // Each pixel gets the product of its per-window edge magnitudes, and the products are then
    // stretched linearly from [min, max] onto 0..65535 in a new BP16 buffer.
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();
    // Pixels where no window finished keep 0 here.
    double[][] diffs = new double[xsize][ysize];
    double max = -1.0;
    double min = Double.MAX_VALUE;
    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
	double diffx; 
        double diffy;
	double diffxAVE;
	double diffyAVE;
	// The product restarts at 1 for each pixel; a zero magnitude in any window makes that pixel's
	// product 0.
	double hyoshi = 1.0;
	for(int w = 0; w < windows.length; w++){
	  int    wsize = windows[w];
	  diffx = diffy = 0;
	  diffxAVE = diffyAVE = 0.0;
          try{
            // For window w the loop adds I(x+k) - I(x-k+1) for k = w down to 1, which is the sum
            // of the w pixels after x minus the sum of the w pixels ending at x; for w = 2 that is
            // (I(x+1) + I(x+2)) - (I(x-1) + I(x)), and likewise along y.
            for(int k = wsize; k > 0; k--){
              diffx += imgin.getValue(x + k, y) - imgin.getValue(x - k + 1, y);
              diffy += imgin.getValue(x, y + k) - imgin.getValue(x, y - k + 1);
            }
	    // Dividing by the window size turns the sums into mean differences, so windows of
	    // different sizes give comparable values before they are multiplied.
	    diffxAVE = diffx / (double)wsize;
	    diffyAVE = diffy / (double)wsize;

	    // Euclidean length of the mean x and y differences, e.g. 3 and 4 give 5.
	    hyoshi *= Math.sqrt(diffxAVE * diffxAVE + diffyAVE * diffyAVE);
	    if(hyoshi > max){
	      max = hyoshi;
	    }
	    if(hyoshi < min){
	      min = hyoshi;
	    }
	    diffs[x][y] = hyoshi;
          }catch(Exception e){
            // An exception from any read in this window is handed to HDebug.treatException; the
            // window is skipped and the remaining windows still run.
            HDebug.treatException(e);
          }
	}
      }
    }

    HMemoryPixelBufferm img;
    img = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP16);
    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
	// The maximum maps to 65535, the largest unsigned 16-bit value.
	double gosachi = Math.pow(2, 16) - 1;
	// Linear stretch with truncation: with min 0 and max 10, a product of 5 maps to 0.5 × 65535
	// and is stored as 32767.
	img.setValue(x, y, (int)((diffs[x][y] - min) / (max - min) * gosachi));
      }
    }
    return(img);
  }

  /**
   * Runs the passes in array order: an entry n > 0 means n dilations with is_black_fill set, n < 0
   * means -n erosions, and 0 does nothing. {2, -2} dilates twice and then erodes twice. Each pass
   * snapshots the image, so it sees the previous pass's full result.
   */
  public static final
    void erodilation(HPixels imgin, 
                     int[] wsizes, int connectivity, int NEGATE_VALUE)
    throws HVoxelMakingFailureException, HImageFilterException{
    for(int w = 0; w < wsizes.length; w++){
      int size = wsizes[w];
      if(size > 0){
        for(int i = 0; i < size; i++){
          dilation(imgin, NEGATE_VALUE, connectivity, true);	
        }
      }else{
        for(int i = 0; i < -size; i++){
          erosion(imgin, NEGATE_VALUE, connectivity);  
        }
      }
    }
  }

  public static final
    void erodilation(HPixels imgin, 
                     int[] wsizes, int connectivity)
    throws HVoxelMakingFailureException, HImageFilterException{
    // Foreground value 1, matching binary(im).
    erodilation(imgin, wsizes, connectivity, 1);
  }

  // 2値画像の分離処理
  public static final
    void erosion(final HPixels imgin, 
		 final int     NEGATE_VALUE, 
		 final int     connectivity)throws HVoxelMakingFailureException, HImageFilterException{
    // Erodes the NEGATE_VALUE foreground in place. A foreground interior pixel stays only if all
    // its 4 or 8 neighbours are foreground, otherwise it becomes 0; other pixels and the outer
    // ring are left as they are.
    int ysize = imgin.ysize();
    int xsize = imgin.xsize();
    HPixels copy = new HMemoryPixelBufferm(xsize, ysize, imgin.depth());

    // Decisions read the snapshot, so a pixel cleared earlier in the scan does not shrink its
    // neighbours in the same pass.
    HPixelMacro.copyPixels(imgin, copy);
    for(int y = 1; y < ysize - 1; y++){
      for(int x = 1; x < xsize - 1; x++){
        if(copy.getValue(x, y) == NEGATE_VALUE){
          if(connectivity == 4){
            if(copy.getValue(x - 1,y) == NEGATE_VALUE &&     
              copy.getValue(x,y - 1) == NEGATE_VALUE && 
              copy.getValue(x,y + 1) == NEGATE_VALUE &&
              copy.getValue(x + 1,y) == NEGATE_VALUE){
              imgin.setValue(x, y, NEGATE_VALUE);
            }else{
              imgin.setValue(x, y, 0);
            }
          }else if(connectivity == 8){
            if(copy.getValue(x - 1, y - 1) == NEGATE_VALUE && 
               copy.getValue(x - 1, y) == NEGATE_VALUE && 
               copy.getValue(x - 1, y + 1) == NEGATE_VALUE &&
               copy.getValue(x, y - 1) == NEGATE_VALUE && 
               copy.getValue(x, y + 1) == NEGATE_VALUE &&
               copy.getValue(x + 1, y - 1) == NEGATE_VALUE && 
               copy.getValue(x + 1, y) == NEGATE_VALUE && 
               copy.getValue(x + 1, y + 1) == NEGATE_VALUE){
              imgin.setValue(x, y, NEGATE_VALUE);
            }else{
              imgin.setValue(x, y, 0);
            }
          }else{
            // Reached at the first interior foreground pixel, before any write, so an invalid
            // connectivity leaves imgin unchanged; an image with no interior foreground raises
            // nothing.
            throw new HImageFilterException();
          }
        }
      }
    }
  }

  // 2値画像の併合処理
  public static final
    void dilation(final HPixels imgin, 
		  final int     NEGATE_VALUE,
		  final int     connectivity,
		  final boolean is_black_fill)throws HVoxelMakingFailureException, HImageFilterException{
    // Value given to unreached interior pixels when is_black_fill is set.
    int TEMP_VALUE = 0;
    int ysize = imgin.ysize();
    int xsize = imgin.xsize();
    HPixels copy;
    copy = new HMemoryPixelBufferm(xsize, ysize, imgin.depth());

    HPixelMacro.copyPixels(imgin, copy);
    for(int y = 1; y < ysize - 1; y++){
      for(int x = 1; x < xsize - 1; x++){
        // Only pixels that are not yet foreground can change: they become NEGATE_VALUE when any
        // neighbour in the snapshot is foreground, and otherwise get 0 with is_black_fill or keep
        // their own value without it.
        if(copy.getValue(x, y) != NEGATE_VALUE){
          if(connectivity == 4){
            if(copy.getValue(x - 1,y) == NEGATE_VALUE ||     
              copy.getValue(x,y - 1) == NEGATE_VALUE || 
              copy.getValue(x,y) == NEGATE_VALUE || 
              copy.getValue(x,y + 1) == NEGATE_VALUE ||
              copy.getValue(x + 1,y) == NEGATE_VALUE){
              imgin.setValue(x, y, NEGATE_VALUE);
            }else{
              if(is_black_fill){
                imgin.setValue(x, y, TEMP_VALUE);
              }else{
                imgin.setValue(x, y, copy.getValue(x, y));
              }
            }
          }else if(connectivity == 8){
            if(copy.getValue(x - 1, y - 1) == NEGATE_VALUE || 
               copy.getValue(x - 1, y) == NEGATE_VALUE || 
               copy.getValue(x - 1, y + 1) == NEGATE_VALUE ||
               copy.getValue(x, y - 1) == NEGATE_VALUE || 
               copy.getValue(x, y) == NEGATE_VALUE || 
               copy.getValue(x, y + 1) == NEGATE_VALUE ||
               copy.getValue(x + 1, y - 1) == NEGATE_VALUE || 
               copy.getValue(x + 1, y) == NEGATE_VALUE || 
               copy.getValue(x + 1, y + 1) == NEGATE_VALUE){
              imgin.setValue(x, y, NEGATE_VALUE);
            }else{
              if(is_black_fill){
                imgin.setValue(x, y, TEMP_VALUE);
              }else{
                imgin.setValue(x, y, copy.getValue(x, y));
              }
            }
          }else{
            // As in erosion, the exception comes at the first interior non-foreground pixel,
            // before anything is written.
            throw new HImageFilterException();
          }
        }
      }
    }
  }

  /**
   * Allocates a result buffer of the same size and depth; only surviving pixels are written into
   * it.
   */
  public static HPixels __erosion(final HPixels img, final int connectivity)throws HVoxelMakingFailureException{
    HPixels eroted = new HMemoryPixelBufferm(img.xsize(), img.ysize(), img.depth());
    return(__erosion(img, connectivity, eroted));
  }

  /**
   * Keeps a nonzero interior pixel, with its own value, only when all 4 neighbours (connectivity
   * 4) or all 8 (any other value) are nonzero. Pixels are only set, never cleared, so eroted
   * should be a separate buffer: passing img itself leaves it unchanged.
   */
  public static HPixels __erosion(final HPixels img, final int connectivity,
                                  final HPixels eroted)throws HVoxelMakingFailureException{
    int xsize = img.xsize();
    int ysize = img.ysize();
    int value;
    
    for(int y = 1; y < ysize - 1; y++){
      for(int x = 1; x < xsize - 1; x++){
        value = img.getValue(x, y);
        if(value != 0){
          if(connectivity == 4){
            if(img.getValue(x - 1,y) != 0 &&     
              img.getValue(x,y - 1) != 0 && 
              img.getValue(x,y + 1) != 0 &&
              img.getValue(x + 1,y) != 0){
              eroted.setValue(x, y, value);
            }
          }else{
            if(img.getValue(x - 1, y - 1) != 0 && 
               img.getValue(x - 1, y) != 0 && 
               img.getValue(x - 1, y + 1) != 0 &&
               img.getValue(x, y - 1) != 0 && 
               img.getValue(x, y + 1) != 0 &&
               img.getValue(x + 1, y - 1) != 0 && 
               img.getValue(x + 1, y) != 0 && 
               img.getValue(x + 1, y + 1) != 0){
              eroted.setValue(x, y, value);
            }
          }
        }
      }
    }
    return eroted;
  }


  public static HPixels __dilation(final HConstPixels img, final int connectivity)
    throws HVoxelMakingFailureException{
    HPixels diffd = new HMemoryPixelBufferm(img.xsize(), img.ysize(), img.depth());
    return(__dilation(img, connectivity, diffd));
  }

  /**
   * Each interior pixel of diffd takes the value of the first nonzero neighbour in table order;
   * its own value is not consulted, and nothing is written when all neighbours are 0. A lone pixel
   * of 5 thus spreads 5 to its neighbours while its own position stays unwritten. Connectivity 4
   * uses the four direct neighbours; any other value uses all eight.
   */
  public static HPixels __dilation(final HConstPixels img, final int connectivity, HPixels diffd)
    throws HVoxelMakingFailureException{

    int newval = 0;

    // Table order sets priority: x-1, then y-1, y+1 and x+1 for 4-connectivity; column x-1 before
    // x before x+1 for 8.
    final int[][] c4pares = {{-1, 0},
                             {0, -1},
                             {0, +1},
                             {+1, 0}};

    final int[][] c8pares = {{-1, -1},
                             {-1, 0},
                             {-1, +1},
                             {0, -1},
                             {0, +1},
                             {+1, -1},
                             {+1, 0},
                             {+1, +1}};
    
    int[][] pares = null;

    int ysize = img.ysize();
    int xsize = img.xsize();
    for(int y = 1; y < ysize - 1; y++){
      for(int x = 1; x < xsize - 1; x++){

        int loop = 0;

        if(connectivity == 4){
          pares = c4pares;
          loop = pares.length;
        }else{
          pares = c8pares;
          loop = pares.length;
        }

        for(int i = 0; i < loop; i++){
          newval = img.getValue(x + pares[i][0], y + pares[i][1]);
          if(newval != 0){
            diffd.setValue(x, y, newval);
            // Stopping at the first hit means a pixel with left neighbour 3 and right neighbour 7
            // gets 3.
            break;
          }
        }
      }
    }
    return(diffd);
  }

  // Burned Algorithm の実装．
  //ラベリング回数は300万回にしてある．
  public static final int label(HPixels ct){
    // Two-pass labelling with 4-connectivity: the first pass gives each foreground pixel a
    // provisional label from its left and upper neighbours and records merges in equivalence; the
    // second renumbers classes as 1..n and writes them into ct. Returns n, which is 0 when there
    // is no foreground; background pixels are not written.
    int max_val = 0;
    int label_num = 0;
    // equivalence and new_number are indexed by provisional label, and a new label is taken for
    // each foreground pixel whose left and upper neighbours are background, so the image may
    // create at most 2,999,999 of them.
    final int MAX_SIZE = 3000000;
    int[] equivalence = new int[MAX_SIZE];
    int[] new_number = new int[MAX_SIZE];
    int ysize = ct.ysize();
    int xsize = ct.xsize();

    // Binary copy indexed [y][x]; provisional labels replace the 1s as the scan proceeds, so the
    // left and upper neighbours always hold labels already.
    int[][] img = new int[ysize][xsize];
    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
        if(ct.getValue(x, y) != 0){
          img[y][x] = 1;
        }else{
          img[y][x] = 0;
        }
      }
    }

    //(0, 0) pixel
    if(img[0][0] != 0){
      max_val++;
      img[0][0] = max_val;
      equivalence[max_val] = max_val;
    }

    //0 line
    for(int x = 1; x < xsize; x++){
      // First row: only the left neighbour exists, so a run shares one label and each new run
      // starts another.
      if(img[0][x] == 0){
        // 背景画素
      }else if(img[0][x - 1] != 0){
        img[0][x] = img[0][x - 1];
      }else{
        max_val++;
        img[0][x] = max_val;
        equivalence[max_val] = max_val;
      }
    }

    for(int y = 1; y < ysize; y++){
      // First column: only the upper neighbour exists.
      if(img[y][0] == 0){
        // 背景画素
      }else if(img[y - 1][0] != 0){
        img[y][0] = img[y - 1][0];
      }else{
        max_val++;
        img[y][0] = max_val;
	equivalence[max_val] = max_val;
      }

      for(int x = 1; x < xsize; x++){
        if(img[y][x] == 0){
          // 背景画素
	}else if(img[y - 1][x] == 0 && img[y][x - 1] == 0){
          // Neither neighbour is foreground: a new provisional label, which is its own class.
          max_val++;
          img[y][x] = max_val;
	  equivalence[max_val] = max_val;
        }else if((img[y][x - 1] != 0) && (img[y - 1][x] == 0)){
          img[y][x] = img[y][x - 1];
        }else if((img[y][x - 1] == 0) && (img[y - 1][x] != 0)){
          img[y][x] = img[y - 1][x];
        }else if((img[y - 1][x]) == (img[y][x - 1])){
          img[y][x] = img[y - 1][x];
        }else{
          // The left and upper labels differ: the pixel takes the left label, and every
          // provisional label in the upper label's class moves into the left label's class, so
          // left 2 and upper 5 set equivalence[5] to 2. Whole classes are rewritten at once, so
          // equivalence always points straight at a representative with no chains, at the price of
          // a scan over all labels per merge.
          img[y][x] = img[y][x - 1];
          int old = equivalence[img[y - 1][x]];
          for(int i = 1; i <= max_val; i++){
            if(equivalence[i] == old){
              equivalence[i] = equivalence[img[y][x - 1]];
            }
          }
        }
      }
    }

    // Classes get final numbers in order of their lowest provisional label: equivalence 1, 1, 3
    // for labels 1..3 gives new_number[1] = 1 and new_number[3] = 2, and the method returns 2.
    for(int i = 1; i <= max_val; i++){
      if(new_number[equivalence[i]] == 0){
        label_num++;
        new_number[equivalence[i]] = label_num;
      }
    }

    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        if(img[y][x] != 0){
          // Each foreground pixel reads its number through the class map, so pixels joined by a
          // later merge still end with the same number.
          ct.setValue(x, y, new_number[equivalence[img[y][x]]]);
        }    
      }
    }
    return label_num;
  }

  // Burned Algorithm の実装．
  // A rectangle of n pixels has at most n provisional labels.
  public static final int label(HPixels ct, int x_start, int y_start, int x_end, int y_end){
    // Same labelling on the inclusive rectangle, with coordinates shifted to start at 0; pixels
    // outside it are neither read nor written and never join regions. Returns the number of
    // regions inside.
    int max_val = 0;

    int label_num = 0;
    // A rectangle of n pixels needs at most n provisional labels, and index 0 is unused, hence the
    // extra one.
    final int MAX_SIZE = (x_end - x_start + 1) * (y_end - y_start + 1) + 1;
    int[] equivalence = new int[MAX_SIZE];
    int[] new_number = new int[MAX_SIZE];
    int ysize = y_end - y_start + 1;
    int xsize = x_end - x_start + 1;
    int[][] img = new int[ysize][xsize];

    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
        // Raw values are copied without binarising. Only a pixel's own zero test sees its raw
        // value, because its neighbours already hold labels, so any nonzero value counts as
        // foreground and touching pixels of different values join one region.
        img[y][x] =  ct.getValue(x + x_start, y + y_start);
      }
    }

    //(0, 0) pixel
    if(img[0][0] != 0){
      max_val++;
      img[0][0] = max_val;
      equivalence[max_val] = max_val;
    }


    //0 line
    for(int x = 1; x < xsize; x++){
      if(img[0][x] == 0){
        // 背景画素
      }else if(img[0][x - 1] != 0){
        img[0][x] = img[0][x - 1];
      }else{
        max_val++;
        img[0][x] = max_val;
        equivalence[max_val] = max_val;
      }
    }

    //0 row
    for(int y = 1; y < ysize; y++){
      if(img[y][0] == 0){
        // 背景画素
      }else if(img[y - 1][0] != 0){
        img[y][0] = img[y - 1][0];
      }else{
        max_val++;
        img[y][0] = max_val;
	equivalence[max_val] = max_val;
      }

      for(int x = 1; x < xsize; x++){
        if(img[y][x] == 0){
          // 背景画素
	}else if(img[y - 1][x] == 0 && img[y][x - 1] == 0){
          max_val++;
          img[y][x] = max_val;
	  equivalence[max_val] = max_val;
        }else if((img[y][x - 1] != 0) && (img[y - 1][x] == 0)){
          img[y][x] = img[y][x - 1];
        }else if((img[y][x - 1] == 0) && (img[y - 1][x] != 0)){
          img[y][x] = img[y - 1][x];
        }else if((img[y - 1][x]) == (img[y][x - 1])){
          img[y][x] = img[y - 1][x];
        }else{
          img[y][x] = img[y][x - 1];
          int old = equivalence[img[y - 1][x]];
          for(int i = 1; i <= max_val; i++){
            if(equivalence[i] == old){
              equivalence[i] = equivalence[img[y][x - 1]];
            }
          }
        }
      }
    }

    for(int i = 1; i <= max_val; i++){
      if(new_number[equivalence[i]] == 0){
        label_num++;
        new_number[equivalence[i]] = label_num;
      }
    }

    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        if(img[y][x] != 0){
          ct.setValue(x + x_start, y + y_start, new_number[equivalence[img[y][x]]]);
        }    
      }
    }
    return label_num;
  }

  /**
   * Labels the rectangle in place, overwriting im with label numbers, then counts pixels per label
   * and returns {label, pixel count} of the largest region. Ties go to the label that first
   * reached the winning count in the x-major scan; with no foreground the result is {-1, -1}.
   */
  public static final int[] getBiggestRegion(HPixels im,
                                                    int x_start, int y_start, int x_end, int y_end){
    int size = label(im, x_start, y_start, x_end, y_end);
    
    int[] sizes = new int[size + 1];
    int biggest = -1;
    int bigsize = -1;
    for(int x = x_start; x <= x_end; x++){
      for(int y = y_start; y <= y_end; y++){
        int val = im.getValue(x, y);
        if(val != 0){
          sizes[val]++;
          if(sizes[val] > bigsize){
            biggest = val;
            bigsize = sizes[val];
          }
        }
      }
    }
    int[] result = new int[2];
    result[0] = biggest;
    result[1] = bigsize;
    return(result);
  }

  /**
   * Public and mutable: the threshold overloads without high and low read it at call time, so
   * changing it changes their foreground value for every caller.
   */
  public static int FG_VALUE = 255;

  public static final HPixels threshold(final HPixels im, final int thval){
    return(threshold(im, thval, FG_VALUE, 0, 0, 0, im.xsize() - 1, im.ysize() - 1));
  }

  public static final HPixels threshold(final HPixels im, final int thval, 
					final int high, final int low){
    return(threshold(im, thval, high, low, 0, 0, im.xsize() - 1, im.ysize() - 1));
  }

  public static final HPixels threshold(final HPixels im, final int thval, 
					final int x_start, final int y_start, 
                                        final int x_end, final int y_end){
    return(threshold(im, thval, FG_VALUE, 0, x_start, y_start, x_end, y_end));
  }

  /**
   * In place over the inclusive rectangle: with thval 128 a pixel of 128 becomes high and 127
   * becomes low. Pixels outside the rectangle are untouched.
   */
  public static final HPixels threshold(final HPixels im, final int thval, 
					final int high, final int low,
					final int x_start, final int y_start,
                                        final int x_end, final int y_end){
    for(int y = y_start; y <= y_end; y++){
      for(int x = x_start; x <= x_end; x++){
	if(im.getValue(x, y) >= thval){
	  im.setValue(x, y, high);
	}else{
	  im.setValue(x, y, low);
	}
      }
    }
    return(im);
  }

  /**
   * The band limits low and high come first, then high_value for inside and low_value for outside,
   * the reverse of threshold's high, low pair.
   */
  public static final HPixels extractValues(final HPixels im, 
					    final int low, final int high,
					    final int high_value, final int low_value){
    return(extractValues(im, low, high, high_value, low_value,
			 0, 0, im.xsize() - 1, im.ysize() - 1));
  }

  public static final HPixels extractValues(final HPixels im, 
					    final int low, final int high,
					    final int high_value, final int low_value,
					    final int x_start, final int y_start,
                                            final int x_end, final int y_end){
    for(int y = y_start; y <= y_end; y++){
      for(int x = x_start; x <= x_end; x++){
	int val = im.getValue(x, y);
	// Inclusive at both ends: with low 10 and high 20, both 10 and 20 map to high_value.
	if(low <= val && val <= high){
	  im.setValue(x, y, high_value);
	}else{
	  im.setValue(x, y, low_value);
	}
      }
    }
    return(im);
  }

  /**
   * In place over the whole image: only pixels strictly below thval change, to fgval; pixels at or
   * above it keep their values.
   */
  public static final HPixels foreground(final HPixels im, int thval, int fgval){
    int width = im.xsize();
    int height = im.ysize();

    for(int x = 0;x < width;x++){
      for(int y = 0;y < height;y++){
	if((im.getValue(x,y) < thval)){
	  im.setValue(x, y, fgval);
	}
      }
    }
    return(im);
  }

  //連結数を求める
  public static final HPixels calConnectivityNumber(final HConstPixels imgin)
    throws HVoxelMakingFailureException{
    // Writes each interior pixel's connectivity number from calCNum into a new single-slice HParl
    // of imgin's depth, whatever the pixel's own value; the outer ring is not written.
    int xsize = imgin.xsize(), ysize = imgin.ysize();

    HPixels imgout = new HParl(xsize, ysize, 1, imgin.depth());
    for(int x = 1; x < xsize - 1; x++){
      for(int y = 1; y < ysize - 1; y++){
	int cn = calCNum(imgin, x, y);
        imgout.setValue(x, y, cn);
      }
    }
    return(imgout);
  }

  /**
   * Index 0 is the centre, indices 1..8 walk the eight neighbours starting at x+1 and turning
   * through y-1 first, and index 9 repeats index 1 so that i + 2 stays in range for i = 7.
   */
  private static final int[][] neighborOffsets = {

    {0, 0},
    {1, 0},    //### 右中
    {1, -1},   //### 右上
    {0, -1},   //### 上中
    {-1, -1},  //### 上左
    {-1, 0},   //### 左中
    {-1, 1},   //### 左下
    {0, 1},    //### 下中
    {1, 1},    //### 下右
    {1, 0}     //### 右中
  };

  /**
   * The odd indices pick the four direct neighbours, each paired with the next two ring positions.
   */
  private static final int[] neighborIndices = {1, 3, 5, 7};

  /**
   * Sums, over each direct neighbour k, [p_k > 0] minus [p_k · p_(k+1) · p_(k+2) > 0]; the centre
   * itself is not read. Only the right neighbour set gives 1, right and left alone give 2, and an
   * empty ring or a full one gives 0.
   */
  private static final int calCNum(final HConstPixels img, final int x, final int y){
    int result = 0;

    for(int ii = 0; ii < neighborIndices.length; ii++){
      int i = neighborIndices[ii];
      int x1 = x + neighborOffsets[i][0];     int y1 = y + neighborOffsets[i][1];
      int x2 = x + neighborOffsets[i + 1][0]; int y2 = y + neighborOffsets[i + 1][1];
      int x3 = x + neighborOffsets[i + 2][0]; int y3 = y + neighborOffsets[i + 2][1];
      
      int img_p1 = img.getValue(x1, y1);
      int img_p2 = img.getValue(x1, y1) * img.getValue(x2, y2) * img.getValue(x3, y3);
      if(img_p1 > 0) img_p1 = 1;
      if(img_p2 > 0) img_p2 = 1;
      result = result + img_p1 - img_p2;
    }    
    return(result);
  }  

  public static final HPixels thin(final HConstPixels im, HPixels imgout)
    throws HVoxelMakingFailureException{
    // Every interior pixel of imgout is set to 0 first and then gets its connectivity number
    // unless that number is 1, so pixels with number 1 end as 0. The outer ring of imgout is not
    // written.
    HPixels cim = calConnectivityNumber(im);
    int xsize = im.xsize();
    int ysize = im.ysize();
    for(int x = 1; x < xsize - 1; x++){
      for(int y = 1; y < ysize - 1; y++){
        imgout.setValue(x, y, 0);
      }
    }
    for(int x = 1; x < xsize - 1; x++){
      for(int y = 1; y < ysize - 1; y++){
	int cn = cim.getValue(x, y);
	if(cn != 1){
	  imgout.setValue(x, y, cn);
	}
      }
    }

    return(imgout);
  }

  // (x_start, y_start) ～ (x_end, y_end) の矩形領域内をvalで塗りつぶす．
  //
  public static final HPixels fill(HPixels imgout, int val, int x_start, int y_start, int x_end, int y_end){
    for(int x = x_start; x <= x_end; x++){
      for(int y = y_start; y <= y_end; y++){
        imgout.setValue(x, y, val);
      }
    }
    return(imgout);
  }

  /**
   * Labels input in place with 4-connectivity, counts pixels per label, then clears every region
   * with fewer than numberOfPixels pixels. Surviving pixels keep their label numbers, not their
   * original values, and input is already relabelled if the exception below is thrown.
   */
  public static HPixels removeSmallRegions(HPixels input, int numberOfPixels) throws HImageFilterException{
    int number = label(input);
    int[] counter = new int[number + 1];
    for(int x = 0; x < input.xsize(); x++){
      for(int y = 0; y < input.ysize(); y++){
	int val = input.getValue(x, y);
	if(val < 0){
	  throw(new HImageFilterException("入力画像の深さが不足している恐れがあります"));
	}
	// The background is counted too, under label 0, but clearing it only writes 0 over 0.
	counter[val]++;
      }
    }
    for(int x = 0; x < input.xsize(); x++){
      for(int y = 0; y < input.ysize(); y++){
	if(counter[input.getValue(x, y)] < numberOfPixels){
	  input.setValue(x, y, 0); 
	}
      }
    }
    return(input);
  }

  // radiusはカーネルの半径==１にすると３ｘ３のカーネル
  //２にすると５ｘ５のカーネルが生成される．
  // (x_start, y_start) ～ (x_end, y_end) までの矩形を対象にメディアンを適用する．
  // ignoreZerosがＴｒｕｅの場合，０の画素は考えない．
  public static final HPixels _median(final HPixels imgin, final int radius,
				     final int x_start, final int y_start, 
                                     final int x_end, final int y_end, final boolean ignoreZeros)
    throws HVoxelMakingFailureException{
    if(radius <= 0){
      return(imgin);
    }
    // Windows read img, built from imgin, while medians are written into imgin, so results already
    // written do not feed later windows.
    HPixels img  = new HMemoryPixelBufferm(imgin);
    HPixels imgb = imgin;
    int size, wxsize, wysize;
    wxsize = wysize = (2 * radius + 1);

    int[] winbuf = new int[wxsize * wysize];
    
    HProgresser counter = new HProgresser((x_end - x_start) * (y_end - y_start), "Median");
    // Centres run from start + radius to end - radius, so every window lies inside the inclusive
    // rectangle and a band of width radius inside it keeps its values.
    for(int y = y_start + radius; y <= y_end - radius; y++){
      for(int x = x_start + radius; x <= x_end - radius; x++){
        counter.count();
	// With ignoreZeros a zero centre is skipped and zero neighbours are left out; the nonzero
	// centre is always in its own window, so size is at least 1.
	if((!ignoreZeros) || (img.getValue(x, y) != 0)){
	  size = 0;
	  for(int yy = -radius; yy <= radius; yy++){
	    for(int xx = -radius; xx <= radius; xx++){
	      int get_val = img.getValue(x + xx,y + yy);
	      if((!ignoreZeros) || (get_val != 0)){
		winbuf[size++] = get_val;
              }
	    }
	  }
	  Arrays.sort(winbuf, 0, size);
	  // size / 2 picks the upper of the two middle values for an even count: sorted 2, 4, 6, 8
	  // yields 6.
	  int med_val = size / 2;
	  imgb.setValue(x, y, winbuf[med_val]);
	}
      }
    }

    return(imgb);
  }

  public static final HPixels _median(final HPixels imgin, final int radius,
				     final boolean ignoreZeros)
    throws HVoxelMakingFailureException{
    return(_median(imgin, radius, 0, 0, imgin.xsize() - 1, imgin.ysize() - 1, ignoreZeros));
  }

  public static final HPixels _median(final HPixels imgin, final int radius)
    throws HVoxelMakingFailureException{
    return(_median(imgin, radius, false));
  }

  // radiusはカーネルの半径==１にすると３ｘ３のカーネル
  //２にすると５ｘ５のカーネルが生成される．
  public static final HPixels median(final HPixels imgin, final int radius,
				     final boolean ignoreZeros)
    throws HVoxelMakingFailureException{
    // Returns imgin itself, not a new buffer, when radius is 0 or less.
    if(radius <= 0){
      return(imgin);
    }
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();
    HConstVoxels.Depth depth = imgin.depth();
    // Fresh output buffer; its outer band of width radius is never written.
    HPixels imgout = new HMemoryPixelBufferm(xsize, ysize, depth);
    int size, wxsize, wysize;
    wxsize = wysize = (2 * radius + 1);
    int[] winbuf = new int[wxsize * wysize];
    
    for(int y = radius; y < ysize - radius; y++){
      for(int x = radius; x < xsize - radius; x++){
	size = 0;
	for(int yy = -radius; yy <= radius; yy++){
	  for(int xx = -radius; xx <= radius; xx++){
	    int get_val = imgin.getValue(x + xx,y + yy);
	    if((!ignoreZeros) || (get_val != 0)){
	      winbuf[size++] = get_val;
	    }
	  }
	}
	// Same upper-middle pick as _median: sorted 1, 3, 5, 7 yields 5, and a count of 9 yields the
	// fifth value.
	Arrays.sort(winbuf, 0, size);
	int med_val = size / 2;
	// With ignoreZeros, an all-zero window gives 0.
	imgout.setValue(x, y, size == 0 ? 0 : winbuf[med_val]);
      }
    }

    return(imgout);
  }

  public static final HPixels median(final HPixels imgin, final int radius)
    throws HVoxelMakingFailureException{
    return(median(imgin, radius, false));
  }

  // radiusはカーネルの半径==１にすると３ｘ３のカーネル
  //２にすると５ｘ５のカーネルが生成される．

  public static final HPixels applyMedian(HConstPixels imgin, final int radius,
				          final boolean ignoreZeros, HPixels imgout)
    throws HVoxelMakingFailureException{
    // Returns imgout exactly as passed, which is null when the caller passed null.
    if(radius <= 0){
      return(imgout);
    }
    int xsize = imgin.xsize();
    int ysize = imgin.ysize();
    HConstVoxels.Depth depth = imgin.depth();
    // When imgout and imgin are the same buffer, later windows read already filtered values.
    if(imgout == null){
      imgout = new HMemoryPixelBufferm(xsize, ysize, depth);
    }
    int size, wxsize, wysize;
    wxsize = wysize = (2 * radius + 1);
    int[] winbuf = new int[wxsize * wysize];
    
    for(int y = radius; y < ysize - radius; y++){
      for(int x = radius; x < xsize - radius; x++){
	size = 0;
	for(int yy = -radius; yy <= radius; yy++){
	  for(int xx = -radius; xx <= radius; xx++){
	    int get_val = imgin.getValue(x + xx,y + yy);
	    if((!ignoreZeros) || (get_val != 0)){
	      winbuf[size++] = get_val;
	    }
	  }
	}
	Arrays.sort(winbuf, 0, size);
	int med_val = size / 2;
	// With ignoreZeros, an all-zero window gives 0.
	imgout.setValue(x, y, size == 0 ? 0 : winbuf[med_val]);
      }
    }

    return(imgout);
  }

  /**
   * Median over a disc: offsets with i² + j² <= r² count, so r = 1 uses the centre and its 4
   * direct neighbours and r = 2 uses 13 pixels. Reads come from img and results go into imgin; the
   * border of width r keeps its values.
   */
  public static final HPixels medianInCircle(final HPixels imgin, final int r)
    throws HVoxelMakingFailureException{
    if(r <= 0) return(imgin);
    HPixels img = new HMemoryPixelBufferm(imgin);
    HPixels imgb = imgin;
    // r² × 5 holds the disc's points: 5 of 5 at r = 1, 13 of 20 at r = 2, 29 of 45 at r = 3.
    int[] win = new int[r * r * 5];

    int width = imgin.xsize();
    int height = imgin.ysize();

    int size;

    for(int x = r; x < width - r; x++){
      for(int y = r; y < height - r; y++){
	size = 0;
	for(int i = -r; i <= r; i++){
	  for(int j = -r; j <= r; j++){
	    //pythagorean
	    if(i * i + j * j <= r * r){
	      win[size++] = img.getValue(x + i, y + j);
	    }
	  }
	}
	//median 
	Arrays.sort(win, 0, size);
	imgb.setValue(x, y, win[size / 2]);
      }
    }

    return(imgb);
  }


  /**
   * In-place mean on the inclusive rectangle: windows read img, built from imgin, and the rounded
   * mean goes into imgin. Without ignoreZeros a 3 × 3 window of eight 0s around a centre of 9
   * gives 1; with it, zeros are left out, the nonzero centre always counts, and that window gives
   * 9.
   */
  public static final HPixels movingAverage(final HPixels imgin, final int radius,
                                            final int x_start, final int y_start, 
                                            final int x_end, final int y_end, 
					    final boolean ignoreZeros)
    throws HVoxelMakingFailureException{
    if(radius <= 0){
      return(imgin);
    }
    HPixels img  = new HMemoryPixelBufferm(imgin);
    HPixels imgb = imgin;
    int size;
    double average;

    HProgresser counter = new HProgresser((x_end - x_start) * (y_end - y_start), "Moving Average");
    for(int y = y_start + radius; y <= y_end - radius; y++){
      for(int x = x_start + radius; x <= x_end - radius; x++){
        counter.count();
        if(!ignoreZeros || (img.getValue(x, y) != 0)){
	  size = 0;
	  average = 0;
          for(int yy = -radius; yy <= radius; yy++){
            for(int xx = -radius; xx <= radius; xx++){
              int get_val = img.getValue(x + xx,y + yy);
	      if(!ignoreZeros || (get_val != 0)){
		average += get_val;
		size++;
              }
            }
          }
          // Math.round rounds halves up: a mean of 2.5 is stored as 3.
          imgb.setValue(x, y, (int)Math.round(average / size));
        }
      }
    }

    return(imgb);
  } 


  public static final HPixels movingAverage(final HPixels imgin, final int radius,
					    final boolean ignoreZeros)
    throws HVoxelMakingFailureException{
    return(movingAverage(imgin, radius, 0, 0, imgin.xsize() - 1, imgin.ysize() - 1, ignoreZeros));
  }
  
  public static final HPixels movingAverage(final HPixels imgin, final int radius)
    throws HVoxelMakingFailureException{
    return(movingAverage(imgin, radius, 0, 0, imgin.xsize() - 1, imgin.ysize() - 1, false));
  }
  

  public static final HPixels applyMovingAverage(final HConstPixels imgin, final int radius,
						 final int x_start, final int y_start, 
						 final int x_end, final int y_end, 
						 final boolean ignoreZeros,
						 HPixels imgout)
    throws HVoxelMakingFailureException{
    // As in applyMedian, radius 0 or less returns imgout as passed, possibly null.
    if(radius <= 0){
      return(imgout);
    }
    if(imgout == null){
      imgout = new HMemoryPixelBufferm(imgin.xsize(), imgin.ysize(), imgin.depth());
    }
    int size;
    double average;

    for(int y = y_start + radius; y <= y_end - radius; y++){
      for(int x = x_start + radius; x <= x_end - radius; x++){
        if(!ignoreZeros || (imgin.getValue(x, y) != 0)){
          size = 0;
          average = 0;
          for(int yy = -radius; yy <= radius; yy++){
            for(int xx = -radius; xx <= radius; xx++){
              int get_val = imgin.getValue(x + xx,y + yy);
              if(!ignoreZeros || (get_val != 0)){
                average += get_val;
                size++;
              }
            }
          }
          // When imgout is imgin, later windows see already averaged values.
          imgout.setValue(x, y, (int)Math.round(average / size));
        }
      }
    }

    return(imgout);
  } 

  public static final HPixels applyMovingAverage(final HConstPixels imgin, final int radius, HPixels imgout)
    throws HVoxelMakingFailureException{
    return(applyMovingAverage(imgin, radius, 0, 0, imgin.xsize() - 1, imgin.ysize() - 1, false, imgout));
  }

  /**
   * In place: each pixel not equal to bg_val becomes fg_val, and pixels equal to bg_val keep it.
   */
  public static final void binary(HPixels im, int fg_val, int bg_val){
    int xsize = im.xsize(), ysize = im.ysize();
    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
        if(im.getValue(x, y) != bg_val){
          im.setValue(x, y, fg_val);
        }
      }
    }
  }

  public static final void binary(HPixels im){
    binary(im, 1, 0);
  }

  public static void thinningByHilditch(final HPixels im) throws HVoxelMakingFailureException{
    thinningByHilditch(im, 0, 0, im.xsize() - 1, im.ysize() - 1);
  }

  /**
   * Hilditch thinning of a 1/0 image in place within the inclusive rectangle: marking and deletion
   * passes alternate until a pass deletes nothing. Only pixels equal to 1 can be removed, and the
   * rectangle's own edge rows and columns are never processed.
   */
  public static final void thinningByHilditch(final HPixels im, final int x_start, final int y_start, 
					      final int x_end, final int y_end)
    throws HVoxelMakingFailureException{
    // Reused as the per-pass mark mask: procedure1 sets 100 at pixels to delete and 0 elsewhere.
    HPixels outline = new HMemoryPixelBufferm(im);
    boolean continueToGo;
    do{
      procedure1InHilditch(im, x_start, y_start, x_end, y_end, outline);
      continueToGo = procedure2InHilditch(im, x_start, y_start, x_end, y_end, outline);
    }while(continueToGo == true);
  }

  // Hilditch の細線化：削除できる画素に印を付ける．
  private static final void procedure1InHilditch(final HPixels im, 
						 final int x_start, final int y_start, 
						 final int x_end, final int y_end,
						 HPixels outline){
    // p[1..8] hold the neighbours in neighborOffsets order. A pixel marked earlier in this pass
    // holds -1 in im, so abs_p still treats it as foreground while K3 and the final loop can tell
    // it apart.
    for(int y = y_start + 1; y < y_end; y++){
      for(int x = x_start + 1; x < x_end; x++){
	outline.setValue(x, y, 0);
	int p0 = im.getValue(x, y);
	int p1 = im.getValue(x + 1, y);
	int p2 = im.getValue(x + 1, y - 1);
	int p3 = im.getValue(x, y - 1);
	int p4 = im.getValue(x - 1, y - 1);
	int p5 = im.getValue(x - 1, y);
	int p6 = im.getValue(x - 1, y + 1);
	int p7 = im.getValue(x, y + 1);
	int p8 = im.getValue(x + 1, y + 1);
	int[] p = new int[]{p0, p1, p2, p3, p4, p5, p6, p7, p8};
	int[] abs_p = new int[p.length];
	for(int i = 0; i < p.length; i++){
	  abs_p[i] = Math.abs(p[i]);
	}
	
	if(p[0] == 1){
          
	  int K1 = 0;
	  // K1 counts direct neighbours (odd indices) that are background; at least one means the
	  // pixel lies on its region's border.
	  for(int i = 1; i < 5; i++){
	    K1 = K1 + (1 - abs_p[2 * i - 1]);
	  }

	  if(K1 >= 1){
	    int K2 = 0;

	    // K2 >= 2 keeps end points: a pixel with a single foreground neighbour is never removed.
	    for(int i = 1; i < 9; i++){
	      K2 = K2 + abs_p[i];
	    }

	    if(K2 >= 2){
	      int K3 = 0;

	      // K3 counts neighbours still exactly 1, not marked in this pass; requiring one keeps a
	      // pixel whose neighbours are all marked from going with them.
	      for(int i = 1; i < 9; i++){
		int vi = 0;
		if(p[i] == 1){
		  vi = 1;
		}
		K3 = K3 + vi;
	      }

	      if(K3 >= 1){
		// K4 is the 8-connectivity number; 1 means removing the pixel does not split its
		// neighbourhood.
		int K4 = connectingNumber(p);

		if(K4 == 1){
		  int i0 = 1;

		  // For each neighbour already marked -1, the connectivity number is recomputed with that
		  // neighbour treated as background, and any result other than 1 breaks the loop. Only a
		  // full run to i0 = 9 lets the pixel be marked, so it is not marked if, with a marked
		  // neighbour also gone, its neighbourhood would split.
		  for(i0 = 1; i0 < 9; i0++){
		    int buf = p[i0];
		    p[i0] = 0;
		    int K5 = connectingNumber(p);
		    p[i0] = buf;
		    if(p[i0] == -1 && K5 != 1){
		      break;
		    }
		  }

		  if(i0 >= 9){
                    outline.setValue(x, y, 100);
                    // Marking im right away lets later pixels in the same scan see this one
                    // through abs_p and the checks above.
                    im.setValue(x, y, -1);
		  }
		}
	      }
	    }
	  }
	}
      }
    }
  }

  // ８近傍の連結数を求める．
  private static final int connectingNumber(final int[] p){
    // Sums, over the direct neighbours k = 1, 3, 5, 7, (1 - f_k) - (1 - f_k)(1 - f_(k+1))(1 -
    // f_(k+2)), where f is 1 for ±1 values. Only p1 set gives 1; p1 and p5 set gives 2, since
    // removing the centre would separate them.
    int K4 = 0;
    for(int iii = 1; iii < 8; iii += 2){
      int Flag_0 = 0;
      if(Math.abs(p[iii]) == 1){
        Flag_0 = 1;
      }
      int Flag_1 = 0;
      if(Math.abs(p[iii + 1]) == 1){
        Flag_1 = 1;
      }
      int Flag_2 = 0;
      // For iii=7 the third term wraps round to p1.
      if(Math.abs(p[iii + 2 == 9 ? 1 : iii + 2]) == 1){
        Flag_2 = 1;
      }
      K4 = K4 + ((1 - Flag_0) - (1 - Flag_0) * (1 - Flag_1) * (1 - Flag_2));         
    }
    return K4;
  }


  // 印を付けた画素を削除し，削除があったかどうかを返す．
  private static final boolean procedure2InHilditch(final HPixels im, 
						    final int x_start, final int y_start, 
						    final int x_end, final int y_end,
						    final HPixels outline){
    boolean flag = false;

    // Pixels marked -1 by procedure1 become 0 here.
    for(int x = x_start + 1; x < x_end; x++){
      for(int y = y_start + 1; y < y_end; y++){
        // The outline mask, not the -1 values in im, decides deletion; any deletion sets the flag
        // that keeps thinningByHilditch looping.
        if(outline.getValue(x, y) > 0){
          im.setValue(x, y, 0);
	  flag = true;
        }
      }
    }

    return flag;
  }

  // return  img op val;
  //
  public static final HPixels primop(final int op, HPixels img, final int val){
    // Negative codes swap the operands: -1 gives val - pixel and -3 gives val / pixel. Code 7
    // overwrites every pixel with val, and unknown codes leave img unchanged.
    int xsize = img.xsize(), ysize = img.ysize();

    switch(op){
    case 0: // 加算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, img.getValue(x, y) + val);
	}
      }
      break;
    case 1: // 減算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, img.getValue(x, y) - val);
	}
      }
      break;
    case -1: // 逆減算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, -img.getValue(x, y) + val);
	}
      }
      break;
    case 2: // 乗算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, img.getValue(x, y) * val);
	}
      }
      break;
    case 3: // 除算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  // Math.rint rounds halves to even, so 5 / 2 gives 2 and 7 / 2 gives 4. Dividing by 0 in
	  // double gives an infinity or NaN, which the int cast turns into Integer.MAX_VALUE,
	  // Integer.MIN_VALUE or 0.
	  img.setValue(x, y, (int)Math.rint(((double)img.getValue(x, y) / val)));
	}
      }
      break;
    case -3: // 逆除算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, (int)Math.rint(((double)val / img.getValue(x, y))));
	}
      }
      break;
    case 4: // 剰余
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  // Java's % takes the dividend's sign, so -7 % 3 is -1; val 0 throws ArithmeticException.
	  img.setValue(x, y, img.getValue(x, y) % val);
	}
      }
      break;
    case 5: // 論理積
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, img.getValue(x, y) & val);
	}
      }
      break;
    case 6: // 論理和
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, img.getValue(x, y) | val);
	}
      }
      break;
    case 7: // 代入
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img.setValue(x, y, val);
	}
      }
      break;
    default:
      break;
    }
    return(img);
  }

  // return  img1 op img2;
  //
  public static final HPixels primop(final int op, HPixels img1, final HConstPixels img2){
    // Same codes as the scalar form, pairing each pixel of img1 with img2 at the same coordinates;
    // img2 must be at least img1's size, and there is no code 7 here.
    int xsize = img1.xsize(), ysize = img1.ysize();

    switch(op){
    case 0: // 加算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img1.setValue(x, y, img1.getValue(x, y) + img2.getValue(x, y));
	}
      }
      break;
    case 1: // 減算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){ 
	  img1.setValue(x, y, img1.getValue(x, y) - img2.getValue(x, y));
	}
      }
      break;
    case -1: // 逆減算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img1.setValue(x, y, -img1.getValue(x, y) + img2.getValue(x, y));
	}
      }
      break;
    case 2: // 乗算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img1.setValue(x, y, img1.getValue(x, y) * img2.getValue(x, y));
	}
      }
      break;
    case 3: // 除算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img1.setValue(x, y, (int)Math.rint(((double)img1.getValue(x, y) / img2.getValue(x, y))));
	}
      }
      break;
    case -3: // 逆除算
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  // Reverse division img2 / img1, rounded half to even.
	  int val1 = img1.getValue(x, y);
	  img1.setValue(x, y, (int)Math.rint(((double)img2.getValue(x, y) / val1)));
	}
      }
      break;
    case 4: // 剰余
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img1.setValue(x, y, img1.getValue(x, y) % img2.getValue(x, y));
	}
      }
      break;
    case 5: // 論理積
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img1.setValue(x, y, img1.getValue(x, y) & img2.getValue(x, y));
	}
      }
      break;
    case 6: // 論理和
      for(int x = 0; x < xsize; x++){
	for(int y = 0; y < ysize; y++){
	  img1.setValue(x, y, img1.getValue(x, y) | img2.getValue(x, y));
	}
      }
      break;
    default:
      break;
    }
    return(img1);
  }

  /**
   * For each nonzero value v at (x, y), HDrawer.drawFilledCircle is called with (x, y, v - 1, v,
   * out2), and outline takes the per-pixel maximum of itself and out2 over the square from x - v
   * to x + v and y - v to y + v. out2 is not cleared between centres.
   */
  public static HPixels reverseDistanceTransform(final HConstPixels dmap)throws HVoxelMakingFailureException{
    int height = dmap.ysize();
    int width = dmap.xsize();
    HPixels outline = new HMemoryPixelBufferm(width, height, dmap.depth());
    HPixels out2 = new HMemoryPixelBufferm(width, height, dmap.depth());
    for(int y = 0; y < height; y++){
      for(int x = 0; x < width; x++){
        int val = dmap.getValue(x, y);
        if(val != 0){
          HDrawer.drawFilledCircle(x, y, (val - 1), val, out2);
          for(int yy = y - val; yy <= y + val; yy++){
            for(int xx = x - val; xx <= x + val; xx++){
              outline.setValue(xx, yy, Math.max(outline.getValue(xx, yy), out2.getValue(xx, yy)));
            }
          }
        }
      }
    }
    return(outline);
  }

  // ここではユークリッド距離についてはまだ評価していません．
  // この式は修正マンハッタン距離変換です．
  public static HPixels distanceTransform(final HConstPixels im, final boolean useWeight)throws HVoxelMakingFailureException{
    // Each interior nonzero pixel starts at the buffer's maxLimitValue and transform repeats until
    // nothing changes. Without weights a foreground pixel ends at its 4-step distance to the
    // nearest 0 pixel, so a 5-pixel-wide strip reads 1, 2, 3, 2, 1 across. With useWeight each
    // step costs the input value at the pixel being updated instead of 1.
    HPixels outline = null;
    HPixels tmpline = null;

    int width  = im.xsize();
    int height = im.ysize();

    outline = new HMemoryPixelBufferm(width, height, im.depth());
    tmpline = new HMemoryPixelBufferm(width, height, im.depth());

    for(int y = 1; y < height - 1; y++){
      for(int x = 1; x < width - 1; x++){
        if(im.getValue(x, y) != 0){
          outline.setValue(x, y, outline.maxLimitValue());
        }
        tmpline.setValue(x, y, 0);
      }
    }
    
    while(transform(im, outline, tmpline, useWeight));

    return(outline);
  }

  /**
   * One forward and one backward sweep: the forward sweep writes tmpline from outline and the
   * already-swept left and upper tmpline values, and the backward sweep writes outline from
   * tmpline and the already-swept right and lower outline values. Returns true when any outline
   * pixel changed, so the caller stops after a sweep with no change.
   */
  private static boolean transform(final HConstPixels im, HPixels outline, HPixels tmpline, 
				   boolean use_weight){
    int width = im.xsize();
    int height = im.ysize();

    for(int y = 1; y < height; y++){
      for(int x = 1; x < width; x++){
	int v0, v1, v2, val;

	v0 = outline.getValue(x, y); // 基準値
	v1 = tmpline.getValue(x - 1, y);
	v2 = tmpline.getValue(x, y - 1);
	if(use_weight){
	  int weight = im.getValue(x, y);
	  v1 += weight;
	  v2 += weight;
	}else{
	  v1++;
	  v2++;
	}

	// Minimum of the current value and each neighbour plus the step cost: 7 with neighbours 2 and
	// 4 at cost 1 gives 3.
	val = Math.min(v0, Math.min(v1, v2));

	tmpline.setValue(x, y, val);
      }
    }

    boolean loop_continue = false;

    for(int y = height - 2; y >= 0; y--){
      for(int x = width - 2; x >= 0; x--){
	int v0, v1, v2, val;

	v0 = tmpline.getValue(x, y); // 基準値
	v1 = outline.getValue(x + 1, y);
	v2 = outline.getValue(x, y + 1);
	if(use_weight){
	  int weight = im.getValue(x, y);
	  v1 += weight;
	  v2 += weight;
	}else{
	  v1++;
	  v2++;
	}

	val = Math.min(v0, Math.min(v1, v2));

	int prev_val = outline.getValue(x, y);
        outline.setValue(x, y, val);
	if(val != prev_val){
	  loop_continue = true;
	}
      }
    }

    return(loop_continue);
  }

  // 多次元FFT（data は 1 始まり，実部と虚部が交互に並ぶ）
  private static void _fourn(double[] data, int[] nn, int ndim, int isign) {
    // In-place complex FFT over ndim dimensions: data is 1-based with real and imaginary parts
    // interleaved, nn[1..ndim] gives each length, and isign 1 or -1 picks the direction. Each
    // length must be a power of two for the bit reversal, and nothing is scaled, so an inverse
    // must divide by the total count as ifft does.
    int ntot = 1;
    for (int idim = 1; idim <= ndim; idim++)
      ntot *= nn[idim];
    
    int nprev = 1;
    for (int idim = ndim; idim >= 1; idim--) {
      // Dimensions run from the last, fastest-varying one to the first; nprev is the product of
      // lengths already done and nrem of those still to do, while ip1, ip2 and ip3 are strides in
      // doubles for one step, one full run and the whole array.
      int n = nn[idim];
      int nrem = ntot / (n * nprev);
      int ip1 = nprev << 1;
      int ip2 = ip1 * n;
      int ip3 = ip2 * nrem;
      int i2rev = 1;
      // ビット反転による並べ替え
      for (int i2 = 1; i2 <= ip2; i2 += ip1) {
	// Each element swaps with its bit-reversed partner only when i2 < i2rev, so no pair is swapped
	// back.
	if (i2 < i2rev) {
	  for (int i1 = i2; i1 <= i2 + ip1 - 2; i1 += 2) {
	    for (int i3 = i1; i3 <= ip3; i3 += ip2) {
	      int i3rev = i2rev + i3 - i2;
	      double tempr = data[i3];
	      data[i3] = data[i3rev];
	      data[i3rev] = tempr;
	      double tempi = data[i3 + 1];
	      data[i3 + 1] = data[i3rev + 1];
	      data[i3rev + 1] = tempi;
	    }
	  }
	}
	// Advances i2rev to the next bit-reversed index by clearing high bits while they are set and
	// then setting the first clear one.
	int ibit = ip2 >> 1;
	while ((ibit >= ip1) && (i2rev > ibit)) {
	  i2rev -= ibit;
	  ibit >>= 1;
	}
	i2rev += ibit;
      }
 
      // バタフライ演算
      int ifp1 = ip1;
      while (ifp1 < ip2) {
	int ifp2 = ifp1 << 1;
	// theta is the twiddle-angle step for the current butterfly span ifp2 / ip1, with its sign set
	// by isign.
	double theta = isign * 6.28318530717959 / (ifp2 / ip1);
	// wstpr = -2 sin²(θ/2) = cos θ - 1 and wstpi = sin θ, so the update after each i3 step rotates
	// (wpr, wpi) by θ without calling sin or cos per step.
	double wstpr = -2.0 * Math.sin(0.5 * theta) * Math.sin(0.5 * theta);
	double wstpi = Math.sin(theta);
	double wpr = 1.0;
	double wpi = 0.0;
	for (int i3 = 1; i3 <= ifp1; i3 += ip1) {
	  for (int i1 = i3; i1 <= i3 + ip1 - 2; i1 += 2) {
	    for (int i2 = i1; i2 <= ip3; i2 += ifp2) {
	      int k1 = i2;
	      int k2 = k1 + ifp1;
	      double tempr = wpr * data[k2] - wpi * data[k2 + 1];
	      double tempi = wpr * data[k2 + 1] + wpi * data[k2];
	      data[k2] = data[k1] - tempr;
	      data[k2 + 1] = data[k1 + 1] - tempi;
	      data[k1] += tempr;
	      data[k1 + 1] += tempi;
	    }
	  }
	  double wtemp = wpr;
	  wpr = wpr * wstpr - wpi * wstpi + wpr;
	  wpi = wpi * wstpr + wtemp * wstpi + wpi;
	}
	ifp1 = ifp2;
      }
      nprev *= n;
    }
  }
  
  /**
   * Forward FFT with y as the first, slower dimension and x as the second; both sizes must be
   * powers of two, as createPixelsForFFT gives. re and im_image are indexed [x][y] and must be at
   * least xsize by ysize.
   */
  public static void fft(final HConstPixels im, double[][] re, double[][] im_image){
    int xsize = im.xsize();
    int ysize = im.ysize();

    int[] sizeInfo = new int[]{0, ysize, xsize};
    // Index 0 is unused because _fourn is 1-based; the data occupy 2 · xsize · ysize slots from
    // index 1.
    double[] dataForFFT = new double[(ysize + 1) * (xsize + 1) * 2];

    
    int j = 0;
    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
	// Row-major order, real part from the pixel and imaginary part 0.
	dataForFFT[(j++) + 1] = im.getValue(x, y);
	dataForFFT[(j++) + 1] = 0;
      }
    }

    _fourn(dataForFFT, sizeInfo, 2, 1);
    
    j = 0;
    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
	re[x][y]       = dataForFFT[(j++) + 1];
	im_image[x][y] = dataForFFT[(j++) + 1];
      }
    }
  }

  /**
   * Runs the FFT, then maps re, im and the amplitude sqrt((re² + im²) / 2) linearly from [-max,
   * max] onto [-(L - 2), L - 2], where max is the largest |re| or |im| and L is
   * re.maxLimitValue(). Returns max so ifft(re, im, max, result) can undo the mapping.
   */
  public static double fft(final HConstPixels im, HPixels re, HPixels im_image, HPixels amp){
    int xsize = im.xsize();
    int ysize = im.ysize();
    double[][] re_d  = new double[xsize][ysize];
    double[][] im_d  = new double[xsize][ysize];

    fft(im, re_d, im_d);

    double max = Double.NEGATIVE_INFINITY;
    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
        double bufr = re_d[x][y];
        double bufi = im_d[x][y];
        max = Math.max(Math.abs(bufr), max);
        max = Math.max(Math.abs(bufi), max);
      }
    }

    double min = -max;
    double gosachi = re.maxLimitValue() - 2;
    double max_val = gosachi;
    double min_val = -gosachi;

    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
        double bufr = re_d[x][y];
        double bufi = im_d[x][y];
	double bufa = Math.sqrt((bufr * bufr + bufi * bufi) / 2.0);

	// The map reduces to value × (L - 2) / max: with max 1000 and L - 2 = 100, a real part of 500
	// is stored as 50. An all-zero image gives max 0, the division yields NaN, and Math.round
	// stores 0.
	bufr = (max_val - min_val) * (bufr - min) / (max - min) + min_val;
	bufi = (max_val - min_val) * (bufi - min) / (max - min) + min_val;
	bufa = (max_val - min_val) * (bufa - min) / (max - min) + min_val;

        re.setValue(x, y, (int)Math.round(bufr));
        im_image.setValue(x, y, (int)Math.round(bufi));
        amp.setValue(x, y, (int)Math.round(bufa));
      }
    }
    return(max);
  }

  /**
   * Unscaled variant: raw real, imaginary and amplitude values go through setDoubleValue, so no
   * max is needed for the inverse.
   */
  public static void fftDouble(final HConstPixels im, HPixels re, HPixels im_image, HPixels amp){
    int xsize = im.xsize();
    int ysize = im.ysize();
    double[][] re_d  = new double[xsize][ysize];
    double[][] im_d  = new double[xsize][ysize];

    fft(im, re_d, im_d);

    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
        double buf_re = re_d[x][y];
        double buf_im = im_d[x][y];
	double buf_am = Math.sqrt((buf_re * buf_re + buf_im * buf_im) / 2.0);

        re.setDoubleValue(x, y, buf_re);
        im_image.setDoubleValue(x, y, buf_im);
        amp.setDoubleValue(x, y, buf_am);
      }
    }
  }

  /**
   * Inverse 2D FFT. Dimensions come from result, and re and im must be at least that size. Only
   * the real part is stored, divided by x·y and rounded; the imaginary part is skipped.
   */
  public static void ifft(double[][] re, double[][] im, HPixels result){
    int xsize = result.xsize();
    int ysize = result.ysize();

    // Same layout as fft: y is the first dimension, x the second, and both must be powers of two.
    int[] sizeInfo = new int[]{0, ysize, xsize};
    double[] dataForFFT = new double[(ysize + 1) * (xsize + 1) * 2];

    int j = 0;
    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        dataForFFT[(j++) + 1] = re[x][y];
        dataForFFT[(j++) + 1] = im[x][y];
      }
    }

    // isign -1 runs the inverse; _fourn does not scale, hence the division by xsize · ysize below.
    _fourn(dataForFFT, sizeInfo, 2, -1);

    j = 0;
    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        result.setValue(x, y, (int)Math.round(dataForFFT[(j++) + 1] / (xsize * ysize)));
        // Skips the imaginary part of each element.
        j++;
      }
    }
  }

  public static void ifft(final HConstPixels re, final HConstPixels im, double max, HPixels result){
    int xsize = result.xsize();
    int ysize = result.ysize();

    double[][] re_d  = new double[xsize][ysize];
    double[][] im_d  = new double[xsize][ysize];

    // L must come from the same kind of image that fft used so the inverse map matches.
    double gosachi = re.maxLimitValue() - 2;
    double max_val = gosachi;
    double min_val = -gosachi;
    for(int x = 0; x < xsize; x++){
    	for(int y = 0; y < ysize; y++){
	  double bufr = re.getValue(x, y);
	  double bufi = im.getValue(x, y);
	  
	  // Inverse of fft's map, value × max / (L - 2): the stored 50 with max 1000 and L - 2 = 100
	  // becomes 500 again.
	  bufr = (bufr - min_val) * (max - -max) / (max_val - min_val) + -max;
	  bufi = (bufi - min_val) * (max - -max) / (max_val - min_val) + -max;
	  
	  re_d[x][y] = bufr;
	  im_d[x][y] = bufi;
	}
    }
    
    ifft(re_d, im_d, result);
  }

  /**
   * Reads the doubles that fftDouble writes and inverts them with no rescaling.
   */
  public static void ifftDouble(final HConstPixels re, final HConstPixels im, HPixels result){
    int xsize = result.xsize();
    int ysize = result.ysize();

    double[][] re_d  = new double[xsize][ysize];
    double[][] im_d  = new double[xsize][ysize];

    for(int x = 0; x < xsize; x++){
    	for(int y = 0; y < ysize; y++){
	  double bufr = re.getDoubleValue(x, y);
	  double bufi = im.getDoubleValue(x, y);
	  
	  re_d[x][y] = bufr;
	  im_d[x][y] = bufi;
	}
    }
    
    ifft(re_d, im_d, result);
  }

  /**
   * Swaps quadrants diagonally, so (0, 0) moves to (xsize/2, ysize/2) and an FFT's zero frequency
   * comes to the centre. For even sizes the mapping is its own inverse, so a second call restores
   * the original layout.
   */
  public static HPixels crossShifting(final HPixels im)throws HVoxelMakingFailureException{
    int xsize = im.xsize();
    int ysize = im.ysize();
    HPixels outline = new HMappedImage(xsize, ysize, 1, im.depth());

    for(int x = 0; x < xsize; x++){
      for(int y = 0; y < ysize; y++){
	if(x < xsize / 2){
	  if(y < ysize / 2){
            outline.setValue(x + xsize / 2, y + ysize / 2, im.getValue(x, y));
          }else{
            outline.setValue(x + xsize / 2, y - ysize / 2, im.getValue(x, y));
          }
        }else{
          if(y < ysize / 2){
            outline.setValue(x - xsize / 2, y + ysize / 2, im.getValue(x, y));
          }else{
            outline.setValue(x - xsize / 2, y - ysize / 2, im.getValue(x, y));
          }
        }
      }
    }
    return(outline);
  }

  /**
   * maxLim 30 finds the right power of two for any size below 2^29.
   */
  public static HPixels createPixelsForFFT(final HPixels input)throws HVoxelMakingFailureException{
    return(createPixelsForFFT(input, 30));
  }

  /**
   * Crops the centred region whose sides are the largest powers of two not above the input sizes:
   * a width of 300 becomes 256 taken from x = 22 onward.
   */
  public static HPixels createPixelsForFFT(final HPixels input, final int maxLim)throws HVoxelMakingFailureException{
    int xsize = maximumPowerOf2Under(input.xsize(), maxLim);
    int ysize = maximumPowerOf2Under(input.ysize(), maxLim);

    HConstVoxels.Depth depth = input.depth();

    HPixels image = new HMappedImage(xsize, ysize, 1, depth);
    int diffx = (input.xsize() - xsize) / 2;
    int diffy = (input.ysize() - ysize) / 2;
    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        image.setValue(x, y, input.getValue(x + diffx, y + diffy));
      }
    }

    return(image);
  }

  /**
   * Doubles x until it exceeds xsize and returns half of it, the largest power of two not above
   * xsize: 300 gives 256, 256 gives 256, 1 gives 1. If 2^(max-1) is never exceeded the result is
   * 2^(max-2).
   */
  private static int maximumPowerOf2Under(int xsize, final int max){
    int x = 1;
    for(int bit = 1; bit < max; bit++){
      x = (int)Math.pow(2, bit);
      if(xsize < x){
        return(x / 2);
      }
    }
    return(x / 2);
  }

  // 適応的濃度補正
  //
  public static HPixels localEnhance(final HPixels imgin, final int x_start, final int x_end, 
                                     final int y_start, final int y_end, 
                                     final int min_value, final int max_value, 
                                     final HPixels imgout){
    // Contrast stretch of the inclusive rectangle into imgout; the arguments run x_start, x_end,
    // y_start, y_end, unlike the other rectangle methods. The five-element arrays start at
    // Integer.MIN_VALUE and Integer.MAX_VALUE and are filled by HLib.extractMaxValues and
    // HLib.extractMinValues.
    int max_vals[] = new int[5];
    int min_vals[] = new int[max_vals.length];
    for(int i = 0;i < max_vals.length; i++){
      max_vals[i] = Integer.MIN_VALUE;
      min_vals[i] = Integer.MAX_VALUE;
    }
    // 最大値と最小値を求める．
    // ただし，複数の画素を考えることにする．
    for(int x = x_start; x <= x_end; x++){
      for(int y = y_start; y <= y_end; y++){
	int val = imgin.getValue(x,y);
        HLib.extractMaxValues(val,max_vals);
        HLib.extractMinValues(val,min_vals);
      }
    }
    // 上位・下位の値それぞれの中央値を最大値・最小値として使う．
    //
    Arrays.sort(max_vals);
    Arrays.sort(min_vals);
    // After sorting, element 2 of each five-element array serves as the range limit.
    int max_val = max_vals[max_vals.length / 2];
    int min_val = min_vals[min_vals.length / 2];
    // 窓の対角線長の半分と窓の中心点（処理には使っていない）
    //
    double bias = Math.sqrt(HMath.mul(x_start - x_end) + HMath.mul(y_start - y_end)) / 2;

    // で，実処理
    //
    int x_bias = (x_start + x_end) / 2;
    int y_bias = (y_start + y_end) / 2;
    for(int x = x_start; x <= x_end; x++){
      for(int y = y_start; y <= y_end; y++){
        // Linear map from [min_val, max_val] to [min_value, max_value] with no clamping: mapping
        // 50..150 onto 0..255, a pixel of 100 gives 127.5 → 128 and a pixel of 160 gives 280.5 →
        // 281.
        imgout.setValue(x, y, 
		 (int)Math.round(((double)imgin.getValue(x,y) - min_val) 
				 / (max_val - min_val) 
				 * (max_value - min_value) + min_value));
      }
    }
    return(imgout);
  }
  
  // 輪帯マスク
  public static HParl createCircleMask(final int r, final int iteration)throws HVoxelMakingFailureException{

    // Concentric rings in a (2r + 1)-square mask: with pixelSize = r / iteration, an even ring
    // index dist / pixelSize gives 1 and an odd one -1. r = 10 and iteration 2 give 1 for dist <
    // 5, -1 for 5 <= dist < 10, and 1 again at exactly 10. Pixels outside the disc are not
    // written.
    HParl mask = new HParl(2 * r + 1, 2 * r + 1, 1, HConstVoxels.Depth.BP16);

    int x_bias = r;
    int y_bias = r;
    double pixelSize = (double)r / iteration;
    for(int x = 0; x < mask.xsize(); x++){
      for(int y = 0; y < mask.ysize(); y++){
        double dist = Math.sqrt(HMath.mul(x - x_bias) + HMath.mul(y - y_bias));
        if(dist <= r){
          int rate = (int)(dist / pixelSize);
          if(rate % 2 == 0){
            mask.setValue(x, y, 1);
          }else{
            mask.setValue(x, y, -1);
          }
        }
      }
    }
    return(mask);
  }

  // 扇形マスク
  public static HParl createFanMask(final int r, final int iteration)throws HVoxelMakingFailureException{
 
    // Alternating sectors of angle 2π / iteration; iteration 4 gives four quarter sectors of 1,
    // -1, 1, -1.
    HParl mask = new HParl(2 * r + 1, 2 * r + 1, 1, HConstVoxels.Depth.BP16);

    int x_bias = r;
    int y_bias = r;
    double mrad = 2 * Math.PI;
    double rad = mrad / iteration;

    for(int x = 0; x < mask.xsize(); x++){
      for(int y = 0; y < mask.ysize(); y++){
        double dist = Math.sqrt(HMath.mul(x - x_bias) + HMath.mul(y - y_bias));
        if(dist <= r){
          // The arguments are (x offset, y offset), so the angle runs from the +y axis toward +x
          // and is then moved into [0, 2π).
          double th = Math.atan2(x - x_bias, y - y_bias);
          if(th < 0){
            th = mrad + th;
          }
          if(((int)(th / rad)) % 2 == 0){
            mask.setValue(x, y, 1);
          }else{
            mask.setValue(x, y, -1);
          }
        }
      }
    }
    return(mask);
  }

  // 輪帯と扇形を組み合わせた市松状のマスク
  //
  public static HParl createPoleMask(final int r, final int circleIteration, final int fanIteration)throws HVoxelMakingFailureException{
 
    // Checkerboard of rings and sectors: a pixel gets 1 when ring index plus sector index is even,
    // else -1; pixels outside the disc are skipped.
    HParl mask = new HParl(2 * r + 1, 2 * r + 1, 1, HConstVoxels.Depth.BP8);

    int x_bias = r;
    int y_bias = r;
    double pixelSize = (double)r / circleIteration;
    double mrad = 2 * Math.PI;
    double fanRad = mrad / fanIteration;

    for(int x = 0; x < mask.xsize(); x++){
      for(int y = 0; y < mask.ysize(); y++){
        double xx = x - x_bias;
        double yy = y - y_bias; 
        double dist = Math.sqrt(HMath.mul(xx) + HMath.mul(yy));
        if(dist > r) continue;
        double th = 0.0;
        // Each quadrant branch turns a first-quadrant atan2 into the angle of (xx, yy) in [0, 2π),
        // e.g. xx = -1, yy = 1 gives π - π/4 = 3π/4.
        if(xx >= 0 && yy >= 0){
          th = Math.atan2(yy, xx);
        }else if(xx < 0 && yy >= 0){
          th = Math.PI - Math.atan2(yy, -xx);
        }else if(xx < 0 && yy < 0){
          th = Math.PI + Math.atan2(-yy, -xx);
        }else{ // xx >= 0 && yy < 0
          th = 2 * Math.PI - Math.atan2(-yy, xx);
        }
        int fanRate = (int)(th / fanRad);
        int cirRate = (int)(dist / pixelSize);
        if((fanRate + cirRate) % 2 == 0){
          mask.setValue(x, y, 1);
        }else{
          mask.setValue(x, y, -1);
        }
      }
    }
    return(mask);
  }

  public static HParl createPoleMasks(final int r, final int circleIteration, final int fanIteration)
    throws HVoxelMakingFailureException, HInvalidZSliceException{
    HParl mask = null;
    // Builds one mask per pair (c, f) with 2^c rings and 2^f sectors, slice z = c · fanIteration +
    // f; circleIteration 2 and fanIteration 3 give 6 slices. Both counts must be at least 1,
    // because mask is read after the loops.
    Vector<HParl> masks = new Vector<HParl>();
    int c = 1;
    int f = 1;
    for(c = 0; c < (int)circleIteration; c++){
      for(f = 0; f < (int)fanIteration; f++){
        mask = createPoleMask(r, (int)Math.pow(2, c), (int)Math.pow(2, f));
        masks.add(mask);
      }
    }
    HParl result = new HParl(mask.xsize(), mask.xsize(), masks.size(), mask.depth());
    for(int z = 0; z < masks.size(); z++){
      HParl m = masks.get(z);
      // Masks are copied in list order, each after result.fixZ(z), so slice index follows the
      // order they were added.
      result.fixZ(z);
      HPixelMacro.copyPixels(m, result);
    }
    return(result);
  }

  public static int ohtsuThreshValue(final HConstPixels imgin)
  {
    // minVal 1 above maxVal -1 makes the search use the image's actual value range.
    return(ohtsuThreshValue(imgin, 0, 0, imgin.xsize() - 1, imgin.ysize() - 1, 1, -1));
  }

  public static int ohtsuThreshValue(final HConstPixels imgin, 
                                     final int x_start, final int y_start, 
                                     final int x_end, final int y_end)
  {
    return(ohtsuThreshValue(imgin, x_start, y_start, x_end, y_end, 1, -1));
  }

  public static int ohtsuThreshValue(final HConstPixels imgin, 
                                     final int x_start, final int y_start, 
                                     final int x_end, final int y_end,
                                     int minVal, int maxVal)
  {
    // minVal > maxVal が指定されたときは値域を自動調整する．
    if(minVal > maxVal){
      // Scans the rectangle for its lowest and highest values, which bound the thresholds tried.
      minVal = Integer.MAX_VALUE;
      maxVal = Integer.MIN_VALUE;
      for(int y = y_start; y <= y_end; y++){
        for(int x = x_start; x <= x_end; x++){
          int p = imgin.getValue(x, y);
          minVal = Math.min(p, minVal);
          maxVal = Math.max(p, maxVal);
        }
      }
    }
    // Double.MIN_VALUE is the smallest positive double, so only a positive score is chosen and a
    // uniform rectangle returns 0. The lowest threshold leaves its lower class empty, scores NaN
    // and never wins. Pixels {10, 10, 20, 20} score 400 at every t from 11 to 20, and the first,
    // 11, is returned.
    double maxc = Double.MIN_VALUE;
    int ohtsu_thval = 0;
    for(int t = minVal; t <= maxVal; t++){
      double crsvar = クラス間分散を計算する(imgin, t, x_start, y_start, x_end, y_end);
      if(crsvar > maxc){
	maxc = crsvar;
	ohtsu_thval = t;
      }
    }
    return ohtsu_thval;
  }

  /**
   * Pixels below thval form class a and the rest class b; nca · ncb · (mean_a - mean_b)² is the
   * between-class variance times the squared pixel count, so it ranks thresholds the same way.
   */
  private static double クラス間分散を計算する(final HConstPixels imgin, final int thval,
					 final int x_start, final int y_start, 
					 final int x_end, final int y_end){
    double nca = 0.0;
    double ncb = 0.0;
    double ave_vala = 0.0;
    double ave_valb = 0.0;
    for(int y = y_start; y <= y_end; y++){
      for(int x = x_start; x <= x_end; x++){
	int c = imgin.getValue(x, y);
	if(c < thval){
	  nca++;
          ave_vala += c;
        }else{
          ncb++;
          ave_valb += c;
        }
      }
    }
    // An empty class divides 0 by 0 and leaves NaN, which the caller's > test rejects.
    ave_vala /= nca;
    ave_valb /= ncb;

    return((nca * ncb * HMath.mul(ave_vala - ave_valb)));

  }

  /**
   * Convolves imgin in place with the kernel flipped. Kernel sides must be odd: a side of 4 gives
   * radius 2 and indices up to 4, past the end. Sums go into a zeroed buffer and the whole buffer
   * is written back, so pixels within radius of the edge end as 0.
   */
  public static final HPixels convolution(final HPixels imgin, final double[][] data){
    int width = imgin.xsize();
    int height = imgin.ysize();
    int y, x, xx, yy;
    int radiusy = data.length / 2;
    int radiusx = data[0].length / 2;

    double[][] bufArray = new double[height][width];
    for(y = radiusy; y < height - radiusy; y++){
      for(x = radiusx; x < width - radiusx; x++){
        for(xx = -radiusx; xx <= radiusx; xx++){
          for(yy = -radiusy; yy <= radiusy; yy++){
            bufArray[y][x] +=
             imgin.getValue(x - xx, y - yy) * 
             data[yy + radiusy][xx + radiusx];
          }
        }
      }
    }

    for(y = 0; y < height; y++){
      for(x = 0; x < width; x++){
        imgin.setValue(x, y, (int)Math.round(bufArray[y][x]));
      }
    }


    return(imgin);
  }

  /**
   * Same rounded convolution into imgout, allocated as a single-slice buffer of imgin's depth when
   * null; the border of width radius in imgout is not written.
   */
  public static HPixels applyConvolution(HConstPixels imgin, 
                                         final double[][] data, HPixels imgout)
                                           throws HVoxelMakingFailureException{
    int width = imgin.xsize();
    int height = imgin.ysize();
    int y, x, xx, yy;
    int radiusy = data.length / 2;
    int radiusx = data[0].length / 2;

    if(imgout == null){
      imgout = new HMappedImage(imgin.xsize(), imgin.ysize(), 1, imgin.depth());
    }

    for(y = radiusy; y < height - radiusy; y++){
      for(x = radiusx; x < width - radiusx; x++){
        double bufArray = 0.0;
        for(yy = -radiusy; yy <= radiusy; yy++){
          for(xx = -radiusx; xx <= radiusx; xx++){
            bufArray +=
             imgin.getValue(x - xx, y - yy) * 
             data[yy + radiusy][xx + radiusx];
          }
        }
        imgout.setValue(x, y, (int)Math.round(bufArray));
      }
    }

    return(imgout);
  }

  // imgout は　DEPTH.BP32を推奨します．
  //
  public static HPixels applyConvolutionDouble(HConstPixels imgin, 
                                               final double[][] data, HPixels imgout)
                                           throws HVoxelMakingFailureException{
    // Double-precision convolution through getDoubleValue and setDoubleValue, into a BP32 buffer
    // when imgout is null; borders are not written.
    int width = imgin.xsize();
    int height = imgin.ysize();
    int y, x, xx, yy;
    int radiusy = data.length / 2;
    int radiusx = data[0].length / 2;

    if(imgout == null){
      imgout = new HMappedImage(imgin.xsize(), imgin.ysize(), 1, HConstVoxels.Depth.BP32);
    }

    for(y = radiusy; y < height - radiusy; y++){
      for(x = radiusx; x < width - radiusx; x++){
        double bufArray = 0.0;
        for(yy = -radiusy; yy <= radiusy; yy++){
          for(xx = -radiusx; xx <= radiusx; xx++){
            bufArray +=
             imgin.getDoubleValue(x - xx, y - yy) * 
             data[yy + radiusy][xx + radiusx];
          }
        }
        imgout.setDoubleValue(x, y, bufArray);
      }
    }

    return(imgout);
  }

  /**
   * Separable convolution: X is applied along rows into bufArray, then Y down the columns of that
   * buffer into imgout, both flipped as in applyConvolutionDouble. A k-tap pair costs 2k
   * multiplications per pixel instead of k².
   */
  public static HPixels applyConvolutionDouble(HConstPixels imgin,
                                               final double[] Y,
                                               final double[] X,
                                               HPixels imgout)
                                           throws HVoxelMakingFailureException{
    int width = imgin.xsize();
    int height = imgin.ysize();
    int y, x, xx, yy;
    int radiusy = Y.length / 2;
    int radiusx = X.length / 2;

    if(imgout == null){
      imgout = new HMappedImage(imgin.xsize(), imgin.ysize(), 1, HConstVoxels.Depth.BP32);
    }

    double[][] bufArray = new double[height][width];

    for(y = radiusy; y < height - radiusy; y++){
      for(x = radiusx; x < width - radiusx; x++){
        double buf = 0.0;
        for(xx = x - radiusx; xx <= x + radiusx; xx++){
          buf +=
           imgin.getDoubleValue(xx, y) * 
           X[x - xx + radiusx];
        }
        bufArray[y][x] = buf;
      }
    }

    for(y = radiusy; y < height - radiusy; y++){
      for(x = radiusx; x < width - radiusx; x++){
        double buf = 0.0;
        for(yy = y - radiusy; yy <= y + radiusy; yy++){
          buf +=
           bufArray[yy][x] * 
           Y[y - yy + radiusy];
        }
        imgout.setDoubleValue(x, y, buf);
      }
    }

    return(imgout);
  }

  // 色の畳み込み
  public static HPixels convolutionForColor(final HPixels imgin, final double[][] data){
    // Convolves the four channels separately: each sample is split with int2rgba(val, 0..3),
    // weighted, rounded and repacked with rgba2int. The whole buffer is written back, so pixels
    // within radius of the edge become 0.
    int width = imgin.xsize();
    int height = imgin.ysize();
    int y, x, xx, yy;
    int radiusy = data.length / 2;
    int radiusx = data[0].length / 2;

    int[][] bufArray = new int[height][width];

    HProgresser counter = new HProgresser(height, "Convolution");

    for(y = radiusy; y < height - radiusy; y++){
      counter.count();
      for(x = radiusx; x < width - radiusx; x++){
        double r = 0.0, g = 0.0, b = 0.0, a = 0.0;
        for(yy = -radiusy; yy <= radiusy; yy++){
          for(xx = -radiusx; xx <= radiusx; xx++){
            double gausVal = data[yy + radiusy][xx + radiusx];
	    int val = imgin.getValue(x - xx, y - yy);
            r += HVoxelMacro.int2rgba(val, 0) * gausVal;
            g += HVoxelMacro.int2rgba(val, 1) * gausVal;
            b += HVoxelMacro.int2rgba(val, 2) * gausVal;        
            a += HVoxelMacro.int2rgba(val, 3) * gausVal;        
          }
        }
        bufArray[y][x] = HVoxelMacro.rgba2int((int)Math.rint(r), (int)Math.rint(g), 
                                              (int)Math.rint(b), (int)Math.rint(a));
      }
    }

    // 元画像のコンボリューション結果を書き込み．
    //
    for(y = 0; y < height; y++){
      for(x = 0; x < width; x++){
        imgin.setValue(x, y, bufArray[y][x]);
      }
    }

    return(imgin);
  }

  /**
   * Rectangle version of convolutionForColor, with x_end and y_end inclusive. Only the processed
   * interior is written back; the other pixels keep their values.
   */
  public static HPixels convolutionForColor(final HPixels imgin, final double[][] data,
                                            final int x_start, final int y_start, 
                                            final int x_end, final int y_end){
    int width = imgin.xsize();
    int height = imgin.ysize();
    int y, x, xx, yy;
    int radiusy = data.length / 2;
    int radiusx = data[0].length / 2;

    int[][] bufArray = new int[height][width];

    HProgresser counter = new HProgresser(y_end - y_start, "Convolution");

    // Centres stay radius pixels inside the inclusive rectangle, so every window lies inside it.
    for(y = y_start + radiusy; y <= y_end - radiusy; y++){
      counter.count();
      for(x = x_start + radiusx; x <= x_end - radiusx; x++){
        double r = 0.0, g = 0.0, b = 0.0, a = 0.0;
        for(yy = -radiusy; yy <= radiusy; yy++){
          for(xx = -radiusx; xx <= radiusx; xx++){
            double gausVal = data[yy + radiusy][xx + radiusx];
	    int val = imgin.getValue(x - xx, y - yy);
            r += HVoxelMacro.int2rgba(val, 0) * gausVal;
            g += HVoxelMacro.int2rgba(val, 1) * gausVal;
            b += HVoxelMacro.int2rgba(val, 2) * gausVal;        
            a += HVoxelMacro.int2rgba(val, 3) * gausVal;        
          }
        }
        bufArray[y][x] = HVoxelMacro.rgba2int((int)Math.rint(r), (int)Math.rint(g), 
                                              (int)Math.rint(b), (int)Math.rint(a));
      }
    }

    // 元画像のコンボリューション結果を書き込み．
    //
    for(y = y_start + radiusy; y <= y_end - radiusy; y++){
      for(x = x_start + radiusx; x <= x_end - radiusx; x++){
        imgin.setValue(x, y, bufArray[y][x]);
      }
    }

    return(imgin);
  }

  // ガウシアンフィルタ群．出力サイズを変えられるように．
  //
  public static final double[][] mkGaussianFilter(double sigmax, double sigmay, double gain){
    // Side lengths are round(sigma × gain), bumped to the next odd number: sigma 1.5 and gain 4
    // give 6, then 7, a radius of 3. A product rounding to 0 becomes 1, a single tap of weight 1.
    int xdim = (int)Math.round(sigmax * gain);
    if(xdim % 2 == 0){
      xdim++;
    }
    int ydim = (int)Math.round(sigmay * gain);
    if(ydim % 2 == 0){
      ydim++;
    }
    double[][] w = new double[ydim][xdim];
    // After the normalisation below this factor cancels; only the exponential shape matters.
    double tmp = 1.0 / (2. * Math.PI * sigmax * sigmay);
    double gcte2x = (sigmax * sigmax);
    double gcte2y = (sigmay * sigmay);
    int ry = w.length / 2;
    int rx = w[0].length / 2;
    double sum = 0.0;

    for(int y = -ry; y <= ry; y++){
      for(int x = -rx; x <= rx; x++){
        w[y + ry][x + rx] = tmp * Math.exp(-(x * x) / (2. * gcte2x) -(y * y) / (2. * gcte2y));
        sum += w[y + ry][x + rx];
      }
    }
    // ガウシアンは１で正規化すべし．
    for(int y = -ry; y <= ry; y++){
      for(int x = -rx; x <= rx; x++){
        w[y + ry][x + rx] /= sum;
      }
    }
    return(w);
  }

  //１次元のガウシアンフィルタ
  public static final double[] mkGaussianFilter(double sigma, double gain){
    // gain is reused to hold the kernel length, round(sigma × gain) made odd as in the 2D version:
    // sigma 2 and gain 3 give 6, then 7.
    gain = Math.round(sigma * gain);
    if(gain % 2 == 0){
      gain++;
    }
    double[] w = new double[(int)gain];
    double tmp = 1.0 / (Math.sqrt(2. * Math.PI) * sigma);
    double gcte2 = (sigma * sigma);
    int r = w.length / 2;
    double sum = 0.0;

    for(int x = -r; x <= r; x++){
      w[x + r] = tmp * Math.exp(-(x * x) / (2. * gcte2));
      sum += w[x + r];
    }
    // ガウシアンは１で正規化すべし．
    for(int x = -r; x <= r; x++){
        w[x + r] /= sum;
    }
    return(w);
  }

  /**
   * In-place Gaussian through convolution, so pixels within the kernel radius of the edge become
   * 0.
   */
  public static final HPixels gaussian(HPixels imgin, final double sigmax, final double sigmay, final double sizegain){
    return(convolution(imgin, mkGaussianFilter(sigmax, sigmay, sizegain)));
  }

  public static final HPixels applyGaussian(HConstPixels imgin, final double sigmax, final double sigmay,
                                            final double sizegain, HPixels imgout)
                                           throws HVoxelMakingFailureException{
    // Non-positive sigmas return imgout as passed, possibly null, without filtering.
    if(sigmax <= 0 || sigmay <= 0){
      return(imgout);
    }
    return(applyConvolution(imgin, mkGaussianFilter(sigmax, sigmay, sizegain), imgout));
  }

  public static final HPixels applyGaussianDouble(HConstPixels imgin, final double sigmax, final double sigmay,
                                                  final double sizegain, HPixels imgout)
                                                 throws HVoxelMakingFailureException{
    if(sigmax <= 0 || sigmay <= 0){
      return(imgout);
    }
    // Splits the 2D Gaussian into a column kernel from sigmay and a row kernel from sigmax for the
    // separable applyConvolutionDouble.
    return(applyConvolutionDouble(imgin, mkGaussianFilter(sigmay, sizegain),
                                  mkGaussianFilter(sigmax, sizegain), imgout));
  }

  public static final HPixels gaussianForColor(final HPixels imgin, final double sigmal, final double sigmar, 
                                   final double sizegain){
    // Non-positive sigmas return imgin unchanged; otherwise the image is blurred in place per
    // channel.
    if(!(sigmal > 0 && sigmar > 0)){
      return(imgin);
    }

    double[][] filter = mkGaussianFilter(sigmal, sigmar, sizegain);
    return(convolutionForColor(imgin, filter));
  }

  public static final HPixels gaussianForColor(final HPixels imgin, final double sigmal, final double sigmar, 
                                               final double sizegain, final int x_start, final int y_start,
                                               final int x_end, final int y_end){
    if(!(sigmal > 0 && sigmar > 0)){
      return(imgin);
    }
    double[][] filter = mkGaussianFilter(sigmal, sigmar, sizegain);
    return(convolutionForColor(imgin, filter, x_start, y_start, x_end, y_end));
  }

  public static HPixels color2gray(final HConstPixels im, HPixels out)
    throws HVoxelMakingFailureException{
    int xsize = im.xsize();
    int ysize = im.ysize();
    if(out == null){
      out = new HMappedImage(xsize, ysize, 1, HConstVoxels.Depth.BP16);
    }
    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        int val = im.getValue(x, y);
        // Plain mean of the three channels with integer division: 10, 20 and 31 give 20.
        out.setValue(x, y, (HVoxelMacro.int2red(val) + HVoxelMacro.int2green(val) + HVoxelMacro.int2blue(val)) / 3);
      }
    }
    return(out);
  }

  public static HPixels color2gray(final HConstPixels im)throws HVoxelMakingFailureException{
    return(color2gray(im, null));
  }

  public static final HPixels[] decomposeColor(final HPixels im)throws HVoxelMakingFailureException{
    int xsize = im.xsize();
    int ysize = im.ysize();
    int zsize = im.zsize(); // 予定
    // Six BP8 planes: red, green, blue, intensity (sum / 3), hue and saturation, each within
    // 0..255. Pure red gives hue 0 and saturation 255.
    HPixels rt = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP8);
    HPixels gt = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP8);
    HPixels bt = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP8);
    HPixels ri = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP8);
    HPixels hi = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP8);
    HPixels si = new HMemoryPixelBufferm(xsize, ysize, HConstVoxels.Depth.BP8);

    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        int val = im.getValue(x, y);
	double rd = HVoxelMacro.int2red(val),  gd = HVoxelMacro.int2green(val),  bd = HVoxelMacro.int2blue(val);
	double ri_d = rd + gd + bd;
	// Chromaticities are each channel over the sum, so they add up to 1. For black the sum is 0,
	// and the resulting NaN values become 0 when cast to int.
	double rt_d = rd / ri_d,  gt_d = gd / ri_d,  bt_d = bd / ri_d;
	// Cosine of the hue angle from the chromaticities; for grey pixels numerator and denominator
	// are both 0, and the hue ends as 0 after the cast.
	double hi_d_buf = (2 * rt_d - gt_d - bt_d) / (Math.sqrt(6 * (HMath.mul(rt_d - 1.0 / 3.0) +
									   HMath.mul(gt_d - 1.0 / 3.0) + 
									   HMath.mul(bt_d - 1.0 / 3.0))));

	double hi_d = Math.acos(hi_d_buf);

        // acos covers only 0..π, so when blue exceeds green the angle is reflected to 2π minus
        // itself to cover the full circle.
        if(gt_d >= bt_d){
	  ; // そのまま
	}else{
	  hi_d = 2 * Math.PI - hi_d;

	}


        // 1 minus three times the smallest chromaticity: 0 for grey, 1 when any channel is 0.
        double si_d = 1.0 - 3.0 * Math.min(rt_d, Math.min(gt_d, bt_d));

        rt.setValue(x, y, (int)rd);       gt.setValue(x, y, (int)gd);     bt.setValue(x, y, (int)bd); 
        ri.setValue(x, y, (int)(ri_d / 3.0));
	// Hue goes from 0..2π and saturation from 0..1 onto 0..255, truncated.
	hi.setValue(x, y, (int)(hi_d / (2 * Math.PI) * 255));
	si.setValue(x, y, (int)(si_d * 255));
      }
    }

    HPixels[] planes = new HPixels[]{rt, gt, bt, ri, hi, si};
    return(planes);
  }

  // 次からエッジ追跡モジュール．
  // ３×３の範囲のエッジがあるかどうかで追跡を行う．
  //
  public static Vector<Vector<HFollowedEdge>> edgeFollowing(final HPixels im, final HBBox2i bbox){
    return(edgeFollowing(im, bbox, new HFollowedEdge()));
  }

  /**
   * Traces 8-connected chains of nonzero pixels, clearing each traced pixel in im to 0, so im is
   * consumed. Start points are scanned row by row over the inclusive bbox; from each, the trace
   * steps to the first nonzero neighbour in table order until none remains, and the chain is
   * added. The trace itself may leave the bbox.
   */
  public static Vector<Vector<HFollowedEdge>> edgeFollowing(final HPixels im, final HBBox2i bbox, 
                                                            final HFollowedEdge follower){
    // Table order is the step priority: horizontal, then vertical, then diagonal moves.
    int[][] neighbors = new int[][]{{1, 0}, {-1, 0},   // 水平
				    {0, 1}, {0, -1},   // 垂直
				    {1, 1}, {-1, 1},   // 斜め
				    {1, -1}, {-1, -1}};// 斜め
    Vector<Vector<HFollowedEdge>> CHs = new Vector<Vector<HFollowedEdge>>();
    // エッジ推定
    for(int y = bbox.ys(); y <= bbox.ye(); y++){
      for(int x = bbox.xs(); x <= bbox.xe(); x++){
        if(isStartPoint(im, x, y, neighbors)){
	  Vector<HFollowedEdge> ch = new Vector<HFollowedEdge>();
	  // The follower acts as a factory; each element records the pixel value before it is cleared.
	  HFollowedEdge se = follower.newFollowedEdge(x, y, im.getValue(x, y));
	  ch.add(se);
	  im.setValue(x, y, 0);
	  int oldx = x, oldy = y;
          boolean lostContact = false;
	  for(;;){      // 接続点探索
            boolean isFollowing = false;
	    for(int i = 0; i < neighbors.length; i++){      // 隣人のループ
	      int xx = oldx + neighbors[i][0];
              int yy = oldy + neighbors[i][1]; 
              
	      if(im.getValue(xx, yy) != 0){
		HFollowedEdge e = follower.newFollowedEdge(xx, yy, im.getValue(xx, yy));
		ch.add(e);
                im.setValue(xx, yy, 0);
                oldx = xx;
                oldy = yy;
                isFollowing = true;
                break;
              }
            }
            // The endless loop ends only here, with lostContact set, so every started chain
            // reaches CHs.
            if(isFollowing == false){
              lostContact = true;
              break;
            }
	  }//end of for loop
          if(lostContact){
            CHs.add(ch);
          }
        }
      }
    }
    return(CHs);
  }


  //! 開始点の判定
  //
  //! 隣人の数が0か1の場合，または互いに４連結で隣り合う2点の場合に
  //! 開始点とみなす．
  //!
  private static boolean isStartPoint(final HPixels im, 
				      final int xx, final int yy, 
				      final int[][] neighbors){
    // Traced pixels are already cleared, so neighbour counts reflect what remains; a closed ring
    // in which no pixel qualifies is never started and stays in im.
    if(im.getValue(xx, yy) == 0){
      return(false);
    }
    int existPoints = 0;
    int[][] next = new int[neighbors.length][2];
    // 隣人の数を調べる
    for(int i = 0; i < neighbors.length; i++){
      int x = xx + neighbors[i][0];
      int y = yy + neighbors[i][1];
      if(im.getValue(x, y) != 0){
	next[existPoints][0] = x;
        next[existPoints++][1] = y;
      }
    }
    // An isolated pixel or an end point qualifies, and so does a corner whose two neighbours touch
    // directly, such as neighbours at (x+1, y) and (x+1, y+1); a mid-line pixel with neighbours at
    // (x-1, y) and (x+1, y) does not.
    if(existPoints == 0 || existPoints == 1){
      return(true);
    }else if(existPoints == 2 && 
	     (next[0][0] == next[1][0] && Math.abs(next[0][1] - next[1][1]) == 1 ||
	      next[0][1] == next[1][1] && Math.abs(next[0][0] - next[1][0]) == 1)){
      // ここは４連結に対する条件．
      return(true);
    }
    return(false);
  }


  // 各チェインを走査するだけで，常に null を返す．
  //
  public static Vector<Vector<int[]>> extractLineSegments(final Vector<Vector<int[]>> list){
    int[] chainCode;
  
    for(int i = 0; i < list.size(); i++){
      Vector<int[]> ch = list.get(i);
      for(int j = 0; j < ch.size(); j++){
        chainCode = ch.get(j);
      }
    }
    return(null);
  }

  /**
   * Fills outline over imgin's extent with HLib.getRotValue per pixel; an exception for a pixel is
   * ignored and that pixel keeps its previous value in outline.
   */
  public static HPixels rotate(final HConstPixels imgin, int x_bias, int y_bias, double angle, HPixels outline){
    for(int y = 0; y < imgin.ysize(); y++){
      for(int x = 0; x < imgin.xsize(); x++){
        try{
          outline.setValue(x, y, HLib.getRotValue(x, y, imgin, x_bias, y_bias, angle));
        }catch(Exception e){
          ;
        }
      }
    }
    return(outline);
  }

  public static HPnm rotate(final HPnm p, double angle){
    try{
      // Rotates about the image centre into a new HPnm of the same size and depth; any exception
      // goes to HDebug.treatException and null is returned.
      return((HPnm)rotate(p, p.xsize() / 2, p.ysize() / 2, angle, new HPnm(p.xsize(), p.ysize(), p.depth())));
    }catch(Exception e){
      HDebug.treatException(e);
    }
    return null;
  }

  /**
   * Scratch vectors reused by every call of geometricTransformColor instead of being allocated per
   * pixel; as static fields they are shared by all callers.
   */
  private static HMVector _geometricTransformColor_xy = new HMVectorImpl(3);
  private static HMVector _geometricTransformColor_tmp = new HMVectorImpl(3);

  /**
   * Maps each output pixel through affine_matrix, divides by w, and interpolates bilinearly.
   * Pixels that land outside the image become 0.
   */
  public static HPixels geometricTransformColor(final HConstPixels im, HMMatrix affine_matrix, HPixels outline)
    throws HVoxelMakingFailureException{
    // affine_matrix maps each output pixel (x, y, 1) to a source position, which is divided by its
    // third component. The bounds test is made against outline, so im is read at indices that are
    // valid for outline.
    int xsize = im.xsize(), ysize = im.ysize();
    if(outline == null){
      outline = new HMappedImage(xsize, ysize, 1, im.depth());
    }
    HMVector xy = _geometricTransformColor_xy, tmp = _geometricTransformColor_tmp;

    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
        xy.setValues(x, y, 1);
        HMVector mapped = (HMVector)HMMatrixMacro.mulQuickly(affine_matrix, xy, tmp);
	double xr = mapped.getValue(0), yr = mapped.getValue(1), tw = mapped.getValue(2);
        // floor splits the position into a base pixel and fractions: a source x of 3.25 gives
        // xbase 3 and l 0.25.
        int xbase = (int)Math.floor(xr / tw);
        int ybase = (int)Math.floor(yr / tw);

	double l = xr / tw - xbase;
	double m = yr / tw - ybase;
	// Both (xbase, ybase) and (xbase + 1, ybase + 1) must lie inside, so positions in the last row
	// or column also give 0.
	if(outline.checkIndex(xbase, ybase) && outline.checkIndex(xbase + 1, ybase + 1)){
	  outline.setValue(x, y, HVoxelMacro.rgb2int(線形補間値Color(im, xbase, ybase, l, m, 0),
                                                     線形補間値Color(im, xbase, ybase, l, m, 1),
                                                     線形補間値Color(im, xbase, ybase, l, m, 2)));

	}else{
	  outline.setValue(x, y, 0);
        }
      }
    }
    return(outline);
  }

  private static int 線形補間値Color(final HConstPixels im, int xbase, int ybase, 
				     double l, double m, int plane){
    // Bilinear mix of one channel: l = 0.25, m = 0 with 100 at xbase and 200 at xbase + 1 gives
    // 0.75 × 100 + 0.25 × 200 = 125.
    return((int)Math.round(HVoxelMacro.int2rgba(im.getValue(xbase, ybase), plane) * (1 - l) * (1 - m) +
		           HVoxelMacro.int2rgba(im.getValue(xbase + 1, ybase), plane) * l * (1 - m) +
			   HVoxelMacro.int2rgba(im.getValue(xbase, ybase + 1), plane) * (1 - l) * m +
			   HVoxelMacro.int2rgba(im.getValue(xbase + 1, ybase + 1), plane) * l * m));
  }

  /**
   * Scales by i in x and j in y; each output pixel maps back to (x / i, y / j) and sums up to 25
   * neighbours weighted by CBicubic on each axis. Samples outside im are skipped without
   * renormalising the weights, and the sum is rounded without clamping.
   */
  public static HPixels magnifyBicubic(final HConstPixels im, final double i, final double j)
    throws HVoxelMakingFailureException{
    int w = (int)Math.rint(im.xsize() * i);
    int h = (int)Math.rint(im.ysize() * j);
    HPixels result = new HMemoryPixelBufferm(w, h, im.depth());

    double u = 0, v = 0;
    double gaus;

    for(int y = 0; y < h; y++){
      for(int x = 0; x < w; x++){

	// i = 2 maps output x = 3 to u = 1.5, base pixel 1.
	u = x / i; v = y / j;

	gaus = 0;

	// With u - (int)u in [0, 1), offset -2 lies 2 or more from u, so CBicubic gives it 0 and four
	// taps per axis remain.
	for(int nj = -2; nj <= 2; nj++){
	  for(int mi = -2; mi <= 2; mi++){

	    int tmpi = (int)u + mi;
	    int tmpj = (int)v + nj;

	    if(im.checkIndex(tmpi, tmpj)){
	      gaus += im.getValue(tmpi, tmpj) * CBicubic(tmpi - u) * CBicubic(tmpj - v);
	    }
	  }
	}
    
	result.setValue(x, y, (int)Math.rint(gaus));
      }
    }
    return(result);
  }

  public static HPixels magnifyBicubicColor(final HConstPixels im, final double i, final double j)
    throws HVoxelMakingFailureException{
    int w = (int)Math.rint(im.xsize() * i);
    int h = (int)Math.rint(im.ysize() * j);
    HPixels result = new HMemoryPixelBufferm(w, h, im.depth());

    double u = 0, v = 0;
    double gausR, gausG, gausB;

    for(int y = 0; y < h; y++){
      for(int x = 0; x < w; x++){

	u = x / i; v = y / j;

	gausR = 0; gausG = 0; gausB = 0;

	for(int nj = -2; nj <= 2; nj++){
	  for(int mi = -2; mi <= 2; mi++){

	    int tmpi = (int)u + mi;
	    int tmpj = (int)v + nj;

	    if(im.checkIndex(tmpi, tmpj)){
              int val = im.getValue(tmpi, tmpj);
              int red = HVoxelMacro.int2red(val);
              int green = HVoxelMacro.int2green(val);
              int blue = HVoxelMacro.int2blue(val);
	      gausR += red * CBicubic(tmpi - u) * CBicubic(tmpj - v);
	      gausG += green * CBicubic(tmpi - u) * CBicubic(tmpj - v);
	      gausB += blue * CBicubic(tmpi - u) * CBicubic(tmpj - v);
	    }
	  }
	}
    
	// Each channel is summed separately and clamped to 0..255 by getIntBicubic before repacking.
	result.setValue(x, y, HVoxelMacro.rgb2int(getIntBicubic(gausR),
			  getIntBicubic(gausG), getIntBicubic(gausB)));
      }
    }
    return(result);
  }

  // バイキュービック補間の重み関数
  //
  public static double CBicubic(double x){
    // Cubic kernel equal to 1 at 0 and 0 at every other integer, 0.625 at 0.5, -0.125 at 1.5, and
    // 0 from 2 outward.
    double abs_x = Math.abs(x);
    if(0 <= abs_x && abs_x < 1){
      return(1 - 2 * abs_x * abs_x + abs_x * abs_x * abs_x);
    }else if(1 <= abs_x && abs_x < 2){
      return(4 - 8 * abs_x + 5 * abs_x * abs_x - abs_x * abs_x * abs_x);
    }else{
      return(0);
    }
  }

  // ピクセル値のクリッピングを行う．
  //
  public static int getIntBicubic(double result){
    // Clamps to 0..255 and rounds halves to even: 127.5 becomes 128 and 126.5 becomes 126.
    if(result < 0){
      return(0);      
    }else if(result > 255){
      return(255);
    }else{
      return((int)Math.rint(result));
    }
  }

  public static final double convertRGBtoYC1C2SH_MAGNIFICATION = 100.0;
  /**
   * Each pixel gives luma Y = 0.299 R + 0.587 G + 0.114 B, differences C1 = R - Y and C2 = B - Y,
   * their length SH_C and the angle SH_H = atan2(C1, C2), stored as five BP32 planes at indices 0
   * to 4. Pure red gives Y 76.245, C1 178.755, C2 -76.245, SH_C about 194.3 and SH_H about 1.97.
   */
  public static HObjLine<HPixels> convertRGBtoYC1C2SH(final HPixels in)throws HVoxelMakingFailureException{
    int xsize = in.xsize();
    int ysize = in.ysize();

    HConstVoxels.Depth depth = HConstVoxels.Depth.BP32;
    HMemoryPixelBufferm out_Y = new HMemoryPixelBufferm(xsize, ysize, depth);
    HMemoryPixelBufferm out_C1 = new HMemoryPixelBufferm(xsize, ysize, depth);
    HMemoryPixelBufferm out_C2 = new HMemoryPixelBufferm(xsize, ysize, depth);
    HMemoryPixelBufferm out_SH_C = new HMemoryPixelBufferm(xsize, ysize, depth);
    HMemoryPixelBufferm out_SH_H = new HMemoryPixelBufferm(xsize, ysize, depth);

    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
	int val = in.getValue(x, y);
	int red = HVoxelMacro.int2red(val);
	int green = HVoxelMacro.int2green(val);
	int blue = HVoxelMacro.int2blue(val);
	double _Y  = 0.299 * red + 0.587 * green + 0.114 * blue;
	double _C1 = red - _Y;
	double _C2 = blue - _Y;

	out_Y.setDoubleValue(x, y, 0, _Y);
	out_C1.setDoubleValue(x, y, 0, _C1);
	out_C2.setDoubleValue(x, y, 0, _C2);

	double _SH_C = Math.sqrt(_C1 * _C1 + _C2 * _C2);
	double _SH_H = Math.atan2(_C1, _C2);

        out_SH_C.setDoubleValue(x, y, 0, _SH_C);
        out_SH_H.setDoubleValue(x, y, 0, _SH_H);
      }
    }

    HObjLine<HPixels> structure = new HSimpleObjLine<HPixels>();
    structure.set(0, out_Y);
    structure.set(1, out_C1);
    structure.set(2, out_C2);
    structure.set(3, out_SH_C);
    structure.set(4, out_SH_H);

    return structure;
  }

  /**
   * Rebuilds RGB from planes 0, 3 and 4 only; C1 and C2 come back as SH_C · sin and SH_C · cos,
   * matching atan2(C1, C2). Red and blue are rounded first and green is solved from Y using those
   * rounded values, with no clamping. The pure-red values above return 255, 0, 0.
   */
  public static HPixels convertYC1C2SHtoRGB(final HObjLine<HPixels> structure, HPixels out)throws HVoxelMakingFailureException{
    HPixels in_Y  = structure.get(0);
    HPixels in_SH_C = structure.get(3);
    HPixels in_SH_H = structure.get(4);

    int xsize = in_Y.xsize();
    int ysize = in_Y.ysize();

    HConstVoxels.Depth depth = HConstVoxels.Depth.BP16;

    if(out == null){
      out = new HMemoryPixelBufferm(xsize, ysize, depth);
    }

    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
	double _Y = in_Y.getDoubleValue(x, y, 0);
	double _SH_C = in_SH_C.getDoubleValue(x, y, 0);
	double _SH_H = in_SH_H.getDoubleValue(x, y, 0);
	double _C1 = _SH_C * Math.sin(_SH_H);
	double _C2 = _SH_C * Math.cos(_SH_H);

	int red   = (int)Math.rint(_C1 + _Y);
	int blue  = (int)Math.rint(_C2 + _Y);
        int green = (int)Math.rint((_Y - 0.299 * red - 0.114 * blue) / 0.587);

	out.setValue(x, y, HVoxelMacro.rgb2int(red, green, blue));
      }
    }
    return(out);
  }
  
  /**
   * Solves the affine map that sends each of the three mapped points to its orig point: one 3 × 3
   * system gives the x row (a, b, c), another the y row (d, e, f), and the bottom row is 0, 0, 1.
   * The result maps output coordinates to source coordinates, the direction
   * geometricTransformColor and geometricTransformBaseOnAffineMatrix use.
   */
  public static HMMatrix calAffineMatrixForGeometricTransform(final HObjLine<HMVector> orig, 
                                                              final HObjLine<HMVector> mapped)
                                                                   throws HMMatrixException{
    double orig0x = orig.getQuickly(0).getValue(0);
    double orig0y = orig.getQuickly(0).getValue(1);
    double orig1x = orig.getQuickly(1).getValue(0);
    double orig1y = orig.getQuickly(1).getValue(1);
    double orig2x = orig.getQuickly(2).getValue(0);
    double orig2y = orig.getQuickly(2).getValue(1);
    double mapp0x = mapped.getQuickly(0).getValue(0);
    double mapp0y = mapped.getQuickly(0).getValue(1);
    double mapp1x = mapped.getQuickly(1).getValue(0);
    double mapp1y = mapped.getQuickly(1).getValue(1);
    double mapp2x = mapped.getQuickly(2).getValue(0);
    double mapp2y = mapped.getQuickly(2).getValue(1);
    HMVector x = HMath.solve3x3LinerEquation(new HMMatrixImpl(3, 3, mapp0x, mapp0y, 1.0,
          mapp1x, mapp1y, 1.0, mapp2x, mapp2y, 1.0), new HMVectorImpl(3, orig0x, orig1x, orig2x));
    HMVector y = HMath.solve3x3LinerEquation(new HMMatrixImpl(3, 3, mapp0x, mapp0y, 1.0,
          mapp1x, mapp1y, 1.0, mapp2x, mapp2y, 1.0), new HMVectorImpl(3, orig0y, orig1y, orig2y));
    double a = x.getValue(0);
    double b = x.getValue(1);
    double c = x.getValue(2);
    double d = y.getValue(0);
    double e = y.getValue(1);
    double f = y.getValue(2);
    return(new HMMatrixImpl(3, 3, a, b, c, d, e, f, 0.0, 0.0, 1.0));
  }

  /**
   * Like geometricTransformColor but without dividing by the third component and into a new BP32
   * image; a source position outside the bounds leaves the destination pixel unwritten rather than
   * set to 0. The bounds test is made against dest, which has im's size.
   */
  public static HVoxels geometricTransformBaseOnAffineMatrix(final HConstPixels im, final HConstMMatrix affineMatrix)
    throws HVoxelMakingFailureException{
    int xsize = im.xsize();
    int ysize = im.ysize();
    HMappedImage dest = new HMappedImage(xsize, ysize, 1, HConstVoxels.Depth.BP32);
    HMVector vect1 = new HMVectorImpl(3);
    HMVector vect2 = new HMVectorImpl(3);
    for(int y = 0; y < ysize; y++){
      for(int x = 0; x < xsize; x++){
	vect1.setValues(x, y, 1);
	HMVector mapped = (HMVector)HMMatrixMacro.mulQuickly(affineMatrix, vect1, vect2);
	double xb = mapped.getValue(0);
	double yb = mapped.getValue(1);
	int xvalue = (int)Math.floor(xb);
	int yvalue = (int)Math.floor(yb);
        
        double a, b;
	a = xb - xvalue;
	b = yb - yvalue;
        

        // (xvalue + 1, yvalue + 1) must lie inside as well, so the last row and column are never
        // used as a base.
        if(dest.checkIndex(xvalue, yvalue) && dest.checkIndex(xvalue + 1, yvalue + 1)){
          int val = HVoxelMacro.rgb2int(線形補間値GTA(im, xvalue, yvalue, a, b, 0),
				 線形補間値GTA(im, xvalue, yvalue, a, b, 1),
				 線形補間値GTA(im, xvalue, yvalue, a, b, 2));
          dest.setValue(x, y, val);
	}
      }
    }
    return(dest);
  }

  /**
   * Bilinear mix of one channel as in the colour transform, but rounded half to even with
   * Math.rint.
   */
  private static int 線形補間値GTA(final HConstPixels im, int xvalue, int yvalue, 
				   double a, double b, int rgb){
    int val = (int)Math.rint((HVoxelMacro.int2rgba(im.getValue(xvalue, yvalue), rgb) * (1 - a) * (1 - b) + 
		              HVoxelMacro.int2rgba(im.getValue(xvalue + 1, yvalue), rgb) * a * (1 - b) + 
			      HVoxelMacro.int2rgba(im.getValue(xvalue, yvalue + 1), rgb) * (1 - a) * b +
			      HVoxelMacro.int2rgba(im.getValue(xvalue + 1, yvalue + 1), rgb) * a * b));
    return(val);
  }
}
