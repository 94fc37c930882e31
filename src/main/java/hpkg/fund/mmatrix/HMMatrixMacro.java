/*
 * Static helpers for matrix and vector arithmetic, eigen decomposition, sample statistics and
 * small fixed-size inverses, mostly working through the getValue and setValue accessors of
 * HConstMMatrix and HMMatrix. Many operations come in three forms. A checked form compares sizes
 * and throws HMMatrixException. A Quickly form skips the checks. A convenience overload allocates
 * an HMMatrixImpl or HMVectorImpl for the result. Output-parameter forms write into the caller's
 * object and return it. Eigen work goes to the Numerical Recipes routines and to
 * _EigenCalculaterByAlgorithmDictionary.power, and the statistics code builds on add and the
 * in-place div.
 */
package hpkg.fund.mmatrix;

import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HProgressBar;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HIntLine;

/** 行列・ベクトル演算の汎用マクロ関数の寄せ集め */
public final class HMMatrixMacro {
    /**
     * Default threshold used by angle, by the inv3x3 form without eps, by the correlation
     * denominators and by the standard-deviation test in normalize. The inv4x4 form without eps
     * uses the same value written as a literal.
     */
    public static final double EPS = 1E-10;

    /** 加算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix add(HConstMMatrix M1, HConstMMatrix M2, HMMatrix MOut) throws HMMatrixException {
        // All three operands must have identical row and column counts. Any mismatch throws before
        // MOut is touched, so on failure MOut keeps its old content.
        if(M1.isize() == M2.isize() && M1.isize() == MOut.isize() && M1.jsize() == M2.jsize() && M1.jsize() == MOut.jsize())
        {
            // Each output element depends only on the same position of both inputs, so MOut may be
            // the same object as M1 or M2.
            for(int i=0; i<M1.isize(); i++)
                for(int j=0; j<M1.jsize(); j++)
                    MOut.setValue(i, j, M1.getValue(i, j) + M2.getValue(i, j));

            return MOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    /**
     * Runs the same loop as add without the size check. The bounds come from M1, so M2 and MOut
     * must be at least that large.
     */
    public static HMMatrix addQuickly(HConstMMatrix M1, HConstMMatrix M2, HMMatrix MOut) throws HMMatrixException {
        for(int i=0; i<M1.isize(); i++)
            for(int j=0; j<M1.jsize(); j++)
                MOut.setValue(i, j, M1.getValue(i, j) + M2.getValue(i, j));

        return MOut;
    }

    public static HMMatrix add(HConstMMatrix M1, HConstMMatrix M2) throws HMMatrixException {
        // The new result is sized M1.isize() by M2.jsize(). When M1 and M2 differ in shape, the
        // checked add throws against that output.
        return add(M1, M2, new HMMatrixImpl(M1.isize(), M2.jsize()));
    }

