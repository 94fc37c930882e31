package hpkg.fund.mmatrix;

/**
 * 行列インターフェイス/バイナリ型.
 * 符号無（マイナス不可）
 *<PRE>
 *<B>目的</B>
 *		バイト上にビットが並ぶ．明示的ではないが，バイトに行の大きさのマージンをとる．
 *		また符号無とする．
 * </PRE>
 *
 */
public interface HMMatrixB extends HOperativeMMatrix {

}
