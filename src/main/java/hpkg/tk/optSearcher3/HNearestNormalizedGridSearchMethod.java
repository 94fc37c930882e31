/*
 * Moves a point toward lower energy by fixed grid steps, one coordinate at a time. Each iteration
 * writes the gradient into a reused buffer. Among the components strictly between stepX and 1 −
 * stepX, it picks the one with the largest absolute derivative and shifts it by stepX against the
 * derivative's sign. It stops after maxIteration steps, or when no component lies inside that
 * band. x0 itself is changed in place and returned.
 */
package hpkg.tk.optSearcher3;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;

/**
 * グリッドを使用して最小値に近い所を求める。正規化された空間でのみこのクラスは使用でき，<br>
 * 各成分が stepX < val < (1 - stepX) の開区間にあるものだけを動かす。<br>
 * 微分の絶対値が最も大きい成分を一回に一つずつ動かす。
 */
public class HNearestNormalizedGridSearchMethod implements HMinSearcherMD {

    // /////////////////////////////////////////////

    /** 最大繰り返し数 */
    private int maxIteration = 100;

    /** 動くステップ幅 */
    private double stepX = 0.1;

    public HNearestNormalizedGridSearchMethod() {
    }

    public HNearestNormalizedGridSearchMethod(int maxIteration, double stepX) {
        this.maxIteration = maxIteration;
        this.stepX = stepX;
    }


    // /////////////////////////////////////////////

    /* (非 Javadoc)
     * @see hpkg.tk.optSearcher3.HMinSearcherMD#search(hpkg.tk.optSearcher3.HEnergyFunctionMD, hpkg.fund.mmatrix.HMVector)
     */
    public HMVector search(HEnergyFunctionMD ef, HMVector x0) {
        try {
            HMVector x = x0;
            HMVector buf = HMMatrixMaker.makeMVector(x.size());

            for (int i = 0; i < this.maxIteration; i++) {

                HMVector df = ef.df(x, buf);

                // 調べて，一番動くべき所を決める
                int maxAbsIndex = -1;
                double maxAbsVal = Double.NEGATIVE_INFINITY;
                for (int j = 0; j < df.isize(); j++) {

                    // 壁に当たる値は動かさない
                    double val = x.getValue(j, 0);
                    // Example with stepX 0.1: values 0.05 and 0.9 are skipped, while 0.5 may move.
                    // Any moved value therefore stays strictly between 0 and 1.
                    if (!(this.stepX < val && val < (1 - this.stepX))) {
                        continue;
                    }

                    double absVal = Math.abs(df.getValue(j, 0));
                    // The strict < keeps the lowest index on ties. A zero derivative still
                    // qualifies, and since signum(0) is 0, moving it leaves x unchanged.
                    if (maxAbsVal < absVal) {
                        maxAbsVal = absVal;
                        maxAbsIndex = j;
                    }
                }

                // 動くべき場所は無いと判断する
                if (maxAbsIndex < 0) {
                    break;
                }

                // maxAbsIndex の次元の位置が動く
                double df_w = df.getValue(maxAbsIndex, 0);
                // The move is one stepX against the gradient; for example, g=-0.5 and stepX=0.1
                // give +0.1.
                x.setValue(
                        maxAbsIndex,
                        0,
                        x.getValue(maxAbsIndex, 0) - this.stepX * Math.signum(df_w)
                );
            }

            return x;

        } catch (Exception e) {
            throw new HExceptionWrapper(e);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        return sb.toString();
    }
}
