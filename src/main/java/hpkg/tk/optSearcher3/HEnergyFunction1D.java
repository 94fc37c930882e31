/*
 * A one-dimensional function with its first and second derivatives at t.
 */
package hpkg.tk.optSearcher3;

/**
 * 一次元のエネルギー関数。<br>
 */
public interface HEnergyFunction1D extends HEnergyFunction {

    public double f(double t);
    public double df(double t);
    public double d2f(double t);

}
