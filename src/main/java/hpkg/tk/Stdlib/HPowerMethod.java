/*
 * Power iteration with deflation that extracts eigenpairs one at a time. After each pair it
 * rewrites the caller's matrix as A − λ·v·vᵀ, so the next pass converges to a further pair. The
 * two-argument constructor uses 100 steps per vector and 1e-10 for all three thresholds. The
 * fields are never reset, so a second start appends to earlier results. mulAx is the product step
 * shared with HMemorySavingPowerMethod.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.debug.HProgressBar;
import hpkg.fund.mmatrix.HConstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HOperativeMMatrix;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HDoubleLine;

public class HPowerMethod {
    /**
     * Filled in extraction order, index-aligned with the eigenvalues.
     */
    private HObjLine<HMVector>	固有ベクトル	=new HSimpleObjLine<>();
    private HDoubleLine			固有値		=new HDoubleLine();
    public HPowerMethod() {}
    public HPowerMethod(final HMMatrix 元行列, final int 固有ベクトルの数, final int 固有ベクトルあたりの計算回数,
    		final double 固有値がこれより小さければ停止する, final double 前回と比べて変化がなければ停止する,  final double 大きさがこれより小さければ停止する) throws HMMatrixException {
		start(元行列,固有ベクトルの数,固有ベクトルあたりの計算回数,固有値がこれより小さければ停止する,前回と比べて変化がなければ停止する,大きさがこれより小さければ停止する);
    }
    public HPowerMethod(final HMMatrix 元行列, final int 固有ベクトルの数) throws HMMatrixException {
    	this(元行列, 固有ベクトルの数, 100, 1e-10, 1e-10, 1e-10);
    }
    //(固有値の変化量 / 固有値) < 前回と比べて変化がなければ停止する ならば停止
    //固有値が 固有値がこれより小さければ停止する より小さければ停止
    //元行列は減次のために書き換えられる
    public void start(
    		final HMMatrix 元行列, final int 固有ベクトルの数, final int 固有ベクトルあたりの計算回数,
    		final double 固有値がこれより小さければ停止する, final double 前回と比べて変化がなければ停止する,
    		final double 大きさがこれより小さければ停止する
    ) throws HMMatrixException {
		/* 変数の初期化 */
    	HMMatrix   mtx=元行列;
		// Alternating buffers keep v0 intact while the product is written into the other buffer.
		HMVector[] tmp=new HMVector[2];
		tmp[0]=HMMatrixMaker.makeMVector(mtx.isize());
		tmp[1]=HMMatrixMaker.makeMVector(mtx.isize());
		for(int i = 0; i < 固有ベクトルの数; i++){
		    HMVector v0, v;
		    v=	tmp[1];
		    // Each element is √n/n = 1/√n, so the vector has length 1. For n=4 every element is
		    // 0.5.
		    HMMatrixMacro.fillValue(v, Math.sqrt(v.size())/v.size() );	//正規化のしやすさのために
		    double lambda = 0d
		    			, lambdaOld = Double.POSITIVE_INFINITY;
		    /* メインループ */
		    final HProgressBar psnt=	new HProgressBar( 固有ベクトルあたりの計算回数, "固有ベクトル: "+i+"/"+ 固有ベクトルの数);
		    for(int j = 0;j < 固有ベクトルあたりの計算回数;j++){
		    	psnt.inc();
			    v0 = v; 
			    v=	mulAx( mtx, v, 大きさがこれより小さければ停止する, tmp[j%2]);
			    /* normalize */
			    lambda = HMMatrixMacro.inproQuickly( v, v0)/HMMatrixMacro.inproQuickly(v0, v0);
			    v=	HMMatrixMacro.normalize(v);
			    // Same stopping rule as the subclass. The initial +∞ blocks the change test on the
			    // first step, and non-positive lambdas never stop early.
			    if(lambda > 0d &&
			    (lambda < 固有値がこれより小さければ停止する || Math.abs(lambda - lambdaOld) < 前回と比べて変化がなければ停止する*lambda)
			    ){
			    	break;
			    }
			    lambdaOld = lambda;
		    }
		    /* value and vector update */
		    psnt.finish();
    	    固有値.addDouble( lambda);
    	    // Copied because v is a scratch buffer that the next pass reuses.
    	    final HMVector ev=	HMMatrixMaker.makeMVector(v.size());
    	    ((HOperativeMMatrix)ev).setValues(v);
    	    固有ベクトル.add(ev);
    	    /* A <= A - λ v v^T; */
		    mtx=	updateA(mtx,lambda, v);
		}
    }
    /**
     * Overridable hook for computing the matrix-vector product. eps is passed through to
     * HMMatrixMacro.mul unchanged.
     */
    protected static HMVector mulAx(HConstMMatrix 元行列, HConstMVector 固有ベクトル, final double eps, HMVector 結果の格納先) {
    	return HMMatrixMacro.mul( 元行列, 固有ベクトル, eps, 結果の格納先);
    }
    public HDoubleLine getEigenValues(){ return 固有値; }
    /**
     * The internal list is returned, not a copy.
     */
    public HObjLine<HMVector> getEigenVectors(){ return 固有ベクトル; }		//取り出した固有ベクトルは保持
    //A_ij <= A_ij - λ v_i v_j を行う
    private HMMatrix updateA(final HMMatrix 行列, final double 固有値, final HMVector 固有ベクトル) {
		// Each entry is updated in place. With A_ij=4, λ=2 and v_i=v_j=0.5, it becomes 3.5.
		for(int i = 0; i < 行列.isize(); i++) {
		    for(int j = 0; j < 行列.jsize(); j++){
			行列.setValue(i, j, 行列.getValue(i, j) - 固有値*(固有ベクトル.getValue(i)*固有ベクトル.getValue(j)));
		    }
		}
		return 行列;
	}
}
