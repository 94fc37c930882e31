/*
 * Turns two CSV columns, a recommendation verdict and a CAD abnormality, into ROC points.
 * convertCsvToListDouble counts positive (verdict > 0) and other rows and sorts them ascending by
 * abnormality. Walking the sorted rows, it emits one {false-positive ratio, recall, verdict}
 * triple per row. drawXGraphFromListDouble writes the first two values of each triple, one line
 * per point.
 */
package hpkg.tk.lcc_base;

import hpkg.fund.csv.HCsv;
import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.util.ArrayList;
import java.util.List;

/**
 * リコメンドの結果をもとにROCを生成します。
 */
public final class HROCMacro {

  /**
   * csvファイルの２つの列をもとに、ROCを構築するための double の配列リストを構築します。
   */
  public static List<double[]> convertCsvToListDouble(
    HCsv csv, int judgeDr, int cadAbn)
  {
    double[] array;

    // 異常（リコメンド正）と判定された影の総数
    int n_abn_all = 0;
    // 正常（リコメンド誤）と判定された影の総数
    int p_nor_all = 0;

    // CAD異常度の最小値と最大値
    double max_cad_abn = Double.NEGATIVE_INFINITY;
    double min_cad_abn = Double.POSITIVE_INFINITY;

    // csvデータ（リコメンドの正誤とCAD異常度）
    HObjLine<CsvEntry> rocs = new HSimpleObjLine<CsvEntry>();

    for (int y=0; y<csv.ysize(); ++y) {
      CsvEntry entry = new CsvEntry();
      entry.judgeDr = csv.getInt(judgeDr, y);
      entry.CAD異常度 = csv.getDouble(cadAbn, y);
      rocs.add(entry);

      // Any verdict of 0 or below counts as negative.
      if (entry.judgeDr > 0) ++n_abn_all;
      else                   ++p_nor_all;

      min_cad_abn = Math.min(entry.CAD異常度, min_cad_abn);
      max_cad_abn = Math.max(entry.CAD異常度, max_cad_abn);
    }
    HDebug.println("異常総数, 正常総数 = "+n_abn_all+", "+p_nor_all);
    HDebug.println("CAD異常度 = {"+min_cad_abn+", "+max_cad_abn+"}");

    // 次に「CAD異常度」の大小でソートします。
    rocs.sort(new CsvEntryComparator());

    // ROCをカウントして、ROCをスタックします
    List<double[]> listDouble = new ArrayList<double[]>();
    int n_cor = 0;
    int p_inc = 0;
    for (int y=0; y<rocs.size(); ++y) {
      CsvEntry entry = rocs.get(y);
      if (entry.judgeDr > 0) ++n_cor;
      else                   ++p_inc;

      // ＣＡＤ判定の誤差CAD異常度をもとに、偽陽性率と感度を求めます。
      double error_ratio = ((double)p_nor_all - p_inc)/p_nor_all;
      double recall_rate = ((double)n_abn_all - n_cor)/n_abn_all;

      array = new double[3];
      array[0] = error_ratio;
      array[1] = recall_rate;
      array[2] = entry.judgeDr;
      listDouble.add(array);
    }
    return listDouble;
  }

  /**
   * ROCの図を Ｘグラフ形式の文字列として書き出します。
   */
  public static String drawXGraphFromListDouble(List<double[]> lroc) {
    StringBuffer buff = new StringBuffer();
    for (int z=0; z<lroc.size(); ++z) {
      double[] sml = lroc.get(z);
      buff.append(sml[0]+", "+sml[1]+HIOMacro.LSEP);
    }
    return buff.toString();
  }
}
