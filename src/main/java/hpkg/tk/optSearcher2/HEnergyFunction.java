/*
 * Defines the energy function that every searcher minimises: it maps the current xLine values and
 * an options object to a number.
 */
package hpkg.tk.optSearcher2;

import hpkg.fund.oline3.HObjLine;

/**
 * 最適化を行う際に，最小値を求める対象となるエネルギー関数を表すインターフェース
 * @param <T> Xの種類
 */
public interface HEnergyFunction<T extends HXData> {
    /**
     * Every caller shown passes null as options.
     */
    double efunc(HObjLine<T> xLine, Object options) throws HXDataDomainException;
}
