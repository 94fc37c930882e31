package hpkg.tk.ImageFilter;

import hpkg.fund.voxels.HVoxels;

// TEMPORARY compile-only skeleton: to be replaced by the real class (issue 3).
public final class HVoxelFilter {
  private static UnsupportedOperationException no() { return new UnsupportedOperationException("HVoxelFilter"); }
  public static int[][] createNeighbor6() { throw no(); }
  public static int[][] createNeighbor18() { throw no(); }
  public static int[][] createNeighbor(int n) { throw no(); }
  public static HVoxels erosion(HVoxels v, int[][] n) { throw no(); }
  public static HVoxels erosion(int t, HVoxels v, int[][] n) { throw no(); }
  public static HVoxels dilation(HVoxels v, int[][] n) { throw no(); }
  public static HVoxels threshold(HVoxels v, int th) { throw no(); }
  public static HVoxels threshold(HVoxels v, int th, int fg, int bg) { throw no(); }
  public static HVoxels mask(HVoxels v, HVoxels m) { throw no(); }
  public static HVoxels distanceTransform3D(HVoxels v, int n, HVoxels o) { throw no(); }
  public static HVoxels fillDistance(HVoxels v, HVoxels o) { throw no(); }
  public static HVoxels[] extractEdges3D(HVoxels v, int s) { throw no(); }
  public static HVoxels gaussian(HVoxels v, double a, double b, double c) { throw no(); }
  public static int[] searchForNearestPoint(HVoxels v, int x, int y, int z, int[][] n) { throw no(); }
  public static HVoxels extractRegionByGrowing(HVoxels v, int x, int y, int z, int[][] n) { throw no(); }
  public static HVoxels primop(int op, HVoxels a, HVoxels b) { throw no(); }
  public static HVoxels laplacianByEachSlice(HVoxels v) { throw no(); }
  public static int ohtsuThreshValue(HVoxels v) { throw no(); }
  public static HVoxels label3D(HVoxels v, int n, HVoxels o) { throw no(); }
  public static HVoxels median(HVoxels v, int s) { throw no(); }
  public static HVoxels equalizeHistogram(HVoxels v, int a, int b) { throw no(); }
  public static HVoxels magnifyBicubic(HVoxels v, double a, double b, double c) { throw no(); }
  public static HVoxels crop(HVoxels v, int a, int b, int c, int d, int e, int f) { throw no(); }
}
