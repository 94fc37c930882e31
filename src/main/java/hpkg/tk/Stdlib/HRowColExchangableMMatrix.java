/*
 * Wraps an HMMatrix so that rows and columns can be swapped without moving any data. Two
 * permutation arrays map each visible index to an index of the wrapped matrix, and every get and
 * set goes through them. completePivoting reorders those arrays by complete pivoting. The static
 * overload shares A's permutations with the X and B matrices of a system.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HAbstMMatrix;
import hpkg.fund.mmatrix.HMMatrix;

/**
 * 行・列の入れ替えが可能なMMatrix
 */
public class HRowColExchangableMMatrix extends HAbstMMatrix
{
	private HMMatrix mtx = null;

	/**
	 * Both start as the identity, so before any exchange the view equals the wrapped matrix. Their
	 * lengths are fixed at construction.
	 */
	private int[] rowOrder = null;
	private int[] colOrder = null;

	public HRowColExchangableMMatrix(HMMatrix mtx)
	{
		this.mtx = mtx;

		rowOrder = new int[this.mtx.isize()];
		for (int i=0; i<rowOrder.length; i++)
			rowOrder[i] = i;

		colOrder = new int[this.mtx.jsize()];
		for (int i=0; i<colOrder.length; i++)
			colOrder[i] = i;
	}

	/**
	 * 行を交換する
	 */
	public void exchangeI(int i1, int i2)
	{
		// Only the index entries swap, so an exchange costs the same for any matrix size. Swapping
		// the same pair twice restores the order.
		int rowOrder_i1 = rowOrder[i1];

		rowOrder[i1] = rowOrder[i2];
		rowOrder[i2] = rowOrder_i1;
	}

	/**
	 * 列を交換する
	 */
	public void exchangeJ(int j1, int j2)
	{
		int colOrder_j1 = colOrder[j1];

		colOrder[j1] = colOrder[j2];
		colOrder[j2] = colOrder_j1;
	}

	/**
	 * 元の行・列位置を返す
	 */
	public int originalI(int i)
	{
		return rowOrder[i];
	}

	public int originalJ(int j)
	{
		return colOrder[j];
	}

	/* ======== HAbstMMatrix ======== */

	public double getValue(int i, int j)
	{
		// With rowOrder {1, 0}, visible row 0 reads original row 1.
		return this.mtx.getValue(originalI(i), originalJ(j));
	}

	public void setValue(int i, int j, double value)
	{
		this.mtx.setValue(originalI(i), originalJ(j), value);
	}

	public void clear()
	{
		super.clear();

		this.mtx.clear();
	}

	public int isize()
	{
		return this.mtx.isize();
	}

	public int jsize()
	{
		return this.mtx.jsize();
	}

	/* ======== helper ======== */

	/**
	 * 完全ピポット選択を行う
	 */
	public void completePivoting()
	{
		for (int k=0, n=Math.min(isize(), jsize()); k<n; k++)
		{
			// Starting below zero lets the first absolute value, even 0, win. When only (k, k) is
			// left to search, tmpMax stays -1 and no swap happens.
			double tmpMax = -1;
			int argMax_i = -1;
			int argMax_j = -1;

			for (int j=k; j<jsize(); j++)
				for (int i=k; i<isize(); i++)
				{
					if (i == k && j == k)
						continue;

					double value = Math.abs(getValue(i, j));

					if (value > tmpMax)
					{
						tmpMax = value;
						argMax_i = i;
						argMax_j = j;
					}
				}

			// A row swap and a column swap together bring the largest entry to (k, k). A tie with
			// |a(k, k)| keeps the current order.
			if (tmpMax > Math.abs(getValue(k, k)))
			{
				exchangeI(k, argMax_i);
				exchangeJ(k, argMax_j);
			}
		}
	}

	public static void completePivoting(HRowColExchangableMMatrix A,
			HRowColExchangableMMatrix X, HRowColExchangableMMatrix B)
	{
		A.completePivoting();

		// These assign array references, not copies, so later exchanges on A also reorder X's rows
		// and B's rows. A's column order becomes X's row order, and A's row order becomes B's row
		// order.
		X.rowOrder = A.colOrder;

		B.rowOrder = A.rowOrder;
	}
}
