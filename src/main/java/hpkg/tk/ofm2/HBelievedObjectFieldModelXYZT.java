/*
 * Turns an object field model into an energy function for a multidimensional minimizer, with one
 * belief value per cell-object slot stored in a flat vector at the position given by xyzto2osn.
 * Subclasses supply the energy and its first and second derivatives. f, df and d2f count their
 * calls and delegate to those methods. df gathers every partial derivative into a cached vector.
 * d2f hands back a shared matrix whose elements are evaluated on demand. startMinimization seeds a
 * uniform belief per cell, runs the given searcher and prints the evaluation counts.
 */
package hpkg.tk.ofm2;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mmatrix.HAbstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;
import hpkg.tk.optSearcher3.HEnergyFunctionMD;
import hpkg.tk.optSearcher3.HMinSearcherMD;

/**
	<h1>HBelievedObjectFieldModelXYZT.java</h1>
**/

public abstract class HBelievedObjectFieldModelXYZT extends HObjectFieldModelXYZT implements HEnergyFunctionMD
{
	public HBelievedObjectFieldModelXYZT()
	{
	}
	public HBelievedObjectFieldModelXYZT(int xsize, int ysize, int zsize, int tsize)
	{
		super(xsize, ysize, zsize, tsize);
	}

	//	Energy Function
	protected abstract double calEnergy(HConstMVector xx);
	protected abstract double calDEnergy(int x, int y, int z, int t, int o, HConstMVector xx);
	protected abstract double calDDEnergy(int x1, int y1, int z1, int t1, int o1, int x2, int y2, int z2, int t2, int o2, HConstMVector xx);

	//	evaluation counters
	public int n_f = 0;
	public int n_df = 0;
	public int n_d2f = 0;

	@Override
	public double f(HConstMVector xx)
	{
		++n_f;
		return calEnergy(xx);
	}
	/**
	 * Created at the first df call with size() entries and reused afterwards, so the model's
	 * dimensions must not change once df has run.
	 */
	private HMVector _tmpVec = null;
	@Override
	public HMVector df(HConstMVector xx, HMVector df)
	{
		++n_df;
		if(_tmpVec == null)_tmpVec = HMMatrixMaker.makeMVector(size());

		for(int t = 0, T = tsize(); t<T; ++t)
		for(int z = 0, Z = zsize(); z<Z; ++z)
		for(int y = 0, Y = ysize(); y<Y; ++y)
		for(int x = 0, X = xsize(); x<X; ++x)
		for(int o = 0, O = osize(x, y, z, t); o<O; ++o)
		{
			double de = calDEnergy(x, y, z, t, o, xx);

			int osn = (int)xyzto2osn(x, y, z, t, o);
			_tmpVec.setValue(osn, de);
		}

		// Copies every cached entry, padded slots of cells with fewer than osizeMax objects
		// included, so the caller's df needs at least size() entries.
		for(int i = 0, I = _tmpVec.size(); i<I; ++i)df.setValue(i, _tmpVec.getValue(i));

		return df;
	}
	private HMMatrix _tmpMtx = null;
	//	Returns a shared matrix view whose elements are computed on demand by calDDEnergy
	@Override
	public HMMatrix d2f(HConstMVector xx, HMMatrix d2f)
	{
		++n_d2f;
		// Only one matrix is ever created, and each call rebinds xx, so a matrix returned earlier
		// reads the latest belief vector.
		if(_tmpMtx == null)_tmpMtx = new BOFMMtx();
		BOFMMtx mtx = (BOFMMtx)_tmpMtx;
		mtx.xx = xx;
		mtx.bofm = this;
		return mtx;
	}

	/**
	 * Stores no elements: each (i, j) is decoded from two serial numbers into cell and object
	 * indices, and the second derivative is computed at read time.
	 */
	public class BOFMMtx extends HAbstMMatrix
	{
		HConstMVector xx = null;
		HBelievedObjectFieldModelXYZT bofm = null;

		/**
		 * Scratch arrays reused by every getValue call so decoding does not allocate.
		 */
		private int[]
			tmpint1 = new int[5],
			tmpint2 = new int[5];

		@Override
		public double getValue(int i_, int j_)
		{
			int[]
				i = bofm.osn2xyzto(i_, tmpint1),
				j = bofm.osn2xyzto(j_, tmpint2);

			return bofm.calDDEnergy(i[0], i[1], i[2], i[3], i[4], j[0], j[1], j[2], j[3], j[4], xx);
		}
		@Override
		public void setValue(int i, int j, double b)
		{
			// The matrix is read-only, and any write is reported as an exception through HDebug.
			HDebug.treatException(new Exception());
		}
	};

	/**
	 * Each cell's O objects start at 1/O, so a cell with 4 objects gets 0.25 each and its beliefs
	 * sum to 1.
	 */
	public HMVector makeInitialBeliefVector()
	{
		HMVector xx = HMMatrixMaker.makeMVector(size());
		for(int t = 0, T = tsize(); t<T; ++t)
		for(int z = 0, Z = zsize(); z<Z; ++z)
		for(int y = 0, Y = ysize(); y<Y; ++y)
		for(int x = 0, X = xsize(); x<X; ++x)
		for(int o = 0, O = osize(x, y, z, t); o<O; ++o)
		{
			xx.setValue(
				(int)xyzto2osn(x, y, z, t, o),
				1/(double)O);
		}
		return xx;
	}

	public HMVector startMinimization(HMinSearcherMD minser)
	{
		HMVector xx = minser.search(this, makeInitialBeliefVector());
		HDebug.println("n_f, n_df, n_d2f = " + n_f + ", " + n_df + ", " + n_d2f);
		return xx;
	}

	public double getBelief(HMVector xx, int x, int y, int z, int t, int o)
	{
		return xx.getValue((int)xyzto2osn(x, y, z, t, o));
	}
	public int getObjectIndexOfMaxBelief(HMVector xx, int x, int y, int z, int t)
	{
		// Because the test is >=, a tie goes to the later object index, and a cell with no objects
		// yields -1.
		double mb = -Double.MAX_VALUE;
		int mo = -1;

		for(int o = 0, O = osize(x, y, z, t); o<O; ++o)
		{
			double b = getBelief(xx, x, y, z, t, o);
			if(b >= mb)
			{
				mb = b;
				mo = o;
			}
		}
		return mo;
	}

	public String
		toString(HMVector mv, int osizeMax, String sep)
	{
		StringBuffer buff = new StringBuffer();
		for(int i = 0, I = mv.isize(); i<I; ++i)
		{
			double gv = mv.getValue(i, 0);
			// A line separator comes before every group of osizeMax entries, including the first,
			// so the output starts with a break and prints one cell per line.
			if((i%osizeMax) == 0)buff.append(HIOMacro.LSEP);
			buff.append(gv + sep);
		}
		return buff.toString();
	}
};
