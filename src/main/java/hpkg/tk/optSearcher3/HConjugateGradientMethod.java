package hpkg.tk.optSearcher3;

import hpkg.fund.debug.HException;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mmatrix.HConstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HOperativeMMatrix;
import hpkg.tk.Stdlib.HMath;

/**
 * 非線形最適化手法の一つである共役勾配法。<br>
 * 共役勾配法中の alpha を Hessian を用いる方法、
 * Beale-Sorenson の方法、
 * Polak-Ribiere-Polyak の方法、
 * Fletcher-Reeves の方法のいずれかで計算する。<br>
 */
public class HConjugateGradientMethod implements HMinSearcherMD {

    // /////////////////////////////////////////////

    /** 繰り返しの最大数 */
    private int maxIterationCGM = 20;

    /** alpha の計算方法が何の種類か */
    private int alphaType = ALPHA_DEFAULT;

    // いくつかの alpha の計算方法の種類
    public static final int ALPHA_DEFAULT = 10;
    /**
     * The values are compared with == in calAlphaK1; any other value makes search throw
     * HOptSearcherException wrapped in HExceptionWrapper.
     */
    public static final int ALPHA_Beale_Sorenson = 20;
    public static final int ALPHA_Polak_Ribiere_Polyak = 30;
    public static final int ALPHA_Fletcher_Reeves = 40;

    /** Kに関する繰り返しの際に，収束判定の為に使用する値．dfx のノルムの値 */
    private double epsilonDfx = 0.001;

    /** alpha_k の計算の時に使用する分母の 0 に対する許容の範囲 */
    private double epsilonAlpha = 1e-5;

    /** 局所最小値を求める直線探索法 */
    private HLineMinSearcher lms = null;


    // /////////////////////////////////////////////

    /** 作業領域 */
    private HMVector tmpVec[] = null;
    private HMMatrix tmpMtx_for_d2f = null;


    // /////////////////////////////////////////////

    public HConjugateGradientMethod() {
        super();
    }

    /**
     * すべてのパラメータに任意の値を割り当てて初期化する。<br>
     * @param maxIterationCGM 繰り返しの最大数。
     * @param alphaType alpha の計算方法の指定。ALPHA_* を用いること。
     * @param epsilonDfx dfx のノルムの値で，0 の近傍を判定する為の値
     */
    public HConjugateGradientMethod(int maxIterationCGM, int alphaType, double epsilonDfx) {
        this();

        this.maxIterationCGM = maxIterationCGM;
        this.alphaType = alphaType;
        this.epsilonDfx = epsilonDfx;
    }

    private void initLocal(int size) {
        if (this.tmpVec != null && this.tmpVec[0].size() != size) {
            this.tmpMtx_for_d2f = null;
        }
        // Ten work vectors are allocated for every search; indices 0 to 8 are assigned fixed roles
        // and must not be shared between live values.
        this.tmpVec = new HMVector[10];
        for (int i = 0; i < this.tmpVec.length; i++) {
            this.tmpVec[i] = HMMatrixMaker.makeMVector(size);
        }
    }


    // /////////////////////////////////////////////

    public void setAlphaType(int alphaType) {
        this.alphaType = alphaType;
    }

    /* (非 Javadoc)
     * @see hpkg.tk.optSearcher3.HMinSearcherMD#search(hpkg.tk.optSearcher3.HEnergyFunctionMD, hpkg.fund.mmatrix.HMVector)
     */
    public HMVector search(HEnergyFunctionMD ef, HMVector x0) {
        return search(ef, x0, new HDoubleHalfSteppingLineMinSearcher());
    }

    public HMVector search(HEnergyFunctionMD ef, HMVector x0, HLineMinSearcher lms) {

        try {
            initLocal(x0.size());

            this.lms = lms;

            // 一回だけインスタンス生成する
            EFuncXtD ef1dim = new EFuncXtD(ef, x0.size());

            // x, df(x) を初期化する
            HMVector xk = x0;
            // The first direction is the gradient itself, and x_{k+1} = x_k + t*d_k, so the line
            // searcher must return a t that moves against the gradient, usually a negative one.
            HMVector dfxk = ef.df(xk, this.tmpVec[0]);
            // d を初期化する(d1 = df(x_1))
            HMVector dk = dfxk;

            // 繰り返し処理
            for (int k = 0; k < this.maxIterationCGM; k++) {

                // x_{k+1} を計算する
                ef1dim.setXD(xk, dk);
                // x_{k+1} is written into tmpVec[2] while xk may still point to the same buffer
                // from the previous iteration; the addQuickly result must not depend on reading xk
                // after writing.
                HMVector xk1 = HMMatrixMacro.addQuickly(xk,
                        HMMatrixMacro.mulQuickly(dk, lms.search(ef1dim, 0.0), this.tmpVec[1]),
                        this.tmpVec[2]);

                // 次の d_{k+1} を計算する (dfxk の入った領域を避け，tmpVec[3] と [6] を交互に使う)
                HMVector dfxk1 = ef.df(xk1, this.tmpVec[dfxk == this.tmpVec[3] ? 6 : 3]);
                // The alpha is computed from xk, dfxk and dk before they are updated; calAlphaK1
                // uses tmpVec[7] and tmpVec[8], so it does not clash with buffers 0 to 6.
                HMVector dK1 = HMMatrixMacro.addQuickly(dfxk1,
                        HMMatrixMacro.mulQuickly(dk, calAlphaK1(xk, dfxk, dk, xk1, dfxk1, ef),
                                this.tmpVec[4]),
                        this.tmpVec[5]);

                // Update
                xk = xk1;
                dfxk = dfxk1;
                dk = dK1;

                // 収束判定
                double normDfx = HMMatrixMacro.norm(dfxk);
                // Only the gradient norm is checked; if maxIterationCGM is reached first, the last
                // xk is returned unconverged.
                if (normDfx < this.epsilonDfx) {
                    break;
                }
            }

            // When maxIterationCGM is 0 or less, x0 itself is returned unchanged.
            return xk;

        } catch (Exception e) {
            throw new HExceptionWrapper(e);
        }
    }

