package hpkg.fund.debug;

import hpkg.fund.io.HIOMacro;

/**
 * 進行状況を示すのに利用するプログレスバーを提供します。
 * 
 * int 型のデータでバーの伸びを判定するため、バーの長さより大きなデータ数・
 * 処理回数を対象とできます。
 */
public final class HProgressBar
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


	/**
	 * バー処理の設定を指定してプログレスバーを生成します。
	 * 
	 * @param dneCount
	 * 		処理が完了となるプログレスバーの伸びを算出するためのカウント値
	 * 		（バー・終点）
	 * @param tls 見出しラベルの文字列
	 */
	public HProgressBar (int dneCount, String tls)
	{
		this(dneCount, tls, 30);
	}


	/**
	 * 任意のバーの長さを指定してプログレスバーを生成します。
	 * 
	 * @param dneCount
	 * 		処理が完了となるプログレスバーの伸びを算出するためのカウント値
	 * 		（バー・終点）
	 * @param tls 見出しラベルの文字列
	 * @param nTS バーの長さ
	 */
	public HProgressBar (int dneCount, String tls, int nTS)
	{
		this.finishCount = dneCount;
		this.barLength = nTS;
		nextPassingPoint = 0;
		if (tls != null)
			println(tls);
		print("\t|");
		// The header has nTS-1 dots then "100%", and the bar starts under it on the next line.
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
		// This rounds to the nearest cell. With finishCount 200 and barLength 30, a count of 100
		// gives 15, so stars are printed until nextPassingPoint is 16. Because nextPassingPoint
		// starts at 0, the first call always prints at least one star.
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
	 * バーの文字列を HDebug の出力先に書き込みます。
	 * 
	 * @param msg 書き込む出力文字列。
	 */
	public void print (String msg)
	{
		HDebug.print(msg);
	}


	/**
	 * バーの文字列一行分を HDebug の出力先に書き込みます。
	 * 
	 * @param msg 書き込む出力文字列。
	 */
	public void println (String msg)
	{
		print(msg + HIOMacro.LSEP);
	}


	/**
	 * プロパティバーの出力を終了します。
	 * 
	 * @exception Throwable スーパークラスの finalize が送出する例外
	 */
	public void finalize ()
		throws Throwable
	{
		// The closing newline appears only when the object is finalized, and that moment is not
		// predictable.
		finish();
		super.finalize();
	}
}
