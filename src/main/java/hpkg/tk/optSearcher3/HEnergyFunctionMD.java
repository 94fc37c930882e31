package hpkg.tk.optSearcher3;

import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMVector;

/**
 * 多次元のエネルギー関数。<br>
 */
public interface HEnergyFunctionMD extends HEnergyFunction {


    /**
     * Energy value at x; the searchers here call only df and d2f.
     */
    public double f(HConstMVector x);

    /**
     * x における勾配を write に格納して返す。
     * @param x
     * @param write
     * @return
     */
    public HMVector df(HConstMVector x, HMVector write);

    /**
     * x におけるヘッセ行列を write に格納して返す。
     * @param x
     * @param write
     * @return
     */
    public HMMatrix d2f(HConstMVector x, HMMatrix write);

}