    /** 減算 */
    public static HMMatrix sub(HConstMMatrix M1, HConstMMatrix M2, HMMatrix MOut) throws HMMatrixException {
        // Same size rule as add: all three shapes must match exactly, otherwise an exception is
        // thrown and MOut is left unchanged.
        if(M1.isize() == M2.isize() && M1.isize() == MOut.isize() && M1.jsize() == M2.jsize() && M1.jsize() == MOut.jsize())
        {
            for(int i=0; i<M1.isize(); i++)
                for(int j=0; j<M1.jsize(); j++)
                    MOut.setValue(i, j, M1.getValue(i, j) - M2.getValue(i, j));

            return MOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    /**
     * Unchecked subtraction whose bounds come from M1.
     */
    public static HMMatrix subQuickly(HConstMMatrix M1, HConstMMatrix M2, HMMatrix MOut) throws HMMatrixException {
        for(int i=0; i<M1.isize(); i++)
            for(int j=0; j<M1.jsize(); j++)
                MOut.setValue(i, j, M1.getValue(i, j) - M2.getValue(i, j));

        return MOut;
    }
    public static HMMatrix sub(HConstMMatrix M1, HConstMMatrix M2) throws HMMatrixException {
        // Allocates an M1.isize() by M2.jsize() result and relies on the checked sub to reject
        // mismatched shapes.
        return sub(M1, M2, new HMMatrixImpl(M1.isize(), M2.jsize()));
    }

    /** スカラーの加算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix add(HConstMMatrix M, double v, HMMatrix MOut) throws HMMatrixException {
        // Only M and MOut need equal shapes, and v is added to every element; for example [[1,2]]
        // with v=0.5 gives [[1.5,2.5]].
        if(M.isize() == MOut.isize() && M.jsize() == MOut.jsize())
        {
            for(int i=0; i<M.isize(); i++)
                for(int j=0; j<M.jsize(); j++)
                    MOut.setValue(i, j, M.getValue(i, j) + v);

            return MOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMMatrix add(HConstMMatrix M, double v) throws HMMatrixException {
        return add(M, v, new HMMatrixImpl(M.isize(), M.jsize()));
    }

    /** スカラーの掛け算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix mul(HConstMMatrix M, double v, HMMatrix MOut) throws HMMatrixException {
        // Scales every element by v; with v=0 the result is all zeros of the same shape.
        if(M.isize() == MOut.isize() && M.jsize() == MOut.jsize())
        {
            for(int i=0; i<M.isize(); i++)
                for(int j=0; j<M.jsize(); j++)
                    MOut.setValue(i, j, M.getValue(i, j) * v);

            return MOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMMatrix mul(HConstMMatrix M, double v) throws HMMatrixException {
        return mul(M, v, new HMMatrixImpl(M.isize(), M.jsize()));
    }

    /** 転置 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix transpose(HConstMMatrix M, HMMatrix MOut) throws HMMatrixException {
        // MOut must have M's shape swapped, so a 2x3 input needs a 3x2 MOut. Element (i,j) is
        // written to (j,i), so passing one square object as both M and MOut would overwrite values
        // before they are read.
        if(M.isize() == MOut.jsize() && M.jsize() == MOut.isize())
        {
            for(int i=0; i<M.isize(); i++)
                for(int j=0; j<M.jsize(); j++)
                    MOut.setValue(j, i, M.getValue(i, j));

            return MOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMMatrix transpose(HConstMMatrix M) throws HMMatrixException {
        // Goes through t, which calls back into the two-argument transpose, so the chain ends
        // after one extra call.
        return HMMatrixMacro.t(M, new HMMatrixImpl(M.jsize(), M.isize()));
    }

    /** 転置 */
    public static HMMatrix t(HConstMMatrix M, HMMatrix MOut) throws HMMatrixException {
        return transpose(M, MOut);
    }
    public static HMMatrix t(HConstMMatrix M) throws HMMatrixException {
        return HMMatrixMacro.transpose(M);
    }

    /** 行列の一部分切り取り */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix extract(HConstMMatrix M, int iStart, int iEnd, int jStart, int jEnd, HMMatrix MOut) throws HMMatrixException {
        // Both bounds are inclusive, so rows iStart..iEnd give iEnd-iStart+1 rows; iStart=1,
        // iEnd=2, jStart=0, jEnd=0 needs a 2x1 MOut. Only MOut's size is compared, not the range
        // against M.
        if(MOut.isize() == iEnd - iStart + 1 && MOut.jsize() == jEnd - jStart + 1)
        {
            // Output indices are shifted by the start values, so M(iStart,jStart) lands at
            // MOut(0,0).
            for(int i=iStart; i<=iEnd; i++)
                for(int j=jStart; j<=jEnd; j++)
                    MOut.setValue(i - iStart, j - jStart, M.getValue(i, j));
            return MOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMMatrix extract(HConstMMatrix M, int iStart, int iEnd, int jStart, int jEnd) throws HMMatrixException {
        return HMMatrixMacro.extract(M, iStart, iEnd, jStart, jEnd, new HMMatrixImpl(iEnd - iStart + 1, jEnd - jStart + 1));
    }

    /** 掛け算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix mulQuickly(HConstMMatrix M1, HConstMMatrix M2, HMMatrix MOut) {
        // Each MOut(i,j) is the dot product of row i of M1 and column j of M2, over M1.jsize()
        // terms. MOut must not be M1 or M2, because later dot products would read values already
        // overwritten.
        for(int i=0; i<M1.isize(); i++)
            for(int j=0; j<M2.jsize(); j++) {
                // Accumulating into a local and writing once means MOut is never read during the
                // product.
                double v = 0;
                for(int k=0; k<M1.jsize(); k++) {
                    v += M1.getValue(i, k) * M2.getValue(k, j);
                }
                MOut.setValue(i, j, v);
            }

        return MOut;
    }

    public static HMMatrix mul(HConstMMatrix M1, HConstMMatrix M2, HMMatrix MOut) throws HMMatrixException {
        // The inner dimensions must agree, and MOut must be M1.isize() by M2.jsize(); for example
        // 2x3 times 3x4 needs a 2x4 MOut.
        if(M1.jsize() == M2.isize() && M1.isize() == MOut.isize() && M2.jsize() == MOut.jsize())
            return mulQuickly(M1, M2, MOut);
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMMatrix mul(HConstMMatrix M1, HConstMMatrix M2) throws HMMatrixException {
        return mul(M1, M2, new HMMatrixImpl(M1.isize(), M2.jsize()));
    }
    
    /** ２つのベクトル間のユークリッド距離の計算 */
    public static double distance(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        // Checks both dimensions, then sums squared component differences over isize() entries;
        // (0,0) and (3,4) give sqrt(9+16)=5.
        if(V1.isize() == V2.isize() && V1.jsize() == V2.jsize())
        {
            double sum = 0;

            for(int i=0; i<V1.isize(); i++)
            {
                double v = V1.getValue(i) - V2.getValue(i);
                sum += v * v;
            }
            return Math.sqrt(sum);
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    /**
     * Unchecked form whose length comes from V1, so V2 must have at least that many entries.
     */
    public static double distanceQuickly(HConstMVector V1, HConstMVector V2) {
        double sum = 0;

        for(int i=0; i<V1.isize(); i++)
        {
            double v = V1.getValue(i) - V2.getValue(i);
            sum += v * v;
        }
        return Math.sqrt(sum);
    }    

    public static double distance3D(HConstMVector V1, HConstMVector V2) {
        // Reads only components 0, 1 and 2 and ignores any further entries.
        return Math.sqrt(_mul(V1.getValue(0) - V2.getValue(0)) + _mul(V1.getValue(1) - V2.getValue(1)) + _mul(V1.getValue(2) - V2.getValue(2)));
    }    

    /** ２ノルムの二乗の計算 */
    public static double norm2(HConstMVector V) {
        // Returns the squared length without the root, looping over size() rather than isize();
        // (3,4) gives 25.
        double a = 0;
        for(int i=0; i<V.size(); i++) {
            double v = V.getValue(i);
            a += v * v;
        }
        return a;
    }

    /** ２ノルム */
    public static double norm(HConstMVector V) {
        return Math.sqrt(norm2(V));
    }

    /** ２つのベクトルのなす角－－ベクトル長が一定以上でないと例外を投げる */
    public static double angle(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        return angle(V1, V2, EPS);
    }
    public static double angle(HConstMVector V1, HConstMVector V2, double eps) throws HMMatrixException {
        // Both norms must reach eps before the division below, so a near-zero vector throws
        // instead of producing NaN.
        double     n1 = HMMatrixMacro.norm(V1);
        double     n2 = HMMatrixMacro.norm(V2);

        if(n1 < eps || n2 < eps)
            throw new HMMatrixException("入力ベクトルのノルムが小さ過ぎます");

        double     a = (HMMatrixMacro.inpro(V1, V2)) / (n1 * n2);
        
        // Rounding can push the cosine slightly outside [-1,1], where Math.acos returns NaN. These
        // two clamps map such values to 0 and PI.
        if(a > 1) return 0;
        if(a < -1) return Math.PI;
        return Math.acos(a);
    }
    /** ２つのベクトルのなす角（常に 0〜PI/2）－－ベクトル長が一定以上でないと例外を投げる */
    public static double angleSS(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        return angleSS(V1, V2, EPS);
    }
    public static double angleSS(HConstMVector V1, HConstMVector V2, double eps) throws HMMatrixException {
        // Folds an obtuse angle back, so the result lies in [0, PI/2]: 2.5 rad becomes PI-2.5,
        // about 0.64, and parallel and antiparallel vectors both give about 0.
        double     r = HMMatrixMacro.angle(V1, V2, eps);
        if(r < Math.PI / 2)
            return r;
        else
            return Math.PI - r;
    }
    
    /** ベクトルの内積 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double inpro(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        // Checks both dimensions before summing products, so mismatched vectors throw.
        if(V1.isize() == V2.isize() && V1.jsize() == V2.jsize())
            return inproQuickly(V1, V2);
        else
            throw new HMMatrixException("行列のサイズが不正です");
    }
    public static double inproQuickly(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        // The length comes from V1, and V2 must be at least that long.
        double ret = 0;

        for(int i=0; i<V1.isize(); i++)
            ret = ret + V1.getValue(i) * V2.getValue(i);

        return ret;
    }

    public static double inpro3D(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        // Uses only the first three components of each vector.
        return V1.getValue(0) * V2.getValue(0) + V1.getValue(1) * V2.getValue(1) + V1.getValue(2) * V2.getValue(2);
    }

    /** ベクトル外積 */
    public static HMVector outpro(HConstMVector V1, HConstMVector V2) {
        return outpro(V1, V2, new HMVectorImpl(3));
    }
    public static HMVector outpro(HConstMVector V1, HConstMVector V2, HMVector VOut) {
        // All six input components are copied into a and b before VOut is written, so VOut may be
        // V1 or V2 itself. Only indices 0..2 are used, and VOut needs at least three entries.
        double       a[] = {V1.getValue(0), V1.getValue(1), V1.getValue(2)};
        double       b[] = {V2.getValue(0), V2.getValue(1), V2.getValue(2)};
        double       c[] = new double[3];

        // Cross-product components; (1,0,0) x (0,1,0) gives (0,0,1).
        c[0] = a[1] * b[2] - a[2] * b[1];
        c[1] = -(a[0] * b[2] - a[2] * b[0]);
        c[2] = a[0] * b[1] - a[1] * b[0];

        VOut.setValue(0, c[0]);
        VOut.setValue(1, c[1]);
        VOut.setValue(2, c[2]);

        return VOut;
    }

    /** ベクトルの減算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMVector sub(HConstMVector V1, HConstMVector V2, HMVector VOut) throws HMMatrixException {
        // All three vectors must share both dimensions. A mismatch throws and leaves VOut
        // untouched.
        if(V1.isize() == V2.isize() && V1.isize() == VOut.isize() && V1.jsize() == V2.jsize() && V1.jsize() == VOut.jsize())
        {
            for(int i=0; i<V1.isize(); i++)
                VOut.setValue(i, V1.getValue(i) - V2.getValue(i));

            return VOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMVector subQuickly(HConstMVector V1, HConstMVector V2, HMVector VOut) throws HMMatrixException {
        // Unchecked form bounded by V1.isize().
        for(int i=0; i<V1.isize(); i++)
            VOut.setValue(i, V1.getValue(i) - V2.getValue(i));

        return VOut;
    }
    public static HMVector sub(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        // The output length is V1.size().
        return sub(V1, V2, new HMVectorImpl(V1.size()));
    }

    public static HMVector sub3D(HConstMVector V1, HConstMVector V2, HMVector VOut) throws HMMatrixException {
        // Touches only the first three components and checks no sizes.
        VOut.setValue(0, V1.getValue(0) - V2.getValue(0));
        VOut.setValue(1, V1.getValue(1) - V2.getValue(1));
        VOut.setValue(2, V1.getValue(2) - V2.getValue(2));

        return VOut;
    }

    /** ベクトルの加算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMVector add(HConstMVector V1, HConstMVector V2, HMVector VOut) throws HMMatrixException {
        // Same size rule as the vector sub. Each component is read before being written at the
        // same index, which lets the statistics code pass av as both input and output.
        if(V1.isize() == V2.isize() && V1.isize() == VOut.isize() && V1.jsize() == V2.jsize() && V1.jsize() == VOut.jsize())
        {
            for(int i=0; i<V1.isize(); i++)
                VOut.setValue(i, V1.getValue(i) + V2.getValue(i));

            return VOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMVector addQuickly(HConstMVector V1, HConstMVector V2, HMVector VOut) throws HMMatrixException {
        for(int i=0; i<V1.isize(); i++)
            VOut.setValue(i, V1.getValue(i) + V2.getValue(i));

        return VOut;
    }
    public static HMVector add(HConstMVector V1, HConstMVector V2) throws HMMatrixException {
        // Allocates a result of V1.size() entries.
        return add(V1, V2, new HMVectorImpl(V1.size()));
    }

    /** ベクトルの定数倍 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMVector mul(HConstMVector V1, double v, HMVector VOut) throws HMMatrixException {
        // Uses the two-index accessors over isize() by jsize(), the same loop as the matrix scale.
        if(V1.isize() == VOut.isize() && V1.jsize() == VOut.jsize())
        {
            for(int i=0; i<V1.isize(); i++)
                for(int j=0; j<V1.jsize(); j++)
                    VOut.setValue(i, j, V1.getValue(i, j) * v);

            return VOut;
        }
        else
            throw new HMMatrixException("行列のサイズが不正です．");
    }
    public static HMVector mulQuickly(HConstMVector V1, double v, HMVector VOut) throws HMMatrixException {
        for(int i=0; i<V1.isize(); i++)
            for(int j=0; j<V1.jsize(); j++)
                VOut.setValue(i, j, V1.getValue(i, j) * v);

        return VOut;
    }
    public static HMVector mul(HConstMVector V, double v) throws HMMatrixException {
        // Allocates V.isize() entries for the result.
        return mul(V, v, new HMVectorImpl(V.isize()));
    }

    /** 行列とベクトルの積．但しベクトルの要素が十分０に近い場合列（行）はスキップされる */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMVector mul(HConstMMatrix M, HConstMVector V, double eps, HMVector VOut) {
        // Collects the indices whose |V(i)| exceeds eps; entries at or below eps count as zero,
        // and their matrix columns are never read. V=(2, 1e-12, 3) with eps=1e-9 keeps indices 0
        // and 2.
        HIntLine        iline = new HIntLine();

        for(int i=0; i<V.size(); i++) {
            if(Math.abs(V.getValue(i)) > eps) {
                iline.addInt(i);
            }
        }

        // Each VOut(i1) sums M(i1,i2)*V(i2) over the kept indices only. No sizes are checked, and
        // VOut needs M.isize() entries.
        for(int i1=0; i1<M.isize(); i1++) {
            double          sum = 0;

            for(int k=0; k<iline.size(); k++) {
                int         i2 = iline.getInt(k);
                double      bik = V.getValue(i2);

                sum = sum + M.getValue(i1, i2) * bik;
            }

            VOut.setValue(i1, sum);
        }

        return VOut;
    }

    // Numerical Recipes in C の手続きによる

    /** 固有値・固有ベクトルのすべてを求める(実対称行列用). 
        固有値は戻り値の配列に，固有ベクトルは ovLine に格納される */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double[] calAllEigensOf(HMMatrix Mx, HObjLine<HMVector> ovLine) throws Exception {
        // Throws unless Mx is square and exactly symmetric.
        checkRealSymmetry(Mx);

        final int n = Mx.isize();

        // Arrays are sized n+1 and filled from index 1 because the three routines below index from
        // 1; row and column 0 stay unused.
        double[][]  a = new double[n + 1][n + 1];
        double[]    d = new double[n + 1];
        double[]    e = new double[n + 1];
        for(int i=1; i<=n; i++)
            for(int j=1; j<=n; j++)
                a[i][j] = Mx.getValue(i - 1, j - 1);

        // tred2 must run before tqli, which consumes the d and e arrays that tred2 fills. eigsrt
        // then reorders d together with the columns of a.
        _EigenCalculaterByNumericalRecipesinC.tred2(a, n, d, e);
        _EigenCalculaterByNumericalRecipesinC.tqli(d, e, n, a);
        _EigenCalculaterByNumericalRecipesinC.eigsrt(d, a, n);

        double[]    ev = new double[n];
        // Shifts back to zero-based positions: result entry i takes d[i+1], and its vector is
        // stored at position i of ovLine.
        for(int i=0; i<n; i++) {
            ev[i] = d[i + 1];

            HMVector          vi = new HMVectorImpl(n);

            // tqli/eigsrt keep eigenvector i in column i of a.
            for(int j=0; j<n; j++)
                vi.setValue(j, a[j + 1][i + 1]);
            ovLine.set(i, vi);
        }

        return ev;
    }

    /** 固有値・固有ベクトルを k 番目に大きいものからまとめて求める (MMatrix内容の破壊はありません) */
    public static double[] calKthLargestEigensOf(HOperativeMMatrix Mx, int k, HObjLine<HMVector> ovLine, double eps) throws HMMatrixException {
        // Delegates with destroy=false, so Mx is not cleared.
        return calKthLargestEigensOf(Mx, k, ovLine, false);
    }

    /** 固有値・固有ベクトルを k 番目に大きいものからまとめて求める */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double[] calKthLargestEigensOf(HOperativeMMatrix Mx, int k, HObjLine<HMVector> ovLine, boolean destroy) throws HMMatrixException {
        HDebug.println("入力行列の実対称性のチェック");
        checkRealSymmetry(Mx);

        HDebug.println("領域確保(double版)");

        double[]        evs = new double[Mx.isize()];
        // ev holds one row per eigenvector, each of Mx.jsize() entries.
        double[][]      ev = new double[Mx.isize()][Mx.jsize()];

        // The values are fetched with getValues2d before clear may run, and this order must be
        // kept when destroy is true.
        double[][]          m = Mx.getValues2d();
        final int  n = Mx.isize();
        if(destroy==true)
        {
            Mx.clear();
        }

        // 実際の固有値，固有ベクトルの計算
HDebug.println("実際の固有値・固有ベクトルの計算");
        { new _EigenCalculaterByAlgorithmDictionary(); 
          // The count that power returns replaces k. It sizes the result array and limits how many
          // vectors are stored.
          k = _EigenCalculaterByAlgorithmDictionary.power(n, k, m, evs, ev);
        }

        // 計算結果の格納
HDebug.println("計算結果の格納");

        // Eigenvalue i pairs with row i of ev, which is copied into a new HMVectorImpl and stored
        // at position i of ovLine.
        double[] retdata = new double[k];

        for(int i=0; i<k; i++) {
            retdata[i] = evs[i];

            HMVector          vi = new HMVectorImpl(ev[0].length);

            for(int j=0; j<ev[0].length; j++)
                vi.setValue(j, ev[i][j]);
            ovLine.set(i, vi);
        }

        return retdata;
    }

    /** 固有値・固有ベクトルを k 番目に大きいものからまとめて求める (float 版) */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double[] calKthLargestEigensFloatOf(HOperativeMMatrix Mx, int k, HObjLine<HMVector> ovLine, boolean destroy) throws HMMatrixException {
        // Follows the same steps as the double form. The matrix is taken as float[][] via
        // getValues2f, and the eigenvectors stay float until copied into HMVectorImpl.
        HDebug.println("入力行列の実対称性のチェック");
        checkRealSymmetry(Mx);

        HDebug.println("領域確保(float版)");

        double[]        evs = new double[Mx.isize()];
        float[][]      ev = new float[Mx.isize()][Mx.jsize()];

        float[][]          m = Mx.getValues2f();
        final int  n = Mx.isize();
        if(destroy==true)
        {
            Mx.clear();
        }

        // 実際の固有値，固有ベクトルの計算
HDebug.println("実際の固有値・固有ベクトルの計算");
        { new _EigenCalculaterByAlgorithmDictionary(); 
          // The float overload of power likewise returns the count that sizes the result.
          k = _EigenCalculaterByAlgorithmDictionary.power(n, k, m, evs, ev);
        }

        // 計算結果の格納
HDebug.println("計算結果の格納");

        double[] retdata = new double[k];

        for(int i=0; i<k; i++) {
            retdata[i] = evs[i];

            HMVector          vi = new HMVectorImpl(ev[0].length);

            for(int j=0; j<ev[0].length; j++)
                vi.setValue(j, ev[i][j]);
            ovLine.set(i, vi);
        }

        return retdata;
    }

    /** 実対称行列かどうかのチェック */
    @SuppressWarnings("AssignmentToForLoopParameter")
    private static void checkRealSymmetry(HConstMMatrix M) throws HMMatrixException {
        // Checks squareness first, then every pair (i,j) against (j,i) with an exact !=
        // comparison, so a difference of a single rounding step throws.
        final int    n1 = M.isize();
        final int    n2 = M.jsize();

        if(n1 != n2) throw new HMMatrixException("正方行列ではありません");

        for(int i=0; i<n1; i++)
            for(int j=0; j<n2; j++) {
                if(M.getValue(i, j) != M.getValue(j, i)) throw new HMMatrixException("対称行列ではありません");
            }
    }

    /** k 番目に大きいものから固有値・固有ベクトルまとめて求める（大規模疎行列用） */
    public static double[] calKthLargestEigensOf(HLargeSparseMMatrix Mx, int k, HObjLine<HMVector> ovLine, double eps
                                           ) throws HMMatrixException {
        // retdata is sized to the requested k before the call, and power fills it and ovLine
        // directly.
        double[]    retdata = new double[k];

        _EigenCalculaterByAlgorithmDictionary.power(k, Mx, retdata, ovLine, eps);

        return retdata;
    }

    /** サンプルデータの集合の平均ベクトルと分散共分散行列を求めます */
    public static HMMatrix[] calAveVecAndCovMtx(HObjLine<HMVector> ovLine, boolean correlation) throws HMMatrixException {
        // av and cv are created lazily from the first non-null sample, so every sample is assumed
        // to share its length. Null entries are skipped.
        HMVector                    av = null;
        HMMatrix                  cv = null;
        int                     n = 0;

        {for(int i=0; i<ovLine.size(); i++) {
            HMVector                    vi = ovLine.get(i);

            if(vi==null) continue;

            if(av==null || cv==null) {
                av = new HMVectorImpl(vi.isize());
                cv = new HMMatrixImpl(vi.isize(), vi.isize());
            }

            // av accumulates the running sum of samples and cv the sum of the outer products
            // vi·viᵀ; both are divided by n afterwards.
            HMMatrixMacro.add(av, vi, av);
            for(int j=0; j<cv.isize(); j++)
                for(int k=0; k<cv.jsize(); k++) {
                    double  v = cv.getValue(j, k) + vi.getValue(j) * vi.getValue(k);

                    cv.setValue(j, k, v);
                }
            n++;
        }}

        // n counts only non-null samples; if every entry is null, av and cv are still null here.
        HMMatrixMacro.div(av, n);
        HMMatrixMacro.div(cv, n);

        // Covariance as E[x xᵀ] − μμᵀ, divided by n rather than n−1. One-dimensional samples 1 and
        // 3 give mean 2 and mean square 5, so the variance is 5−4=1.
        for(int j=0; j<cv.isize(); j++)
            for(int k=0; k<cv.jsize(); k++) {
                double  v = cv.getValue(j, k) - av.getValue(j) * av.getValue(k);

                cv.setValue(j, k, v);
            }

        // 相関行列を要求された場合
        if(correlation==true) {
            // Correlation is r_jk = cov_jk / (σ_j σ_k), and the entry is 0 when σ_j σ_k is at most
            // EPS. A covariance of 2 with variances 4 and 1 gives 2/(2·1)=1.
            HMMatrix   q = new HMMatrixImpl(cv.isize(), cv.jsize());

            for(int j=0; j<cv.isize(); j++)
                for(int k=0; k<cv.jsize(); k++) {
                    double  q1 = cv.getValue(j, k);
                    double  q2 = Math.sqrt(cv.getValue(j, j));
                    double  q3 = Math.sqrt(cv.getValue(k, k));
                    double  d = q2 * q3;

                    double  v = 0;
                    if(d > EPS) v = q1 / (q2 * q3);

                    q.setValue(j, k, v);
                }

            // Returns {mean, covariance, correlation}, with the mean vector held as an HMMatrix
            // element.
            return new HMMatrix[]{av, cv, q};
        }

        return new HMMatrix[]{av, cv};
    }
    /** サンプルデータの集合の平均ベクトルと分散共分散行列を求めます */
    public static HMMatrix[] calAveVecAndCovMtxFloat(HObjLine<HMVector> ovLine, boolean correlation) throws HMMatrixException {
        HMVector                  av = null;
        HMMatrix                  cv = null;
        int                     n = 0;

        // Progress is reported once per input entry, null ones included.
        HProgressBar            pbar = new HProgressBar(ovLine.size(), "平均と共分散行列の計算");

        for(int i=0; i<ovLine.size(); i++) {
            pbar.inc(i);

            HMVector                    vi = ovLine.get(i);

            if(vi==null) continue;

            if(av==null || cv==null) {
                av = new HMVectorImpl(vi.isize());
                // Same algorithm as calAveVecAndCovMtx, except that cv and q are HMMatrixFImpl
                // instead of HMMatrixImpl.
                cv = new HMMatrixFImpl(vi.isize(), vi.isize());
            }

            HMMatrixMacro.add(av, vi, av);
            for(int j=0; j<cv.isize(); j++)
                for(int k=0; k<cv.jsize(); k++) {
                    double  v = cv.getValue(j, k) + vi.getValue(j) * vi.getValue(k);

                    cv.setValue(j, k, v);
                }
            n++;
        }

        HMMatrixMacro.div(av, n);
        HMMatrixMacro.div(cv, n);

        for(int j=0; j<cv.isize(); j++)
            for(int k=0; k<cv.jsize(); k++) {
                double  v = cv.getValue(j, k) - av.getValue(j) * av.getValue(k);

                cv.setValue(j, k, v);
            }

        // 相関行列を要求された場合
        if(correlation==true) {
            HMMatrix   q = new HMMatrixFImpl(cv.isize(), cv.jsize());

            for(int j=0; j<cv.isize(); j++)
                for(int k=0; k<cv.jsize(); k++) {
                    double  q1 = cv.getValue(j, k);
                    double  q2 = Math.sqrt(cv.getValue(j, j));
                    double  q3 = Math.sqrt(cv.getValue(k, k));
                    double  d = q2 * q3;

                    double  v = 0;
                    if(d > EPS) v = q1 / (q2 * q3);

                    q.setValue(j, k, v);
                }

            return new HMMatrix[]{av, cv, q};
        }

        return new HMMatrix[]{av, cv};
    }

    /** LargeSparse 版 */
    public static HMMatrix[] calAveVecAndCovMtxLargeSparse(HObjLine<HMVector> ovLine, double eps) throws HMMatrixException {
        // Works in two passes. The first computes the mean. The second builds each covariance
        // entry from centred samples and stores it only if its magnitude reaches eps.
        HMVector                    av = null;
        HLargeSparseMMatrix         cv = null;
        int                         n = 0;

        // 平均の計算

        for(int i=0; i<ovLine.size(); i++) {
            HMVector                  vi = ovLine.get(i);

            if(vi==null) continue;

            if(av==null || cv==null) {
                av = new HMVectorImpl(vi.isize());
                // cv is an HLargeSparseMMatrixSF, and the entries never set are those that fell
                // below eps.
                cv = new HLargeSparseMMatrixSF(vi.isize(), vi.isize());
            }

            if(vi!=null) {
                HMMatrixMacro.add(av, vi, av);
                n++;
            }
        }

        // n counts the non-null samples seen in this pass.
        HMMatrixMacro.div(av, n);

        // 共分散行列の計算

        HProgressBar                pbar = new HProgressBar(cv.isize(), "共分散行列の計算");
        int                         non0 = 0;
        double                      max = 0;

        // The whole sample list is rescanned for each (j,k) pair, so the cost grows as dimension²
        // times the number of samples.
        for(int j=0; j<cv.isize(); j++) {
          pbar.inc(j);

          for(int k=0; k<cv.jsize(); k++) 
          {int nx = 0;
                // nx counts the non-null samples for this entry and therefore equals n from the
                // mean pass.
                double v = 0;
                  {for(int i=0; i<ovLine.size(); i++) {
                        HMVector                    vi = ovLine.get(i);

                        if(vi==null) continue;         // 平均計算時に vi==null だったものは無視

                        double                      vxi, vyi, a;

                        vxi = vi.getValue(j) - av.getValue(j);
                        vyi = vi.getValue(k) - av.getValue(k);

                        a = vxi * vyi;

                        v += a;

                        nx++;
                      }
                  }
                // Dividing by the sample count gives the biased covariance.
                v = v / nx;

                // max tracks the largest magnitude over all entries, kept or dropped, for the log
                // line below.
                if(max < Math.abs(v)) max = Math.abs(v);

                if(Math.abs(v) >= eps) {
                    cv.setValue(j, k, v);
                    non0++;
                }
          }
        }

        // Percentage of stored entries; 50 kept in a 10x10 matrix gives 50.0.
        double exrate = (non0 * 100.0) / (cv.isize() * cv.jsize());

        HDebug.println("大規模疎行列:thresh=" + eps + ", 最大要素絶対値=" + max + ", 非零要素数=" + non0 + ", %=" + exrate);

        return new HMMatrix[]{av, cv};
    }

    /** サンプルデータの集合の平均ベクトルと分散共分散行列を求めます 
        平均ベクトルと分散共分散行列は MVector, MMatrix の内容が変化させられる．
        戻り値は {最大要素絶対値, 非零要素数} */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double[] calAveVecAndCovMtx(HObjLine<HMVector> ovLine, double eps, HMVector av, HMMatrix cv) throws HMMatrixException {
        HMVector                              vi;
        int                                   n;

        // 平均の計算（最初に非NULLの vi はどれ？）
        vi = null;
        {for(int i=0; i<ovLine.size(); i++) {
            vi = ovLine.get(i);

            if(vi!=null) break;
        }}

        // The first non-null sample fixes the dimension. av and cv are reshaped only when their
        // sizes differ, then zeroed.
        final int            count = vi.isize();

        if(av.isize() != count || av.jsize() != 1)
            av.makeMVector(count);

        if(cv.isize() != count || cv.jsize() != count)
            cv.makeMMatrix(count, count);

        // Zeroing is required because the mean is accumulated in place into av, and entries below
        // eps are never written later.
        HMMatrixMacro.fillValue(av, 0);
        HMMatrixMacro.fillValue(cv, 0);

        n = 0;
        {for(int i=0; i<ovLine.size(); i++) {
              vi = ovLine.get(i);

              if(vi==null) continue;

              HMMatrixMacro.add(av, vi, av);
              n++;
        }}
        HMMatrixMacro.div(av, n);

        // 共分散行列の計算

        HProgressBar                pbar = new HProgressBar(cv.isize(), "共分散行列の計算");

        // max starts at negative infinity and ends at the largest |v| of any entry.
        double                      max = Double.NEGATIVE_INFINITY;
        int                         non0 = 0;

        {for(int j=0; j<cv.isize(); j++) {
          pbar.inc(j);

          for(int k=0; k<cv.jsize(); k++) {
                // n is reset for each entry and counts the same non-null samples as the mean pass.
                n = 0;
                double v = 0;
                  {for(int i=0; i<ovLine.size(); i++) {
                        vi = ovLine.get(i);

                        if(vi==null) continue;   // 平均計算時に vi==null だったものは無視

                        double                      vxi, vyi, a;

                        vxi = vi.getValue(j) - av.getValue(j);
                        vyi = vi.getValue(k) - av.getValue(k);

                        a = vxi * vyi;

                        v += a;

                        n++;
                      }
                  }
                v = v / n;

                if(max < Math.abs(v)) max = Math.abs(v);

                // Entries below eps keep the 0 written by fillValue.
                if(Math.abs(v) >= eps) {
                    cv.setValue(j, k, v);
                    non0++;
                }
          }
        }}

        // Both statistics come back as doubles, the count included.
        return new double[]{max, non0};
    }

    /** サンプルデータの集合の平均ベクトルと分散ベクトルを求めます */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix[] calAveVecAndVarVec(HObjLine<HMVector> ovLine) throws HMMatrixException {
        HMVector                    av = null;
        HMVector                    vv = null;
        int                         n = 0;

        for(int i=0; i<ovLine.size(); i++) {
            HMVector                    vi = ovLine.get(i);

            if(vi==null) continue;

            if(av==null || vv==null) {
                av = new HMVectorImpl(vi.isize());
                vv = new HMVectorImpl(vi.isize());
            }

            // Per-component sums of x and x². The variance is later taken as the mean of squares
            // minus the squared mean.
            for(int j=0; j<vi.isize(); j++) {
                av.setValue(j, av.getValue(j) +   vi.getValue(j));
                vv.setValue(j, vv.getValue(j) + (vi.getValue(j) * vi.getValue(j)));
            }
            n++;
        }

        // Throws when no non-null sample exists, before any division.
        if(n <= 0) throw new HMMatrixException();
        HMMatrixMacro.div(av, n);
        HMMatrixMacro.div(vv, n);

        for(int i=0; i<vv.isize(); i++) {
            double     v = vv.getValue(i) - av.getValue(i) * av.getValue(i);

            // Rounding can make the mean square minus the squared mean slightly negative, and such
            // values are clamped to 0. Samples 2 and 2 give 4−4=0.
            if(v <= 0) v = 0;
            vv.setValue(i, v);
        }

        return new HMMatrix[]{av, vv};
    }

    /** HMVectorの集合を HMMatrixにマージ。サイズがすべて同じものとみなして先頭ベクトルだけで判断 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix mergeMVectors(HObjLine<HMVector> ovLine) {
        HMVector        vec = ovLine.get(0);
        // The matrix is sized from element 0: its length gives the rows, and the vector count
        // gives the columns. Each vector becomes one column, so three vectors of length 4 give a
        // 4x3 matrix.
        HMMatrix      mat = new HMMatrixImpl(vec.size(), ovLine.size());

        for(int i=0; i<ovLine.size(); i++) {
            vec = ovLine.get(i);

            for(int j=0; j<vec.size(); j++)
                mat.setValue(j, i, vec.getValue(j));
        }

        return mat;
    }

    /** mergeMVectors 逆関数 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HObjLine<HMVector> divideMMatrix(HMMatrix mat) {
        HObjLine<HMVector>              line = new HSimpleObjLine<HMVector>();

        // Each column j becomes a new vector of mat.isize() entries, added in column order.
        // divideMMatrix(mergeMVectors(l)) therefore gives vectors equal to those of l.
        for(int j=0; j<mat.jsize(); j++) {
            HMVector      ov = new HMVectorImpl(mat.isize());

            for(int i=0; i<mat.isize(); i++)
                ov.setValue(i, mat.getValue(i, j));

            line.add(ov);
        }

        return line;
    }

    /** 3x3回転行列の作成 */
    public static HMMatrix createRotMatrix(double fai, double theta, double kosai, HMMatrix Mx) {
        // The nine values, read as three rows, equal Rz(kosai)·Ry(theta)·Rx(fai): a rotation about
        // x by fai, then about y by theta, then about z by kosai. All angles 0 give the identity.
        double f = Math.cos(fai);
        double fs = Math.sin(fai);
        double t = Math.cos(theta);
        double ts = Math.sin(theta);
        double k = Math.cos(kosai);
        double ks = Math.sin(kosai);
        Mx.setValues(
        t*k                            , fs*ts*k-f*ks                         ,f *ts*k+fs*ks,
        t*ks                           , fs*ts*ks+f*k                         ,f *ts*ks-fs*k,
        -ts                            , fs*t                                 ,f *t
        );

        return Mx;
    }

    public static HMMatrix createRotMatrix(double fai, double theta, double kosai) {
        return createRotMatrix(fai, theta, kosai, new HMMatrixImpl(3, 3));
    }

    /** 3x3行列式の計算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double det3x3(HConstMMatrix Mx) {
    double        a[];
        a = new double[9];

        // a holds the entries row by row, at index 3·row+column.
        a[0] = Mx.getValue(0, 0);
        a[1] = Mx.getValue(0, 1);
        a[2] = Mx.getValue(0, 2);
        a[3] = Mx.getValue(1, 0);
        a[4] = Mx.getValue(1, 1);
        a[5] = Mx.getValue(1, 2);
        a[6] = Mx.getValue(2, 0);
        a[7] = Mx.getValue(2, 1);
        a[8] = Mx.getValue(2, 2);
       
        // Cofactor expansion along the first row; the identity gives 1 from the first term and 0
        // from the rest.
        return a[0]*a[4]*a[8] - a[0]*a[5]*a[7] - a[1]*a[3]*a[8] + a[1]*a[5]*a[6] + a[2]*a[3]*a[7] - a[2]*a[4]*a[6];
    }

    /** 3x3逆行列の計算（行列式の絶対値が eps 未満なら null を返す） */
    public static HMMatrix inv3x3(HConstMMatrix Mirev, double eps, HMMatrix Mx) {
        double          d;

        d = det3x3(Mirev);
        // A determinant inside (−eps, eps) returns null without touching Mx.
        if(d > -eps && d < eps) return null;

        {for(int i=0; i<3; i++)
            {for(int j=0; j<3; j++) {
                double        v;

                // The sign (−1)^(i+j) times the minor gives the cofactor C_ij. Writing it to (j,i)
                // transposes it, so Mx becomes adjugate/det.
                v = (((i + j) % 2 == 0) ? 1 : -1) * 余因子(Mirev, i, j) / d;

                Mx.setValue(j, i, v);
            }
        }}

        return Mx;
    }

    public static HMMatrix inv3x3(HConstMMatrix Mirev, HMMatrix Mx) throws HMMatrixException {
        double          d;

        d = det3x3(Mirev);
        // Same computation with EPS fixed, but a near-singular matrix throws instead of returning
        // null.
        if(d > -EPS && d < EPS) throw new HMMatrixException("行列が正則ではありません");

        {for(int i=0; i<3; i++)
            {for(int j=0; j<3; j++) {
                double        v;

                v = (((i + j) % 2 == 0) ? 1 : -1) * 余因子(Mirev, i, j) / d;

                Mx.setValue(j, i, v);
            }
        }}

        return Mx;
    }

    @SuppressWarnings("AssignmentToForLoopParameter")
    private static double 余因子(HConstMMatrix Mx, int j, int k) {
        double      _value_余因子[] = new double[4];
        int         n;

        n = 0;
        {for(int a=0; a<3; a++) {
            for(int b=0; b<3; b++) {
                if(a==j || b==k) continue;

                _value_余因子[n++] = Mx.getValue(a, b);
            }
        }}

        return _value_余因子[0] * _value_余因子[3] - _value_余因子[1] * _value_余因子[2];
    }

    public static HMMatrix inv3x3(HConstMMatrix Mirev) throws HMMatrixException {
        return inv3x3(Mirev, new HMMatrixImpl(3, 3));
    }

    
    /** 1D表現（行優先）でdouble値取り出し */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double[] toDoubleArray1D(HConstMMatrix Mx) {
        // Row-major flattening: element (i,j) goes to index i·jsize()+j.
        double[]      data = new double[Mx.isize() * Mx.jsize()];
        int                       n = 0;

        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                data[n++] = Mx.getValue(i, j);

        return data;
    }
    /** 4x4行列式の計算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static double det4x4(HConstMMatrix Mxd) {
        double[]          data4in = toDoubleArray1D(Mxd);
        // Full 24-term permutation expansion over the row-major data, with entry (r,c) at index
        // 4r+c; it is meaningful only for 4x4 input.
        final double    _final_val = data4in[0]*data4in[5]*data4in[10]*data4in[15] + data4in[0]*data4in[6]*data4in[11]*data4in[13] + data4in[0]*data4in[7]*data4in[9]*data4in[14]
                + data4in[1]*data4in[4]*data4in[11]*data4in[14] + data4in[1]*data4in[6]*data4in[8]*data4in[15] + data4in[1]*data4in[7]*data4in[10]*data4in[12]
                + data4in[2]*data4in[4]*data4in[9]*data4in[15] + data4in[2]*data4in[5]*data4in[11]*data4in[12] + data4in[2]*data4in[7]*data4in[8]*data4in[13]
                + data4in[3]*data4in[4]*data4in[10]*data4in[13] + data4in[3]*data4in[5]*data4in[8]*data4in[14] + data4in[3]*data4in[6]*data4in[9]*data4in[12]
                - data4in[0]*data4in[5]*data4in[11]*data4in[14] - data4in[0]*data4in[6]*data4in[9]*data4in[15] - data4in[0]*data4in[7]*data4in[10]*data4in[13]
                - data4in[1]*data4in[4]*data4in[10]*data4in[15] - data4in[1]*data4in[6]*data4in[11]*data4in[12] - data4in[1]*data4in[7]*data4in[8]*data4in[14]
                - data4in[2]*data4in[4]*data4in[11]*data4in[13] - data4in[2]*data4in[5]*data4in[8]*data4in[15] - data4in[2]*data4in[7]*data4in[9]*data4in[12]
                - data4in[3]*data4in[4]*data4in[9]*data4in[14] - data4in[3]*data4in[5]*data4in[10]*data4in[12] - data4in[3]*data4in[6]*data4in[8]*data4in[13];
        return _final_val;
    }

    /** 逆行列の計算. 
        絶対値行列式の値が eps 未満の値 (つまり，正則ではなさそうなヤツ）は途中放棄。
        返り値：計算された逆行列　計算しない場合は null を返す */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix inv4x4(HConstMMatrix Minv, double eps, HMMatrix Minv_out) {
        double         det = det4x4(Minv);

        // An absolute determinant below eps returns null and leaves Minv_out unchanged.
        if(Math.abs(det) < eps) return null;

        double         detInv = 1.0/det;
        double[]       data = new double[16];
        // Each data[4r+c] is the cofactor for position (c,r) times 1/det, so data is the inverse
        // in row-major order.
        double[]       data4in = toDoubleArray1D(Minv);

        // 逆行列値の計算 (by cofactor):
        data[0] = detInv * (data4in[5]*data4in[10]*data4in[15] + data4in[6]*data4in[11]*data4in[13] + data4in[7]*data4in[9]*data4in[14]
                - data4in[5]*data4in[11]*data4in[14] - data4in[6]*data4in[9]*data4in[15] - data4in[7]*data4in[10]*data4in[13]);
        data[1] = detInv * (data4in[1]*data4in[11]*data4in[14] + data4in[2]*data4in[9]*data4in[15] + data4in[3]*data4in[10]*data4in[13]
                - data4in[1]*data4in[10]*data4in[15] - data4in[2]*data4in[11]*data4in[13] - data4in[3]*data4in[9]*data4in[14]);
        data[2] = detInv * (data4in[1]*data4in[6]*data4in[15] + data4in[2]*data4in[7]*data4in[13] + data4in[3]*data4in[5]*data4in[14]
                - data4in[1]*data4in[7]*data4in[14] - data4in[2]*data4in[5]*data4in[15] - data4in[3]*data4in[6]*data4in[13]);
        data[3] = detInv * (data4in[1]*data4in[7]*data4in[10] + data4in[2]*data4in[5]*data4in[11] + data4in[3]*data4in[6]*data4in[9]
                - data4in[1]*data4in[6]*data4in[11] - data4in[2]*data4in[7]*data4in[9] - data4in[3]*data4in[5]*data4in[10]);
        data[4] = detInv * (data4in[4]*data4in[11]*data4in[14] + data4in[6]*data4in[8]*data4in[15] + data4in[7]*data4in[10]*data4in[12]
                - data4in[4]*data4in[10]*data4in[15] - data4in[6]*data4in[11]*data4in[12] - data4in[7]*data4in[8]*data4in[14]);
        data[5] = detInv * (data4in[0]*data4in[10]*data4in[15] + data4in[2]*data4in[11]*data4in[12] + data4in[3]*data4in[8]*data4in[14]
                - data4in[0]*data4in[11]*data4in[14] - data4in[2]*data4in[8]*data4in[15] - data4in[3]*data4in[10]*data4in[12]);
        data[6] = detInv * (data4in[0]*data4in[7]*data4in[14] + data4in[2]*data4in[4]*data4in[15] + data4in[3]*data4in[6]*data4in[12]
                - data4in[0]*data4in[6]*data4in[15] - data4in[2]*data4in[7]*data4in[12] - data4in[3]*data4in[4]*data4in[14]);
        data[7] = detInv * (data4in[0]*data4in[6]*data4in[11] + data4in[2]*data4in[7]*data4in[8] + data4in[3]*data4in[4]*data4in[10]
                - data4in[0]*data4in[7]*data4in[10] - data4in[2]*data4in[4]*data4in[11] - data4in[3]*data4in[6]*data4in[8]);
        data[8] = detInv * (data4in[4]*data4in[9]*data4in[15] + data4in[5]*data4in[11]*data4in[12] + data4in[7]*data4in[8]*data4in[13]
                - data4in[4]*data4in[11]*data4in[13] - data4in[5]*data4in[8]*data4in[15] - data4in[7]*data4in[9]*data4in[12]);
        data[9] = detInv * (data4in[0]*data4in[11]*data4in[13] + data4in[1]*data4in[8]*data4in[15] + data4in[3]*data4in[9]*data4in[12]
                - data4in[0]*data4in[9]*data4in[15] - data4in[1]*data4in[11]*data4in[12] - data4in[3]*data4in[8]*data4in[13]);
        data[10] = detInv * (data4in[0]*data4in[5]*data4in[15] + data4in[1]*data4in[7]*data4in[12] + data4in[3]*data4in[4]*data4in[13]
                - data4in[0]*data4in[7]*data4in[13] - data4in[1]*data4in[4]*data4in[15] - data4in[3]*data4in[5]*data4in[12]);
        data[11] = detInv * (data4in[0]*data4in[7]*data4in[9] + data4in[1]*data4in[4]*data4in[11] + data4in[3]*data4in[5]*data4in[8]
                - data4in[0]*data4in[5]*data4in[11] - data4in[1]*data4in[7]*data4in[8] - data4in[3]*data4in[4]*data4in[9]);
        data[12] = detInv * (data4in[4]*data4in[10]*data4in[13] + data4in[5]*data4in[8]*data4in[14] + data4in[6]*data4in[9]*data4in[12]
                - data4in[4]*data4in[9]*data4in[14] - data4in[5]*data4in[10]*data4in[12] - data4in[6]*data4in[8]*data4in[13]);
        data[13] = detInv * (data4in[0]*data4in[9]*data4in[14] + data4in[1]*data4in[10]*data4in[12] + data4in[2]*data4in[8]*data4in[13]
                - data4in[0]*data4in[10]*data4in[13] - data4in[1]*data4in[8]*data4in[14] - data4in[2]*data4in[9]*data4in[12]);
        data[14] = detInv * (data4in[0]*data4in[6]*data4in[13] + data4in[1]*data4in[4]*data4in[14] + data4in[2]*data4in[5]*data4in[12]
                - data4in[0]*data4in[5]*data4in[14] - data4in[1]*data4in[6]*data4in[12] - data4in[2]*data4in[4]*data4in[13]);
        data[15] = detInv * (data4in[0]*data4in[5]*data4in[10] + data4in[1]*data4in[6]*data4in[8] + data4in[2]*data4in[4]*data4in[9]
                - data4in[0]*data4in[6]*data4in[9] - data4in[1]*data4in[4]*data4in[10] - data4in[2]*data4in[5]*data4in[8]);

        // makeMMatrix reshapes the output to 4x4 with these values, so an HMMatrix of any current
        // size can be passed.
        Minv_out.makeMMatrix(4, 4, data);

        return Minv_out;
    }
    public static HMMatrix inv4x4(HConstMMatrix Minv) {
        // Uses the same 1E-10 threshold as EPS and returns null for a near-singular input.
        return inv4x4(Minv, 1E-10, new HMMatrixImpl());
    }

    /** 逆行列の計算 */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix inv(HConstMMatrix Mirev, HOperativeMMatrix Mx) throws HMMatrixException {
        // Only squareness is checked here; a singular matrix is left to _GyakuGyouretu.gyaku.
        if(Mirev.isize() != Mirev.jsize()) throw new HMMatrixException();

        int                         n = Mirev.isize();

        // 右半分に単位行列を並べた拡大行列
        double[][]                  a = new double[n][n * 2];
        {for(int i=0; i<n; i++) {
            for(int j=0; j<n; j++) {
                // Row i becomes [row i of the input | row i of the identity], so for a 2x2 input
                // row 0 is [a00, a01, 1, 0]. Java zero-fills the other right-half entries.
                a[i][  j] = Mirev.getValue(i, j);
                if(i == j)
                a[i][n+j] = 1;
            }
        }}

        // gyaku works on a in place, and the loop below reads the result from the right half.
        _GyakuGyouretu.gyaku(a, n);

        double[][]                  b = new double[n][n];
        {for(int i=0; i<n; i++) {
            for(int j=n; j<2*n; j++) {
                b[i][j-n] = a[i][j];
            }
        }}

        // Mx is reshaped to n×n before the values are copied, so its previous size does not
        // matter.
        Mx.makeMMatrix(n, n);
        Mx.setValues(b);

        return Mx;
    }
    public static HMMatrix inv(HConstMMatrix Mirev) throws HMMatrixException {
        // The result is allocated as an HMMatrixImpl of the input's size.
        return inv(Mirev, new HMMatrixImpl(Mirev.isize(), Mirev.jsize()));
    }

    /** 対角行列の逆行列 */
    public static HMMatrix invDiag(HDiagonalMatrix Mirev, HMMatrix MOut) throws HMMatrixException {
        // Writes only diagonal entries, and off-diagonal entries of MOut are left as they are. A
        // zero on the diagonal yields Infinity, since 1/0.0 is Infinity in Java.
        for(int i=0; i<Mirev.isize(); i++) {
            double    a = Mirev.getValue(i, i);

            MOut.setValue(i, i, 1/a);        // Diag だけだから i==j の引数でOK
        }

        return MOut;
    }
    public static HMMatrix invDiag(HDiagonalMatrix Mirev) throws HMMatrixException {
        // Allocates a new HDiagonalMatrix of the same size for the result.
        return invDiag(Mirev, new HDiagonalMatrix(Mirev.isize(), Mirev.jsize()));
    }

    /** 行列の対角成分 */
    public static HMVector diagonalOf(HMMatrix Mx, HMVector V) {
        // Reads Mx(i,i) for i below Mx.isize(), so V needs at least that many entries.
        for(int i=0; i<Mx.isize(); i++) {
            V.setValue(i, Mx.getValue(i, i));
        }

        return V;
    }
    public static HMVector diagonalOf(HMMatrix Mx) {
        return diagonalOf(Mx, new HMVectorImpl(Mx.isize()));
    }

    /** ベクトルの正規化 : 平均 mean，分散 Vari を用いて各要素を標準化する（標準偏差が小さすぎる要素は 0） */
    public static HMVector normalize(HMVector V, HConstMVector mean, HConstMVector Vari) {
        // Standardizes each component in place as (x − μ)/σ with σ = sqrt(variance); components
        // whose σ is at most EPS become 0. x=5, μ=3 and variance 4 give 1.
        for(int i=0; i<V.size(); i++) {
            double    xi = V.getValue(i);
            double    mu = mean.getValue(i);
            double    sigma = Math.sqrt(Vari.getValue(i));
            double    z = 0;

            if(sigma > EPS) z = (xi - mu) / sigma;

            V.setValue(i, z);
        }

        return V;
    }
    /** normalize の逆変換 */
    public static HMVector reverseNormalization(HMVector V, HConstMVector mean, HConstMVector Vari) {

        // Undoes normalize as σ·z + μ; z=1, σ=2 and μ=3 give 5. Components that were zeroed for a
        // tiny σ come back as about μ.
        for(int i=0; i<V.size(); i++) {
            double    xi = V.getValue(i);
            double    mu = mean.getValue(i);

            V.setValue(i, Math.sqrt(Vari.getValue(i)) * xi + mu);
        }

        return V;
    }

    public static HObjLine<HMVector> normalize(HObjLine<HMVector> ovLine, HConstMVector mean, HConstMVector Vari) {
        // Each vector is normalized in place, and the same object is stored back at its position.
        for(int i=0; i<ovLine.size(); i++) {
            ovLine.set(i, normalize(ovLine.get(i), mean, Vari));
        }

        return ovLine;
    }

    /** ベクトルの正規化：長さを１とする */
    public static HMVector normalize(HMVector V) {
        // Divides in place by the Euclidean length. A zero vector gives 0/0, so every component
        // becomes NaN.
        double aNorm = norm(V);

        for(int i=0; i<V.size(); i++) {
            V.setValue(i, V.getValue(i) / aNorm);
        }

        return V;
    }

    /** 行列要素チェック */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static void checkValues(HMMatrix Mi) throws HMMatrixException {
        {for(int i=0; i<Mi.isize(); i++)
            for(int j=0; j<Mi.jsize(); j++) {
                // Scans row by row and throws at the first infinite or NaN value, naming its
                // position.
                double            x = Mi.getValue(i, j);
                if(Double.isInfinite(x)) throw new HMMatrixException("Infinite: " + "(" + i + "," + j + ")" + " = " + x);
                if(Double.isNaN(x)) throw new HMMatrixException("NaN: " + "(" + i + "," + j + ")" + " = " + x);
            }
        }
    }

    /** HLargeSparse * M を計算する.
        M1 の各行の非零要素だけを舐めて計算する．
        計算順序は 列=MO列の0番目→右端, 行=MO行0番目→下端
    */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix mulQuickly(HLargeSparseMMatrix M1, HMMatrix M2, HMMatrix MO) throws HMMatrixException {
        {for(int j=0; j<M2.jsize(); j++) {
            // The outer loop runs over output columns and the inner over rows of M1. For row i,
            // only the jnumDF(i) values reached through getValueDF are multiplied, each with M2 at
            // the row given by jDF. MO must not be M2, because a write to column j would change
            // values still to be read.
            for(int i=0; i<M1.isize(); i++) {
                final int     m1jnumdf = M1.jnumDF(i);

                double                    x = 0;

                {for(int k=0; k<m1jnumdf; k++) {
                    final int   kdf = M1.jDF(i, k);
                    x = x + M1.getValueDF(i, k) * M2.getValue(kdf, j);
                  }
                }

                // セット
                MO.setValue(i, j, x);
            }
        }}

        return MO;
    }

    /** 浮動小数点数を半精度へ.
        符号 : 1bit
        指数部 : 5bit
        仮数部 : 10bit
        指数部が表現範囲外なら例外を投げる．
    */
    public static short _float2half(float _fdata) {
        // Works on the raw IEEE 754 bits of the float.
        final int      _idata = Float.floatToIntBits(_fdata);

        // Re-biases the 8-bit float exponent to the 5-bit half exponent; 1.0f has stored exponent
        // 127, giving 127−127+15=15.
        final int      _exp = ((_idata >> 23) & 0xff) - (0xff>>1) + 0x0f;
        // Any result outside 0..31 throws a RuntimeException. This includes 0.0f, whose stored
        // exponent 0 maps to −112.
        if((_exp & ~0x1f) != 0) throw new RuntimeException("Over/Under-flow");

        // Keeps the top 10 of the 23 mantissa bits, so the lower 13 are truncated, not rounded.
        final int      _man = (_idata >> (23-10)) & 0x03ff;
        // Moves the float sign at bit 31 down to bit 15.
        final int      _sgn = (_idata >> 16) & 0x8000;

        final int      _b = _sgn | (_exp << 10) & 0x7c00 | _man;

                       // _b = sign | exp | man

        return (short)_b;
    }

    /** 逆方向 */
    public static float _half2float(short _hdata) {
        // Unpacks the three fields of the half-precision value.
        final int      _exp = (_hdata >> 10) & 0x1f;
        final int      _man = _hdata & 0x03ff;
        final int      _sgn = _hdata & 0x8000;

        // Re-biases back to the float exponent, so 15 becomes 127.
        int      _B = (_exp - 0x0f + (0xff>>1)) << 23;
                 _B &= 0x7f800000;

        // The 0x8000 mask keeps only bit 15 of the sign-extended short, and shifting by 16 makes
        // it the float sign bit.
        int      _b = _sgn << 16;
                 _b |= _B;
                 // The 10 mantissa bits return to the top of the 23-bit field, leaving the lower
                 // 13 at zero.
                 _b |= (_man << (23 - 10)) & 0x7fe000;

        return Float.intBitsToFloat(_b);
    }

    /** 平均ベクトル */
    public static HMVector calAverageVector(HObjLine<HMVector> ov_in) throws HMMatrixException {
        // The size comes from getFirst(). Null entries are skipped, and n counts the rest.
        HMVectorImpl                              _av = new HMVectorImpl(ov_in.getFirst().size());

        int                         n = 0;

        {for(int i=0; i<ov_in.size(); i++) {
              HMVector              vi = ov_in.get(i);

              if(vi==null) continue;

              // Running sum kept in place. addQuickly is bounded by _av, so each sample must be at
              // least that long.
              HMMatrixMacro.addQuickly(_av, vi, _av);
              n++;
        }}

        // With no non-null samples n is 0, div scales by 1/0.0, which is Infinity, and the zero
        // sums become NaN.
        HMMatrixMacro.div(_av, n);

        return(_av);
    }

    /** 共分散行列を計算する.
    
        @param line_in		    対象のベクトル群（null 要素は無視）
        @param meanVector_in 	平均ベクトル．null の場合は line_in から計算する
        @param unbiased true なら (n-1) で割る
        @param cov_out	結果の格納先（加算されるので初期値は 0 であること）
    */
    @SuppressWarnings("AssignmentToForLoopParameter")
    public static HMMatrix calCovarianceMatrix(HObjLine<HMVector> line_in, HMVector meanVector_in/*can null*/, boolean unbiased, HMMatrix cov_out) throws HMMatrixException {
        // 平均計算
        HMVector            av_in = (meanVector_in!=null) ? (meanVector_in) : (calAverageVector(line_in));
        // The mean comes from meanVector_in when given; otherwise calAverageVector computes it
        // from line_in.
        int                 n = 0;

        // ベクトル数の取得と共分散行列の計算
        final int       dim = av_in.size();
        for(int k=0; k<line_in.size(); k++) {
            HMVector          vk = line_in.get(k);
            if(vk==null) continue;
            // Only non-null vectors are counted and add their centred outer product (vk−μ)(vk−μ)ᵀ.
            n++;
            for(int i=0; i<dim; i++)
                for(int j=0; j<dim; j++) {
                    // Adds into cov_out without clearing it first, so the caller must pass a
                    // zeroed matrix.
                    cov_out.setValue(i, j, cov_out.getValue(i, j) + (vk.getValue(i) - av_in.getValue(i)) * (vk.getValue(j) - av_in.getValue(j)));
                }
        }

        // The unbiased form divides by n−1. Samples 1 and 3 with mean 2 sum to 2, giving 2
        // unbiased and 1 biased.
        if(unbiased==true)      --n;
        HMMatrixMacro.div(cov_out, n);

        return cov_out;
    }
    public static HMMatrix calCovarianceMatrix(HObjLine<HMVector> line_in, HMVector meanVector_in/*can null*/, boolean unbiased) throws HMMatrixException {
        int     Vsize = line_in.getFirst().size();
        // The output is sized from the first entry of line_in and built with
        // HMMatrixMaker.makeMMatrix.
        return HMMatrixMacro.calCovarianceMatrix(line_in, meanVector_in, unbiased, /*out:*/HMMatrixMaker.makeMMatrix(Vsize, Vsize));
    }
    public static HMMatrix calCovarianceMatrix(HObjLine<HMVector> line_in, boolean unbiased) throws HMMatrixException {
        return HMMatrixMacro.calCovarianceMatrix(line_in, null, unbiased);
    }
    public static HMMatrix calCovarianceMatrix(HObjLine<HMVector> line_in) throws HMMatrixException {
        // Defaults to the computed mean and the unbiased divisor.
        return HMMatrixMacro.calCovarianceMatrix(line_in, null, true);
    }

    public static HMVector merge(HMVector ... vectors) {
        // The first pass sums the lengths, and the second copies components in argument order;
        // (1,2) and (3) give (1,2,3).
        final int         n = vectors.length;
        int               size = 0;

        {for(int i=0; i<n; i++) {
            size += vectors[i].size();
        }}

        int               x = 0;
        double[]          data = new double[size];
        {for(int i=0; i<n; i++) {
            HMVector v = vectors[i];

            for(int j=0; j<v.size(); j++)
                data[x++] = v.getValue(j);
        }}

        return new HMVectorImpl(data);
    }

    /**
     * Unlike the forms with an output parameter, these operate in place on Mx and return it.
     */
    public static HMMatrix add(HMMatrix Mx, double value) throws HMMatrixException {
        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                Mx.setValue(i, j, Mx.getValue(i, j) + value);

        return Mx;
    }

    public static HMMatrix sub(HMMatrix Mx, double value) throws HMMatrixException {
        // Subtraction is done as addition of the negated value.
        return add(Mx, -value);
    }

    /** 要素個々 */
    public static HMMatrix mul(HMMatrix Mx, double value) throws HMMatrixException {
        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                Mx.setValue(i, j, Mx.getValue(i, j) * value);

        return Mx;
    }

    public static HMMatrix div(HMMatrix Mx, double value) throws HMMatrixException {
        // Division is done as multiplication by the reciprocal, so a value of 0 scales by
        // Infinity.
        return mul(Mx, 1.0 / value);
    }

    public static HMMatrix fillValue(HMMatrix Mx, double value) throws HMMatrixException {
        // Overwrites every element. The statistics code relies on this to zero buffers before
        // accumulating.
        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                Mx.setValue(i, j, value);

        return Mx;
    }

    /** ２乗 */
    private static double _mul(double m) {
        // Squares its argument for distance3D.
        return m * m;
    }

    /** Float 版 */
    public static float[][] getFValues(HConstMMatrix Mx) {
        // Narrows each value to float, so precision beyond float is lost.
        float[][]     data = new float[Mx.isize()][Mx.jsize()];

        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                data[i][j] = (float)Mx.getValue(i, j);

        return data;
    }
    public static void setFValues(HMMatrix Mx, float[][] data) {
        // data must be at least Mx.isize() by Mx.jsize().
        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                Mx.setValue(i, j, data[i][j]);
    }

    /** Float 版 のFortran版：i,jは1〜で */
    public static float[][] getFValuesFortran(HConstMMatrix Mx) {
        // Adds one extra row and column so that data[i][j] holds Mx(i−1,j−1). Index 0 is left at
        // 0.
        float[][]     data = new float[Mx.isize() + 1][Mx.jsize() + 1];

        for(int i=1; i<=Mx.isize(); i++)
            for(int j=1; j<=Mx.jsize(); j++)
                data[i][j] = (float)Mx.getValue(i-1, j-1);

        return data;
    }
    public static void setFValuesFortran(HMMatrix Mx, float[][] data) {
        // Reads from index 1, the layout getFValuesFortran produces.
        for(int i=1; i<=Mx.isize(); i++)
            for(int j=1; j<=Mx.jsize(); j++)
                Mx.setValue(i-1, j-1, data[i][j]);
    }

    /** double 版 */
    public static double[][] getValues(HConstMMatrix Mx) {
        // Copies into a fresh zero-based array.
        double[][]     data = new double[Mx.isize()][Mx.jsize()];

        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                data[i][j] = (double)Mx.getValue(i, j);

        return data;
    }
    public static void setValues(HMMatrix Mx, double[][] data) {
        for(int i=0; i<Mx.isize(); i++)
            for(int j=0; j<Mx.jsize(); j++)
                Mx.setValue(i, j, data[i][j]);
    }

    // _SVD用のラッパ
    /** SVD を計算します */
    public static HMMatrix[] performSVD(HConstMMatrix mMat, double aEps, int mnLimit) throws HMMatrixException {
	    // Passes the same arguments straight to _SVD.performSVD.
	    return _SVD.performSVD(mMat, aEps, mnLimit);
    }

    /** 値の昇順に並べたときの元の添字の列 */
    public static int[] ascendingOrderIndexes(double[] from) {
        // Pairs each value with its original index, sorts the pairs with ValueIndexComparator,
        // then reads the indices back. With a comparator that orders by value ascending,
        // {3.0,1.0,2.0} gives {1,2,0}.
        HSimpleObjLine<ValueIndex> line = new HSimpleObjLine<ValueIndex>();
        for(int i=0; i<from.length; i++){
            ValueIndex vi = new ValueIndex();
            vi.value = from[i];
            vi.index = i;
            line.add(vi);
        }
        line.sort(new ValueIndexComparator());

        int[] ret = new int[from.length];
        for(int i=0; i<from.length; i++){
            ret[i] = line.get(i).index;
        }
        return ret;
    }
}
