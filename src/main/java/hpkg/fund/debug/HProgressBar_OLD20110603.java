package hpkg.fund.debug;

import hpkg.fund.io.HIOMacro;

import java.io.PrintStream;

/**
 * 進行状況を示すのに利用するプログレスバーを提供します。
 * 
 * int 型のデータでバーの伸びを判定するため、バーの長さより大きなデータ数・
 * 処理回数を対象とできます。
 */
/*package*/ final class HProgressBar_OLD20110603
{
	/** バーの実体がある長さ（ラベルなどの分は含まれない） */
	private int barLength = 30;

	/** 完了時点のカウント値 */
	private int finishCount;

	/** 現在までの進行状況のカウンタ */
	private int currCount = 0;
	
	/**
	 * 次回のバー伸ばし命令を伸ばす点（進行状態）
	 */
	private int nextPassingPoint;

	/** バーの文字列の出力先を変更したい場合に設定します */
	private PrintStream prt = null;


	/**
	 * 無指定の設定を用い、プロパティバーを生成します。
	 * 
	 * @param dneCount
	 * 		処理が完了となるプログレスバーの伸びを算出するためのカウント値
	 * 		（バー・終点）
	 * @param fmt 見出しラベルの文字列
	 * @see HProgressBar
	 */
	public HProgressBar_OLD20110603 (int dneCount, String fmt)
	{
		// The defaults are a 30-cell bar written to System.err.
		this(dneCount, fmt, 30, System.err);
	}


	/**
	 * バー処理の設定を指定してプログレスバーを生成します。
	 * 
	 * @param dneCount
	 * 		処理が完了となるプログレスバーの伸びを算出するためのカウント値
	 * 		（バー・終点）
	 * @param tls 見出しラベルの文字列
	 * @param nTS バーの長さ
	 * @param dout バーを出力するバッファ（出力先）
	 * @see HProgressBar
	 */
	public HProgressBar_OLD20110603 (int dneCount, String tls, int nTS,
			PrintStream dout)
	{
		this.finishCount = dneCount;
		this.barLength = nTS;
		
		nextPassingPoint = 0;
		prt = dout;
		if (tls != null)
			println(tls);
		// The header has nTS-1 dots then "100%", and the bar starts under it on the next line.
		print("\t|");
		for (int i = 0; i < nTS - 1; i ++)
			print(".");
		println("100%");
		print("\t|");
	}


	/**
	 * バーをひとつ伸ばします。
	 * 
	 * @return true を返します。
	 */
	public boolean inc ()
	{
		// This is pre-increment, so the first call reports count 1.
		return inc(++ currCount);
	}


	/**
	 * バーの伸びを判定し、文字を出力します。
	 * 
	 * @return true を返します。
	 */
	public boolean inc (int loopCounter)
	{
		// This rounds to the nearest cell. With finishCount 50 and nTS 10, a count of 12 gives 2.4
		// + 0.5, truncated to 2, so stars are printed up to point 3.
		int nextPos = (int) (((double) loopCounter * barLength) / finishCount + 0.5);
		while (nextPos >= nextPassingPoint)
		{
			print("*");
			nextPassingPoint ++;
		}
		return true;
	}


	/**
	 * プロパティバーが最後まで出力されたことをマークします。
	 */
	public void finish ()
	{
		println("");
	}


	/**
	 * バーの文字列をバッファに書き込みます。
	 * 
	 * @param msg バッファに書き込む出力文字列。
	 */
	public void print (String msg)
	{
		// A null stream turns every bar write into a no-op instead of failing.
		if (prt != null)
			prt.print(msg);
	}


	/**
	 * バーの文字列一行分をバッファに書き込みます。
	 * 
	 * @param msg バッファに書き込む出力文字列。
	 */
	public void println (String msg)
	{
		print(msg + HIOMacro.LSEP);
	}
}
