/*
 * Scores a candidate solution of Ax = b for the optSearcher2 minimiser. efunc copies the point
 * values into a private vector and forms Ax and the residual Ax − b in the preallocated r1 and r2.
 * It returns half of HMath.mul applied to the residual norm, and reports 0 for anything below
 * smallEnergy.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HLargeSparseMMatrix;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.optSearcher2.HEnergyFunction;
import hpkg.tk.optSearcher2.HMinSearcher;
import hpkg.tk.optSearcher2.HXDataDomainException;
import hpkg.tk.optSearcher2.HXDataImpl;

/**
 * LE解法のためのエネルギ関数
 *
 */
class EnergyFunction_LE implements HEnergyFunction<HXDataImpl> {

	private HMMatrix A = null;
	private HMVector x = null;
	private HMVector b = null;

	private HMVector r1 = null;
	private HMVector r2 = null;
	
	private double smallEnergy = 0;

	EnergyFunction_LE(HMMatrix A, HMVector x, HMVector b, double smallEnergy) {
		
		this.A = A;
		// Only the size of the caller's x is used; values are written into this separate vector.
		this.x = new HMVectorImpl(x.isize());
		this.b = b;
		
		this.r1 = new HMVectorImpl(x.isize());
		this.r2 = new HMVectorImpl(x.isize());
		
		this.smallEnergy = smallEnergy;
	}

	public void minEnergyFound(HMinSearcher line) {  }
	
	public double efunc(HObjLine<HXDataImpl> fpts, Object otherdata)
		throws HXDataDomainException {
		
		try {
			for (int i=0; i<fpts.size(); i++) {
				// Point i sets component i, so fpts should not hold more points than x has
				// components.
				x.setValue(i, fpts.get(i).getValue());
			}
			
			HMVector Ax = null;
			
			// Sparse matrices are sent to the HLargeSparseMMatrix overload of mulQuickly.
			if (A instanceof HLargeSparseMMatrix ) {
				Ax = (HMVector)HMMatrixMacro.mulQuickly((HLargeSparseMMatrix)A, x, r1);
			} else {
				Ax = (HMVector)HMMatrixMacro.mulQuickly(A, x, r1);
			}

			double err =
				0.5*HMath.mul(
				HMMatrixMacro.norm(
				HMMatrixMacro.subQuickly(Ax, b, r2)));
				
			// With smallEnergy 1e-9, an err of 1e-12 is reported as 0.
			if (err<smallEnergy) {
				return 0;
			} else {
				return err;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is logged and scored as Double.MAX_VALUE, so the searcher treats that
			// point as the worst possible.
			return Double.MAX_VALUE;
		}
	}
}
