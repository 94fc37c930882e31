/*
 * Finds a local minimum of a one-dimensional function by stepping from t0 against the sign of df.
 * Each outer iteration tries one step of length h0. If f does not rise, it keeps going forward
 * with the step growing by RATIO_FORWARD until f stops falling. Otherwise it shrinks the step by
 * RATIO_BACKWARD and pulls back toward the current point. The step length found is carried into
 * the next iteration. The search ends when |df| is within epsilonDfx, when a candidate stays
 * infinite, or after maxIterationDfx iterations.
 */
package hpkg.tk.optSearcher3;

import hpkg.fund.debug.HDebug;

/**
 * １次元の関数の極小点を，ステップ幅を倍増・縮小させながら探す直線探索アルゴリズム。<br>
 * 関数 f とその微分 df を必要とするので，
 * {@link HMinSearcher1D#search(HEnergyFunction1D, double)} の引数には
 * {@link HEnergyFunction1D} が必須となる。<br>
 * @see HMinSearcher1D#search(HEnergyFunction1D, double)
 * @see HEnergyFunction1D#df(double)
 * @see HConjugateGradientMethod
 * @see HEnergyFunction1D
 */
public class HDoubleHalfSteppingLineMinSearcher implements HLineMinSearcher {

    // /////////////////////////////////////////////

    /** 前進時のステップ幅の拡大率 */
    public static final double RATIO_FORWARD = 2.003;
    /** 後退時のステップ幅の縮小率 */
    public static final double RATIO_BACKWARD = 1.999;

    /** 初期ステップ幅 */
    private double h0 = 0.1;

    /** df が 0 に近づいた時に収束したとみなす為に用いる定数． */
    private double epsilonDfx = 0.001;

    /** loop① の最大回数 */
    private int maxIterationDfx = 5;

    /** loop② の最大回数 */
    private int maxIterationLocal = 5;


    // /////////////////////////////////////////////

    public HDoubleHalfSteppingLineMinSearcher() {
        super();
    }

    /**
     * すべてのパラメータに任意の値を割り当てて初期化する。<br>
     * @param h0 初期ステップ幅。
     * @param maxIterationDfx loop① の最大回数。
     * @param maxIterationLocal loop② の最大回数
     * @param epsilonDfx df が 0 に近づいた時に収束したとみなす為に用いる定数
     */
    public HDoubleHalfSteppingLineMinSearcher(double h0,
            int maxIterationDfx, int maxIterationLocal, double epsilonDfx) {
        this();

        this.h0 = h0;
        this.maxIterationDfx = maxIterationDfx;
        this.maxIterationLocal = maxIterationLocal;
        this.epsilonDfx = epsilonDfx;
    }


    // /////////////////////////////////////////////

    public void setInitialStepLength(double h0) {
        this.h0 = h0;
    }

    /* (非 Javadoc)
     * @see hpkg.tk.optSearcher3.HMinSearcher1D#search(hpkg.tk.optSearcher3.HEnergyFunction1D, double)
     */
    public double search(HEnergyFunction1D ef, double t0) {

        // 初期化
        double h0 = this.h0;
        double xK = t0;
        double fK = f(ef, xK);
        checkFx(fK);

        // ループ①
        for (int iterationDf = 0; iterationDf < this.maxIterationDfx; iterationDf++) {

            double dfK = ef.df(xK);
            if (Math.abs(dfK) <= this.epsilonDfx) {
                break;
            }

            // 次の位置の候補
            double new_xK = xK;
            double new_fK = fK;

            // step length (df の逆方向へ進む)
            double hK = -Math.signum(dfK) * Math.abs(h0);

            double test1_xK1 = xK + hK;
            double test1_fK1 = f(ef, test1_xK1);

            // Because the test is >=, an equal value also counts as a descent and starts the
            // forward expansion.
            if (fK >= test1_fK1) {

                // ループ② フォワード: f が下がる間，ステップ幅を広げて進む
                for (int iterationLocal = 0; iterationLocal < this.maxIterationLocal; iterationLocal++) {

                    // Example: h0 0.1 and df > 0 give hK -0.1. The first pass makes hK -0.2003 and
                    // moves the candidate from xK - 0.1 to xK - 0.3003.
                    hK *= RATIO_FORWARD;

                    new_xK = test1_xK1;
                    test1_xK1 = new_xK + hK;
                    new_fK = test1_fK1;
                    test1_fK1 = f(ef, test1_xK1);

                    // The loop stops once the farther point is no lower, leaving new_xK at the
                    // last point that was lower. If the loop runs out, the lower final candidate
                    // is not taken.
                    if (new_fK <= test1_fK1) {
                        break;
                    }
                }

                h0 = hK / RATIO_FORWARD;

            } else {
                // ループ② バックワード: f が下がるまで，ステップ幅を縮めて戻る
                for (int iterationLocal = 0; iterationLocal < this.maxIterationLocal; iterationLocal++) {

                    hK /= RATIO_BACKWARD;

                    // Example: from xK + 0.1 with hK 0.1, the first pass gives hK ≈ 0.05 and a
                    // candidate near xK + 0.05. Each pass roughly halves the distance back to xK.
                    test1_xK1 = test1_xK1 - hK;
                    test1_fK1 = f(ef, test1_xK1);

                    if (fK >= test1_fK1) {
                        break;
                    }
                }

                // 候補の f が無限大 (NaN) なら打ち切る
                if (Double.isInfinite(test1_fK1)) {
                    break;
                }

                h0 = hK * RATIO_BACKWARD;
                // 候補の f が現在の f より高いなら動かず，縮めたステップ幅で続ける
                if (fK >= test1_fK1) {
                    new_xK = test1_xK1;
                    new_fK = test1_fK1;
                }
            }

            xK = new_xK;
            fK = new_fK;

        }

        return xK;
    }

    private void checkFx(double fK) {
        // 初期位置の f(x) 値が異常でないか調べる
        if (Double.isInfinite(fK)) {
            StringBuffer sb = new StringBuffer();
            sb.append(
                    "HDoubleHalfSteppingLineMinSearcher にお"
                    + "いて，初期位置のエネルギー値が NaN です．"
            );
            HDebug.println(sb.toString());
            HDebug.treatException(new HOptSearcherException(sb.toString()));
        }
    }


    /**
     * NaN becomes positive infinity, so every later comparison ranks an undefined value above any
     * finite one.
     */
    private static double f(HEnergyFunction1D ef, double t) {
        double tmp = ef.f(t);
        if (Double.isNaN(tmp)) {
            return Double.POSITIVE_INFINITY;
        }
        return tmp;
    }


    /* (非 Javadoc)
     * @see hpkg.tk.optSearcher3.HMinSearcher#toString()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(
                this.getClass().getName()
                + ",h0," + this.h0
                + ",epsilonDfx," + this.epsilonDfx
                + ",maxIterationDfx," + this.maxIterationDfx
                + ",maxIterationLocal," + this.maxIterationLocal
        );

        return sb.toString();
    }
}
