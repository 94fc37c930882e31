package hpkg.tk.ImageFilter;

import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HMemoryVoxelBuffer8;
import hpkg.fund.voxels.HMemoryVoxelBufferm;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.Stdlib.HLib;

import java.util.Arrays;

/**
 * Static filters over whole volumes (HVoxels), the 3-D sibling of HPixelFilter. Binary filters
 * take every nonzero voxel as foreground. A neighbour table is an array of {dx, dy, dz} offsets.
 * A neighborIndex (distanceTransform3D, label3D) is half the neighbourhood size, that is the
 * number of neighbours a raster scan has already visited: 3 = 6-neighbourhood, 7 = 14 (faces and
 * corners), 13 = 26.
 */
public final class HVoxelFilter{

  // 3D ガウシアンのカーネル長（σの倍数）．フィルタスクリプトの 2D ガウシアンと同じ値．
  private static final double GAUSSIAN_SIZE_GAIN = 5.0;

  //
  // 近傍系
  //
  public static final int[][] createNeighbor6(){
    return(createNeighbor(6));
  }

  public static final int[][] createNeighbor18(){
    return(createNeighbor(18));
  }

  /**
   * Offsets of the 6 (faces), 14 (faces and corners), 18 (faces and edges) or 26 neighbourhood.
   * Any other n throws IllegalArgumentException.
   */
  public static final int[][] createNeighbor(final int n){
    // n 近傍に含まれる，０でない成分の個数ごとの可否（面・辺・頂点）
    boolean[] use;
    // use is indexed by the count of nonzero components: 1 face, 2 edge, 3 corner; index 0, the
    // centre, is always left out.
    switch(n){
    case 6:  use = new boolean[]{false, true, false, false}; break;
    case 14: use = new boolean[]{false, true, false, true};  break;
    case 18: use = new boolean[]{false, true, true,  false}; break;
    case 26: use = new boolean[]{false, true, true,  true};  break;
    default: throw new IllegalArgumentException("no " + n + "-neighbourhood");
    }
    // Sizes match the counts: 6 faces, 12 edges, 8 corners, so 6+8=14, 6+12=18 and 6+12+8=26.
    int[][] nei = new int[n][];
    int i = 0;
    // Offsets come in raster order, z outermost and x innermost; dilation takes the first nonzero
    // neighbour in this order.
    for(int dz = -1; dz <= 1; dz++){
      for(int dy = -1; dy <= 1; dy++){
        for(int dx = -1; dx <= 1; dx++){
          if(use[Math.abs(dx) + Math.abs(dy) + Math.abs(dz)]){
            nei[i++] = new int[]{dx, dy, dz};
          }
        }
      }
    }
    return(nei);
  }

  //
  // ２値モルフォロジー
  //

