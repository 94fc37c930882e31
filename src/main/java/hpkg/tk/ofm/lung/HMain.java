/*
 * Runs the ofml lung-model tool from the command line. It declares options on an HArgParser and
 * runs the single stage that the arguments select. The stages hand an HLungData file along: -o1
 * builds belief vectors from the CT and cancer CSV lists, and -o2 reads that file and adds an
 * eigen calculator. -o3 and -o4 read the -o2 result, either to rebuild a vector from coefficients
 * or to evaluate the eigen space. Most stages that write data also record the argument string in
 * the data's comments.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.fcsv2.HFCsv;
import hpkg.fund.fcsv2.HInvalidFieldNameException;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.tk.ImageFilter.HImageFilterException;
import hpkg.tk.argp2.HArgParser;
import hpkg.tk.argp2.HNoSuchOptionDeclaredException;
import hpkg.tk.optSearcher2.HOptSearcherException;
import hpkg.tk.optSearcher2.HXDataDomainException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 肺がんモデルのメインルーチンです．
 */
public class
HMain {

  /**
   * メインルーチンです．
   */
  public void
  main(String name, String[] args)
    throws FileNotFoundException, HVoxelMakingFailureException,
    FileNotFoundException, IOException, HUnknownDepthSpecifiedException,
    HInvalidFieldNameException, HNoSuchOptionDeclaredException,
    ClassNotFoundException, HMMatrixException, HImageFilterException,
    HOFMLException, InstantiationException, IllegalAccessException,
    HXDataDomainException, HOptSearcherException, HInvalidMIKeyException {

    // The count passed with each option matches the value tokens its branch reads through
    // getValue, for example 3 for the ct, cancer and output files of -o1.
    HArgParser parser = new HArgParser(name, args);
    {
      parser.setOption("-h", 0,
          "helpメッセージの出力");

      parser.setOption("-help", 0,
          "helpメッセージの出力");

      parser.setOption("-o1-convert-images-to-belief-vectors", 3,
          ("-o1-convert-images-to-belief-vectors ct.fcsv cancer.fcsv data1.dat //" +
              " ct.fcsv (各行がCT画像名とマスク画像名）と cancer.fcsv(各行が癌データ）のファイルを読み込んで，" +
              "確信度ベクトルを生成し，" +
              "データを data1.dat に出力する．"));

      // Each short alias (-o1 to -o4) is declared with the same count as its long name and empty
      // help text, and shares the long name's branch below.
      parser.setOption("-o1", 3, "");

      parser.setOption("-o2-cal-eigen-vectors", 2,
          ("-o2-cal-eigen-vectors data1.dat data2.dat // 確信度ベクトルから固有値と固有ベクトルを求める"));

      parser.setOption("-o2", 2, "");

      // The count of 1000 leaves room for a variable list of r coefficients after the data file.
      parser.setOption("-o3-transform-eigen-space", 1000,
          ("-o3-transform-eigen-space data2.dat r1 r2 ... //" +
              " 「平均ベクトル＋Σr_i × i番目の固有ベクトル」を計算し，" +
              "bv_te*.mi というファイルを出力する．"));

      parser.setOption("-o3",      1000, "");

      parser.setOption("-o4-evaluate-eigen-space",        2,
          "-o4-evaluate-eigen-space data2.dat // 確信度固有空間を評価する");

      parser.setOption("-o4", 2, "");

      // These four switches take no tokens and have no help text.
      parser.setOption("-init", 0, "");
      parser.setOption("-through", 0, "");
      parser.setOption("-disp", 0, "");
      parser.setOption("-test-dummy-ebv", 0, "");
    }
    // The branches are tested in order, so only the first matching option runs, and -h or -help
    // takes precedence over everything else.
    if (parser.check("-h") || parser.check("-help"))
    {
      System.out.println(parser);
      System.exit(0);
    } else if (parser.check("-init")) {
      // -init writes a newly constructed HLungData, with only the argument string added, to the
      // path "-".
      HLungData data = new HLungData();
      data.comments.append(HIOMacro.LSEP + HIOMacro.toArgString("ofml", args));
      HLungData.write(data, "-");
    } else if (parser.check("-through")) {
      // -through reads from "-" and writes straight back to "-" without changing anything.
      HLungData data = HLungData.read("-");
      HLungData.write(data, "-");
    } else if (parser.check("-o1-convert-images-to-belief-vectors")
    ||         parser.check("-o1")) {
      String fctCt     = parser.getValue(0);  // (token1, file CT)
      String fcancer   = parser.getValue(1);  // (token2, file cancer)
      String fdata     = parser.getValue(2);  // (token3, file data)
      convertImagesToBeliefVectors(fctCt, fcancer, fdata, args);
    } else if (parser.check("-o2-cal-eigen-vectors")
    ||         parser.check("-o2")) {
      String f1        = parser.getValue(0);  // (token1, file input)
      String f2        = parser.getValue(1);  // (token2, file output)
      calEigenVectors(f1, f2, args);
    } else if (parser.check("-o3-transform-eigen-space")
    ||         parser.check("-o3")) {
      String f1    = parser.getValue(0);  // (token1, file input)
      // Token 0 is the data file, so r gets one entry fewer than the token count. For "-o3
      // data2.dat 0.5 -1", size is 3, r is {0.5, -1.0} and sfx becomes "_0.5_-1.0".
      int     size = parser.length();
      double[] r   = new double [size-1];
      StringBuffer sfx = new StringBuffer();
      for (int i=1; i<size; i++) {
        // A token that is not a number makes parseDouble throw NumberFormatException before any
        // file is read.
        r[i-1]   = Double.parseDouble(parser.getValue(i));  // ith r
        sfx.append("_" + r[i-1]);
      }
      HLungData data = HLungData.read(f1);
      // This relies on the ebvCal that the -o2 stage stored in the data file.
      HMVector vb    = data.ebvCal.getVectorOnEigenSpace(r);
      HBeliefVectorChecker.check(vb, data);
      // The suffix built from r makes the output stem unique per coefficient set, for example
      // "bv_te_0.5_-1.0".
      String fstem   = HBeliefVectorVisualizer.writeBeliefImages(data, vb, 1000, "bv_te" + sfx);
      System.err.println(">>> " + fstem + "*.mi are written <<<");
    } else if (parser.check("-o4-evaluate-eigen-space")
    ||         parser.check("-o4")) {
      String f1        = parser.getValue(0);  // (token1, file input)
      String f2        = parser.getValue(1);  // (token2, file output)
      HLungData data = HLungData.read(f1);
      // The argument string is appended both before and after the evaluation, as in the other
      // writing stages.
      data.comments.append(HIOMacro.LSEP + HIOMacro.toArgString("ofml", args));
      data.esEvl = new HEigenSpaceLOOEvaluator();
      data.esEvl.evaluate(data);
      data.comments.append(HIOMacro.LSEP + HIOMacro.toArgString("ofml", args));
      HLungData.write(data, f2);
    } else if (parser.check("-disp")) {
      HLungData data = HLungData.read("-");
      // -disp reads from "-" and images only the first belief vector, under the stem "oi". It
      // needs a bvPro saved by -o1.
      HBeliefVectorVisualizer.writeBeliefImages(data, (HMVector) data.bvPro.getBeliefVectors().get(0), 1000, "oi");
    } else if (parser.check("-test-dummy-ebv")) {
      new HDummyEBVTester().start();
    }
  }


  /**
   * CT画像と癌データのファイルを読み込んで，確信度ベクトルを生成する．
   * <p>
   *
   * @param ctFile 各行がCT画像名とマスク画像名であるCSVファイル
   * @param cancerFile 各行が癌データであるCSVファイル
   * @param outputFile 出力ファイル
   * @param args コマンドライン引数
   * @exception FileNotFoundException CSVファイルが存在しない
   */
  private void
  convertImagesToBeliefVectors(String ctFile, String cancerFile, String outputFile, String[] args)
    throws FileNotFoundException, HVoxelMakingFailureException,
    FileNotFoundException, HMMatrixException, IOException,
    HUnknownDepthSpecifiedException, HInvalidFieldNameException,
    HImageFilterException, HOFMLException, HInvalidMIKeyException {

    // Both CSV files are loaded fully before any data is built, so a missing file fails before
    // anything is written.
    HFCsv ctCsv = new HFCsv();
    ctCsv.readCommaSeparatedCsv(ctFile);
    HFCsv cancerCsv = new HFCsv();
    cancerCsv.readCommaSeparatedCsv(cancerFile);

    // init runs on the fresh data before the producer fills it.
    HLungData data = new HLungData();
    data.init();
    data.comments.append(HIOMacro.LSEP + HIOMacro.toArgString("ofml", args));

    data.bvPro = new HBeliefVectorProducer();
    // produce reads the CT/mask and cancer rows and stores the resulting belief vectors in bvPro.
    data.bvPro.produce(data, ctCsv, cancerCsv);

    {
      HObjLine _v = data.bvPro.getBeliefVectors();
      for (int i=0; i<_v.size(); i++) {
        // 負の index で飛ばされた番号は null のまま残るので画像化しない
        if (_v.get(i) == null) continue;
        // One image set is written per belief vector, named "bv" plus its index from the CSV.
        HBeliefVectorVisualizer.writeBeliefImages(data, (HMVector) _v.get(i), 1000, "bv" + i);
      }
    }

    data.comments.append(HIOMacro.LSEP + HIOMacro.toArgString("ofml", args));

    // The data is written only after all images have been produced, so a failure while imaging
    // leaves no output file.
    HLungData.write(data, outputFile);
  }


  /**
   * 確信度ベクトルから固有値と固有ベクトルを求め，ファイルに出力する．
   * <p>
   *
   * @param inputFile 確信度ベクトルを含むHLungDataのファイルパス
   * @param outputFile 固有空間を含むHLungDataの出力先
   * @param args コマンドライン引数
   */
  private void
  calEigenVectors(String inputFile, String outputFile, String[] args)
    throws FileNotFoundException, HVoxelMakingFailureException,
    FileNotFoundException, HMMatrixException, IOException,
    HUnknownDepthSpecifiedException, HInvalidFieldNameException,
    HImageFilterException, ClassNotFoundException, InstantiationException,
    IllegalAccessException, HInvalidMIKeyException {

    // The input must be a file written by the -o1 stage, because the calculator works on the
    // belief vectors it holds.
    HLungData data = HLungData.read(inputFile);
    data.comments.append(HIOMacro.LSEP + HIOMacro.toArgString("ofml", args));

    data.ebvCal = new HEigenBeliefVectorCalculator();
    data.ebvCal.calculate(data, -1);

    // The average and eigen belief vectors are imaged before the data is saved.
    data.ebvCal.visualizeAverageEigenBeliefVectors();

    data.comments.append(HIOMacro.LSEP + HIOMacro.toArgString("ofml", args));
    HLungData.write(data, outputFile);
  }

}

//EOF
