/*
 * A searcher that returns a minimising t for a one-dimensional function, starting from t0.
 */
package hpkg.tk.optSearcher3;

/**
 * １次元の関数の最小値を求める探索アルゴリズム。<br>
 */
public interface HMinSearcher1D extends HMinSearcher {

    public double search(HEnergyFunction1D ef, double t0);
}
