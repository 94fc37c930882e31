package hpkg.fund.mmatrix;

//値とそのインデックスの組
class ValueIndex {
	/**
	 * Pairs a value with its original position so sorting can keep track of indices.
	 */
	double value = 0.0; //値
	int index = 0; //その値の時のインデックス
}
