package hpkg.tk.Stdlib;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HException;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HAbstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorFImpl;
import hpkg.fund.mmatrix.HOperativeMVector;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.optSearcher3.HEnergyFunctionMD;
import hpkg.tk.optSearcher3.HMinSearcherMD;

/**
 * Markov Random Fieldモデルによる2値化ライブラリ。<p>
 * 
 * 画素 v_i の2値化ラベルを区間(0, 1)の連続値 f_{v_i} に緩和し、
 * v_i の近傍 v_n を用いたエネルギ :<br>
 * F = Sigma_{v_i} [ alpha*g(f_{v_i}) + gamma*(-log f_{v_i} - log(1-f_{v_i}))
 *     + beta*Sigma_{v_n} h(f_{v_i}, f_{v_n}) ]<br>
 * を最小化する。g, h はラベル L0/L1 における値をサブクラスで定義し、その間を線形に補間する。
 *
 */
public abstract class HAbstMRFBinarizer implements HEnergyFunctionMD {
	
	/**
	 * 定義域(0, 1)の端からの許容幅
	 */
	private static final double EPS_DOMAIN = 1e-5;
	
	/**
	 * These labels are the ends of the relaxed interval; f and df interpolate g and h linearly
	 * between them.
	 */
	public static final int L0 = 0;
	public static final int L1 = 1;

	/**
	 * 画像データ
	 */
	private HConstVoxels data = null;
	
	/**
	 * エネルギの係数。
	 */
	private double alpha = 1;
	private double beta  = 1;
	private double gamma = 1;

	public HConstVoxels getData() { return data; }
	
	/**
	 * 画素 v_iの近傍配置データ。 { { x, y, z }, }の形式で指定する。＃デフォルトは x, y, z 各方向の正側の隣接画素である。
	 */
	public int[][] neighbor() { return DEFAULT_NEIGHBOR; }
	
	/**
	 * 単一画素力関数
	 * 
	 * @param index   対象画素のインデクス v_i
	 * @param label   対象画素の2値化ラベル f_(v_i)=L0|L1
	 */
	public abstract double g(int index, int label);
	
	/**
	 * 画素をつなぐ力関数
	 * 
	 * @param iIndex  対象画素のインデクス
	 * @param nIndex  対象画素に対する近傍のインデクス
	 * @param iLabel  対象画素の2値化ラベル f_(v_i)=L0|L1
	 * @param nLabel  対象画素に対する近傍の2値化ラベル
	 */
	public abstract double h(int iIndex, int nIndex, int iLabel, int nLabel);

	/**
	 * With only the positive-side neighbours, each pair of adjacent pixels is counted once, not
	 * twice.
	 */
	private static final int[][] DEFAULT_NEIGHBOR = {
		{ 1, 0, 0 },
		{ 0, 1, 0 },
		{ 0, 0, 1 },
	};
	
	
	public HAbstMRFBinarizer(
		HConstVoxels data, double alpha, double beta, double gamma) {
		this.data = data;
		this.alpha = alpha;
		this.beta  = beta;
		this.gamma = gamma;
	}
	
