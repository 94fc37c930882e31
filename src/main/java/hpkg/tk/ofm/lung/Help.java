/*
 * Holds the ofml help text as one static string. Its lines are joined with the platform line
 * separator read at class load.
 */
package hpkg.tk.ofm.lung;

/**
 * ヘルプメッセージを保持するクラス
 */
class
Help {

/**
 *  システムに設定されている行セパレータ
 */
  private static final String ls = System.getProperty("line.separator");

  public static String msg =
      "● 名前" + ls +
      "   ofml (Object Field Model for Lung) " + ls +
      "   " + ls +
      "● 形式" + ls +
      "   ofml [-option] files" + ls +
      ls +
      "● 機能説明" + ls +
      ls +
      "-help, -h" + ls +
      ls +
      "   ヘルプメッセージを出力する．" + ls +
      ls +
      ls;
  
}



//EOF
