/*
 * A read-only matrix whose entries are covariances computed on demand from a list of sample
 * vectors, so the n×n array of values is never filled. The constructor computes the mean vector
 * once and sizes the base matrix from its length. Each getValue call then scans all samples.
 * Mutators and stream I/O throw UnsupportedOperationException. After clear, vectors and average
 * are null and getValue cannot run.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mmatrix.HAbstMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HMemorySavingCovarianceMatrix extends HAbstMMatrix {
    private HObjLine<HMVector>	vectors	=null;
    private HMVector			average	=null;
    /**
     * When true, getValue divides by count-1 (unbiased); when false, it divides by count.
     */
    private boolean				不偏分散を計算する=true;
    public HMemorySavingCovarianceMatrix(
    		final HObjLine<HMVector> vectors, final boolean 不偏分散を計算する
    	) throws HMMatrixException {
    	this.vectors=vectors;
    	average=HMMatrixMacro.calAverageVector(vectors);
    	this.不偏分散を計算する = 不偏分散を計算する;
    	// super.makeMMatrix is called directly because this class's override throws.
    	super.makeMMatrix(average.size(),average.size());
    }
    public HMemorySavingCovarianceMatrix(
    		final HObjLine<HMVector> vectors
    	) throws HMMatrixException {
    	this(vectors, true);
    }
    /**
     * Cost is linear in the number of samples per entry, and null samples are skipped and not
     * counted. For one component with values 1 and 3 and mean 2, sum=2, giving 2/1=2 unbiased or
     * 2/2=1 otherwise. A zero divisor yields a non-finite double rather than an exception.
     */
    @Override
    public double getValue(final int isize, final int jsize){
    	double	sum=0.0d;
    	final double	vlu1 =average.getValue(isize);
    	final double	vlu2 =average.getValue(jsize);
    	int		number=0;
    	for(int t=0; t<vectors.size(); t++){
    		final HMVector vec=vectors.getQuickly(t);
    		if(vec!=null){
	    		number++;
	    		sum+=(vec.getValue(isize)-vlu1)*(vec.getValue(jsize)-vlu2);
    		}
    	}
    	if(不偏分散を計算する)	{ number--; }
    	return	sum/number;
    }
    public HMVector getAverageVector(){ return average; }
    @Override
    public void clear(){
    	super.clear();
    	vectors=null;
    	average=null;
    }
    @Override	public void makeMMatrix(final int isize, final int jsize)	{ throw new UnsupportedOperationException(); }
    @Override	public void setValue(final int isize, final int jsize, final double value)	{ throw new UnsupportedOperationException(); }
    @Override	public void   read(final InputStream  is)		throws IOException	{ throw new UnsupportedOperationException(); }
    @Override	public void  write(final OutputStream os)		throws IOException	{ throw new UnsupportedOperationException(); }
}
