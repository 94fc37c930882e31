/*
 * Restricts a multidimensional energy function to the line x + t·d so that a one-dimensional
 * searcher can work along it. setXD must be called before f or df. Both f and df build the point
 * through calNextX, which puts t·d into tmpVec1 and x + t·d into tmpVec2, so each call overwrites
 * the point from the previous one.
 */
package hpkg.tk.optSearcher3;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;

/**
 * １次元のエネルギー関数。<br>
 * f(t) = E(x + td) となる。<br>
 * ここで、x, d は N 次元ベクトルである。<br>
 */
class EFuncXtD implements HEnergyFunction1D {

	/** 定数 x */
	private HMVector x = null;

	/** 定数 d */
	private HMVector d = null;

	/** 多次元のエネルギー関数 */
	private HEnergyFunctionMD ef = null;

	// 作業領域
	private HMVector tmpVec1 = null;
	private HMVector tmpVec2 = null;
	private HMVector tmpVec3 = null;


	// /////////////////////////////////////////////

	public EFuncXtD(HEnergyFunctionMD ef, int size) {
		super();
		this.ef = ef;
		this.tmpVec1 = HMMatrixMaker.makeMVector(size);
		this.tmpVec2 = HMMatrixMaker.makeMVector(size);
		this.tmpVec3 = HMMatrixMaker.makeMVector(size);
	}

	public void setXD(HMVector x, HMVector d) {
		this.x = x;
		this.d = d;
	}


	// /////////////////////////////////////////////

	/* (非 Javadoc)
	 * @see hpkg.tk.optSearcher3.HEnergyFunction1D#f(double)
	 */
	public double f(double t) {
		HMVector xNext = calNextX(t);
		return this.ef.f(xNext);
	}

	/* (非 Javadoc)
	 * @see hpkg.tk.optSearcher3.HEnergyFunction1D#df(double)
	 */
	public double df(double t) {

		try {
			HMVector xNext = calNextX(t);
			HMVector dfNext = this.ef.df(xNext, this.tmpVec3);
			if (dfNext == null) {
				return Double.NaN;
			}
			// The slope along the line is the gradient dotted with d. For example, gradient (1, 2)
			// and d (3, -1) give 3 - 2 = 1.
			return HMMatrixMacro.inpro(dfNext, this.d);
		} catch (Exception e) {
			throw new HExceptionWrapper(e);
		}
	}

	private HMVector calNextX(double t) {
		try {
			return HMMatrixMacro.addQuickly(this.x, HMMatrixMacro.mulQuickly(this.d, t, this.tmpVec1), this.tmpVec2);
		} catch (Exception e) {
			throw new HExceptionWrapper(e);
		}
	}

	/* (非 Javadoc)
	 * @see hpkg.tk.optSearcher3.HEnergyFunction1D#d2f(double)
	 */
	public double d2f(double t) {
		throw new UnsupportedOperationException();
	}

}
