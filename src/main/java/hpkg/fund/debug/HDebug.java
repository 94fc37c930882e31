package hpkg.fund.debug;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HVoxels;

import java.awt.Toolkit;
import java.io.PrintStream;

/**
 * 開発時に使用する便利ツールを提供するクラスです。
 */
public final class HDebug
{
	/**
	 * This is the separator appended by println, printwln and HProgressBar.
	 */
	public static final String LSEP = HIOMacro.LSEP;


	/**
	 * for debug.
	 */
	public static int int0 = 0;
	/**
	 * for debug.
	 */
	public static int int1 = 0;
	/**
	 * for debug.
	 */
	public static int int2 = 0;
	/**
	 * for debug.
	 */
	public static int int3 = 0;
	/**
	 * for debug.
	 */
	public static int int4 = 0;
	/**
	 * for debug.
	 */
	public static double dbl0 = 0;
	/**
	 * for debug.
	 */
	public static double dbl1 = 0;
	/**
	 * for debug.
	 */
	public static double dbl2 = 0;
	/**
	 * for debug.
	 */
	public static double dbl3 = 0;
	/**
	 * for debug.
	 */
	public static double dbl4 = 0;
	/**
	 * for debug.
	 */
	public static String str0 = null;
	/**
	 * for debug.
	 */
	public static String str1 = null;
	/**
	 * for debug.
	 */
	public static String str2 = null;
	/**
	 * for debug.
	 */
	public static String str3 = null;
	/**
	 * for debug.
	 */
	public static String str4 = null;


	/**
	 * デバッグ用メッセージの出力先を示します。
	 */
	private static PrintStream debugPrinter = System.err;


	/**
	 * デバッグ用のメッセージ出力先を変更します。
	 *
	 * @param dout 出力先に指定する PrintStream
	 */
	public static void setPrinter (PrintStream dout)
	{
		// Passing null silences print, println and exit's message; printf then returns null.
		debugPrinter = dout;
	}


	/**
	 * デバッグメッセージの出力先を参照します。
	 *
	 * @return PrintStream オブジェクトを返します。
	 */
	public static PrintStream getPrinter ()
	{
		return debugPrinter;
	}


	/**
	 * 内部のメッセージ出力ストリームにメッセージを出力します。
	 * <p>
	 * 出力先は setPrinter で指定されたもので、既定では
	 * java.lang.System クラスの err です。
	 *
	 * @param msg 出力するメッセージ
	 */
	public static final PrintStream print (String msg)
	{
		if (debugPrinter != null)
		{
			debugPrinter.print(msg);
			// Each message is flushed at once so it appears in order with other output.
			debugPrinter.flush();
		}
		return debugPrinter;
	}


	/**
	 * 内部のメッセージ出力ストリームにメッセージを改行付きで出力します。
	 * <p>
	 * 出力先は setPrinter で指定されたもので、既定では
	 * java.lang.System クラスの err です。
	 *
	 * @param msg 出力するメッセージ
	 */
	public static final PrintStream println (String msg)
	{
		return print(msg + LSEP);
	}


	/**
	 * @param fmt 書式指定
	 */
	public static final PrintStream printf (String fmt, Object... args)
	{
		// Unlike print, this returns null rather than the printer when output is disabled.
		if (debugPrinter != null)
		{
			debugPrinter.printf(fmt, args);
			debugPrinter.flush();
			return debugPrinter;
		}
		return null;
	}


	/**
	 * 内部のメッセージ出力ストリームに例外の文字列表現を出力します。
	 * <p>
	 * 出力先は setPrinter で指定されたもので、既定では
	 * java.lang.System クラスの err です。
	 *
	 * @param e 出力する例外
	 */
	public static final PrintStream println (Exception e)
	{
		return print(e + LSEP);
	}



	// ****************************************************************
	// ********  デバッグウィンドウへのメッセージ出力系
	// ****************************************************************
	private static HTextAreaWindow debugWindow = null;

	/**
	 * デバッグウィンドウにメッセージを出力します。
	 *
	 * @param msg 付加メッセージ
	 */
	public static final void printw (String msg)
	{
		//ウィンドウが未生成または閉じられていれば作り直す。
		if (debugWindow == null || !debugWindow.isShowing())
		{
			// If the user closes the window, its text is lost and a fresh window is opened on the
			// next call.
			debugWindow = new HTextAreaWindow("Debug Window");
		}
		debugWindow.append(msg);
	}

	public static final void printwln (String msg)
	{
		printw (msg + LSEP);
	}

	public static final void printwln (Exception e)
	{
		// Only this exception's own frames are shown; its cause is not printed.
		printw (e.toString() + LSEP);
		StackTraceElement[] stk = e.getStackTrace();
		for (int i = 0; i < stk.length; i ++)
		{
			printw("\tat " + stk[i].toString() + LSEP);
		}
	}


	// ****************************************************************
	// ********  System.exit(status).
	// ****************************************************************
	/**
	 * プログラムを終了させます。このとき、終了ステータスを指定します。
	 *
	 * @see System.exit(int)
	 *
	 * @param status 終了ステータス
	 */
	public static final void exit (int status)
	{
		// This goes through the debug printer, so it is dropped if the printer is null.
		println("DEBUG EXIT");
		System.exit(status);
	}

	/**
	 * プログラムを終了させます。
	 * このとき指定されるステータスは０です。
	 *
	 * @see System.exit(int)
	 */
	public static final void exit ()
	{
		exit(0);
	}

