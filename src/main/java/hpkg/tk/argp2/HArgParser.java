/*
 * Parses a command-line array against options declared beforehand and answers queries about them.
 * Callers declare options with setOption (and separator lines with setHR), then call check; the
 * first check scans the whole array once, marking each declared option that is found and taking
 * the tokens after it as its values. Consumed tokens are blanked in a private copy of the array,
 * so whatever stays there is returned by getOthers. check also makes an option the current one,
 * which getValues, getValue, length and the next methods then read.
 */
package hpkg.tk.argp2;

import hpkg.fund.io.HIOMacro;
import hpkg.tk.Stdlib.HLib;

import java.util.Vector;

public final class HArgParser {

	// 文字列表示に用いる行区切り文字列
	public static final String LSEP = HIOMacro.LSEP;

	public static final String TAB  = "\t";

	public static final String TAB2 = "\t\t";

	// コメント表示の折り返し桁数
	public static final int COLUMN_NUM = 200;
	
	// 与えられたコマンドライン
	
	// コマンド名（null のこともある）
	private String commandName = null;
	
	private String[] args = null;
	private String explanation = null;
	private Vector<OptValue> optvalues = new Vector<OptValue>();

	// コマンドライン文字列のクローン。
	// オプションおよびその値として取得された文字列は、クローンから削除される。
	// したがって、最終的にクローンに残っている文字列は、
	// オプション以外の引数とみなしてよい。
	private String[] argsClone = null;
	
	/**
	 * Set by the first check; parsing is never redone, so options declared after that point are
	 * never looked for in args.
	 */
	private boolean optvaluesAreArranged = false;

	// この2つは、直近に check されたオプションとその値である
	private String option = null;
	/**
	 * Null until a check, and also null when the checked option got no values.
	 */
	private String[] values = null;
	
	// next 系メソッドで次に返す値の位置
	private int valueArrayIndex = 0;

	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝　データセットアップ
	
	public HArgParser(String commandName, String[] args, String explanation) {
		this.commandName = commandName;
		this.args        = args;
		// Parsing blanks out this copy, so args itself stays untouched for getArgs; a null args
		// throws here.
		this.argsClone   = (String[]) args.clone();
		this.explanation = explanation;
	}
	
	public HArgParser(String commandName, String[] args) {
		this(commandName, args, null);
	}
	
	public HArgParser(String[] args) {
		this(null, args);
	}
	
	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝　オプションの宣言
	// maxValueNum は、オプションに続けて取得する値の最大個数
	
	public void setOption(String option, int maxValueNum, String cmt) {
		// Entries keep declaration order, which is both the search order (the first of duplicate
		// names wins) and the toString order.
		OptValue value = new OptValue();
		value.option      = option;
		value.maxValueNum = maxValueNum;
		value.cmt         = cmt;
		value.isHR        = false;
		optvalues.add(value);
	}
	
	public void setOption(String option, int maxValueNum) {
		this.setOption(option, maxValueNum, null);
	}
	
	public void setOption(String option) {
		this.setOption(option, 0, null);
	}
	
	@Deprecated
	public void declareOption(String option, int maxValueNum, String cmt) {
		this.setOption(option, maxValueNum, cmt);
	}
	
	// toString の表示に区切り線を入れる
	public void setHR() {
		OptValue value = new OptValue();
		// A null option never matches a search, since lookups call optionName.equals on each
		// entry's option.
		value.option = null;
		value.isHR   = true;
		optvalues.add(value);
	}
	
	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝　オプションチェックメソッド
	// コマンドラインに、メソッドの引数に与えられたオプションがあるかどうかチェックする。
	// 初回の呼び出し時に、コマンドライン全体を解析する。
	// 宣言されていないオプションが与えられた場合は例外を投げる。
	public boolean check(String optionName) throws HNoSuchOptionDeclaredException {
		if (optvaluesAreArranged == false) {
			this.arrangeOptValues();
			optvaluesAreArranged = true;
		}
		// Each check restarts the next methods at the first value of the newly checked option.
		valueArrayIndex = 0;
		
		OptValue value = this.searchForTargetOptValue(optionName);
		if (value != null) {
			value.alreadyChecked = true;
			// An option that is declared but absent becomes the checked one too, with no values.
			option = value.option;
			values = value.values;
			if (value.specifiedInArgs == true) {
				return true;
			} else {
				return false;
			}
		} else {
			String msg = "そのようなオプションは宣言されていません：" + optionName;
			throw new HNoSuchOptionDeclaredException(msg);
		}
	}

	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝　値ゲットメソッド
	// 引数 optionName が null 以外で、直近に check されたオプションと異なる場合は、
	// そのオプションを check してから値を返す。
	// それ以外の場合は、直近に check されたオプションの値を返す。
	// 値がなければ null を返す。
	
	public String[] getValues(String optionName) throws HNoSuchOptionDeclaredException {
		
		// A null name, or the name already checked, skips check, so the next position is kept; any
		// other name calls check, which resets the position and may throw.
		if (optionName != null) {
			if (optionName.equals(option) == false) {
				check(optionName);
				// values に当該 optionName の値が捕獲されているはず
				return values;
			} else {
				return values;
			}
		} else {
			return values;
		}
	}
	
	public String[] getValues() throws HNoSuchOptionDeclaredException {
		return this.getValues(null);
	}
	
	public String getValue(int index) throws HNoSuchOptionDeclaredException {
		// Callers must know values exist: with no current values this throws NullPointerException,
		// and an index at or past length() throws ArrayIndexOutOfBoundsException.
		return this.getValues(null)[index];
	}
	
