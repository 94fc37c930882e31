package hpkg.tk.Stdlib;

import hpkg.fund.io.HIOMacro;

import java.io.PrintStream;

public class HProgresser
{
	private PrintStream ps = System.err;

	private int maxGauge = 30;
	private int currGauge = 0;

	private int maxCount = 0;
	private int currCount = 0;

	private boolean ゲージが飽和した = false;

	public void count()
	{
		// 最大のカウント数が指定されていない or ゲージが飽和した
		// の場合は count する意味がない
		if (ゲージが飽和した || maxCount <= 0)
			return;

		// count する
		currCount ++;

		// Stars are printed while the counted fraction passes the drawn fraction, so a count
		// may draw several stars when maxCount is below maxGauge; with maxCount 60 and maxGauge 30
		// a star appears every second count.
		while ((double)currCount / maxCount > (double)currGauge / maxGauge)
		{
			// * の印を表示する
			print("*");

			currGauge ++;

			if (currGauge >= maxGauge)
			{
				println("");

				// After the last star and newline, further counts are ignored.
				ゲージが飽和した = true;
			}
		}
	}

	private void mkLocal(int maxCount, String title, PrintStream ps)
	{
		// With maxCount 0 or below nothing is set up or printed, and count() stays a no-op.
		if (maxCount > 0)
		{
			maxGauge = 30;
			currGauge = 0;

			this.maxCount = maxCount;
			currCount = 0;

			ゲージが飽和した = false;

			this.ps = ps;

			println(title + " : finish = " + maxCount);
			print("\t|");
			// The header has maxGauge-1 dots, so "100%" sits above the last star.
			for (int i=0; i<maxGauge-1; i++)
				print(".");
			println("100%");
			print("\t|");
		}
	}

	public HProgresser(int maxCount, String title, PrintStream ps)
	{
		mkLocal(maxCount, title, ps);
	}

	public HProgresser(int maxCount)
	{
		mkLocal(maxCount, "Progress", System.err);
	}

	public HProgresser(int maxCount, String title)
	{
		mkLocal(maxCount, title, System.err);
	}

	private void print(String s)
	{
		if (ps != null)
			ps.print(s);
	}

	private void println(String s)
	{
		print(s + HIOMacro.LSEP);
	}
}