  /**
   * One binary erosion into a new volume: a voxel stays, with its own value, when it and every
   * neighbour of the table are nonzero. Voxels outside the volume count as background.
   */
  public static final HVoxels erosion(final HVoxels v, final int[][] nei)
    throws HVoxelMakingFailureException{
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    HVoxels out = new HMemoryVoxelBufferm(xsize, ysize, zsize, v.depth());
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          int val = v.getValue(x, y, z);
          if(val == 0){
            continue;
          }
          boolean keep = true;
          // Stops at the first background neighbour.
          for(int i = 0; i < nei.length && keep; i++){
            // Outside counts as background, so a voxel on the volume's face is removed whenever
            // the table points outward.
            keep = valueAt(v, x + nei[i][0], y + nei[i][1], z + nei[i][2]) != 0;
          }
          if(keep){
            out.setValue(x, y, z, val);
          }
        }
      }
    }
    return(out);
  }

  /**
   * Erodes times times. The result is a new volume, and v is left as it is.
   */
  public static final HVoxels erosion(final int times, final HVoxels v, final int[][] nei)
    throws HVoxelMakingFailureException{
    // Working on a copy leaves v as it is; times <= 0 returns the copy unchanged.
    HVoxels out = new HMemoryVoxelBufferm(v);
    for(int i = 0; i < times; i++){
      out = erosion(out, nei);
    }
    return(out);
  }

  /**
   * One binary dilation into a new volume. A foreground voxel keeps its value; a background voxel
   * with a nonzero neighbour takes the value of the first such neighbour in table order.
   */
  public static final HVoxels dilation(final HVoxels v, final int[][] nei)
    throws HVoxelMakingFailureException{
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    HVoxels out = new HMemoryVoxelBufferm(xsize, ysize, zsize, v.depth());
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          int val = v.getValue(x, y, z);
          // Runs only while val is 0, so a foreground voxel keeps its value.
          for(int i = 0; i < nei.length && val == 0; i++){
            val = valueAt(v, x + nei[i][0], y + nei[i][1], z + nei[i][2]);
          }
          out.setValue(x, y, z, val);
        }
      }
    }
    return(out);
  }

  //
  // ２値化・マスク・演算
  //

  public static final HVoxels threshold(final HVoxels v, final int thval){
    // The foreground becomes HPixelFilter.FG_VALUE and the rest 0.
    return(threshold(v, thval, HPixelFilter.FG_VALUE, 0));
  }

  /**
   * In place: values at or above thval become high, all others low. Returns v.
   */
  public static final HVoxels threshold(final HVoxels v, final int thval,
                                        final int high, final int low){
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          v.setValue(x, y, z, (v.getValue(x, y, z) >= thval) ? high : low);
        }
      }
    }
    return(v);
  }

  /**
   * In place: voxels of v where m is 0 are set to 0. Returns v.
   */
  public static final HVoxels mask(final HVoxels v, final HVoxels m){
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          // m is read at v's coordinates, so it must be at least as large as v.
          if(m.getValue(x, y, z) == 0){
            v.setValue(x, y, z, 0);
          }
        }
      }
    }
    return(v);
  }

  /**
   * a = a op b, in place, with the operation numbers of HPixelFilter.primop: 0 add, 1 subtract,
   * -1 reverse subtract, 2 multiply, 3 divide, -3 reverse divide, 4 remainder, 5 and, 6 or. Any
   * other op leaves a unchanged. Returns a.
   */
  public static final HVoxels primop(final int op, HVoxels a, final HVoxels b){
    switch(op){
    case 0: return(HPrimop.primop(HPrimop.MODE_ADD, a, b));
    case 1: return(HPrimop.primop(HPrimop.MODE_SUB, a, b));
    case 2: return(HPrimop.primop(HPrimop.MODE_MUL, a, b));
    case 3: return(HPrimop.primop(HPrimop.MODE_DIV, a, b));
    case 4: return(HPrimop.primop(HPrimop.MODE_SURPLUS, a, b));
    case 5: return(HPrimop.primop(HPrimop.MODE_AND, a, b));
    case 6: return(HPrimop.primop(HPrimop.MODE_OR, a, b));
    case -1:
    case -3:
      // 逆減算・逆除算は HPrimop にないのでここで計算する．
      int xsize = a.xsize(), ysize = a.ysize(), zsize = a.zsize();
      for(int z = 0; z < zsize; z++){
        for(int y = 0; y < ysize; y++){
          for(int x = 0; x < xsize; x++){
            int va = a.getValue(x, y, z), vb = b.getValue(x, y, z);
            // b is read at a's coordinates. Reverse divide rounds half to even: 7/2 gives 4, 5/2
            // gives 2. With va 0, the cast turns infinity into Integer.MAX_VALUE and NaN (0/0)
            // into 0.
            a.setValue(x, y, z, (op == -1) ? vb - va : (int)Math.rint((double)vb / va));
          }
        }
      }
      return(a);
    default:
      return(a);
    }
  }

  /**
   * Otsu threshold of the whole volume: the t that maximises nA·nB·(meanA-meanB)², class A being
   * the values below t, as in HPixelFilter.ohtsuThreshValue. Computed from a histogram.
   */
  public static int ohtsuThreshValue(final HVoxels v){
    int[] minmax = HLib.getRange(v);
    int minVal = minmax[0], maxVal = minmax[1];
    // One bin per value in the range: values 10..13 give 4 bins.
    long[] hist = new long[maxVal - minVal + 1];
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          hist[v.getValue(x, y, z) - minVal]++;
        }
      }
    }
    double total = 0.0, sum = 0.0;
    for(int i = 0; i < hist.length; i++){
      total += hist[i];
      sum += (double)hist[i] * (i + minVal);
    }
    // Double.MIN_VALUE is the smallest positive double, so a split with no between-class variance
    // never wins; if none wins, 0 is returned and not minVal.
    double maxc = Double.MIN_VALUE;
    int ohtsu_thval = 0;
    double nca = 0.0, suma = 0.0;
    for(int t = minVal; t <= maxVal; t++){
      // クラス A は t 未満の値
      double ncb = total - nca;
      // At t = minVal class A is empty: 0/0 is NaN, the comparison is false, and so minVal is
      // never chosen. ncb is never 0, because the bin of maxVal is nonempty.
      double crsvar = nca * ncb * Math.pow(suma / nca - (sum - suma) / ncb, 2);
      if(crsvar > maxc){
        maxc = crsvar;
        ohtsu_thval = t;
      }
      // Added only after the evaluation, so at t class A holds exactly the values below t.
      nca += hist[t - minVal];
      suma += (double)hist[t - minVal] * t;
    }
    return(ohtsu_thval);
  }

  //
  // 距離変換・ラベリング・領域抽出
  //

  /**
   * Distance of each nonzero voxel of src to the nearest zero voxel, counted in steps of the
   * neighbourhood that neighborIndex names (3: 6, 7: 14, 13: 26); voxels outside the volume count
   * as zero. Written into out, clipped to its depth's maximum; returns out.
   */
  public static final HVoxels distanceTransform3D(final HVoxels src, final int neighborIndex,
                                                  HVoxels out){
    // Doubling gives the full table: 3 gives 6, 7 gives 14, 13 gives 26, and 9 also gives 18; any
    // other value throws.
    int[][] nei = createNeighbor(2 * neighborIndex);
    int xsize = src.xsize(), ysize = src.ysize(), zsize = src.zsize();
    int[] dist = new int[xsize * ysize * zsize];
    for(int z = 0, i = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++, i++){
          // Half of MAX_VALUE marks the unknown distance, so d + 1 in relax cannot overflow.
          dist[i] = (src.getValue(x, y, z) != 0) ? Integer.MAX_VALUE / 2 : 0;
        }
      }
    }
    // 走査順で先に来る近傍と後に来る近傍に分ける．
    int[][] forward = new int[neighborIndex][];
    int[][] backward = new int[neighborIndex][];
    // An offset goes forward when it comes earlier in raster order. Because the table is
    // symmetric, exactly neighborIndex offsets fall on each side.
    for(int i = 0, f = 0, b = 0; i < nei.length; i++){
      int[] d = nei[i];
      if(d[2] < 0 || (d[2] == 0 && (d[1] < 0 || (d[1] == 0 && d[0] < 0)))){
        forward[f++] = d;
      }else{
        backward[b++] = d;
      }
    }
    // 前進走査と後退走査を変化がなくなるまで繰り返す．
    boolean changed = true;
    // The loop ends only when a forward and backward pass change nothing, so the last pair only
    // confirms the result.
    while(changed){
      changed = false;
      for(int z = 0; z < zsize; z++){
        for(int y = 0; y < ysize; y++){
          for(int x = 0; x < xsize; x++){
            changed |= relax(dist, xsize, ysize, zsize, x, y, z, forward);
          }
        }
      }
      for(int z = zsize - 1; z >= 0; z--){
        for(int y = ysize - 1; y >= 0; y--){
          for(int x = xsize - 1; x >= 0; x--){
            changed |= relax(dist, xsize, ysize, zsize, x, y, z, backward);
          }
        }
      }
    }
    // Outside counts as zero, so every distance is finite here; the clip only fits out's depth.
    int max = out.maxLimitValue();
    for(int z = 0, i = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++, i++){
          out.setValue(x, y, z, Math.min(dist[i], max));
        }
      }
    }
    return(out);
  }

  // dist[(x,y,z)] を近傍 nei の距離＋１で更新し，変化があれば true を返す．
  private static boolean relax(int[] dist, int xsize, int ysize, int zsize,
                               int x, int y, int z, int[][] nei){
    // The flat index matches the raster loops that count i up: (z*ysize+y)*xsize+x.
    int i = (z * ysize + y) * xsize + x;
    int best = dist[i];
    // Zero voxels are fixed at 0.
    if(best == 0){
      return(false);
    }
    for(int k = 0; k < nei.length; k++){
      int nx = x + nei[k][0], ny = y + nei[k][1], nz = z + nei[k][2];
      // An outside neighbour counts as distance 0, so a voxel on the border gets at most 1.
      int d = 0;
      if(0 <= nx && nx < xsize && 0 <= ny && ny < ysize && 0 <= nz && nz < zsize){
        d = dist[(nz * ysize + ny) * xsize + nx];
      }
      best = Math.min(best, d + 1);
    }
    if(best < dist[i]){
      dist[i] = best;
      return(true);
    }
    return(false);
  }

  /**
   * Reverse distance transform, the 3-D form of HPixelFilter.reverseDistanceTransform: every
   * voxel of dist with value v > 0 fills the ball of radius v-1 around it with v, and each voxel of
   * out gets the largest such value, so a voxel holds the size of the widest ball inside the
   * region that covers it. Returns out.
   */
  public static final HVoxels fillDistance(final HVoxels dist, HVoxels out){
    int xsize = dist.xsize(), ysize = dist.ysize(), zsize = dist.zsize();
    int[] fill = new int[xsize * ysize * zsize];
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          int val = dist.getValue(x, y, z);
          if(val <= 0){
            continue;
          }
          // Value 1 fills only its own voxel; value 3 fills the Euclidean ball of radius 2, which
          // is 33 voxels.
          int r = val - 1;
          // The ball is cut to the volume.
          for(int zz = Math.max(0, z - r); zz <= Math.min(zsize - 1, z + r); zz++){
            for(int yy = Math.max(0, y - r); yy <= Math.min(ysize - 1, y + r); yy++){
              for(int xx = Math.max(0, x - r); xx <= Math.min(xsize - 1, x + r); xx++){
                int dx = xx - x, dy = yy - y, dz = zz - z;
                int i = (zz * ysize + yy) * xsize + xx;
                if(dx * dx + dy * dy + dz * dz <= r * r && fill[i] < val){
                  fill[i] = val;
                }
              }
            }
          }
        }
      }
    }
    for(int z = 0, i = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++, i++){
          out.setValue(x, y, z, fill[i]);
        }
      }
    }
    return(out);
  }

  /**
   * Connected components of the nonzero voxels of src in the neighbourhood that neighborIndex
   * names, numbered 1, 2, ... in raster order of their first voxel and written into dst, whose
   * other voxels are set to 0. Returns dst.
   */
  public static final HVoxels label3D(final HVoxels src, final int neighborIndex, HVoxels dst){
    int[][] nei = createNeighbor(2 * neighborIndex);
    int xsize = src.xsize(), ysize = src.ysize(), zsize = src.zsize();
    int[] label = new int[xsize * ysize * zsize];
    // Every voxel is labelled when queued, so each one enters at most once and the queue needs no
    // more than one slot per voxel.
    int[] queue = new int[label.length];
    int label_num = 0;
    for(int z = 0, i = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++, i++){
          // A voxel that is already labelled is skipped, so each component is grown once and
          // numbered in raster order.
          if(label[i] == 0 && src.getValue(x, y, z) != 0){
            label_num++;
            grow(src, x, y, z, nei, label, label_num, queue, false);
          }
        }
      }
    }
    for(int z = 0, i = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++, i++){
          dst.setValue(x, y, z, label[i]);
        }
      }
    }
    return(dst);
  }

  /**
   * The connected region of the voxels that hold the seed's value, grown from (x, y, z) through
   * the neighbour table, as a new 8-bit volume of 1 (region) and 0. v is left as it is.
   */
  public static final HVoxels extractRegionByGrowing(final HVoxels v, final int x, final int y,
                                                     final int z, final int[][] nei)
    throws HVoxelMakingFailureException{
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    int[] label = new int[xsize * ysize * zsize];
    // The region holds the voxels equal to the seed's value, so a zero seed grows the background.
    grow(v, x, y, z, nei, label, 1, new int[label.length], true);
    HVoxels out = new HMemoryVoxelBuffer8(xsize, ysize, zsize);
    for(int zz = 0, i = 0; zz < zsize; zz++){
      for(int yy = 0; yy < ysize; yy++){
        for(int xx = 0; xx < xsize; xx++, i++){
          if(label[i] != 0){
            out.setValue(xx, yy, zz, 1);
          }
        }
      }
    }
    return(out);
  }

  // (x,y,z) から幅優先で領域を広げ，label に num を書き込む．
  // sameValue が true なら種と同じ値，false なら０でない値の画素をたどる．
  private static void grow(final HConstVoxels v, int x, int y, int z, int[][] nei,
                           int[] label, int num, int[] queue, boolean sameValue){
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    int seed = v.getValue(x, y, z);
    int head = 0, tail = 0;
    // Labelled before queueing, like every voxel later, so tail never exceeds the queue length.
    label[(z * ysize + y) * xsize + x] = num;
    queue[tail++] = (z * ysize + y) * xsize + x;
    while(head < tail){
      int i = queue[head++];
      // Reverses the flat index: with xsize 4 and ysize 3, i = 29 gives x 1, y 1, z 2.
      int cx = i % xsize, cy = (i / xsize) % ysize, cz = i / (xsize * ysize);
      for(int k = 0; k < nei.length; k++){
        int nx = cx + nei[k][0], ny = cy + nei[k][1], nz = cz + nei[k][2];
        if(nx < 0 || nx >= xsize || ny < 0 || ny >= ysize || nz < 0 || nz >= zsize){
          continue;
        }
        int j = (nz * ysize + ny) * xsize + nx;
        int val = v.getValue(nx, ny, nz);
        if(label[j] == 0 && (sameValue ? val == seed : val != 0)){
          label[j] = num;
          queue[tail++] = j;
        }
      }
    }
  }

  /**
   * {x, y, z} of the nonzero voxel nearest to (x, y, z) in steps of the neighbour table (the
   * point itself if it is nonzero). Throws HImageFilterException if v holds no nonzero voxel.
   */
  public static final int[] searchForNearestPoint(final HVoxels v, final int x, final int y,
                                                  final int z, final int[][] nei)
    throws HImageFilterException{
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    boolean[] visited = new boolean[xsize * ysize * zsize];
    int[] queue = new int[visited.length];
    int head = 0, tail = 0;
    // Breadth-first order makes the first nonzero voxel taken from the queue the nearest one in
    // table steps; a tie goes to the one queued first.
    visited[(z * ysize + y) * xsize + x] = true;
    queue[tail++] = (z * ysize + y) * xsize + x;
    while(head < tail){
      int i = queue[head++];
      int cx = i % xsize, cy = (i / xsize) % ysize, cz = i / (xsize * ysize);
      if(v.getValue(cx, cy, cz) != 0){
        return(new int[]{cx, cy, cz});
      }
      for(int k = 0; k < nei.length; k++){
        int nx = cx + nei[k][0], ny = cy + nei[k][1], nz = cz + nei[k][2];
        if(nx < 0 || nx >= xsize || ny < 0 || ny >= ysize || nz < 0 || nz >= zsize){
          continue;
        }
        int j = (nz * ysize + ny) * xsize + nx;
        if(!visited[j]){
          visited[j] = true;
          queue[tail++] = j;
        }
      }
    }
    // Reached when no voxel that can be reached from the start through the table is nonzero.
    throw new HImageFilterException("No foreground voxel near " + x + " " + y + " " + z);
  }

  //
  // エッジ・平滑化
  //

  /**
   * Edges by central differences. Returns {mask, gx, gy, gz}: the mask (8-bit) is 1 where the
   * gradient length, in value per voxel, is at least strength, and 0 elsewhere; gx, gy, gz (32-bit)
   * hold v(+1) - v(-1) along each axis, pointing to the higher values. Borders repeat the edge
   * voxel.
   */
  public static final HVoxels[] extractEdges3D(final HVoxels v, final int strength)
    throws HVoxelMakingFailureException{
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    // The gradients are 32-bit because the differences can be negative and span twice the input
    // range.
    HVoxels[] edges = {
      new HMemoryVoxelBufferm(xsize, ysize, zsize, HConstVoxels.Depth.BP8),
      new HMemoryVoxelBufferm(xsize, ysize, zsize, HConstVoxels.Depth.BP32),
      new HMemoryVoxelBufferm(xsize, ysize, zsize, HConstVoxels.Depth.BP32),
      new HMemoryVoxelBufferm(xsize, ysize, zsize, HConstVoxels.Depth.BP32)
    };
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          // At a border the clamp makes the difference span one voxel instead of two.
          int gx = v.getValue(Math.min(x + 1, xsize - 1), y, z) - v.getValue(Math.max(x - 1, 0), y, z);
          int gy = v.getValue(x, Math.min(y + 1, ysize - 1), z) - v.getValue(x, Math.max(y - 1, 0), z);
          int gz = v.getValue(x, y, Math.min(z + 1, zsize - 1)) - v.getValue(x, y, Math.max(z - 1, 0));
          edges[1].setValue(x, y, z, gx);
          edges[2].setValue(x, y, z, gy);
          edges[3].setValue(x, y, z, gz);
          // 中心差分は２画素分の差なので半分にして強さと比べる．
          if(Math.sqrt((double)gx * gx + (double)gy * gy + (double)gz * gz) / 2.0 >= strength){
            edges[0].setValue(x, y, z, 1);
          }
        }
      }
    }
    return(edges);
  }

  /**
   * In-place separable Gaussian with the kernels of HPixelFilter.mkGaussianFilter; an axis whose
   * sigma is not positive is left unfiltered. Borders repeat the edge voxel. Returns v.
   */
  public static final HVoxels gaussian(HVoxels v, final double sigmax, final double sigmay,
                                       final double sigmaz){
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    // Doubles keep the passes between axes unrounded; rounding happens once at the end.
    double[] buf = new double[xsize * ysize * zsize];
    for(int z = 0, i = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++, i++){
          buf[i] = v.getValue(x, y, z);
        }
      }
    }
    double[] sigmas = {sigmax, sigmay, sigmaz};
    int[] sizes = {xsize, ysize, zsize};
    // Step between neighbours along x, y and z in the flat buffer.
    int[] strides = {1, xsize, xsize * ysize};
    for(int axis = 0; axis < 3; axis++){
      if(sigmas[axis] <= 0){
        continue;
      }
      double[] w = HPixelFilter.mkGaussianFilter(sigmas[axis], GAUSSIAN_SIZE_GAIN);
      int r = w.length / 2;
      int n = sizes[axis], stride = strides[axis];
      double[] line = new double[n];
      for(int start = 0; start < buf.length; start++){
        // start がこの軸の先頭画素のときだけ１列を処理する．
        if((start / stride) % n != 0){
          continue;
        }
        for(int k = 0; k < n; k++){
          // The line is copied first, so the sums read unfiltered values while results are written
          // back.
          line[k] = buf[start + k * stride];
        }
        for(int k = 0; k < n; k++){
          double s = 0.0;
          for(int t = -r; t <= r; t++){
            // Clamping the index repeats the edge voxel.
            s += w[t + r] * line[Math.min(Math.max(k + t, 0), n - 1)];
          }
          buf[start + k * stride] = s;
        }
      }
    }
    for(int z = 0, i = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++, i++){
          v.setValue(x, y, z, (int)Math.rint(buf[i]));
        }
      }
    }
    return(v);
  }

  /**
   * Four-neighbour Laplacian of each z slice, as HPixelFilter.applyLaplacian, into a new 16-bit
   * volume whose slice borders stay 0.
   */
  public static final HVoxels laplacianByEachSlice(final HVoxels v)
    throws HVoxelMakingFailureException{
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    // 16-bit because the result can be negative and up to four times the input value.
    HVoxels out = new HMemoryVoxelBufferm(xsize, ysize, zsize, HConstVoxels.Depth.BP16);
    for(int z = 0; z < zsize; z++){
      // Only the inner voxels are written: a slice narrower than 3 in x or y gets no writes.
      for(int y = 1; y < ysize - 1; y++){
        for(int x = 1; x < xsize - 1; x++){
          out.setValue(x, y, z,
                       v.getValue(x - 1, y, z) + v.getValue(x + 1, y, z) +
                       v.getValue(x, y - 1, z) + v.getValue(x, y + 1, z) -
                       4 * v.getValue(x, y, z));
        }
      }
    }
    return(out);
  }

  /**
   * Median over the (2·radius+1)³ cube, cut to the volume at its borders, into a new volume.
   * radius <= 0 returns v itself, as HPixelFilter.median does.
   */
  public static final HVoxels median(final HVoxels v, final int radius)
    throws HVoxelMakingFailureException{
    if(radius <= 0){
      // v itself and not a copy, so changing the result changes the input.
      return(v);
    }
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    HVoxels out = new HMemoryVoxelBufferm(xsize, ysize, zsize, v.depth());
    int w = 2 * radius + 1;
    // Sized for the full cube; at the borders fewer samples are taken, and size counts them.
    int[] winbuf = new int[w * w * w];
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          int size = 0;
          for(int zz = Math.max(0, z - radius); zz <= Math.min(zsize - 1, z + radius); zz++){
            for(int yy = Math.max(0, y - radius); yy <= Math.min(ysize - 1, y + radius); yy++){
              for(int xx = Math.max(0, x - radius); xx <= Math.min(xsize - 1, x + radius); xx++){
                winbuf[size++] = v.getValue(xx, yy, zz);
              }
            }
          }
          Arrays.sort(winbuf, 0, size);
          // With an even count this takes the upper middle value: a corner with radius 1 gives 8
          // samples and takes the fifth smallest.
          out.setValue(x, y, z, winbuf[size / 2]);
        }
      }
    }
    return(out);
  }

  /**
   * Histogram equalisation into a new volume whose values spread over [min, max]: a voxel of value
   * c becomes min + (max-min)·(H(c)-H(lowest))/(N-H(lowest)), H being the cumulative histogram.
   */
  public static final HVoxels equalizeHistogram(final HVoxels v, final int min, final int max)
    throws HVoxelMakingFailureException{
    int[] minmax = HLib.getRange(v);
    int lo = minmax[0];
    long[] cum = new long[minmax[1] - lo + 1];
    int xsize = v.xsize(), ysize = v.ysize(), zsize = v.zsize();
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          cum[v.getValue(x, y, z) - lo]++;
        }
      }
    }
    // Turns the counts into a cumulative histogram.
    for(int i = 1; i < cum.length; i++){
      cum[i] += cum[i - 1];
    }
    // The lowest bin is left out of span, so the lowest value maps to min and the highest to max.
    // Counts 2, 1, 1 for values 0, 1, 2 give cum 2, 3, 4 and span 2; value 1 maps with min 0 and
    // max 255 to rint(127.5) = 128.
    double span = cum[cum.length - 1] - cum[0];
    HVoxels out = new HMemoryVoxelBufferm(xsize, ysize, zsize, v.depth());
    for(int z = 0; z < zsize; z++){
      for(int y = 0; y < ysize; y++){
        for(int x = 0; x < xsize; x++){
          long c = cum[v.getValue(x, y, z) - lo] - cum[0];
          // A volume with a single value has span 0, and every voxel becomes min.
          out.setValue(x, y, z, (span > 0) ? min + (int)Math.rint((max - min) * (c / span)) : min);
        }
      }
    }
    return(out);
  }

  //
  // 幾何変換
  //

  /**
   * Bicubic scaling by rx, ry, rz into a new volume, the 3-D form of HPixelFilter.magnifyBicubic:
   * each voxel samples the 5×5×5 grid around floor(x/rx, y/ry, z/rz) with HPixelFilter.CBicubic
   * weights; taps outside the volume are skipped, and the result is not clipped.
   */
  public static final HVoxels magnifyBicubic(final HVoxels v, final double rx, final double ry,
                                             final double rz)
    throws HVoxelMakingFailureException{
    // Sizes are rounded: 10 voxels at 1.5 give 15.
    int w = (int)Math.rint(v.xsize() * rx);
    int h = (int)Math.rint(v.ysize() * ry);
    int d = (int)Math.rint(v.zsize() * rz);
    HVoxels result = new HMemoryVoxelBufferm(w, h, d, v.depth());
    for(int z = 0; z < d; z++){
      for(int y = 0; y < h; y++){
        for(int x = 0; x < w; x++){
          double u = x / rx, s = y / ry, t = z / rz;
          double gaus = 0;
          for(int nk = -2; nk <= 2; nk++){
            // The cast truncates toward zero, which equals floor because the coordinates are never
            // negative.
            int tmpk = (int)t + nk;
            for(int nj = -2; nj <= 2; nj++){
              int tmpj = (int)s + nj;
              for(int mi = -2; mi <= 2; mi++){
                int tmpi = (int)u + mi;
                // Skipped taps are not replaced and the weights are not renormalised, so results
                // near the border sum fewer terms.
                if(v.checkIndex(tmpi, tmpj, tmpk)){
                  gaus += v.getValue(tmpi, tmpj, tmpk) * HPixelFilter.CBicubic(tmpi - u)
                    * HPixelFilter.CBicubic(tmpj - s) * HPixelFilter.CBicubic(tmpk - t);
                }
              }
            }
          }
          result.setValue(x, y, z, (int)Math.rint(gaus));
        }
      }
    }
    return(result);
  }

  /**
   * New volume of the inclusive box (x0,y0,z0)-(x1,y1,z1), by HLib.cropVoxels.
   */
  public static final HVoxels crop(final HVoxels v, final int x0, final int y0, final int z0,
                                   final int x1, final int y1, final int z1)
    throws HVoxelMakingFailureException{
    // HLib.cropVoxels takes its bounds per axis, x0, x1, y0, y1, z0, z1, unlike this method.
    return(HLib.cropVoxels(v, x0, x1, y0, y1, z0, z1));
  }

  // 範囲外は０（背景）として値を返す．
  private static int valueAt(final HConstVoxels v, int x, int y, int z){
    // Outside the volume counts as background, 0.
    if(x < 0 || x >= v.xsize() || y < 0 || y >= v.ysize() || z < 0 || z >= v.zsize()){
      return(0);
    }
    return(v.getValue(x, y, z));
  }
}
