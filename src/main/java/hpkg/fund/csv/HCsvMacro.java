package hpkg.fund.csv;

import hpkg.fund.mmatrix.HMMatrix;

public class HCsvMacro {
	/**
	 * Matrix element (row j, column i) goes to column i + xadd and row j + yadd.
	 */
	public static HCsv setMMatrixTo( HCsv csv, HMMatrix m, int xadd, int yadd ){
		for( int j = 0; j < m.isize(); j++ )
			for( int i = 0; i < m.jsize(); i++ )
				csv.setCell( i + xadd, j + yadd, m.getValue( j, i ) );
		return csv;
	}
}
