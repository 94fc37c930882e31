/*
 * A searcher that does no searching: start pushes the line's values onto stack 1 and evaluates the
 * energy once through checkMinEnergy, and searchingTimes reports zero. It adds no settings of its
 * own.
 */
package hpkg.tk.optSearcher;

import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.fund.oline3.HObjLine;

/**
	<P>HEFuncCalculator.java
**/

//	Evaluates the energy once without searching
public class HEFuncCalculator <T extends HXData> extends HMinSearcher<T>
{
	@Override
	public void reset()
	{
		super.reset();
	}

	@Override
	public int searchingTimes()
	{
		return 0;
	}

	@Override
	public double start(HEnergyFunction<T> efunc,
						HObjLine<T> line)
						throws HXDataDomainException, HOptSearcherException
	{
		super.pushValuesToStacks(1, line);
		return checkMinEnergy(efunc, line, null);
	}
	@Override
	public void parseItem(
		HItemTokenizer tkner)
		throws HInvalidItemFormatException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		super.parseItem(tkner);
		// Every word up to the terminating ";" is skipped.
		while(true)
		{
			String item = tkner.nextWord().intern();
			if(item == ";".intern())break;
		};
	}
	@Override
	public String toString()
	{
		// The trailing ";" matches the terminator that parseItem consumes.
		StringBuffer sb = new StringBuffer(super.toString())
			.append(";");
		return sb.toString();
	}
}
