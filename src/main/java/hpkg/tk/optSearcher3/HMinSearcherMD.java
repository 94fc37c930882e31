/*
 * A searcher that returns a minimising vector for a multidimensional function, starting from x0.
 */
package hpkg.tk.optSearcher3;

import hpkg.fund.mmatrix.HMVector;

/**
 * 多次元の関数の最小値を求める探索アルゴリズム。<br>
 */
public interface HMinSearcherMD extends HMinSearcher {

    public HMVector search(HEnergyFunctionMD ef, HMVector x0);


}
