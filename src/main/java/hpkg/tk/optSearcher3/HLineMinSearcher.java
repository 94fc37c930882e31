package hpkg.tk.optSearcher3;

/**
 * １次元の関数の最小値を求める探索アルゴリズム。<br>
 */
public interface HLineMinSearcher extends HMinSearcher1D {
}