	/**
	 * ボクセルデータ出力のためのラッパーメソッド。
	 */
	public static final void writeVoxels (HVoxels dst, String fileName)
	{
		// Any failure, including from the constructor, is rethrown unchecked.
		try
		{
			HMappedImage MI = new HMappedImage(dst);
			MI.writeVoxels(fileName);
			println("DEBUG: Voxel writing = " + fileName);
		} catch (Exception e) {
			//Debug 用メソッドなのではき出し
			throw new HExceptionWrapper(e);
		}
	}


	/**
	 * ボクセルデータ入力のためのラッパーメソッド。
	 */
	public static final HMappedImage readVoxels (String fileName)
	{
		try
		{
			HMappedImage MI = new HMappedImage();
			MI.readVoxels(fileName);
			return MI;
		} catch (Exception e) {
			//Debug 用メソッドなのではき出し
			throw new HExceptionWrapper(e);
		}
	}


	/**
	 * 現在設定されている例外処理方法で例外を処理します。
	 *
	 * @param e ハンドリングする Exception
	 *
	 * @see #treatException(Exception)
	 */
	@Deprecated
	public static final void handleException (Exception e)
	{
		treatException(e);
	}


	// ****************************************************************
	// ********  例外処理メソッド群
	// ****************************************************************
	/**
	 * 現在の例外処理方法です。
	 */
	private static int _exceptionTreatingMethod
			= HDebug.ET_PRINTING_STACK_TRACE;

	/**
	 * Exception のための対処方法を返します。
	 *
	 * @return 対処方法を返します。
	 * @deprecated Please use {@code exceptionTreater()}
	 */
	@Deprecated
	public static int exceptionTreatingMethod ()
	{
		return _exceptionTreatingMethod;
	}


	/**
	 * Exception のための対処方法を設定します。
	 *
	 * @param method 対処方法です。
	 * @return 以前の対処方法を返します。
	 * @deprecated Please use {@code exceptionTreater(int)}
	 */
	@Deprecated
	public static int exceptionTreatingMethod (int method)
	{
		int oldTreater = _exceptionTreatingMethod;
		_exceptionTreatingMethod = method;
		return oldTreater;
	}


	/**
	 * Exception のための対処方法を返します。
	 *
	 * @return 対処方法を返します。
	 * @see #exceptionTreater(int)
	 */
	public static int exceptionTreater ()
	{
		return _exceptionTreatingMethod;
	}


	/**
	 * Exception のための対処方法を設定します。
	 *
	 * @param method 対処方法です。
	 * @return 以前の対処方法を返します。
	 * @see #exceptionTreater()
	 */
	public static int exceptionTreater (int method)
	{
		int oldTreater = _exceptionTreatingMethod;
		_exceptionTreatingMethod = method;
		return oldTreater;
	}


	/**
	 * This uses the current mode; exceptionTreatingMethod() returns the same value as
	 * exceptionTreater().
	 */
	public static void treatException (Exception e)
	{
		treatException(e , null , exceptionTreatingMethod());
	}


	public static void treatException (Exception e, String msg)
	{
		treatException(e, msg, exceptionTreatingMethod());
	}


	public static void treatException (Exception e, int treater)
	{
		treatException(e, null, treater);
	}


	public static void treatException (Exception e, String msg, int treater)
	{
		// ET_NO_OPERATION and any unknown value fall to default and do nothing.
		switch (treater)
		{
			case ET_PRINTING_STACK_TRACE:
			{
				// The stack trace and msg go to System.err directly, not to the debug printer.
				e.printStackTrace();
				if (msg != null)
					System.err.println(msg);
				break;
			}
			case ET_WRAPPING:
			{
				// msg is discarded in this mode.
				throw new HExceptionWrapper(e);
			}
			case ET_DISPLAYING_STACK_TRACE:
			{
				// This keeps a null msg from being shown as "null". The empty line after it
				// separates entries in the window.
				if (msg == null)
					msg = "";
				printwln(e);
				printwln(msg);
				printwln("");
				break;
			}
			default:
				break;
		}
	}


	/** 例外処理を行わない. */
	public static final int ET_NO_OPERATION = 0;
	/**
	 * スタックトレースを出力します。
	 * メッセージを指定した場合には、捕捉した例外の後に該当メッセージを
	 * 出力します。
	 */
	public static final int ET_PRINTING_STACK_TRACE = 1;
	/**
	 * RuntimeException に変換して再スローします。
	 */
	public static final int ET_WRAPPING = 2;
	/**
	 * このメソッドはデバッグとして利用されることを想定しています。本番環境などで
	 * 利用する場合には、エラーログの取得などを検討してください。<br />
	 * スタックトレースを出力します。指定されたメッセージと、捕捉された例外の
	 * スタックトレースを HTextAreaWindow に出力します。
	 *
	 * @see hpkg.fund.debug.HTextAreaWindow
	 */
	public static final int ET_DISPLAYING_STACK_TRACE = 3;


	// ****************************************************************
	// ********  その他
	// ****************************************************************
	public static void beep (int nbeep, long termsec) throws InterruptedException
	{
		// The pause falls only between beeps, so 3 beeps with termsec 500 wait 1000 ms. nbeep <= 0
		// does nothing.
		for (int i = 0; i < nbeep; i ++)
		{
			beep();
			if (i < nbeep - 1)
				Thread.sleep(termsec);
		}
	}


	/**
	 * 音源がある場合にビープを鳴らします。
	 *
	 * @see java.awt.Toolkit
	 * @see java.awt.Toolkit#beep()
	 */
	public static void beep ()
	{
		Toolkit.getDefaultToolkit().beep();
	}


	public static void wait  (Object obj, long timeout)
	{
		try
		{
			// The caller must hold obj's monitor. A timeout of 0 waits until notified.
			// Interruption is rethrown unchecked.
			obj.wait(timeout);
		} catch (InterruptedException e) {
			throw new HExceptionWrapper(e);
		}
	}
}
