package hpkg.fund.mmatrix;

/**
 * Marker type; adds no members to HOperativeMMatrix.
 */
public interface HMMatrixH extends HOperativeMMatrix
{
}

/* -------------------- end of HMMatrixH.java -------------------- */
