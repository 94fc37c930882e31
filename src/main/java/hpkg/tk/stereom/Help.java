/*
 * Holds the help text of the stereom program as one static string, assembled once when the class
 * is initialized. The text gives the command form and describes the options -h/-help, -match,
 * -calibration, -set-cp, -showXYZ, -mdisp and -remove-outside, with their file arguments. For
 * -match it shows a sample CSV parameter file with one "name, value" pair per line, and for
 * -calibration a sample calibration-data CSV, with a comment line before each entry. The class
 * only supplies the string and never prints it itself.
 */
package hpkg.tk.stereom;

	// ヘルプ表示用クラス
class Help{
	/**
	 * Static fields are initialized in textual order, so this must stay above msg; if it were
	 * moved below, msg would be built while ls is still null, and every line break would become
	 * the text "null".
	 */
	static private final String ls = System.getProperty("line.separator"); //行区切り
	/**
	 * Each help line ends with ls, so the break follows the running platform, for example "\r\n"
	 * on Windows. The `"" + ls` pieces make the blank lines between sections. The field is public
	 * and not final, so code that can see the class can read it and could also replace it.
	 */
	static public  String msg =
	"● 名前" + ls + "   stereom : ステレオマッチング他を行うプログラム" + ls +
	""        + ls + "● 形式" + ls + "   stereom [-option ...] files ..." + ls +
	""        + ls + "● 機能説明" + ls +
	"   ○ -h,-help : ヘルプメッセージを出力する．" + ls + 
	""             + ls + 
	"   ○ -match : 左右のステレオカラー画像(Left-image, Right-image)にウィンドウ類似度を基準としたステレオマッチングを適用し，視差画像(DisParity-image-prefix，プレフィックスだけ与える)を出力する．マッチングのパラメータファイル PArameters.csv は CSV 形式で与える．パラメータ名とその内容については下記と HStereoMatcher.java を参照．" + ls + "" + ls +
	"   stereom -match Left-image.{jpg,gif,mi,parl} Right-image.{jpg,gif,mi,parl} DisParity-image-prefix [PArameters.csv]" + ls + "" + ls + "パラメータファイルの内容)" + ls + 
	"# マッチングのためのウィンドウサイズ．奇数のみ指定可．整数値．" + ls + "windowSize, 51" + ls + "" + ls +
	"# 最小視差．整数値．" + ls + "minDisparity, 20" + ls + "" + ls +
	"# 最大視差．整数値．" + ls + "maxDisparity, 120" + ls + "" + ls +
	"# 視差値の配列にこのサイズのスムージングフィルタを適用する．奇数のみ指定可．整数値．" + ls + "smoothFilterSizeForDisparityArray, 3" + ls + "" + ls +
	"# エッジ強度∈[0,MAX_EDGE_STRENGTH(255)] がこの値以上のエッジだけ対応付けする．整数値．" + ls + "edgeStrengthForMatching, 50" + ls + "" + ls +
	"# 類似度∈[0,MAX_SIMILARITY(255)] がこの値以上のときだけ，ウィンドウが照合したとする．整数値．" + ls + "similarityToBeMatched, 50" + ls + "" + ls +
	"# 最大類似度と第２類似度と比がこの値以上のときだけ，ウィンドウが照合したとする．実数値．" + ls + "similarityRatioToBeMatched, 1.5" + ls + "" + ls +
	"# エッジ方向と垂直方向とのずれがこれ以下のエッジだけ対応付けする．単位は degree．整数値．" + ls + "validEdgeAngle, 60" + ls + "" + ls +
	"# 平滑化のためのガウシアンフィルタのσの大きさ．実数値．" + ls + "gaussSigForSmoothing, 3.0" + ls + "" + ls +
	"# 視差を計算する画像範囲．整数値．" + ls + "xStart, -1" + ls + "yStart, -1" + ls + "xEnd, -1" + ls + "yEnd, -1" + ls + "" + ls +
	"# 0以外の場合途中画像を出力する．整数値．" + ls + "outputImages, 0" + ls + "" + ls + 
 
	"   ○ -calibration : 視差画像(Disparity-image.mi)とカメラパラメータキャリブレーション用データ(Calibration-Data.csv)からカメラパラメータの推定値を求め，出力する．" + ls + "" + ls +
	"   -calibration DisParity-image.mi Calibration-Data.csv > Camera-Parameter.csv" + ls + "" + ls +
	
	"   Calibration-Data.csv には，パラメータ予測値とキャリブレーション用マーク点座標データを以下の要領で与える．ただし，θy,θx,Tx,Ty,Tz は,右手座標系で鉛直下向きがY軸正，カメラからシーンがZ軸正である．単位は deg と cm. 整数値と実数値に注意．" + ls + "" + ls + 
	"   thetaY,   0.0,  -10.0,   10.0, 1.0 // θyの予測値,最小,最大,探索ステップ." + ls +
	"   thetaX, -20.0,  -30.0,  -10.0, 1.0" + ls + 
	"   TX,       0.0,  -30.0,   30.0, 1.0" + ls +
 	"   TY,    -150.0, -120.0, -180.0, 1.0" + ls +
	"   TZ,       0.0,  -30.0,   30.0, 1.0" + ls +
	"   baseLength,     7.0,   5.0,   10.0,  1.0 // カメラ間距離. " + ls +
	"   focalLength, 1000.0, 500.0, 3000.0, 10.0 // 焦点距離." + ls + 
	"   imageRealPoint, 10, 20, 100.0, 200.0 300.0 // マーク座標．" + ls + 	
	"   imageRealPoint, 10, 10, 100.0, 100.0 100.0 // 視差画像の位置(10,20)の画素の3次元位置は(100.0,200.0,300.0)であることを表す．" + ls +
	"   .....                                      // 画素位置は整数，３次元位置は実数に注意．" + ls +  ls + 
	
	"   ○ -set-cp : 視差画像(MIフォーマット)にキャリブレーション用マーク点座標データとカメラパラメータ推定値をセットする．" + ls + "" + ls +
	"   -set-cp Calibration-Data.csv Camera-Parameter.csv < DisParity-image.mi > DisParity-image-with-Camera-parameter.mi" + ls + "" + ls +
	
	
	"   ○ -showXYZ : カメラパラメータ推定値情報付き視差画像 DPC.mi の各有視差画素の3次元位置(X,Y,Z)をカメラパラメータ推定値から計算し，その座標値を表示する．" + ls +
	"" + ls +
	"   stereom -showXYZ DPC.mi" + ls + 
	"" + ls + 
	"   ○ -mdisp : 視差画像を立体表示するために mdisp フォーマットに変換する．step は視差値を step 個間隔毎に立体表示する(視差がたくさんある場合に有効)．" + ls + 
	"" + ls +
	"   stereom -mdisp [step] < DPC.mi > 3d.md" + ls + 
	"" + ls + 
	"   ○ -remove-outside : 3次元範囲(X0 Y0 Z0)-(X1 Y1 Z1)の外側に存在する点の視差値を0にする．" + ls +  
	"   " + ls + 
	"   stereom -remove-outside X0 Y0 Z0 X1 Y1 Z1 < DPC-in.mi > DPC-out.mi" + ls +
	"" + ls +
	"";
}//class;
