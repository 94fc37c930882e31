/*
 * Power iteration with deflation that leaves the input matrix untouched. PowerMatrix wraps it, and
 * each of its getValue calls subtracts λ_k·v_k·v_kᵀ for the eigenpairs found so far, so deflation
 * is applied lazily on read. start drives the iteration through the inherited mulAx and records
 * each pair in PowerMatrix. getEigenValues and getEigenVectors read from powerMtx, which only
 * start assigns, so start must run first. Each start call builds a fresh PowerMatrix and so
 * replaces earlier results.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.debug.HProgressBar;
import hpkg.fund.mmatrix.HAbstMMatrix;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMMatrixMaker;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HOperativeMMatrix;
import hpkg.fund.mmatrix.HOperativeMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HDoubleLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//元行列を書き換えず，求めた固有値・固有ベクトルで減次した行列として扱うべき乗法
public class HMemorySavingPowerMethod extends HPowerMethod {
    private HMemorySavingPowerMethod.PowerMatrix	powerMtx	=null;
    public HMemorySavingPowerMethod() {}
    public HMemorySavingPowerMethod( final HMMatrix s,final int eignNum, final int talStep, final double rtmv,
	    final double rtdv, final double lambdaSmall) throws HMMatrixException {
		start(s,eignNum,talStep,rtmv,rtdv,lambdaSmall);
    }
    public HMemorySavingPowerMethod(final HMMatrix 元行列, final int 固有ベクトルの数)
    										throws HMMatrixException {
		this(元行列, 固有ベクトルの数, 100, 1e-10, 1e-10, 1e-10);
    }
    //(固有値の変化量 / 固有値) < 前回と比べて変化がなければ停止する ならば停止
    //固有値が 固有値がこれより小さければ停止する より小さければ停止
    @Override
    public void start(final HMMatrix 元行列, final int 固有ベクトルの数,final int 固有ベクトルあたりの計算回数,
    		final double 固有値がこれより小さければ停止する, final double 前回と比べて変化がなければ停止する,
    		final double 大きさがこれより小さければ停止する) throws HMMatrixException {
    	// A new wrapper per call, so eigenpairs from a previous start are not subtracted again.
    	final PowerMatrix   mtx=powerMtx=new PowerMatrix(元行列);
		/* 変数の初期化 */
		HMVector[] tmp=new HMVector[2];
		tmp[0]=HMMatrixMaker.makeMVector( mtx.isize());
		tmp[1]=HMMatrixMaker.makeMVector( mtx.isize());
		for(int i = 0; i < 固有ベクトルの数; i++){
		    HMVector v0, v;
		    v=	tmp[1];
		    // 一様な初期値は要素和が一定の標本（確信度ベクトル）の共分散行列では零空間に入るので，傾斜のある初期値とする
		    for(int k = 0; k < v.size(); k++){ v.setValue(k, k + 1); }
		    v=	((HOperativeMVector)v).normalize();
		    double lambda = 0d, oldLambda = Double.POSITIVE_INFINITY;
		    /* メインループ */
		    final HProgressBar psnt=	new HProgressBar( 固有ベクトルあたりの計算回数, "固有ベクトル: "+i+"/"+固有ベクトルの数);
		    for(int j = 0;j < 固有ベクトルあたりの計算回数;j++){
		    	psnt.inc();
			    v0 = v;
			    v=	mulAx( mtx, v, 大きさがこれより小さければ停止する,  tmp[j%2]);
			    /* normalize */
			    lambda = HMMatrixMacro.inproQuickly( v, v0)/HMMatrixMacro.inproQuickly(v0, v0);
			    v=	((HOperativeMVector)v).normalize();
			    // An early stop needs a positive lambda plus either lambda under the threshold or
			    // a change smaller than tolerance·lambda. For λ=5 and tolerance 1e-10, the change
			    // must be under 5e-10. oldLambda starts at +∞, so the first step never passes the
			    // change test. Non-positive lambdas run all the steps.
			    if(lambda > 0d &&
			    (lambda < 固有値がこれより小さければ停止する || Math.abs(lambda - oldLambda) < 前回と比べて変化がなければ停止する*lambda)
			    ){
			    	break;
			    }
			    oldLambda = lambda;
		    }
		    /* value and vector update */
		    psnt.finish();
		    // v aliases a scratch buffer that the next eigenvector overwrites, so a copy is
		    // stored.
		    final HMVector ev=	HMMatrixMaker.makeMVector(v.size());
		    ((HOperativeMVector)ev).setValues(v);
		    // After this, every read of mtx sees the matrix with this pair removed.
		    mtx.addEigen(lambda, ev);
		}
    }
    @Override
    public HDoubleLine getEigenValues() {
		return powerMtx.eigenVlus;
    }
    @Override
    public HObjLine<HMVector> getEigenVectors() {
		return powerMtx.eigenVecs;
    }    
    /* 元行列から λ_k v_k v_k^T を差し引いた行列を，値を書き換えずに表す */
	private class PowerMatrix extends HAbstMMatrix {
		/**
		 * The wrapped matrix, which is only ever read.
		 */
		private final HMMatrix		srcMtx;
		private final HDoubleLine	eigenVlus	=new HDoubleLine();
		private final HObjLine<HMVector>	eigenVecs	=new HSimpleObjLine<>();
		public PowerMatrix(final HMMatrix s) throws HMMatrixException	{
			this.srcMtx=s;
			// Calls super because this class's makeMMatrix override throws.
			super.makeMMatrix(s.isize(), s.jsize());
		}
		public void	addEigen(final double rt, final HMVector v){
		    eigenVlus.addDouble(rt);
			eigenVecs.add(v);
		}
		/**
		 * Per-entry cost grows with the number of stored pairs. With a source value of 4, λ=2 and
		 * v_i=v_j=0.5, it returns 4 - 2·0.25 = 3.5.
		 */
		@Override
		public double getValue(final int i, final int j){
			double value=srcMtx.getValue(i, j);
			for(int k=0; k<eigenVecs.size(); k++){
				final HMVector ev=eigenVecs.getQuickly(k);
				value-=eigenVlus.getDouble(k)*(ev.getValue(i)*ev.getValue(j));
			}
			return value;
		}
		@Override	public void makeMMatrix(final int isize, final int jsize)	{ throw new UnsupportedOperationException(); }
		@Override	public void setValue(final int isize, final int jsize, final double value)	{ throw new UnsupportedOperationException(); }
		@Override	public void   read(final InputStream  is)		throws IOException	{ throw new UnsupportedOperationException(); }
		@Override	public void  write(final OutputStream os)		throws IOException	{ throw new UnsupportedOperationException(); }
    }
}