	public double f(HConstMVector x) {
		final int[][] neighbor = neighbor();
		
		double sum0 = 0;
		
		for (int i=0; i<x.size(); i++) {
			double x0 = x.getValue(i);
			// Outside (EPS_DOMAIN, 1-EPS_DOMAIN) the log terms blow up, so the energy is set to
			// infinity to push the searcher back inside.
			if ( x0<EPS_DOMAIN || x0 > (1-EPS_DOMAIN) ) {
				sum0 = Double.POSITIVE_INFINITY;
				break;
			}
			
			// === 対象画素の座標計算
			int[] xyz = HVoxelMacro.index(data, i);
			// === 単一画素力の計算
			double g0 = g(i, L0);
			double dg = g(i, L1) - g0;
			// === 特異点寄与の計算
			double sing = - Math.log(x0) - Math.log(1-x0);

			// === 近傍画素力の計算
			double sum2 = 0;
			for (int nc=0; nc<neighbor.length; nc++) {
				int nx = xyz[0] + neighbor[nc][0];
				int ny = xyz[1] + neighbor[nc][1];
				int nz = xyz[2] + neighbor[nc][2];
				// Neighbours outside the image are skipped, so edge pixels simply have fewer terms.
				int nIndex = neighborIndex(nx, ny, nz);
				
				if (nIndex<0 || nIndex>=x.size()) { continue; }
				double x1 = x.getValue(nIndex);
				double h00 = h(i, nIndex, L0, L0);
				double dL10 = h(i, nIndex, L1, L0) - h00;
				double dL01 = h(i, nIndex, L0, L1) - h00;
				// This is bilinear interpolation of h. For example, with x0=1 and x1=0 the sum
				// reduces to h(L1,L0).
				sum2 +=
					  (h(i, nIndex, L1, L1) - dL10 - dL01 - h00) * x0 * x1
					+ dL10 * x0
					+ dL01 * x1
					+ h00;
			}
			
			// alpha*(g0 + dg*x0) interpolates g linearly between g(L0) and g(L1).
			sum0 += alpha * dg * x0 + alpha * g0 + gamma * sing + beta * sum2;
		}
		n_f++;
		return sum0;
	}
	
	public HMVector df(HConstMVector x, HMVector dst) {
		final int[][] neighbor = neighbor();
		
		for (int i=0; i<x.size(); i++) {
			
			double x0 = x.getValue(i);

			// === 対象画素の座標計算
			final int[] xyz = HVoxelMacro.index(data, i);
			
			// === 単一画素力関数の勾配の計算
			double g0 = g(i, L0);
			double dg = g(i, L1) - g0;

			// === 画素つなぎ力関数の勾配の計算
			double dsum2 = 0;
			for (int nc=0; nc<neighbor.length; nc++) {
				int nx = xyz[0] + neighbor[nc][0];
				int ny = xyz[1] + neighbor[nc][1];
				int nz = xyz[2] + neighbor[nc][2];
				int nIndex = neighborIndex(nx, ny, nz);
				
				if (nIndex<0 || nIndex>=x.size()) { continue; }
				
				double x1 = x.getValue(nIndex);
				double h00 = h(i, nIndex, L0, L0);
				double dL10 = h(i, nIndex, L1, L0) - h00;
				double dL01 = h(i, nIndex, L0, L1) - h00;
				// This is the derivative with respect to x0 of the pair terms where i is the
				// first pixel. The terms where i appears as someone else's neighbour are added
				// below.
				dsum2 +=
					(h(i, nIndex, L1, L1) - dL10 - dL01 - h00) * x1
				  + dL10;
			}
		
			for (int nc=0; nc<neighbor.length; nc++) {
				int pIndex = neighborIndex(xyz[0] - neighbor[nc][0], xyz[1] - neighbor[nc][1], xyz[2] - neighbor[nc][2]);
				if (pIndex<0 || pIndex>=x.size()) { continue; }
				double p00 = h(pIndex, i, L0, L0);
				double pL10 = h(pIndex, i, L1, L0) - p00;
				double pL01 = h(pIndex, i, L0, L1) - p00;
				dsum2 += (h(pIndex, i, L1, L1) - pL10 - pL01 - p00) * x.getValue(pIndex) + pL01;
			}

			// === 特異点寄与の勾配を含めて設定
			dst.setValue(i, alpha * dg + beta * dsum2 - gamma/x0 + gamma/(1-x0));
		}
		n_df++;
		return dst;
	}

	static int n_f = 0;
	static int n_df = 0;

	/**
	 * 近傍画素のインデクス。画像の外なら -1 (x, y 方向に折り返さない)。
	 */
	private int neighborIndex(int nx, int ny, int nz) {
		return data.checkIndex(nx, ny, nz) ? HVoxelMacro.index(data, nx, ny, nz) : -1;
	}
	
	/**
	 * Returns an HAMRFBMtx (dst itself when it is one). No values are computed here; the matrix
	 * just keeps x and works out each entry when it is read.
	 */
	public final HMMatrix d2f(HConstMVector x, HMMatrix dst) {
		HAMRFBMtx mtx = (dst instanceof HAMRFBMtx) ? (HAMRFBMtx)dst : new HAMRFBMtx();
		mtx.makeMMatrix(x.size(), x.size());
		mtx.xx = x;
		return mtx;
	}
	
