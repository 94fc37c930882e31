/*
 * Defines the energy of a field of beliefs, one per object at each (x, y, z, t) site, held in a
 * single vector indexed through xyzto2osn. The energy has three parts. The first is alpha times
 * the belief-weighted unary clique energies. The second is beta times the pairwise energies,
 * weighted by both beliefs, over each site and its in-grid forward neighbours. The third is a
 * regulariser built from the log of each belief and from each site's belief sum minus one.
 * calDEnergy gives the partial derivative for one belief, reaching forward and backward neighbours
 * so that each pair term is differentiated at both ends. Subclasses supply the clique energies and
 * may replace the neighbour offsets.
 */
package hpkg.tk.ofm.base;

import hpkg.fund.mmatrix.HConstMVector;
import hpkg.tk.Stdlib.HMath;
import hpkg.tk.optSearcher3.HEnergyFunctionMD;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class HBelievedMarkovOFModel extends
HBelievedObjectFieldModelXYZT implements HEnergyFunctionMD {
	///変数///////////////////////////////////////////////////////////////////////
	private double _alpha= 1;
	
	/**
	 * Weight of the pairwise (clique 2) sum.
	 */
	private double _beta= 1;
	
	/**
	 * Weight of the log-belief term; setGammas can change it after construction.
	 */
	private double _gamma1= 1;
	
	/**
	 * Weight of the term tied to each site's belief sum minus one.
	 */
	private double _gamma2= 1;
	
	///生成///////////////////////////////////////////////////////////////////////
	public HBelievedMarkovOFModel() {
		
	}
	
	public HBelievedMarkovOFModel(int xsize, int ysize, int zsize, int tsize,
			double alpha, double beta, double gamma1, double gamma2) {
		super(xsize, ysize, zsize, tsize);
		
		_alpha= alpha;
		
		_beta= beta;
		
		_gamma1= gamma1;
		
		_gamma2= gamma2;
	}

	///クリーク関数///////////////////////////////////////////////////////////////
  //1次クリークエネルギーを計算
	protected abstract double calClique1Energy(int x, int y, int z, int t,
			int os);
	
	//2次クリークエネルギーを計算
	protected abstract double calClique2Energy(int x, int y, int z, int t,
			int os, int nx, int ny, int nz, int nt, int nos);
	
	//クリーク規定 2次クリーク
	//=> [[xyzt], [xyzt]][]
	protected int[][] getNeighbor() {
	  return DEFAULT_NEIGHBOR;	
	}
	
	/**
	 * One step forward along each of x, y, z and t. Because no negative offsets appear, each
	 * neighbouring pair is visited once, from its lower site.
	 */
	private static final int[][] DEFAULT_NEIGHBOR= {{1, 0, 0, 0},
	    {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}};

	///エネルギー関数//////////////////////////////////////////////////////////////
	//エネルギー計算メイン関数
	//g: 1次クリークエネルギー
	//h: 2次クリークエネルギー
	//b: Pseudo(Laplace)事前確率
	public double calEnergy(HConstMVector v) {
		final int tsize= tsize();
		final int zsize= zsize();
		final int ysize= ysize();
		final int xsize= xsize();
		
		double gSum= 0;
		double hSum= 0;
		double bSum= 0;
			
		for (int t= 0; t < tsize; t++)
		for (int z= 0; z < zsize; z++)
		for (int y= 0; y < ysize; y++)
		for (int x= 0; x < xsize; x++) {
			gSum+= calGs(x, y, z, t, v);
				
			bSum+= calBs(x, y, z, t, v);
				
			int[][] n= getNeighbor();
			for (int i= 0; i < n.length; i++) {
				int nx= x + n[i][0];
				int ny= y + n[i][1];
				int nz= z + n[i][2];
				int nt= t + n[i][3];
				
				// checkIndex with object 0 tests only that the neighbour lies in the grid. For
				// example, at x = xsize-1 the offset {1, 0, 0, 0} is skipped.
				if (checkIndex(nx, ny, nz, nt, 0))
					hSum+= calHst(x, y, z, t, nx, ny, nz, nt, v);
			}
		}

		return _alpha*gSum + _beta*hSum + bSum;
	}
	
	private double calGs(int x, int y, int z, int t, HConstMVector v) {
		double g= 0;
		
		int osize= osize(x, y, z, t);
		for (int os= 0; os < osize; os++) {
			// xyzto2osn gives the position of belief (x, y, z, t, os) in the flat vector; it is
			// cast to int for getValue.
			double belief= v.getValue((int)xyzto2osn(x, y, z, t, os));
			double g1= calClique1Energy(x, y, z, t, os);
			g+= belief * g1;
		}
		
		return g;
	}
	//h: x, y, zドメイン上で対クリークエネルギー
	private double calHst(int x, int y, int z, int t,
			int nx, int ny, int nz, int nt, HConstMVector v) {
		double h= 0;	
		
		int osize= osize(x, y, z, t);
		int nosize= osize(nx, ny, nz, nt);
		for (int os= 0; os < osize; os++) {
			double belief= v.getValue((int)xyzto2osn(x, y, z, t, os));
			for (int nos= 0;  nos <nosize; nos++) {
				double nbelief= v.getValue((int)xyzto2osn(nx, ny, nz, nt, nos));
				double h1= calClique2Energy(x, y, z, t, os, nx, ny, nz, nt, nos);
				
				// Every object pair of the two sites contributes. With 2 objects each there are 4
				// terms; for example, beliefs 0.5 and 0.5 with h1 = 2 add 0.5.
				h+= belief * nbelief * h1;
			}
		}

		return h;
	}	
	
	private double calBs(int x, int y, int z, int t, HConstMVector v) {
		double bLabelSum= 0;
		double pLabelSum= 0;
		
		int osize= osize(x, y, z, t);
		for (int os= 0; os < osize; os++) {	
			double belief= v.getValue((int)xyzto2osn(x, y, z, t, os));

			//b= \sum_l \gamma * ln(h(l))を計算
			bLabelSum+= Math.log(belief);

			//p= \sum_l h(l)
			pLabelSum+= belief;
		}

		// For two objects at 0.5 each, bLabelSum = 2 ln 0.5 ≈ -1.386, so the first term is
		// 1.386*gamma1 and pLabelSum - 1 is 0.
		double b= -_gamma1*bLabelSum + (.5*_gamma2)*HMath.mul(pLabelSum - 1);
		return b;
	}

	/**
	 * Partial derivative of the energy with respect to the belief at (x, y, z, t, os). Both
	 * forward and backward neighbours are used.
	 */
	public double calDEnergy(int x, int y, int z, int t,
			int os, HConstMVector v) {
		//g: 1次クリークエネルギー
		double g= calClique1Energy(x, y, z, t, os);

		//h: 2次クリークエネルギー
		double h= 0;
		// Forward-neighbour (x + offset) terms use this site as the first clique argument.
		// Backward-neighbour (x - offset) terms use it as the second, matching how calEnergy
		// visited each pair from its lower site.
		int[][] n= getNeighbor();
		for (int i= 0; i < n.length; i++) {
			int nx= x + n[i][0];
			int ny= y + n[i][1];
			int nz= z + n[i][2];
			int nt= t + n[i][3];
		
			int nosize= osize(nx, ny, nz, nt);
			for (int nos= 0;  nos <nosize; nos++) {
				// Checked per neighbour object, so an out-of-grid neighbour adds nothing.
				if (checkIndex(nx, ny, nz, nt, nos)) {
					double belief= v.getValue((int)xyzto2osn(nx, ny, nz, nt, nos));
					double h1= calClique2Energy(x, y, z, t, os, nx, ny, nz, nt, nos);
					h+= belief * h1;
				}
			}

			int bx= x - n[i][0];
			int by= y - n[i][1];
			int bz= z - n[i][2];
			int bt= t - n[i][3];
			if (checkIndex(bx, by, bz, bt, 0)) {
				int bosize= osize(bx, by, bz, bt);
				for (int bos= 0; bos < bosize; bos++) {
					double bbelief= v.getValue((int)xyzto2osn(bx, by, bz, bt, bos));
					h+= bbelief * calClique2Energy(bx, by, bz, bt, bos, x, y, z, t, os);
				}
			}
		}
		
		//b: 正規化(エントロピー最大化解)
		//=gamma1/belief(ls)
		double belief= v.getValue((int)xyzto2osn(x, y, z, t, os));
		// This is the derivative of ln(belief), so a zero belief gives infinity.
		double b1= 1 / belief;

		//b: 正規化(解ベクトル長拘束)
		//=gamma2((\sum_ls belief(ls)) - 1)
		double b2= 0;
		
		int osize= osize(x, y, z, t);
		for (int k= 0; k < osize; k++) {
			b2+= v.getValue((int)xyzto2osn(x, y, z, t, k));
		}
		
		// Uses the same weights as calEnergy. The log term contributes -gamma1/belief, and the sum
		// term contributes gamma2 times (this site's belief sum - 1).
		return _alpha*g + _beta*h - _gamma1*b1 + _gamma2*(b2 - 1);
	}

	protected double calDDEnergy(int x, int y, int z, int t,
			int os, int nx, int ny, int nz, int nt, int nos, HConstMVector v) {
		// Second derivatives are not provided at this level. Reading any element of the matrix
		// from d2f throws unless a subclass overrides this.
		throw new UnsupportedOperationException();
	}
	
	//パラメータ変更
	public void setGammas(double gamma1, double gamma2) {
		// Only the two gamma weights can be changed after construction; alpha and beta change only
		// through readDataFields.
		_gamma1= gamma1;
		_gamma2= gamma2;
	}

	///シリアライゼーション/////////////////////////////////////////////////////////
	//serialization
	public void writeDataFields(DataOutput writer) throws IOException {
		super.writeDataFields(writer);
		
		// Each value follows its tag, after the superclass fields; readDataFields expects exactly
		// this order.
		writer.writeUTF("alpha");
		writer.writeDouble(_alpha);
		
		writer.writeUTF("beta");
		writer.writeDouble(_beta);
		
		writer.writeUTF("gamma1");
		writer.writeDouble(_gamma1);
		
		writer.writeUTF("gamma2");
		writer.writeDouble(_gamma2);
	}
	
	public void readDataFields(DataInput reader) throws IOException,
	ClassNotFoundException, InstantiationException, IllegalAccessException {
		super.readDataFields(reader);

		// Tags are read back in the order writeDataFields wrote them, each just before its value.
		readUTFWithChecking(reader, "alpha");
		_alpha= reader.readDouble();
		
		readUTFWithChecking(reader, "beta");
		_beta= reader.readDouble();
		
		readUTFWithChecking(reader, "gamma1");
		_gamma1= reader.readDouble();
		
		readUTFWithChecking(reader, "gamma2");
		_gamma2= reader.readDouble();
	}
}
