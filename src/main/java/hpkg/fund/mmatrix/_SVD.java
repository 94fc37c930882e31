package hpkg.fund.mmatrix;

public final class _SVD
{
	/**
	 * Returns {a, w, v}: a is row x col, w a col x col diagonal and v col x col, so that m = a * w
	 * * transpose(v).
	 */
	static HMMatrix[] performSVD( HConstMMatrix m, double tol, int downLimitIter ) throws HMMatrixException
	{
		HMMatrixFImpl a = new HMMatrixFImpl( 1, 1 );
		HDiagonalMatrix w = new HDiagonalMatrix( 1, 1 );
		HMMatrixFImpl v = new HMMatrixFImpl( 1, 1 );

		performSVD( m, a, w, v, tol, downLimitIter );
		return new HMMatrix[] { a, w, v };
	}

	/**
	 * The argument named u receives the V matrix; a, w and u are all resized here.
	 */
	static void performSVD( HConstMMatrix m,
			HMMatrix a, HMMatrix w, HMMatrix u, double tol, int downLimitIter )
			throws HMMatrixException
	{
		float[][] matrix_ff = HMMatrixMacro.getFValuesFortran( m );
		int row = m.isize();
		int col = m.jsize();

		// svdcmp uses 1-based indices, so these arrays get one extra slot and index 0 is never
		// used.
		float[] w_f = new float[col + 1];
		float[][] v_ff = new float[col + 1][col + 1];

		svdcmp( matrix_ff, row, col, w_f, v_ff, (float) tol, downLimitIter );

		a.makeMMatrix( row, col );
		HMMatrixMacro.setFValuesFortran( a, matrix_ff );

		w.makeMMatrix( col, col );
		// Shifts the 1-based singular values back to 0-based diagonal positions.
		for ( int i = 1; i <= col; i++ )
			w.setValue( i - 1, i - 1, w_f[i] );

		u.makeMMatrix( col, col );
		HMMatrixMacro.setFValuesFortran( u, v_ff );
	}

