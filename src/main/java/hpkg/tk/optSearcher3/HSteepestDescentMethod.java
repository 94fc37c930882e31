/*
 * Minimises a multidimensional function by steepest descent. Each iteration takes the gradient at
 * x and lets the line searcher pick t along that gradient starting from 0. It then moves x by t
 * times the gradient. It stops after maxIterationSDM iterations, or once the norm of a move falls
 * below epsilonDx. With HDoubleHalfSteppingLineMinSearcher, df at t = 0 is the squared gradient
 * norm, so t comes out zero or negative and the move goes downhill.
 */
package hpkg.tk.optSearcher3;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;

/**
 * {@link HMinSearcherMD} に基づく最急降下法の実装を行う。<br>
 */
public class HSteepestDescentMethod implements HMinSearcherMD {

    // /////////////////////////////////////////////

    /** 繰り返しの最大数 */
    private int maxIterationSDM = 10;

    /** 1 ステップの移動量のノルムがこれ未満なら収束とみなす */
    private double epsilonDx = 0.001;

    /** 局所最小値を求める直線探索法 */
    private HLineMinSearcher lms = new HDoubleHalfSteppingLineMinSearcher();


    // /////////////////////////////////////////////

    // 作業領域
    private HMVector tmpVec1 = null;
    private HMVector tmpVec2 = null;


    // /////////////////////////////////////////////

    public HSteepestDescentMethod() {
        super();
    }

    /**
     * すべてのパラメータに任意の値を割り当てて初期化する。<br>
     * @param maxIterationSDM 繰り返しの最大数
     * @param epsilonDx 1 ステップの移動量のノルムがこれ未満なら収束とみなす
     * @param lms 局所最小値を求める直線探索法
     */
    public HSteepestDescentMethod(int maxIterationSDM, double epsilonDx,
            HLineMinSearcher lms) {
        this.maxIterationSDM = maxIterationSDM;
        this.epsilonDx = epsilonDx;
        this.lms = lms;
    }


    // /////////////////////////////////////////////

    /* (非 Javadoc)
     * @see hpkg.tk.optSearcher3.HMinSearcherMD#search(hpkg.tk.optSearcher3.HEnergyFunctionMD, hpkg.fund.mmatrix.HMVector)
     */
    public HMVector search(HEnergyFunctionMD ef, HMVector x0) {
        try {
            // The buffers are sized to x0 on every call. tmpVec1 receives each gradient and
            // tmpVec2 each next point.
            this.tmpVec1 = HMMatrixMaker.makeMVector(x0.size());
            this.tmpVec2 = HMMatrixMaker.makeMVector(x0.size());
            HMVector x = x0;

            // 一回だけインスタンス生成する
            EFuncXtD ef1dim = new EFuncXtD(ef, x0.size());

            // 繰り返し処理
            for (int k = 0; k < this.maxIterationSDM; k++) {

                HMVector dfx = ef.df(x, this.tmpVec1);

                // 移動量 d_{k+1} を計算する
                ef1dim.setXD(x, dfx);
                // Example: gradient (2, 0) and t = -0.25 give a move of (-0.5, 0) with norm 0.5.
                HMVector dk1 = HMMatrixMacro.mul((HConstMVector) dfx, this.lms.search(ef1dim, 0.0));

                // x_{k+1} を計算する
                x = HMMatrixMacro.add(x, dk1, this.tmpVec2);

                // The test measures the step just taken, so x has already been updated when the
                // loop ends on convergence.
                if (HMMatrixMacro.norm(dk1) < this.epsilonDx) {
                    break;
                }
            }
            return x;

        } catch (Exception e) {
            throw new HExceptionWrapper(e);
        }
    }

    /* (非 Javadoc)
     * @see hpkg.tk.optSearcher3.HMinSearcher#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(
                HMMatrixMaker.class.getName()
                + ",mmatrixDepth," + HMMatrixMaker.getMMatrixDepth()
                + ",mvectorDepth," + HMMatrixMaker.getMVectorDepth()
        );
        if (this.lms != null) {
            sb.append("," + this.lms.toString() + ",");
        }
        sb.append(
                this.getClass().getName()
                + ",maxIterationSDM," + this.maxIterationSDM
                + ",epsilonDx," + this.epsilonDx
        );

        return sb.toString();
    }

}
