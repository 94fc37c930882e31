/*
 * Dispatches the linear system A x = B to one of two iterative solvers, chosen by an integer code.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;

public final class HSimultaneousLinerEquationSolver
{
	/**
	 * metodType: 1 = Gauss-Seidel, 2 = 共役勾配法
	 */
	public static HMVector solve(int metodType, HMMatrix A, HMVector B,
			HMVector x0, int maxIteratione, double goal)
				throws HMMatrixException
	{
		// Both solvers take x0 before B, the reverse of this method's parameter order. Any code
		// other than 1 or 2 returns null.
		if (metodType == 1)
			return GaussSeidelSolver.solve(
					A, x0, B, maxIteratione, goal);
		else if (metodType == 2)
			return ConjugateGradientMethodLargeLESolver.solve(
					A, x0, B, maxIteratione, goal);

		return null;
	}
}
