package hpkg.tk.optSearcher3;

/**
 * 最小値を求める探索アルゴリズム。
 */
public interface HMinSearcher extends HOptSearcher {
}
