/*
 * Adapts an object-field model to the minimiser interface by treating all beliefs, one per object
 * at every (x, y, z, t) site, as one flat vector. f delegates to calEnergy. df fills a reused work
 * vector with calDEnergy for every site and object, then copies it into the caller's vector. d2f
 * returns a single reused matrix whose elements are computed from calDDEnergy only when read.
 * startMinimization hands the searcher a uniform starting vector and logs how often each of the
 * three was called, and helper methods read beliefs back and pick the most believed object per
 * site.
 */
package hpkg.tk.ofm.base;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mmatrix.HAbstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;
import hpkg.tk.optSearcher3.HEnergyFunctionMD;
import hpkg.tk.optSearcher3.HMinSearcherMD;

public abstract class HBelievedObjectFieldModelXYZT extends
HObjectFieldModelXYZT implements HEnergyFunctionMD {
  ///変数///////////////////////////////////////////////////////////////////////
	//ヤコビアンv2f, hessianM2f作業ベクトル
	private HMVector _tmpVec= null;
	/**
	 * One lazy matrix shared by every d2f call.
	 */
	private HMMatrix _tmpMtx= null;

  ///生成///////////////////////////////////////////////////////////////////////
  public HBelievedObjectFieldModelXYZT() {}
  
  public HBelievedObjectFieldModelXYZT(int xsize, int ysize, int zsize,
  		int tsize) {
  		super(xsize, ysize, zsize, tsize);
  }

  ///サブクラスが実装するエネルギー関数/////////////

  //エネルギー計算
  protected abstract double calEnergy(HConstMVector v);

  //エネルギー1次微分
  protected abstract double calDEnergy(int x, int y, int z, int t, int os,
  		HConstMVector v);

  //エネルギー2次微分
  protected abstract double calDDEnergy(int x, int y, int z, int t, int os,
			int nx, int ny, int nz, int nt, int nos, HConstMVector v);
  
  ///HEnergyFunctionMDインタフェース実装//////////////////////////////////////////
  public int n_f= 0;
  /**
   * Call counters for f, df and d2f. They are only ever incremented, so startMinimization prints
   * totals since construction.
   */
  public int n_df= 0;
  public int n_d2f= 0; 

  //f: 関数
  public double f(HConstMVector v) {
  	n_f++;
  	
  	return calEnergy(v);
  }
  
  //v2f: 勾配(=ヤコビアン=1次偏微分)
  public HMVector df(HConstMVector v, HMVector v2f) {
  	n_df++;
  	
  	if (_tmpVec == null)
  		_tmpVec= HMMatrixMaker.makeMVector(this.size());

		final int tsize= tsize();
		final int zsize= zsize();
		final int ysize= ysize();
		final int xsize= xsize();

  	//全(x, y, z, t)インデックス上の全osに対してcalDEnergy()を呼ぶ
		for (int t= 0; t < tsize; t++)
		for (int z= 0; z < zsize; z++)
		for (int y= 0; y < ysize; y++)
		for (int x= 0; x < xsize; x++) {
			int osize= osize(x, y, z, t);
			for (int os= 0; os < osize; os++) {
				double de= calDEnergy(x, y, z, t, os, v);
				
				int n= (int)xyzto2osn(x, y, z, t, os);
				_tmpVec.setValue(n, de);
			}
		}
		
		// Filling the work vector first means every calDEnergy call reads the original v, even if
		// v2f is the same vector object.
		for (int i= 0; i < _tmpVec.size(); i++)
			v2f.setValue(i, _tmpVec.getValue(i));
		
  	return v2f;
  }
  
  //hessianM2f: ヘシアン(=2次偏微分)
  //全2次微分計算する形式
  public HMMatrix d2f(HConstMVector x, HMMatrix m2f) {
  	n_d2f++;
  	
  	if (_tmpMtx == null)
  		_tmpMtx= new BOFMMtx();
  	
  	BOFMMtx bofmm= (BOFMMtx)_tmpMtx;
  	// Because the matrix is rebound on each call, a matrix returned earlier now reads from the
  	// newest x.
  	bofmm.xx= x;
  	bofmm.bofm= this;
  	
  	return bofmm;
  }
  
  //f= 2重和の2次微分
  public class BOFMMtx extends HAbstMMatrix {
  	HConstMVector xx= null;
  	HBelievedObjectFieldModelXYZT bofm= null;
  	
  	/**
  	 * Buffers for the five indices (x, y, z, t, os) of the row and the column, reused on every
  	 * getValue.
  	 */
  	private int[] tmpint1= new int[5];
  	private int[] tmpint2= new int[5];

  	//要素(row, col)を参照時に2次微分として計算
  	public double getValue(int row, int col) {
  		int[] rowIndex= bofm.osn2xyzto(row, tmpint1);
  		int[] colIndex= bofm.osn2xyzto(col, tmpint2);

  		double dde= bofm.calDDEnergy(rowIndex[0], rowIndex[1], rowIndex[2],
  				rowIndex[3], rowIndex[4], colIndex[0], colIndex[1], colIndex[2],
					colIndex[3], colIndex[4], xx);
								
  		return dde;
  	}
  	
  	public void setValue(int row, int col, double value) {
  		// setValue stores nothing; it only passes a new exception to HDebug.treatException.
  		HDebug.treatException(new Exception());
  	}
  }
  
  ///Energy関数最小化//////////////////////////////////////////////////////////////
  //信念ベクトル生成
  public HMVector makeInitialBeliefVector() {
  	HMVector v= HMMatrixMaker.makeMVector(this.size());

		final int tsize= tsize();
		final int zsize= zsize();
		final int ysize= ysize();
		final int xsize= xsize();

  	//(x, y, z, t, os)= 1/OS_x BSを設定
		for (int t= 0; t < tsize; t++)
		for (int z= 0; z < zsize; z++)
		for (int y= 0; y < ysize; y++)
		for (int x= 0; x < xsize; x++) {
			int osize= osize(x, y, z, t);
			for (int os= 0; os < osize; os++) {
				int n= (int)this.xyzto2osn(x, y, z, t, os);
				// Each site starts uniform, so its beliefs sum to 1. For example, 4 objects give
				// 0.25 each.
				v.setValue(n, 1./osize);
			}
		}
		
  	return v;
  }
  
  //最小化メイン
  public HMVector startMinimization(HMinSearcherMD mds) {
  	HMVector v= mds.search(this, makeInitialBeliefVector());
  	HDebug.println("n_f, n_df, n_d2f = " + this.n_f + ", " + this.n_df + ", " + this.n_d2f);
  	
  	return v;
  }

  ///操作/////////////////////////////////////////////////////////////////////////
  public double getBelief(HMVector belief, int x, int y, int z, int t, int os) {
  	return belief.getValue((int)xyzto2osn(x, y, z, t, os));
  }
  
  //最大信念解
  public int getObjectIndexOfMaxBelief(HMVector belief, int x, int y, int z,
  		int t) {
  	// Double.MIN_VALUE is the smallest positive double, so a zero or negative belief never wins.
  	// The method returns -1 if every belief is like that or the site has no objects. With >=, a
  	// tie goes to the later object; for example, beliefs 0.3 and 0.3 return 1.
  	double maxBelief= Double.MIN_VALUE;
  	int maxLabel= -1;
  	
  	for (int os= 0; os < osize(x, y, z, t); os++) {
  		double b= getBelief(belief, x, y, z, t, os);
  		if (b >= maxBelief) {
  			maxBelief= b;
  			maxLabel= os;
  		}
  	}
  	
  	return maxLabel;
  }
  
  public String toString(HMVector v, int numCharInOneLine, String delim) {
  	StringBuffer ns= new StringBuffer();
  	// A line separator goes before index 0 and before every numCharInOneLine values after it, and
  	// each value from column 0 is followed by delim. For example, with 3 per line, separators
  	// precede indices 0, 3 and 6. A value of 0 makes the % throw ArithmeticException.
  	for (int index= 0; index < v.isize(); index++) {
  		double d= v.getValue(index, 0);
  		if ((index % numCharInOneLine) == 0)
  			ns.append(HIOMacro.LSEP);

  		ns.append("" + d + delim);
  	}
  	
  	return ns.toString();
  }  
}
