/*
 * Computes leading eigenvalues and eigenvectors by power iteration with deflation, in
 * double-dense, float-dense and large-sparse forms. Each term starts from a uniform unit vector
 * and repeatedly multiplies it by the matrix, normalising by the product's length, until the
 * change stops shrinking enough or MAX_ITER is reached. It then subtracts λvv' so the next term
 * converges to the next component. The dense versions overwrite the caller's matrix, while the
 * sparse version builds a new matrix for each term.
 */
package hpkg.fund.mmatrix;

import hpkg.fund.debug.HProgressBar;
import hpkg.fund.oline3.HObjLine;

/**
 * 
 * 様々なアルゴリズムを用いて、行列の固有値・固有ベクトルを計算するクラス
 * <br>
 * （非対称行列を固有値分解するとき固有ベクトルは複素数になる場合があるが、計算しない）<br>
 * <br>
 * 
 *
 * 
 */
public class _EigenCalculaterByAlgorithmDictionary {

	/**
	 * 倍精度用 
	 * 精度 
	 */
	public static final double EPS = 1.0e-10;
	
	//単精度用
	public static final double EPSf = 1.0e-3;
	
	//反復回数の上限
	public static final int MAX_ITER = 10000;


	/**
	 * べき乗法による固有値・固有ベクトル計算
	 * 
	 * 現在のところ
	 * 実対象行列、かつ（固有ベクトルを求めないなら単に正方でいい。）対角優位行列のみ
	 * 
	 * array は計算中に書き換えられる
	 *         
	 * @param matrixDimension 次元数
	 * @param eigenNum 計算個数
	 * @param array 固有値計算したい行列
	 * @param eigen 計算した固有値（非対称行列なら虚数になる場合がある→ダメ）
	 * @param vector 計算した固有ベクトル（vector[k] が k 番目の固有ベクトル）
	 * 
	 * @return 全て収束したなら eigenNum
	 *          それ以外なら未収束の最初の次元
	 *          
	 */
	public static int power(int matrixDimension, int eigenNum, double[][] array, double[] eigen, double[][] vector) {

		// Advanced once per term.
		HProgressBar pb = new HProgressBar(eigenNum,"固有値・ベクトル計算中");
		double lamb2, errnew=0.0, errold, errsum;
		int iter;
		int firstUnconverged = eigenNum; //収束していない


		// Holds A·v for one iteration and is reused across all terms.
		double tmp[] = new double[matrixDimension];
		for (int jterm = 0; jterm < eigenNum; jterm++) {
			pb.inc();
			double lamb = 0;

			double yy = 0.0;
			iter = 0;

			// The caller's row vector[jterm] is filled in place, so it needs at least
			// matrixDimension entries and receives the result directly.
			final double[] vectorJterm = vector[jterm];

			// 初期値は各要素 1/sqrt(matrixDimension)
			yy = 1/ Math.sqrt(matrixDimension);
			for (int i = 0; i < matrixDimension; i++) {
				vectorJterm[i] = yy;
			}

			// 収束判定用　両方=0 とする
			errnew = errold = 0;
			// On the first pass errold is 0, so the bound EPS·(errold − errnew) is at most 0 and
			// the loop repeats unless errsum is exactly 0. Later passes stop once errsum is at or
			// below EPS times the drop in error.
			do {
				errold = errnew;
				lamb2 = lamb;

				lamb = 0.0;

				// 行列とベクトルとのかけ算
				for (int i = 0; i < matrixDimension; i++) {
					double sum = 0.0;
					for (int j = 0; j < matrixDimension; j++) {
						sum += array[i][j] * vectorJterm[j];
					}
					tmp[i] = sum;
					lamb += sum * sum;
				}
				// Since v has unit length, |A·v| is the eigenvalue's magnitude. Its sign is
				// carried over from the previous pass.
				lamb = Math.sqrt(lamb);

				// 一つ前の固有値が負ならマイナス付ける
				if (lamb2 < 0) {
					lamb = -lamb;
				}

				errsum = 0.0;
				for (int i = 0; i < matrixDimension; i++) {
					yy = tmp[i]/ lamb;
					double errtmp = vectorJterm[i] - yy;
					errsum += errtmp* errtmp;
					vectorJterm[i] = yy;
				}
				// For unit vectors |old − new|² = 2 − 2·old·new, so a value above 2 means A·v
				// reversed direction and the eigenvalue is negative. For example, old=(1,0) and
				// new=(−1,0) give errsum 4.
				if (errsum > 2) {
					lamb = -lamb;
				}
				errnew = Math.sqrt(errsum);
				iter++;

			}
			while (iter < MAX_ITER && (errsum > EPS * (errold - errnew )));

			// Only the first term that hits MAX_ITER is recorded, and later terms are still
			// computed.
			if( iter >= MAX_ITER){
				if(firstUnconverged == eigenNum)firstUnconverged = jterm;
			}
			
			
			// 固有値
			eigen[jterm] = lamb;

			// After the last term the matrix is left holding the deflation by the earlier terms
			// only.
			if (jterm < (eigenNum - 1)) {
				// 求めた固有成分を行列から取り除く (A - λvv')
				for (int i = 0; i < matrixDimension; i++) {
					for (int j = 0; j < matrixDimension; j++) {
						array[i][j] -= lamb * vectorJterm[i]
						                               * vectorJterm[j];
					}
				}  
			}
		}
		return firstUnconverged;
	}  

	
	/**
	 * べき乗法による固有値・固有ベクトル計算
	 * 
	 * 現在のところ
	 * 実対象行列、かつ（固有ベクトルを求めないなら単に正方でいい。）対角優位行列のみ
	 * 
	 * arrayOrg は計算中に書き換えられる
	 * @param n 次元数
	 * @param eigenNum 計算個数
	 * @param arrayOrg 固有値計算したい行列
	 * @param eigen 計算した固有値（非対称行列なら虚数になる場合がある→ダメ）
	 * @param xx 計算した固有ベクトル（xx[k] が k 番目の固有ベクトル）
	 * @return 全て収束したなら eigenNum、それ以外なら未収束の最初の次元
	 */
	public static int power(int n, int eigenNum, float[][] arrayOrg, double[] eigen, float[][] xx) {
		HProgressBar pb = new HProgressBar(eigenNum,"固有値・ベクトル計算中");
		double errnew = 0, errold, errsum;
		double lamb2;
		int iter, jterm;
		int firstUnconverged = eigenNum; //収束していない

		double tmp[] = new double[n];
		for (jterm = 0; jterm < eigenNum; jterm++) {
			pb.inc();
			double lamb = 0;

			double yy = 0.0;
			iter = 0;

			final float[] xxJterm = xx[jterm];
			
			// 初期値は各要素 1/sqrt(n)
			yy = 1 / Math.sqrt(n);
			for (int i = 0; i < n; i++) {
				xxJterm[i] = (float) yy;
			}

			// 収束判定用　両方=0 とする
			errnew = errold = 0;
			do {
				errold = errnew;
				lamb2 = lamb;

				lamb = 0.0;

				// 行列とベクトルとのかけ算
				for (int i = 0; i < n; i++) {
					double sum = 0.0;
					for (int j = 0; j < n; j++) {
						// Products are summed in double, but each vector entry is rounded to float
						// on store, which is why the looser EPSf bound is used.
						sum += arrayOrg[i][j] * xxJterm[j];
					}
					tmp[i] = sum;
					lamb += sum * sum;
				}
				lamb = Math.sqrt(lamb);

				// 一つ前の固有値が負ならマイナス付ける
				if (lamb2 < 0) {
					lamb = -lamb;
				}

				errsum = 0.0;
				for (int i = 0; i < n; i++) {
					yy = tmp[i] / lamb; // 正規化
					final double errtmp = xxJterm[i] - yy;
					errsum += errtmp * errtmp;
					xxJterm[i] = (float) yy;
				}
				if (errsum > 2) {
					lamb = -lamb;
				}
				errnew = Math.sqrt(errsum);
				iter++;

			} while (iter < MAX_ITER && (errsum > EPSf * (errold - errnew)));

			if( iter >= MAX_ITER){
				if(firstUnconverged == eigenNum)firstUnconverged = jterm;
			}
			

			eigen[jterm] = lamb;

			if (jterm < (eigenNum - 1)) {
				// 求めた固有成分を行列から取り除く (A - λvv')
				for (int ui = 0; ui < n; ui++) {
					for (int uj = 0; uj < n; uj++) {
						arrayOrg[ui][uj] -= lamb * xx[jterm][ui]
						                              * xx[jterm][uj];
					}
				}
			}
		}
		return firstUnconverged;
	}
	