    /**
     * alpha を計算する
     * @param x
     * @param dfx
     * @param d
     * @param x1
     * @param dfx1
     * @param ef
     * @return
     * @throws HOptSearcherException
     * @throws HMMatrixException
     */
    private double calAlphaK1(
            HMVector x,         // 使ってないが一応
            HMVector dfx,
            HMVector d,
            HMVector x1,        // x_{k+1}
            HMVector dfx1,      // df(x_{k+1})
            HEnergyFunctionMD ef)
            throws HMMatrixException, HOptSearcherException {

        if (this.alphaType == ALPHA_DEFAULT) {
            // Hessian が必要な alpha

            if (this.tmpMtx_for_d2f == null) {
                // The Hessian buffer is created once and reused across later searches of the same
                // size; initLocal drops it when the size changes.
                this.tmpMtx_for_d2f = HMMatrixMaker.makeMMatrix(x1.isize(),
                        x1.isize());
            }
            HMMatrix Hk1 = ef.d2f(x1, this.tmpMtx_for_d2f);
            if (Hk1 == null) {
                throw new HOptSearcherException(
                        ">>> Hessian is needed for ALPHA_DEFAULT in "
                        + this.getClass().getName());
            }

            HMVector HkDk1 = mulHK1(Hk1, dfx1, this.tmpVec[7]);
            HMVector dkHkdk = mulHK1(Hk1, d, this.tmpVec[8]);
            // For the Hessian form, alpha = -(d.H g1)/(d.H d), where g1 = dfx1.
            double ab = -div(HMMatrixMacro.inproQuickly(d, HkDk1),
                    HMMatrixMacro.inproQuickly(d, dkHkdk));

            return ab;

        } else if (this.alphaType == ALPHA_Beale_Sorenson) {
            // Beale-Sorenson 式を元にした alpha の計算
            HMVector dfx1_m_dfx = HMMatrixMacro.subQuickly(dfx1, dfx,
                    this.tmpVec[7]);
            // For Beale-Sorenson, alpha = -(g1.(g1-g0))/(d.(g1-g0)); div rejects a near-zero
            // denominator.
            return -div(HMMatrixMacro.inproQuickly(dfx1, dfx1_m_dfx),
                    HMMatrixMacro.inproQuickly(d, dfx1_m_dfx));

        } else if (this.alphaType == ALPHA_Polak_Ribiere_Polyak) {
            // Polak-Ribiere-Polyak 式を元にした alpha の計算
            return div(
                    HMMatrixMacro.inproQuickly(dfx1,
                            HMMatrixMacro
                                    .subQuickly(dfx1, dfx, this.tmpVec[7])),
                            HMMatrixMacro.inproQuickly(dfx, dfx));

        } else if (this.alphaType == ALPHA_Fletcher_Reeves) {
            // Fletcher-Reeves 式を元にした alpha の計算
            return div(HMath.mul(HMMatrixMacro.norm(dfx1)),
                    HMath.mul(HMMatrixMacro.norm(dfx)));

        } else {
            // An unknown alphaType is detected only inside the first iteration, not in the
            // constructor or setter.
            throw new HOptSearcherException("Unknown alpha type : "
                    + this.alphaType);
        }
    }

    /**
     * If both numerator and denominator are below epsilonAlpha, the result is 0; if only the
     * denominator is, an unchecked HExceptionWrapper is thrown. For example, 1e-6/1e-6 gives 0,
     * while 1/1e-6 throws.
     */
    private double div(double numerator, double denominator) {
        if (Math.abs(denominator) < this.epsilonAlpha) {
            if (Math.abs(numerator) < this.epsilonAlpha) {
                return 0;
            }

            throw new HExceptionWrapper(
                    new HException("alpha の計算で，「非零／零」を計算しました．"));
        }
        return numerator / denominator;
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
                + ",maxIterationCGM," + this.maxIterationCGM
                + ",epsilonDfx," + this.epsilonDfx
                + ",alphaType," + this.alphaType
        );

        return sb.toString();
    }

    /**
     * 行列 mtx とベクトル vecParallel の積を write に格納して返す。
     * @param mtx
     * @param vecParallel
     * @param write
     * @return
     * @throws HMMatrixException
     */
    private HMVector mulHK1(HConstMMatrix mtx, HConstMVector vecParallel,
            HMVector write) throws HMMatrixException {
        // The casts assume that both the Hessian and the vectors implement HOperativeMMatrix;
        // otherwise a ClassCastException occurs.
        return (HMVector) ((HOperativeMMatrix) mtx)
                .mulConst((HOperativeMMatrix) vecParallel,
                        (HOperativeMMatrix) write);
    }

}
