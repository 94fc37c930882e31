/*
 * Creates vectors and matrices whose storage type follows two static bit depths shared by every
 * caller: 16 picks the half, 32 the float and 64 the double implementation, and any other depth
 * makes the factory return null.
 */
package hpkg.fund.mmatrix;

public final class HMMatrixMaker
{
	public HMMatrixMaker(int mvecDepth, int mmatDepth)
	{
		// Only overwrites the static depths, so making an instance changes the choice for all
		// later calls, not just this object.
		setDepth(mvecDepth, mmatDepth);
	}

	public static void setDepth(int mvecDepth, int mmatDepth)
	{
		_mvecDepth = mvecDepth;
		_mmatDepth = mmatDepth;
	}

	public static int getMMatrixDepth()
	{
		return _mmatDepth;
	}

	public static int getMVectorDepth()
	{
		return _mvecDepth;
	}

	public static HMVector makeMVector(int dim)
	{
		if (_mvecDepth == 16)
		{
			return new HMVectorHImpl(dim);
		}
		else if (_mvecDepth == 32)
		{
			return new HMVectorFImpl(dim);
		}
		else if (_mvecDepth == 64)
		{
			return new HMVectorImpl(dim);
		}

		// unsupported depth
		return null;
	}

	public static HMMatrix makeMMatrix(int isize, int jsize)
	{
		if (_mmatDepth == 16)
		{
			return new HMMatrixHImpl(isize, jsize);
		}
		else if (_mmatDepth == 32)
		{
			return new HMMatrixFImpl(isize, jsize);
		}
		else if (_mmatDepth == 64)
		{
			return new HMMatrixImpl(isize, jsize);
		}

		// unsupported depth
		return null;
	}

	// element bit depth: 16 (half), 32 (float) or 64 (double)
	private static int _mvecDepth = 32;

	/**
	 * Like the vector depth, this defaults to 32, so float storage is used until setDepth is
	 * called.
	 */
	private static int _mmatDepth = 32;
}

/* -------------------- end of HMMatrixMaker.java -------------------- */
