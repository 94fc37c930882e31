/*
 * Parses a LIDC nodule annotation XML with DOM and turns every edgeMap point under every roi of
 * every nodule of every reading session into one CSV row of the form series,session,nodule,z,x,y.
 * The static writeFileStart recreates nodule.csv holding only the header. After that, each
 * instance's ReadXML collects rows in memory and writeFile appends them to the instance's own
 * file. Call writeFileStart first: it truncates the file, so calling it later discards rows that
 * were already appended. The header goes only to nodule.csv, so the two calls share one file only
 * when the tag is "nodule".
 */
package n07pkg.dicom;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * LIDCの結節アノテーションXMLを読み, 結節の輪郭点を1点1行でCSVに書き出すクラス.
 * 出力は作業ディレクトリの &lt;tag&gt;.csv (NDicomMIでは nodule.csv).
 */
public class NXMLtoCSV {

	// writeFileStartが作り直すCSVの名前
	private static final String DEFAULT_TAG = "nodule";

	// CSVの最初の行
	private static final String header = "series,session,nodule,z,x,y";

	// 出力するCSVのファイル名
	private String filename;

	// ReadXMLで集めた行
	private List<String> lines = new ArrayList<String>();

	/** コンストラクタ. tagは出力CSVの名前(拡張子なし) */
	public NXMLtoCSV(String tag) {
		// The name is relative, so it resolves against the working directory, as writeFileStart's
		// does.
		filename = tag + ".csv";
	}

	/** 出力CSVを作り直し, 見出し行だけを書く */
	public static void writeFileStart() throws IOException {
		// FileWriter without an append flag truncates an existing file, so any earlier rows are
		// lost.
		PrintWriter pw = new PrintWriter(new FileWriter(DEFAULT_TAG + ".csv"));
		pw.println(header);
		pw.close();
	}

	/**
	 * LIDCのXMLから結節の輪郭点を集める.
	 * @param xml XMLファイルのパス
	 * @param outname シリーズの出力名
	 * @param slicemap スライス位置の絶対値からz番号への対応
	 */
	public void ReadXML(String xml, String outname, Map<Double, Integer> slicemap) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xml));
		// The session column is s + 1, the 1-based position of the readingSession element in
		// document order, not an id read from the XML.
		NodeList sessions = doc.getElementsByTagName("readingSession");
		for (int s = 0; s < sessions.getLength(); s++) {
			NodeList nodules = ((Element) sessions.item(s)).getElementsByTagName("unblindedReadNodule");
			for (int n = 0; n < nodules.getLength(); n++) {
				Element nodule = (Element) nodules.item(n);
				String id = text(nodule, "noduleID");
				NodeList rois = nodule.getElementsByTagName("roi");
				for (int r = 0; r < rois.getLength(); r++) {
					Element roi = (Element) rois.item(r);
					// スライスの位置からz番号を得る
					Integer z = slicemap.get(Math.abs(Double.parseDouble(text(roi, "imageZposition"))));
					// Keys are Double, so the lookup needs the parsed absolute value to equal a
					// key exactly. Because of Math.abs, the positions 12.5 and -12.5 map to the
					// same z.
					NodeList edges = roi.getElementsByTagName("edgeMap");
					for (int e = 0; e < edges.getLength(); e++) {
						Element edge = (Element) edges.item(e);
						// A position absent from slicemap gives a null z, which leaves the z field
						// empty instead of failing the read.
						lines.add(outname + "," + (s + 1) + "," + id + "," + (z == null ? "" : z) + ","
								+ text(edge, "xCoord") + "," + text(edge, "yCoord"));
					}
				}
			}
		}
	}

	/** 集めた行をCSVの後ろに追加する */
	public void writeFile() throws IOException {
		// The true flag opens the file in append mode, so rows land after the header. lines is
		// never cleared, so a second writeFile call writes every row again.
		PrintWriter pw = new PrintWriter(new FileWriter(filename, true));
		for (String line : lines) {
			pw.println(line);
		}
		pw.close();
	}

	// 要素の下の最初のnameの文字列
	private static String text(Element e, String name) {
		// getElementsByTagName searches all descendants, not only direct children, so the first
		// match in document order wins. If the tag is absent, item(0) is null and getTextContent
		// throws NullPointerException.
		return e.getElementsByTagName(name).item(0).getTextContent().trim();
	}
}
