package hpkg.tk.searcher;

import hpkg.fund.oline3.HObjLine;

/**
 * <code>HEnergyFunction</code> は探索で最小化するエネルギー関数。
 */
@SuppressWarnings("serial")
public interface HEnergyFunction<T extends HXData>
{
	/**
	 * 無限大とみなすエネルギー値。
	 */
	public static final double ENERGY_INFINITY= 1.0e+100;
	
	/**
	 * エネルギー関数
	 * @return エネルギー
	 */
	public double efunc(HObjLine<T> x, Object arg)
	    throws HXDataDomainException;
}
