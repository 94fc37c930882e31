/*
 * Parses the mdisp3 command line, then builds one display window per remaining argument from a
 * comma-separated CSV file. When getOthers gives null, it builds a demonstration scene instead.
 * Option values are parsed into fields first, and applyOptions copies them onto each window just
 * before it is displayed. Any exception from parsing, reading or display is shown in a text window
 * and printed.
 */
package hpkg.tk.mdisp3;

import hpkg.fund.bbox.HBBox3d;
import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.debug.HTextAreaWindow;
import hpkg.tk.argp2.HArgParser;

import java.awt.Font;

public class HMain {
	private int winXSize= 200;
	private int winYSize= 200;
	/**
	 * Defaults for the motion resolution. rotRes is in degrees and only reaches a window,
	 * converted to radians, when -res is given.
	 */
	private double transRes= 0.1;
	private double rotRes= 10;	
	private boolean contrlSynchronously= true;
	
  public void main(String[] arg) {
    try {
			HArgParser argParser= new HArgParser("mdisp3", arg);
			argParser.declareOption("-h", 0, "ヘルプメッセージの出力");
			argParser.declareOption("-help", 0, "ヘルプメッセージの出力");			argParser.declareOption("-size", 2, "ウインドウサイズ");
			argParser.declareOption("-res", 2, "平行移動と回転の解像度");
			argParser.declareOption("-sync", 1, "複数のウィンドウを同期させて制御する．on/off");
			
			if (argParser.check("-h") || argParser.check("-help")) {
				System.err.println(Help.msg);
				System.exit(0);
			}
			
			if (argParser.check("-size")) {
				// -size and -res each take two values. A non-numeric value throws
				// NumberFormatException, which the catch at the end reports.
				winXSize= Integer.parseInt(argParser.getValues(null)[0]);
				winYSize= Integer.parseInt(argParser.getValues(null)[1]);
			}
		
			if (argParser.check("-res")) {
				transRes= Double.parseDouble(argParser.getValues(null)[0]);
				rotRes= Double.parseDouble(argParser.getValues(null)[1]);
			}
			
			if (argParser.check("-sync")) {
				// Any value other than exactly "on", such as "off" or "ON", turns synchronised
				// control off.
				if (argParser.getValues(null)[0].equals("on")) {
					contrlSynchronously= true;
				}
				else {
					contrlSynchronously= false;
				}
			}
				
			String[] file= argParser.getOthers();

			if (file != null) {
				for (int i= 0; i < file.length; i++) {
					HCsv csv= new HCsvImpl();
					csv.readCommaSeparatedCsv(file[i]);
					HMDispWindow window= HCsvIO.readMDispWindow(csv);
					applyOptions(window, argParser);

					Object ownerGroup= null;

					window.display();
				}
			}
			else {
				//既定のウィンドウを生成
				createDefaultModelDisplayer1(argParser);
			}
    }
    catch(Exception e) {
			// The message is shown in a window and the stack trace printed, after which main
			// returns normally.
			new HTextAreaWindow("mdisp", e.getMessage());
      e.printStackTrace();
    }
  } 
	
	void createDefaultModelDisplayer1(HArgParser argParser) throws Exception {
		// This 200 by 200 size is fixed here; only -size, through applyOptions, changes it.
		HMDispWindow window= new HMDispWindow("MDisp(Default)", 200, 200,
				false);
		applyOptions(window, argParser);
		
		// Spheres of radius 0.5 sit at the origin and 10 units along x, y and z, coloured white,
		// red, green and blue. They mark the axes inside the 0..10 bounding box added below.
		window.addSphere(0, 0, 0, 0.5, HColorNameVector.get("white"));
		window.addSphere(10, 0, 0, 0.5, HColorNameVector.get("red"));
		window.addSphere(0, 10, 0, 0.5, HColorNameVector.get("green"));
		window.addSphere(0, 0, 10, 0.5, HColorNameVector.get("blue"));
		
		window.addColorCube(5, 5, 5, 0.5);

		window.addBoundingBox(new HBBox3d(0, 0, 0, 10, 10, 10), HColorNameVector.get("yellow"));
		
		window.addText2D(0, 0, 10, 12, -0.5233333333333333, 0, 0, "MDisp@IIP",
				HColorNameVector.get("white"), "Dialog", 300, Font.PLAIN);
				
		window.display();
	}
	
	// 指定されたオプションをウィンドウに与える．CSV の window-parameters, motion-parameters 行に優先する．
	private void applyOptions(HMDispWindow window, HArgParser argParser) throws Exception {
		if (argParser.check("-size")) window.setAreaSize(winXSize, winYSize);
		if (argParser.check("-sync")) window.setControlSynchronously(contrlSynchronously);
		// -res の回転は度で与える
		if (argParser.check("-res")) window.setMotionParameters(rotRes*Math.PI/180.0, transRes);
	}

	/**
	 * Fills a 10 by 10 by 10 grid of boxes. The box at grid index (k, j, i) gets colour components
	 * k/n, j/n and i/n, so the box at (9, 0, 0) gets (0.9, 0, 0, 0) and the origin box is all
	 * zero.
	 */
	static void createDefaultMDispWindow2() throws Exception {
		//2つ目の既定ウィンドウ
		HMDispWindow window= new HMDispWindow("MDisp", 200, 200, false);

		//単位立方体をグリッドに並べる

		int n= 10;
		for (int i= 0; i < n; i++)
			for (int j= 0; j < n; j++)
				for (int k= 0; k < n; k++) {
					window.addBox(k, j, i, 0.5, 0.5, 0.5, 0, 0, 0, 0,
							new float[]{ ((float)k)/(float)n,
								((float)j)/(float)n, ((float)i)/(float)n, 0});
				}
		
        window.display();
	}
}
