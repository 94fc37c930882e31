package hpkg.fund.mmatrix;

// Numerical Recipes in C のコードを移植し、
// メソッド名もそれに準じた
/**
 * 
 * （非対称行列を固有値分解するとき固有ベクトルは複素数になる場合があるが、計算しない）
 * 
 * 配列は 1 始まりの添字で使う
 *
 */
public class _EigenCalculaterByNumericalRecipesinC {

	/**
	 * 三重対角行列の QL 法による固有値・固有ベクトル計算
	 * 
	 * @param d 対角成分（結果として固有値が入る）
	 * @param e 副対角成分（計算中に書き換えられる）
	 * @param n 次元数
	 * @param z 固有ベクトル
	 * @throws Exception 反復回数が多すぎる場合
	 */
	public static void tqli(double[] d, double[] e, int n,
						   double[][] z) throws Exception {
		double f,g,b,c,s,p,r;

		// Shifts the subdiagonal so e[i] pairs rows i and i+1, with e[n] cleared.
		for (int i=2;i<=n;i++) e[i-1]=e[i];
		e[n]=0.0;
		
		for (int l=1;l<=n;l++) {
			int iter=0, m;
			do {
				for (m=l;m<=n-1;m++) {
					double dd=abs(d[m])+abs(d[m+1]);
					// Adding a negligible e[m] to dd leaves it unchanged in floating point, so the
					// matrix splits into blocks here.
					if ( abs(e[m])+dd == dd ) break;
				}
				if (m != l) {
					if (iter++ >= 1000000) {
						throw new Exception(		
							"Too many iteration in " +
							"HMMatrixMacro:tqli\nもしかしたらランクが落ちているかもしれません");
					}
					g=(d[l+1]-d[l])/(2.0*e[l]);
					r=pythag(g, 1.0D);
					// Wilkinson-style shift from the trailing 2x2 block speeds convergence.
					g=d[m]-d[l]+e[l]/(g+sign(r,g));
					s=c=1.0;
					p=0.0;
					 int i ;
					for (i=m-1;i>=l;i--) {
						f=s*e[i];
						b=c*e[i];
						e[i+1]=(r=pythag(f,g));
						// A zero rotation length means underflow; the partial sweep is fixed up
						// and the pass restarted.
						if (isZero( r) ) {
							d[i+1] -= p; 
							e[m]=0.0;
							break;
						}
						s=f/r;
						c=g/r;
						g=d[i+1]-p;
						r=(d[i]-g)*s+2.0*c*b;
						d[i+1]=g+(p=s*r);
						g=c*r-b;
						
						// Applies the same rotation to the columns of z, so z must start as the
						// identity or the output of tred2.
						for (int k=1;k<=n;k++) {
							f=z[ k][i+1];
							z[ k][i+1] = s*z[ k][i]+c*f;
							z[ k][i] = c*z[ k][i]-s*f;
						}
					}
				
					if ( isZero( r) && i >= l) continue;
					d[l] -= p;
					e[l]=g;
					e[m]=0.0;
				}
			} while (m != l);
		}
	}

	
	
	

