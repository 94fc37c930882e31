package hpkg.fund.debug;

import java.io.PrintStream;

/**
 * 進行状況を示すのに利用するプログレスバーを提供します。
 * 
 * int 型のデータでバーの伸びを判定するため、バーの長さより大きなデータ数・
 * 処理回数を対象とできます。
 */
/*package*/ final class HProgressBar_OLD
{
	/** 進行状況を図るためのバーの長さ */
	private static int BAR_LENGTH = 30;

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
	 * 基本の設定を指定して、System.err に出力するプロパティバーのインスタンスを
	 * 生成します。
	 * 
	 * @param dneCount
	 * 		処理が完了となるプログレスバーの伸びを算出するためのカウント値
	 * 		（バー・終点）
	 * @param fmt 見出しラベルの文字列
	 */
	public HProgressBar_OLD (int dneCount, String fmt)
	{
		this(dneCount, fmt, System.err);
	}

	/**
	 * プロパティバーの生成ステップの初期を担当します。
	 * 
	 * @param dneCount
	 * 		処理が完了となるプログレスバーの伸びを算出するためのカウント値
	 * 		（バー・終点）
	 * @param tls 見出しラベルの文字列
	 * @param dout バーを出力するバッファ（出力先）
	 */
	public HProgressBar_OLD (int dneCount, String tls, PrintStream dout)
	{
		nextPassingPoint = 0;
		finishCount = dneCount;
		currCount = 0;
		prt = dout;
		// dout must not be null, because every write here and in inc uses it directly.
		if (tls != null)
			prt.println(tls);
		prt.print("\t|");
		for (int i = 0; i < BAR_LENGTH - 1; i ++)
			prt.print(".");
		prt.println("100%");
		prt.print("\t|");
	}


	/**
	 * バーをひとつ伸ばします。
	 * 
	 * @return true を返します。
	 */
	public boolean inc ()
	{
		return inc(++ currCount);
	}


	/**
	 * バーの伸びを判定し、文字パターンを出力します。
	 * 
	 * @return true を返します。
	 */
	public boolean inc (int loopCounter)
	{
		// Stars are printed until the bar catches up with the ratio, so one call may print several.
		double R = (double) loopCounter / finishCount;
		while (nextPassingPoint < BAR_LENGTH && R > (double) nextPassingPoint / BAR_LENGTH)
		{
			prt.print("*");
			nextPassingPoint ++;
			// The line is ended when the bar is full. After that no more stars are printed.
			if (nextPassingPoint >= BAR_LENGTH)
				prt.println("");
		}
		return true;
	}


	/**
	 * プロパティバーが最後まで出力されたことをマークします。
	 */
	public void finish ()
	{
		prt.println("");
	}
}
