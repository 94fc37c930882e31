/*
 * Multiplies a matrix by a vector in parallel. mul splits A's rows into cpuNum contiguous ranges
 * and starts one thread per range. Each thread writes the dot products of its rows with x into
 * retValue. The threads write disjoint rows of retValue and only read A and x. mul returns once
 * polling finds no thread alive.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HConstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMVector;

class MatrixVectorThreadMultiplier extends Thread
{
	private HConstMMatrix A = null;
	private HConstMVector x = null;
	private HMVector retValue = null;
	private int start = 0;
	private int end = 0;

	private MatrixVectorThreadMultiplier(HConstMMatrix A, HConstMVector x,
										int start, int end, HMVector retValue)
	{
		super();
		this.A = A;
		this.x = x;
		this.retValue = retValue;
		this.start = start;
		this.end = end;
	}

	public void run()
	{
		double sigma = 0.0;

		for (int i=start; i<end; i++)
		{
			for (int k=0; k<A.jsize(); k++)
			{
				double xValue = this.x.getValue(k);
				sigma += A.getValue(i, k) * xValue;
			}

			this.retValue.setValue(i, sigma);

			// The sum is reset so that each row starts from zero.
			sigma = 0.0;
		}
	}

	public static HMVector mul(int cpuNum,
				HConstMMatrix A, HConstMVector x, HMVector retValue)
	{
		MatrixVectorThreadMultiplier[] threads = new MatrixVectorThreadMultiplier[cpuNum];

		for (int i=0; i<cpuNum; i++)
		{
			// Integer division spreads the rows evenly: 10 rows on 3 threads gives [0,3), [3,6)
			// and [6,10). With more threads than rows, some ranges are empty.
			int start = A.isize() * (i + 0) / cpuNum;
			int end = A.isize() * (i + 1) / cpuNum;

			threads[i] = new MatrixVectorThreadMultiplier(A, x, start, end, retValue);
			threads[i].start();
		}

		// 全スレッドの終了を待つ
		boolean 計算中 = true;
		// Polls isAlive, restarting the scan as soon as a live thread is found. With cpuNum 0 no
		// thread runs and retValue is returned unchanged.
		while (計算中)
		{
			計算中 = false;

			for (int i=0; i<cpuNum; i++)
			{
				計算中 |= threads[i].isAlive();

			if (計算中)
				break;
			}
		}

		return retValue;
	}
}