	public int length() throws HNoSuchOptionDeclaredException {
		if (this.getValues() == null) {
			return 0;
		} else {
			return this.getValues().length;
		}
	}
	
	@Deprecated
	public String nextWord() throws HNoSuchOptionDeclaredException {
		return this.nextString();
	}
	public String nextString() throws HNoSuchOptionDeclaredException {
		String[] values = this.getValues(null);
		// Returns null once all values are read, or when the option has none.
		if (values != null && valueArrayIndex < values.length) {
			return values[valueArrayIndex++];
		} else {
			return null;
		}
	}
	
	public int nextInt() throws HNoSuchOptionDeclaredException {
		// An exhausted option gives parseInt a null, which throws NumberFormatException.
		return Integer.parseInt(this.nextWord());
	}
	
	public double nextDouble() throws HNoSuchOptionDeclaredException {
		return Double.parseDouble(this.nextWord());
	}
	
	// オプションおよびその値として取得されなかった引数を返す（なければ null）
	public String[] getOthers() {
		// Before the first check nothing has been blanked, so every argument comes back here.
		// Example: with -o declared for two values, {"-o","a","b","x"} leaves {"x"}.
		Vector someOthers = new Vector();
		for (int i = 0; i < argsClone.length; i++) {
			if (argsClone[i] != null) {
				someOthers.add(argsClone[i]);
			}
		}
		return stringVectorToArray(someOthers);
	}
	
	public String getCommandName() {
		return commandName;
	}

	public String[] getArgs() {
		return args;
	}
	
	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝　toString()
	
	private String 罫線 = "\t------------------------------" + LSEP;
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		// Parsing state is shown as it stands: before any check, no option reads as specified and
		// all arguments are listed under Others.
		if (commandName != null) {
			sb.append("* CommandName : " + commandName + LSEP);
		}
		
		if (explanation != null) {
			sb.append("* Explanation : " + explanation + LSEP);
		}
		
		sb.append("* Options" + LSEP);
		for (int i = 0; i < optvalues.size(); i++) {
			OptValue optvalue = optvalues.get(i);
			
			if (optvalue.isHR) {
				sb.append(罫線);
			} else {
				sb.append(TAB + optvalue.option);
				// Only a negative maximum hides the bracketed count.
				if (optvalue.maxValueNum >= 0) {
					sb.append("[" + optvalue.maxValueNum + "]");
				}
				if (optvalue.specifiedInArgs == true) {
					sb.append(" is specified");

					if (optvalue.values != null) {
						sb.append(" with \"");
						for (int j = 0; j < optvalue.values.length; j++) {
							sb.append(optvalue.values[j]);
							if (j < optvalue.values.length - 1) {
								sb.append(" ");
							}
						}
						sb.append("\"");
					} 
				}
				sb.append(LSEP);
				if (optvalue.cmt != null)
					sb.append(TAB2 + HLib.insertWordToStringBy(LSEP + TAB2, optvalue.cmt, COLUMN_NUM) + LSEP);
			}
		}
		
		String[] others = getOthers();
		sb.append("* Others ");
		if (others != null) {
			sb.append("= ");
			for (int i = 0; i < others.length; i++) {
				sb.append(others[i]);
				if (i < others.length - 1) {
					sb.append(", ");
				}
			}
		} else {
			sb.append("are not specified.");
		}
		
		return sb.toString();
	}
	
	// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝　checkOnce
	// 宣言済みで未チェックのオプションであれば check の結果を返す。
	// それ以外は false を返す。
	
	private boolean checkOnce(String optionName) throws HNoSuchOptionDeclaredException {
		
		// Unlike check, an undeclared name gives false here instead of an exception, and a second
		// call for the same option also gives false.
		OptValue value = searchForTargetOptValue(optionName);
		if (value != null) {
			if (value.alreadyChecked == false) {
				return this.check(optionName);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	// コマンドラインを解析する。
	// 宣言されたオプションごとに、続く引数を、次のオプションが現れるまで
	// 最大 maxValueNum 個まで値として取得する。
	private void arrangeOptValues() {
	
		for (int i = 0; i < args.length; i++) {
			// Separator entries never match, so only declared names start an option.
			OptValue value = searchForTargetOptValue(args[i]);
			if (value != null) {
				value.specifiedInArgs = true;
				Vector values = new Vector();
				// Values stop at maxValueNum, at the end of args, or at the next declared option.
				// Example: -o with maximum 2 in {"-o","a","-v","b"} takes only {"a"}.
				for (int j = 0; 
					 j < value.maxValueNum				&&
					 i + j + 1 < args.length			&&
					 this.searchForTargetOptValue(args[i + j + 1]) == null; 
					 j++) {
					values.add(args[i + j + 1]);
					argsClone[i + j + 1] = null;
				}
				// If an option appears twice, the later occurrence replaces the earlier values,
				// though the tokens of both are blanked.
				value.values = stringVectorToArray(values);
				
				argsClone[i] = null;
			}
		}
	}
	
	private OptValue searchForTargetOptValue(String optionName) {
		
		for (int i = 0; i < optvalues.size(); i++) {
			OptValue value = optvalues.get(i);
			// optionName must not be null, since equals is called on it.
			if (optionName.equals(value.option)) {
				return value;
			}
		}
		
		return null;
	}
	
	// 空の Vector に対しては null を返す
	private String[] stringVectorToArray(Vector vector) {
		
		// Returns null rather than an empty array, so callers test for null.
		if (vector.size() == 0) {
			return null;
		} else {
			String[] array = new String[vector.size()];
			for (int i = 0; i < vector.size(); i++) {
				array[i] = (String) vector.get(i);
			}
			return array;
		}
	}
}
