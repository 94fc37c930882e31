package hpkg.fund.mmatrix;

/**
 * Marker type combining HMVector and HMMatrixB.
 */
public interface HMVectorB extends HMVector, HMMatrixB
{
}

/* -------------------- end of HMVectorB.java -------------------- */
