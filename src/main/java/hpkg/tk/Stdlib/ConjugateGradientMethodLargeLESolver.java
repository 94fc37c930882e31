/*
 * Solves Ax = b iteratively by minimising the squared residual with conjugate gradients on the
 * normal equations, whose gradient is A^T(Ax − b). solve forwards to solve1, and solve2 is a
 * second variant that picks the direction coefficient differently. Both variants allocate their
 * work vectors once, up front, and reuse them on every pass. Each loop stops after maxIter passes
 * or as soon as the gradient norm drops below errthresh. The private helpers are thin
 * pass-throughs to the HMMatrixMacro quick operations, with the last argument acting as the
 * destination.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HConstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HTransposedMMatrix;

class ConjugateGradientMethodLargeLESolver {
	
	/**
	 * 連立一次方程式を解く。大規模向けの実装。
	 */
	public static HMVector solve(
		HMMatrix A, HMVector x0, HMVector b, int maxIter, double errthresh)
		throws HMMatrixException {
		// Uses the solve1 variant.
		return solve1(A, x0, b, maxIter, errthresh);
	}
	
	/**
	 * 連立一次方程式を解く。大規模向けの実装。
	 */
	public static HMVector solve1(
		HMMatrix A, HMVector x0, HMVector b, int maxIter, double errthresh)
		throws HMMatrixException {
	
		final int N = x0.size();
		// Each intermediate result goes into its own fixed slot of vs, so no vectors are allocated
		// inside the loop.
		HMVector[] vs = new HMVector[12];
		for (int i=0; i<vs.length; i++) {
			vs[i] = HMMatrixMaker.makeMVector(N);
		}
		// trA serves as A transposed, which the gradient A^T(Ax − b) and the product A^T A p both
		// need.
		HTransposedMMatrix trA = new HTransposedMMatrix(A);
	
		HMVector x = x0;
		HMVector p = vs[0];
		double fp = 0;
	
		// With maxIter 0 the loop never runs and x0 itself is returned.
		for (int itr=0; itr<maxIter; itr++) {
			HMVector dfx = 
				mul(trA, sub(mul(A, x, vs[1]), b, vs[2]), vs[3]);
			if (HMMatrixMacro.norm(dfx) < errthresh) {
				break;
			}
			double a = 0;
			if (itr>0) {
				// On the first pass a stays 0, so p is just the gradient (steepest descent). Later
				// passes divide by fp, which is p·A^T A p from the previous pass, to make the new
				// direction conjugate to the old one under A^T A.
				a = -inpro(p, mul(trA, mul(A, dfx, vs[4]), vs[5]))/fp;
			}
			p = add(dfx, mul(a, p, vs[6]), vs[7]);
			double alfa  =                   inpro(p, dfx);
				   // fp is kept outside the loop because the next pass reads it to compute a.
				   fp    =                   inpro(p, mul(trA, mul(A, p, vs[8]), vs[9]));
	
			// alfa/fp is the exact minimiser of the quadratic along p, and the step is subtracted
			// because p points along the gradient.
			x  = add(x, mul(-alfa/fp, p, vs[10]), vs[11]);
		}
		return x;
	}
	
	//***************************************************************************
	
	/**
	 * 連立一次方程式を解く。大規模向けの実装。
	 */
	public static HMVector solve2(
		HMMatrix A, HMVector x0, HMVector b, int maxIter, double errthresh)
		throws HMMatrixException {
	
		final int N = x0.size();
		HMVector[] vs = new HMVector[11];
		for (int i=0; i<vs.length; i++) {
			vs[i] = HMMatrixMaker.makeMVector(N);
		}
		HTransposedMMatrix trA = new HTransposedMMatrix(A);
	
		HMVector x = x0;
		HMVector fx = null;
		HMVector fx0 = null;
		HMVector p = vs[0];
	
		for (int itr=0; itr<maxIter; itr++) {
			fx = mul(trA, sub(mul(A, x, vs[1]), b, vs[2]), vs[3]);
			if (HMMatrixMacro.norm(fx) < errthresh) {
				break;
			}
			double a = 0;
			if (itr>0) {
				// The coefficient is the ratio of the norm2 of the current gradient to that of the
				// previous one. fx0 is set at the end of every completed pass, so it is non-null
				// whenever itr > 0.
				a =                 HMMatrixMacro.norm2(fx)
									/
									HMMatrixMacro.norm2(fx0);
			}
			p = add(fx, mul(a, p, vs[4]), vs[5]);
			// Exact line-search step: (p·g) / (p·A^T A p).
			double alfa  =                   inpro(p, fx)
				   /
				   inpro(p, mul(trA, mul(A, p, vs[6]), vs[7]));
	
			x = add(x, mul(-alfa, p, vs[8]), vs[9]);
			
			// fx0 keeps a copy of fx in vs[10], so the next pass overwriting vs[3] leaves it
			// intact for the ratio.
			fx0 = mul(1.0, fx, vs[10]);
		}
		return x;
	}
	
	
	
	//***************************************************************************
	
	private static HMVector add(HConstMVector x1, HConstMVector x2, HMVector x3)
		throws HMMatrixException {
		// Each helper hands its destination vector to HMMatrixMacro and returns whatever that call
		// returns.
		return HMMatrixMacro.addQuickly(x1, x2, x3);
	}
	
	private static HMVector sub(HConstMVector x1, HConstMVector x2, HMVector x3)
		throws HMMatrixException {
		return HMMatrixMacro.subQuickly(x1, x2, x3);
	}

	private static HMVector mul(HConstMMatrix A, HConstMVector x, HMVector y)
		throws HMMatrixException {
		return (HMVector)HMMatrixMacro.mulQuickly(A, x, y);
	}
	
	private static HMVector mul(double a, HConstMVector x, HMVector y)
		throws HMMatrixException {
		return HMMatrixMacro.mulQuickly(x, a, y);
	}

	private static double inpro(HConstMVector x, HConstMVector y)
		throws HMMatrixException {
		return HMMatrixMacro.inproQuickly(x, y);
	}
}
