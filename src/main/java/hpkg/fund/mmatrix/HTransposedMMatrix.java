/*
 * A transposed view of another matrix. Reads, writes and sizes swap row and column and go straight
 * to the wrapped matrix, so nothing is copied.
 */
package hpkg.fund.mmatrix;

public class HTransposedMMatrix extends HAbstMMatrix {

	private HMMatrix mtx = null;

	public HTransposedMMatrix(HMMatrix mtx) {
		super();
		this.mtx = mtx;
	}

	@Override
	public double getValue(int i, int j) {
		return mtx.getValue(j, i);
	}

	@Override
	public void setValue(int i, int j, double value) {
		mtx.setValue(j, i, value);
	}

	@Override
	public void clear() {
		super.clear();
		// Clearing this view also clears the wrapped matrix.
		mtx.clear();
	}

	@Override
	public int isize() {
		return mtx.jsize();
	}

	@Override
	public int jsize() {
		return mtx.isize();
	}
}
