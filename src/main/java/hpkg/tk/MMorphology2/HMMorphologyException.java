package hpkg.tk.MMorphology2;

/**
 * <p> Title: MMorphology </p>
 *
 * <p> Description: モルフォロジー演算の例外クラス </p>
 *
 */
public class HMMorphologyException extends Exception{

	/**
	 * Used to report a bad element name in a COMMAND description.
	 */
	public HMMorphologyException() {
		super();
	}

	public HMMorphologyException(String msg) {
		super(msg);
	}
}