	/**
	 * @param a_ff
	 * 		is modified by this function, and containes U Matrix after
	 * 		execution
	 * @param n
	 * 		row number of given matrix a
	 * @param m
	 * 		column number of given matrix a
	 * @param w
	 * 		is diagonal matrix W = w[length(m)-1][length(m)-1]
	 * @param v_ff
	 * 		receives the V matrix
	 * @param maxindex
	 * 		maximum number of iterations
	 * @param tol
	 * 		is the little value to mean 0, which is different to zero due to
	 * 		computing error
	 */
	private static void svdcmp( float[][] a_ff,
			int n, int m, float[] w, float[][] v_ff, float tol, int maxindex )
			throws HMMatrixException
	{
		boolean flag;

		int i, j, k, l = 0, its, jj, nm = 0;

		float c, f, h, s, x, y, z;

		// normalizing
		float anorm, g, scale;

		float rv1[] = new float[m + 1];
		g = scale = anorm = 0.0F;

		// First phase: Householder reduction to bidiagonal form. The diagonal goes to w and the
		// superdiagonal to rv1, where rv1[i] couples i-1 and i. rv1[1] is 0 because scale and g
		// start at 0.
		for ( i = 1; i <= m; i++ ) {
			l = i + 1;
			rv1[i] = scale * g;

			g = s = scale = 0.0F;
			if ( i <= n ) {
				for ( k = i; k <= n; k++ )
					scale += Math.abs( a_ff[k][i] );

				// A column whose absolute sum is within tol is left alone; g stays 0, so w[i]
				// becomes 0.
				if ( Math.abs( scale ) > tol ) {
					for ( k = i; k <= n; k++ ) {
						a_ff[k][i] /= scale;
						s += ( a_ff[k][i] * a_ff[k][i] );
					}// for k

					f = a_ff[i][i];
					// g takes the sign opposite to f so that f - g adds magnitudes instead of
					// cancelling. Example: f = 3, sqrt(s) = 5 gives g = -5, a[i][i] = 8, h = -40.
					g = -sign( (float) Math.sqrt( s ), f );
					h = f * g - s;
					a_ff[i][i] = f - g;

					for ( j = l; j <= m; j++ ) {
						s = 0.0F;

						for ( k = i; k <= n; k++ )
							s += a_ff[k][i] * a_ff[k][j];

						f = s / h;
						for ( k = i; k <= n; k++ )
							a_ff[k][j] += f * a_ff[k][i];
					}// for j

					for ( k = i; k <= n; k++ )
						a_ff[k][i] *= scale;
				}// if abs(scale)
			}//if i<=n

			w[i] = scale * g;

			g = s = scale = 0.0F;
			// The last column has nothing to its right, so it gets no right-hand transform.
			if ( i <= n && i != m ) {
				for ( k = l; k <= m; k++ )
					scale += Math.abs( a_ff[i][k] );

				if ( Math.abs( scale ) > tol ) {
					for ( k = l; k <= m; k++ ) {
						a_ff[i][k] /= scale;
						s += a_ff[i][k] * a_ff[i][k];
					}// for k

					f = a_ff[i][l];
					g = -sign( (float) Math.sqrt( s ), f );
					h = f * g - s;
					a_ff[i][l] = f - g;

					for ( k = l; k <= m; k++ )
						rv1[k] = a_ff[i][k] / h;

					for ( j = l; j <= n; j++ ) {
						s = 0.0F;
						for ( k = l; k <= m; k++ )
							s += a_ff[j][k] * a_ff[i][k];

						for ( k = l; k <= m; k++ ) a_ff[j][k] += s * rv1[k];
					}//for j

					for ( k = l; k <= m; k++ )
						a_ff[i][k] *= scale;
				}//if abs(scale)
			}//if i<=n

			anorm = fmax( anorm, (float) ( Math.abs( w[i] ) + Math
					.abs( rv1[i] ) ) );

		}//for i

		// Second phase: accumulates the right-hand transforms into v from the last column back. g
		// and l carry over from the previous pass; the first pass only sets v[m][m] = 1.
		for ( i = m; i >= 1; i-- ) {
			if ( i < m ) {

				if ( Math.abs( g ) > tol ) {
					for ( j = l; j <= m; j++ )
						// double division to avoid possible underflow
						v_ff[j][i] = (float) ( ( a_ff[i][j] / a_ff[i][l] ) / g );
					for ( j = l; j <= m; j++ ) {
						s = 0.0F;
						for ( k = l; k <= m; k++ )
							s += a_ff[i][k] * v_ff[k][j];
						for ( k = l; k <= m; k++ )
							v_ff[k][j] += s * v_ff[k][i];
					}//for j
				}//if abs(g)

				for ( j = l; j <= m; j++ )
					v_ff[i][j] = v_ff[j][i] = 0.0F;
			}//if i<m

			v_ff[i][i] = 1.0F;
			g = rv1[i];
			l = i;
		}//for i

		// Third phase: accumulates the left-hand transforms in place, turning a_ff into U. Only
		// the first min(n, m) columns are handled.
		for ( i = imin( n, m ); i >= 1; i-- ) {
			l = i + 1;
			g = w[i];

			for ( j = l; j <= m; j++ )
				a_ff[i][j] = 0.0F;

			if ( Math.abs( g ) > tol ) {

				g = 1.0F / g;
				for ( j = l; j <= m; j++ ) {
					s = 0.0F;
					for ( k = l; k <= n; k++ ) {
						s += ( a_ff[k][i] * a_ff[k][j] );
					}//for k

					f = ( s / a_ff[i][i] ) * g;
					for ( k = i; k <= n; k++ )
						a_ff[k][j] += f * a_ff[k][i];
				}//for j

				for ( j = i; j <= n; j++ )
					a_ff[j][i] *= g;
			}//if abs(g)
			else
				for ( j = i; j <= n; j++ )
					a_ff[j][i] = 0.0F;

			a_ff[i][i] += 1.0F;

		}//for i

		float xbuf, ybuf, zbuf;

		// Fourth phase: implicit shifted QR on the bidiagonal form, settling one singular value at
		// a time from the bottom, with up to maxindex sweeps each.
		for ( k = m; k >= 1; k-- ) {

			for ( its = 1; its <= maxindex; its++ ) {

				flag = true;
				// tol must be positive for this search to stop at l = 1, since rv1[1] is exactly
				// 0.
				for ( l = k; l >= 1; l-- ) { // test for splitting
					nm = l - 1;
					if ( Math.abs( rv1[l] ) < tol ) { // rv1[1] is zero
						// always. It is even
						// unused;
						flag = false;
						break;
					}//if
					if ( Math.abs( w[nm] ) < tol ) break;
				}//for l

				// The loop ended on a small w[nm], so rotations zero the superdiagonal from l to
				// k.
				if ( flag ) { // w[nm] is zero, cancel rv1[l]

					c = 0.0F;
					s = 1.0F;
					for ( i = l; i <= k; i++ ) {
						f = s * rv1[i];
						rv1[i] = c * rv1[i];

						// computing error ( is zero );
						if ( Math.abs( f ) < tol ) break;

						g = w[i];
						h = pythag( f, g, tol );
						w[i] = h;
						h = 1.0F / h;
						c = g * h;
						s = -f * h;

						for ( j = 1; j <= n; j++ ) {
							y = a_ff[j][nm];
							z = a_ff[j][i];
							a_ff[j][nm] = y * c + z * s;
							a_ff[j][i] = z * c - y * s;
						}
					}//for i
				}//if flag

				z = w[k];

				// convergence
				if ( l == k ) {
					// make the singular value non-negative
					// and step to next k.
					if ( z < 0.0 ) {
						w[k] = -z;
						for ( j = 1; j <= m; j++ )
							v_ff[j][k] = -v_ff[j][k];
					}//if z

					break;
				}//if_sig.

				// give up after the maximum number of iterations.
				if ( its == maxindex )
					throw new HMMatrixException( "no convergence in " +
							maxindex + " svdcmp iterations" );

				// case of don't converged, shift from bottom 2*2
				x = w[l];
				// The shift comes from the trailing 2 x 2 block of rows nm and k.
				nm = k - 1;
				y = w[nm];

				g = rv1[nm];
				h = rv1[k];
				f = ( ( y - z ) * ( y + z ) + ( g - h ) * ( g + h ) ) /
						( 2.0F * h * y );
				g = pythag( f, 1.0F, tol );
				f =
						( ( x - z ) * ( x + z ) +
								h * ( ( y / ( f + sign( g, f ) ) ) - h ) ) / x;

				// next QR transformation
				c = s = 1.0F;
				// Each step chases the bulge down one position, rotating columns j and i of both v
				// and a.
				for ( j = l; j <= nm; j++ ) {
					i = j + 1;
					g = rv1[i];
					y = w[i];
					h = s * g;
					g = c * g;

					z = pythag( f, h, tol );
					rv1[j] = z;
					c = f / z;
					s = h / z;
					f = x * c + g * s;

					g = g * c - x * s;
					h = y * s;
					y *= c;

					for ( jj = 1; jj <= m; jj++ ) {
						xbuf = v_ff[jj][j];
						zbuf = v_ff[jj][i];
						v_ff[jj][j] = xbuf * c + zbuf * s;
						v_ff[jj][i] = zbuf * c - xbuf * s;
					}//for jj

					z = pythag( f, h, tol );
					w[j] = z;
					if ( Math.abs( z ) > tol ) {
						// rotation can be arbitrary if z is zero
						z = 1.0F / z;
						c = f * z;
						s = h * z;
					}//if abs(z)
					f = ( c * g ) + ( s * y );
					x = ( c * y ) - ( s * g );
					for ( jj = 1; jj <= n; jj++ ) {
						ybuf = a_ff[jj][j];
						zbuf = a_ff[jj][i];
						a_ff[jj][j] = ybuf * c + zbuf * s;
						a_ff[jj][i] = zbuf * c - ybuf * s;
					}//for
				}//for j
				// Ends the sweep with the bulge pushed out and the new bottom entries stored.
				rv1[l] = 0.0f;
				rv1[k] = f;
				w[k] = x;
			}//for its
		}//for ~k~
	}

	/**
	 * Returns |a| with the sign of b; b = 0 counts as positive.
	 */
	private static float sign( float a, float b )
	{
		return ( b >= 0.0 ? Math.abs( a ) : -Math.abs( a ));
	}

	private static float fmax( float a, float b )
	{
		return ( a > b ? a : b );
	}

	private static int imin( int a, int b )
	{
		return ( a < b ? a : b );
	}

	/**
	 * Returns sqrt(a*a + b*b), dividing by the larger magnitude first so the square cannot
	 * overflow. Example: 3 and 4 give 4 * sqrt(1 + 0.5625) = 5. It returns 0 when both magnitudes
	 * are below tol.
	 */
	private static float pythag( float a, float b, float tol )
	{
		float absa, absb;
		absa = Math.abs( a );
		absb = Math.abs( b );
		if ( absa > absb ) { return absa * (float) Math
				.sqrt( 1.0F + sqr( absb / absa ) ); }
		else {
			return ( Math.abs( absb ) < tol ?
					0.0F :
					absb * (float) Math.sqrt( 1.0 + sqr( absa / absb ) ) );
		}
	}

	private static float sqr( float a )
	{
		return a * a;
	}

}
