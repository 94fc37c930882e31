/*
 * Solves Ax = b by Gauss–Seidel iteration. solve wraps A, x and b in row/column-exchangeable
 * views, and completePivoting reorders all three together. solve then iterates on the reordered
 * system and maps each entry of the result back to its original position in a new vector.
 * solveByGaussSeidel can also be called directly; it writes into the x it is given and returns it.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HOperativeMVector;

/**
 * ガウス・ザイデル反復法による連立一次方程式の解法ライブラリ
 *
 */
class GaussSeidelSolver {
	
	/**
	 * 完全ピボット選択を行った後、ガウス・ザイデル法で方程式を解く
	 */
	public static HMVector solve(
		HMMatrix A,
		HMVector x,
		HMVector b,
		int maxItr,
		double errLimit
		) throws HMMatrixException  {
		
		HRowColExchangableMMatrix A1 = new HRowColExchangableMMatrix(A);
		HRowColExchangableMVector x1 = new HRowColExchangableMVector(x);
		HRowColExchangableMVector b1 = new HRowColExchangableMVector(b);
		
		HRowColExchangableMMatrix.completePivoting(A1, x1, b1);
		
		HMVector _x1 = solveByGaussSeidel(A1, x1, b1, maxItr, errLimit);
		
		HMVector ans = HMMatrixMaker.makeMVector(x.size());
		for (int i=0; i<x.size(); i++) {
			// originalI maps a reordered index back to its original one; for example, if
			// originalI(0) is 2, the solved entry 0 is stored at ans[2].
			ans.setValue(x1.originalI(i), _x1.getValue(i));
		}

		return ans;
	}
	
	/**
	 * ガウス・ザイデル法で方程式を解く。xは初期値として使われ、解で上書きされる。
	 */
	public static HMVector solveByGaussSeidel(
		HMMatrix A,
		HMVector x,
		HMVector b,
		int maxItr,
		double errLimit
		) throws HMMatrixException  {
		
		HMVector Ex =
			HMMatrixMaker.makeMVector(x.size());
		HMVector err  = 
			HMMatrixMaker.makeMVector(x.size());

		// With maxItr 0 the loop never runs, and x is returned unchanged.
		for (int itr=0; itr<maxItr; itr++) {
			( (HOperativeMVector)Ex).setValues(x);
			
			// Each x value set in this sweep is read at once by the later rows of the same sweep,
			// which is what makes this Gauss–Seidel rather than Jacobi.
			for (int i=0; i<b.size(); i++) {
				double sum = b.getValue(i);
				for (int j=0; j<b.size(); j++) {
					if (j!=i) { sum -= A.getValue(i, j)*x.getValue(j); }
				}
				x.setValue(i, sum/A.getValue(i,i));
				
			}
			
			// Ex holds x as it was before this sweep, so err0 measures how much the sweep changed
			// x, and iteration stops once that change falls below errLimit.
			final double err0 = HMMatrixMacro.norm(
				HMMatrixMacro.subQuickly(Ex, x, err) );
			if ( err0 < errLimit ) { break; }
		}

		return x;
	}
}