	public class HAMRFBMtx extends HAbstMMatrix {
		
		HConstMVector xx = null;
		
		public void setValue(int i, int j, double value) {
			// Entries are computed on request, so writing to this matrix is treated as an error.
			HDebug.treatException(new HException());
		}
		
		public double getValue(int i, int j) {
			
			if (i==j) {
				double x0 = xx.getValue(i);
				 return gamma * (
					1/(x0*x0) + 1/((1-x0)*(1-x0)) );
			}

			// 近傍画素との2次の結合係数
			final int[] xyz = HVoxelMacro.index(data, i);
			final int[][] neighbor = neighbor();
			double sum = 0;

			for (int nc=0; nc<neighbor.length; nc++) {
				int nx = xyz[0] + neighbor[nc][0];
				int ny = xyz[1] + neighbor[nc][1];
				int nz = xyz[2] + neighbor[nc][2];
				int nIndex = neighborIndex(nx, ny, nz);
				
				int pIndex = neighborIndex(xyz[0] - neighbor[nc][0], xyz[1] - neighbor[nc][1], xyz[2] - neighbor[nc][2]);
				if (pIndex==j) {
					double p00 = h(pIndex, i, L0, L0);
					sum += beta * (h(pIndex, i, L1, L1) - (h(pIndex, i, L1, L0) - p00) - (h(pIndex, i, L0, L1) - p00) - p00);
				}
				if (nIndex==j) {
					double h00 = h(i, nIndex, L0, L0);
					double dL10 =
							h(i, nIndex, L1, L0) - h00;
					double dL01 =
						    h(i, nIndex, L0, L1) - h00;
					// This adds the coefficient of x0*x1 in the pair energy. Both forward and
					// backward neighbours are checked, so the entry for (j, i) equals the one for
					// (i, j).
					sum += beta * (
						    h(i, nIndex, L1, L1)
						  - dL10
						  - dL01
						  - h00 );
				}
			}
			return sum;
		}
	}
	
	public static HVoxels start(
		HAbstMRFBinarizer f,
		HMinSearcherMD minSearcher)
		throws HVoxelMakingFailureException {
		
		final int m = f.data.xsize();
		final int n = f.data.ysize();
		final int p = f.data.zsize();
		
		HOperativeMVector x = new HMVectorFImpl(m * n * p);
		// Starting every pixel at 0.5 puts the search in the middle of the allowed interval, as
		// far as possible from the log barriers at each end.
		x.fillValue(0.5);
		
		HMVector r = minSearcher.search(f, x);
		
		HVoxels image = new HMappedImage(m, n, p, HConstVoxels.Depth.BP32);
		for (int i=0; i<r.size(); i++) {
			int[] xyz = HVoxelMacro.index(f.data, i);
			image.setDoubleValue(xyz[0], xyz[1], xyz[2], r.getValue(i));
		}
		
		HDebug.println("(n_f, n_df) = (" + n_f + ", " + n_df + ")");
		
		return image;
	}
	
	/**
	 * 結果画像を、各画素値に factor を掛けて丸めた整数値の画像に変換する。
	 * 
	 * @param in      変換元の画像
	 * @param depth   変換後の画像の深さ
	 * @param factor  画素値に掛ける係数
	 */
	public static HVoxels f2i(HConstVoxels in, HConstVoxels.Depth depth, double factor)
		throws HVoxelMakingFailureException {
		
		final int m = in.xsize();
		final int n = in.ysize();
		final int p = in.zsize();
		
		HVoxels out = new HMappedImage(m, n, p, depth);
		for (int i=0; i<n; i++) {
			for (int j=0; j<m; j++) {
				for (int k=0; k<p; k++) {
					// Here j runs over x and i over y, matching the argument order of setValue.
					out.setValue(j, i, k, (int)Math.rint(
						factor * in.getDoubleValue(j, i, k)) );
				}
			}
		}
		return out;
	}
}
