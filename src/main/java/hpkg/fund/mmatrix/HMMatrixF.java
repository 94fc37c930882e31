package hpkg.fund.mmatrix;

/**
 * Marker type; adds no members to HOperativeMMatrix.
 */
public interface HMMatrixF extends HOperativeMMatrix
{
}

/* -------------------- end of HMMatrixF.java -------------------- */
