package hpkg.fund.mmatrix;

/**
 * 一ビット行列インターフェイス/
 *
 *
 *<I>目的</I>
 * 型定義
 */
public interface HMMatrix1 extends HOperativeMMatrix {
}
