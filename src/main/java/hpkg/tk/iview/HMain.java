/*
 * Starts the iview viewer from command-line arguments. It declares options on HArgParser and reads
 * display settings from them, then opens one HIViewWindow per image argument. Arguments ending in
 * csv are read by HIViewWindow.readMarkCsv as the mark configuration shared by those windows. With
 * no file arguments, a single window shows the bitmap read from vin, or a blank 100x100
 * single-slice BP8 image when vin is null.
 */
package hpkg.tk.iview;

import hpkg.fund.bmp.HBmp;
import hpkg.fund.debug.HDebug;
import hpkg.fund.fcsv2.HFCsv;
import hpkg.fund.io.HFileOnAnotherPathReader;
import hpkg.fund.io.HIOException;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HUnsignedVoxels;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.fund.winv.HVoxelArea;
import hpkg.tk.argp2.HArgParser;
import hpkg.tk.argp2.HNoSuchOptionDeclaredException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TooManyListenersException;
import java.util.regex.Pattern;

/**
 * IIP iview．
 *
 */
public class HMain
{  
	public static void main(String[] args, HFileOnAnotherPathReader vin)
	throws
	HNoSuchOptionDeclaredException,
	FileNotFoundException,
	HIOException,
	HVoxelMakingFailureException,
	CloneNotSupportedException,
	IOException,
	TooManyListenersException,
	HUnknownDepthSpecifiedException,
	HUnknownDepthSpecifiedException,
	HInvalidMIKeyException
	{	
	    HArgParser parser = new HArgParser("iview",args);
	    parser.declareOption("-h",0,"ヘルプメッセージの出力");
	    parser.declareOption("-help",0,"ヘルプメッセージの出力");
	    parser.declareOption("-v",0,"バージョン情報の出力");
	    parser.declareOption("-version",0,"バージョン情報の出力");
	    parser.declareOption("-suffix",1,"画像のサフィックスを明示的に指定");
	    parser.declareOption("-u",0,
		    "入力画像の各画素のビットイメージを符号なし整数として解釈する");
	    parser.declareOption("-signedType",1,
		    "正値を与えた場合は入力画像の各画素のビットイメージを符号なし" +
		    "整数として解釈し，負値の場合は符号あり整数と解釈し，０の場合で，" +
		    "入力画像が 8bit 画像の場合は符号なし，それ以外は符号ありと解釈する．");
	    parser.declareOption("-r",2,"画素値正規化のための最小値と最大値");
	    parser.declareOption("-ws",2,"ウインドウの初期サイズ(X，Y)を与える");
	    parser.declareOption("-wp",2,"ウインドウの初期位置(X，Y)を与える");
	    parser.declareOption("-editON",0,"エディットモードで起動する");
	    // Any help or version flag prints Help.msg to standard error and exits with status 0
	    // before other options are read.
	    if (parser.check("-h") || 
		    parser.check("-help") ||
		    parser.check("-v") ||
		    parser.check("-version")) {
		System.err.println(Help.msg);
		System.exit(0);
	    }

	    String suffix = "";
	    // The suffix is stored with a leading dot and appended to each image name, so -suffix raw
	    // turns the argument scan1 into scan1.raw; without it names are used as given.
	    if (parser.check("-suffix"))
		suffix = new String("."+parser.getValues("-suffix")[0]);

	    int signedType = 0;
	    if (parser.check("-u"))
		signedType = 1;
	    // -signedType is read after -u, so when both are given the -signedType value wins; with
	    // neither, 0 is passed on.
	    if (parser.check("-signedType"))
		signedType = parser.nextInt();

	    int[] range_necessity = null;
	    // -r, -ws and -wp each yield a two-int array read in order (min then max, or X then Y), or
	    // stay null when absent.
	    if (parser.check("-r")) {
		range_necessity = new int[2];
		range_necessity[0] = parser.nextInt();
		range_necessity[1] = parser.nextInt();
            }

	    int[] wsize_necessity = null;
	    if (parser.check("-ws")) {
		wsize_necessity = new int[2];
		wsize_necessity[0] = parser.nextInt();
		wsize_necessity[1] = parser.nextInt();
	    }

	    int[] wpostn_necessity = null;
	    if (parser.check("-wp")) {
		wpostn_necessity = new int[2];
		wpostn_necessity[0] = parser.nextInt();
		wpostn_necessity[1] = parser.nextInt();
	    }

	    // 環境変数 IVIEW_EDIT またはプロパティ iview.edit が ON の場合も
	    // エディットモードで起動する．
	    String env_var = System.getenv("IVIEW_EDIT");
	    String prp_var = System.getProperty("iview.edit");
	    // The environment and property values are compared with equals, so only the exact
	    // upper-case ON turns on edit mode.
	    if (parser.check("-editON") ||
		    (env_var != null && env_var.equals("ON")) ||
		    (prp_var != null && prp_var.equals("ON")))
		HIViewWindow.setEditMode(true);

	    HDebug.exceptionTreater(3);
	    
	    String[] filenames = parser.getOthers();
	    if (filenames != null) {
		HSimpleObjLine volfiles = new HSimpleObjLine();
		HFCsv configFile = null;
		for (int i=0; i<filenames.length; ++i) {
		    String fname = filenames[i];
		    // The pattern requires only that the name end in csv, in any case, so both data.CSV
		    // and datacsv count as configuration; if several match, only the last one is kept.
		    if (Pattern.matches("(?i).*csv",fname)) {
			configFile = HIViewWindow.readMarkCsv(fname);
		    } else
			volfiles.add(fname);
		}
		for (int i=0; i<volfiles.size(); ++i) {
		    String imgname = (String)volfiles.get(i);
		    HUniversalImage orig = new HUniversalImage();
		    orig.readVoxels(imgname+suffix);
		    HVoxels voxels = HUnsignedVoxels.preferedSignedVoxels(orig,
								    signedType);
		    new HIViewWindow(new HVoxelArea(voxels),
				    imgname,
				    range_necessity,
				    wsize_necessity,
				    wpostn_necessity,
				    false,
				    configFile);
		}
	    } else {
		if (vin != null) {
		    // The value read from vin is cast to HBmp, so vin must supply an HBmp; this window
		    // gets no value range and no mark file.
		    HBmp voxels = (HBmp)vin.read();
		    new HIViewWindow(new HVoxelArea(voxels),
				    "iview@IIP",
				    null,
				    wsize_necessity,
				    wpostn_necessity,
				    true,
				    null);
		} else {
		    new HIViewWindow(new HVoxelArea(
				new HMappedImage(100,100,1,
					    HConstVoxels.Depth.BP8)),
					    "iview@IIP",
					    null,
					    wsize_necessity,
					    wpostn_necessity,
					    true,
					    null);
		}
	    }
	}
}