	/**
	 * 実対称行列をハウスホルダー法で三重対角化する
	 * 
	 * @param a 対象の行列（変換行列で上書きされる）
	 * @param n 次元数
	 * @param d 対角成分
	 * @param e 副対角成分
	 */
	public static void tred2(double[][] a, int n, double[] d, double[] e) {
		
		int l,k,j,i;
		double scale,hh,h,g,f;

		for (i=n;i>=2;i--) {
			// Rows are reduced from the bottom up; row i uses columns 1..l only.
			l=i-1;
			h=scale=0.0;
			if (l > 1) {
				for (k=1;k<=l;k++)
					scale += abs(a[i][k]);
				// A row that is already zero needs no reflection.
				if ( isZero( scale) )
					e[i]=a[i][l];
				else {
					for (k=1;k<=l;k++) {
						a[i][k] /= scale;
						h += a[i][k]*a[i][k];
					}
					f=a[i][l];
					// g takes the sign opposite to f to avoid cancellation in f-g.
					g= (f>=0.0)?
						-sqrt(h):	sqrt(h);
					e[i]=scale*g;
					h -= f*g;
					a[i][l]=f-g;
					f=0.0;
					for (j=1;j<=l;j++) {
						a[j][i]=a[i][j]/h;
						g=0.0;
						for (k=1;k<=j;k++)
							g += a[j][k]*a[i][k];
						for (k=j+1;k<=l;k++)
							g += a[k][j]*a[i][k];
						e[j]=g/h;
						f += e[j]*a[i][j];
					}
					hh=f/(h+h);
					for (j=1;j<=l;j++) {
						f=a[i][j];
						e[j]=g=e[j]-hh*f;
						for (k=1;k<=j;k++)
							a[j][k] -= (f*e[k]+g*a[i][k]);
					}
				}
			} else
				e[i]=a[i][l];
			d[i]=h;
		}
		// d temporarily held h per row; d[1] and e[1] have no reflection.
		d[1]=0.0;
		e[1]=0.0;
		
		for (i=1;i<=n;i++) {
			l=i-1;
			// Builds the accumulated transform in a only for rows where a reflection was applied.
			if ( !isZero( d[i]) ) {
				for (j=1;j<=l;j++) {
					g=0.0;
					for (k=1;k<=l;k++)
						g += a[i][k]*a[k][j];
					for (k=1;k<=l;k++)
						a[k][j] -= g*a[k][i];
				}
			}
			d[i]=a[i][i];
			a[i][i]=1.0;
			for (j=1;j<=l;j++) a[j][i]=a[i][j]=0.0;
		}
	}


	/**
	 * @param a
	 * @param b
	 * @return sqrt(a^2 + b^2)
	 */
	private static double pythag(double a, double b) {
		double absa,absb;
		absa=abs(a);
		absb=abs(b);
		// Dividing by the larger magnitude avoids overflow when squaring.
		if (absa > absb) return absa*sqrt(1.0+sqr(absb/absa));
		else return 
		(isZero(absb) ? 0.0D : absb*sqrt(1.0+sqr(absa/absb)));
		

	}
	
	/**
	 * @param a
	 * @return a の2乗（a がほぼ 0 なら 0）
	 */
	private static double sqr(double a) {
		return (isZero( a)  ?   0.D : a*a);
	}
	
	/**
	 * @param a
	 * @param b
	 * @return a の絶対値に b の符号を付けたもの
	 */
	private static double sign(double a,double b) {
		return b >= 0 ? abs(a) : -abs(a); 
	}
	
	/**
	 * @param d
	 * @return d がほぼ 0 か
	 */
	private static boolean isZero(double d){
		return abs(d)  < 1.0e-10;
	}
	
	/**
	 * 固有値を降順に並べ替え、固有ベクトルも対応して並べ替える
	 * 
	 * @param d
	 * @param v
	 * @param n
	 */
	public static void eigsrt(double[] d, double v[][], int n) {
		int k,j,i;
		double p;
		
		for (i=1;i<n;i++) {
			p=d[k=i];// 残りのうちの最大値を探す
			for (j=i+1;j<=n;j++)
				if (d[j] >= p) p=d[k=j];
			if (k != i) {
				d[k]=d[i];
				d[i]=p;
				for (j=1;j<=n;j++){
					double swap=v[ j][i];
					v[ j][i]=v[ j][k];
					v[ j][k]=swap;
				}
			}
		}
	}
	
	/**
	 * @param d
	 * @return d の絶対値を返す
	 */
	private static double abs(double d) {
		return Math.abs(d);
	}


	/**
	 * @param d
	 * @return d の平方根 を返す
	 */
	private static double sqrt(double d) {
		return Math.sqrt(d);
	}
}
