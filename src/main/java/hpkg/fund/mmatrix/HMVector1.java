package hpkg.fund.mmatrix;

/**
 * Marker type combining HMVector and HMMatrix1.
 */
public interface HMVector1 extends HMVector, HMMatrix1
{
}

/* -------------------- end of HMVector1.java -------------------- */