	/**
	 * べき乗法による固有値・固有ベクトル計算
	 * 現在のところ
	 * 大規模疎行列用
	 * 
	 * @param eigenNum  計算個数
	 * @param sparse  固有値計算したい大規模疎行列
	 * @param eigen  計算した固有値（非対称行列なら虚数になる場合がある→ダメ）
	 * @param vectors  計算した固有ベクトル
	 * @param dropCriterion 疎行列削減の基準（絶対値がこれ未満の要素は格納しない）
	 * @return 全て収束したなら eigenNum、それ以外なら未収束の最初の次元
	 */
	public static int power(int eigenNum, HLargeSparseMMatrix sparse, double[] eigen, HObjLine<HMVector> vectors, double dropCriterion) {

		// The matrix is treated as square: tmp, the vector and both deflation loops all use
		// isize().
		int dim = sparse.isize();
		int i, j, k,iter,jterm;
		double  lamb2, errnew = 0, errold, errsum;
		int firstUnconverged = eigenNum; //収束していない

		double tmp[] = new double[dim];
		HProgressBar pb = new HProgressBar(eigenNum, "大規模疎行列の固有値・ベクトルの計算");
		for (jterm = 0; jterm < eigenNum; jterm++) {
			pb.inc();

			double lamb = 0;
			double yy=0, err = 0.0;

			iter = 0;

			//求める固有ベクトル
			HMVectorImpl xx = new HMVectorImpl( dim  );

			//収束判定値　両方=0 とする
			errnew = errold = 0;

			// 初期値は各要素 1/sqrt(dim)
			yy = 1/ Math.sqrt(dim);
			xx.fillValue( yy );

			do {
				errold = errnew;
				lamb2 = lamb;
				lamb = 0.;

				//疎行列とベクトルのかけ算
				for (i = 0; i < dim; i++) {
					double sum = 0.;
					// Visits only row i's stored entries. jDF gives each entry's column and
					// getValueDF its value.
					for (j = 0; j < sparse.jnumDF(i); j++) {
						int idx = sparse.jDF(i, j); //i行目にあるデータの列
						sum += sparse.getValueDF(i, j) * xx.getValue(idx);
					}
					tmp[i] = sum;
					lamb += sum * sum;
				}
				lamb = Math.sqrt(lamb);

				//一つ前の固有値が負ならマイナス付ける
				if( lamb2<0 )lamb = -lamb;

				errsum = 0.;
				for (i = 0; i < dim; i++) {
					yy = tmp[i] / lamb; //正規化
					err = xx.getValue(i) - yy;
					errsum += err * err;
					xx.setValue(i,yy); 
				}
				if( errsum>2 )lamb = -lamb;
				errnew = Math.sqrt(errsum);
				iter++;

			} while ( iter < MAX_ITER && errsum > EPS * (errold - errnew) );

			if( iter >= MAX_ITER){
				if(firstUnconverged == eigenNum)firstUnconverged = jterm;
			}

			// 固有値
			eigen[jterm] = lamb;

			// A fresh vector is added for each term, so vectors grows by eigenNum entries.
			vectors.add(xx);

			if ( jterm < (eigenNum - 1) ) {
				//求めた固有成分を取り除いた新たな疎行列 (A - λvv') を作る
				//絶対値が dropCriterion 未満の要素は格納しない

				int numOfItemonRemoved = 0;

				// All dim×dim positions are considered because λvv' is generally nonzero
				// everywhere. Only values with magnitude at least dropCriterion are stored, so 0
				// keeps every value.
				HLargeSparseMMatrix removedA = new HLargeSparseMMatrixSF(sparse.isize(), sparse.jsize());


				for (k = 0; k < dim; k++) {
					int removedIdex = 0; //k行目の非ゼロ要素の位置
					int sjnum = sparse.jnumDF(k);

					for (j = 0; j < dim; j++) {
						double updated;

						// Walks row k's stored entries in step with j, so it relies on jDF(k, ·)
						// rising in column order. An entry out of that order never matches, and
						// its value is left out.
						if ( removedIdex < sjnum  &&  (j == sparse.jDF(k, removedIdex)) ) {

							//(A - βUU')
							updated = sparse.getValueDF(k, removedIdex) - lamb * xx.getValue(k) * xx.getValue(j);
							removedIdex++;
						} else {
							updated = -lamb * xx.getValue(k) * xx.getValue(j);
						}
						if (Math.abs(updated) >= dropCriterion) {
							removedA.setValue(k, j, updated);
							numOfItemonRemoved++;
						}
					}
				}

				// Later terms iterate on the deflated copy, and the caller's matrix object is not
				// modified.
				sparse = removedA;
			}

		}
		
		
		return firstUnconverged;
	}

}
