/*
 * Inverts a square matrix by Gauss–Jordan elimination with partial pivoting on an n×2n augmented
 * array [A | I], leaving the inverse in the right half. main runs this on a 3×3 example and prints
 * both halves.
 */
package hpkg.fund.mmatrix;

import java.text.DecimalFormat;

public class _GyakuGyouretu {
	// row 列目で絶対値が最大の行を row 行目と入れ替える（部分ピボット選択）
	private static void pivot(int row, double[][] a, int n) {
		int p = row;
		double pmax = Math.abs(a[row][row]);

		for (int i = row + 1; i < n; i++) {
			if (pmax < Math.abs(a[i][row])) {
				p = i;
				pmax = Math.abs(a[i][row]);
			}
		}
		// pivot決定
		if (p != row) {
			// Swaps across all 2n columns so that the identity half follows the row exchange.
			for (int i = 0; i < 2 * n; i++) {
				double dd = a[p][i];
				a[p][i] = a[row][i];
				a[row][i] = dd;
			}
		}
	}

	
	public static void main(String a[]) {
		new DecimalFormat("##0.00000");
		double b[][] = { { 1, 2, 3, 1, 0, 0 }, { 4, 0, 5, 0, 1, 0 },
				{ 6, 4, 2, 0, 0, 1 } };
		int  i, j,n = b.length;
		
		new _GyakuGyouretu();
		System.out.println("元の行列");
		for( i=0;i<n; i++){
			for( j=0;j<n; j++){
				System.out.printf("%10.5f",b[i][j]);
			}
			System.out.println();
		}
		
		gyaku(b, n);
		
		System.out.println("逆行列");
		for (i = 0; i < n; i++) {
			for (j = n; j < 2 * n; j++) {
				System.out.printf("%10.5f", b[i][j]);
			}
			System.out.println();
		}
	}	

	
	private static void sweep(int row, double[][] a, int n) {
		double d;
		int i, j;

		// The pivot row is divided so its diagonal becomes 1. Multiples of it are then subtracted
		// from every other row to clear column row. Its entries left of row are already 0, so the
		// inner loop starts at row.
		d = a[row][row];
		for (i = 0; i < 2 * n; i++) {
			a[row][i] /= d;
		}
		for (i = 0; i < n; i++) {
			d = a[i][row];
			if (i != row) {
				for (j = row; j < 2 * n; j++) {
					a[i][j] -= d * a[row][j];
				}
			}
		}
	}

	// a は n x 2n の拡大行列 [A | I]。掃き出し後、右半分が逆行列になる
	public static void gyaku(double[][] a, int n) {
		for (int k = 0; k < n; k++) {
			pivot(k, a, n);
			sweep(k, a, n);
		}
	}
}
