/*
 * Turns a folder of DICOM slices into one 16-bit HMappedImage: each file whose name ends in dcm or
 * DCM is parsed by its own NDicom, and the list is sorted by instance number. Each slice's pixels
 * are then copied into the next z plane while its tag rows are collected. The rows are stored as a
 * CSV element under key 4931, which getDicomTag and getCsvValue read back. When LIDC is set, the
 * first XML file in the folder is converted using a map from slice location to z index.
 */
package n07pkg.dicom;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mi.HMICsv;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n07pkg.util.NListupFilename;

public class NDicomMI {
	/**
	 * Shared by all instances and formatted to three digits (1 becomes 001); it advances once per
	 * folder whose files all parsed.
	 */
	private static int number = 1;
	DecimalFormat decimalFormat1 = new DecimalFormat("000");

	// 出力ファイル名の先頭につける文字列
	private String HeadName = "";// args[1]の名前を書き込む
    /**
     * Name of the last series read, built from HeadName, the counter and the series UID;
     * NDicomMain appends .mi.gz to it.
     */
    String outname;

    //LIDCの結果をつけるか
    boolean LIDC = false;
	/**
	 * デフォルトコンストラクタ <br>
	 */
	public NDicomMI() {
	}

	/** コンストラクタ */
	public NDicomMI(String headName) {
		this.HeadName = headName;
	}

	// タグの最初の行につける文字列
	private static final String tagTitle = "filename, z, Group, Element, Name, VR,Length, Value\n";

	/**
	 * Dicomファイルを読み込みます． <br>
	 * @param dicomDir
	 *            Dicomファイルのあるフォルダ
	 */
	public HMappedImage readDicom(String dicomDir) {
		try {

			String files[] = NListupFilename.getNameOnly(dicomDir);

			List<String> NameDcm = new ArrayList<String>();
            List<String>NameXml=new ArrayList<String>();

			for (String fname : files) {
				if (fname.endsWith("dcm") || fname.endsWith("DCM")) {
					NameDcm.add(fname);
				}
				else if(fname.endsWith("xml")){
					// XML paths keep the directory, while dcm names stay bare because
					// NDicom.readTag prepends it.
					NameXml.add(dicomDir+"/"+fname);
				}
			}

			if (NameDcm.isEmpty()) {
				HDebug.println(
						"NameDcm.isEmpty() : DICOMファイルの拡張子は dcm などである必要があります．");
				return null;
			}

			List<NDicom> nDicomList = new ArrayList<NDicom>();
			String[] stringList = new String[NameDcm.size()];
			// データを読み込む
			for (int i = 0; i < NameDcm.size(); i++) {
				String fn = NameDcm.get(i);
				NDicom dicom = new NDicom();
				dicom.readTag(dicomDir, fn);
				nDicomList.add(dicom);
			}
			String strnum;
			strnum = decimalFormat1.format(number);
			number++;
			// 画像のシリーズ名を出力
			outname = HeadName + strnum + "_" + toFileNamePart(nDicomList.get(0).getSeriesUid());
			System.err.println(outname);
			
			// インスタンス番号にそってソート
			Collections.sort(nDicomList, new dicomZComparator());

			// map初期化
			Map<Double, Integer> slicemap = new HashMap<>();
			HVoxels voxels = nDicomList.get(0).Getimg();
			if(voxels==null){
				System.err.println("aaa");
			}
			// zサイズを決めている
			int xsize, ysize, zsize;
			// Width and height come from the first slice after sorting and are used for every
			// slice.
			xsize = voxels.xsize();
			ysize = nDicomList.get(0).Getimg().ysize();
			zsize = NameDcm.size();

			// ヴォクセルの作成
			HMappedImage mi = new HMappedImage(xsize, ysize, zsize,
					HConstVoxels.Depth.BP16);

			// 各スライスに対してタグを取得し，z方向に繋げていく
			for (int zpos = 0; zpos < NameDcm.size(); zpos++) {
				// Index 0 is read and then removed each pass, so slices are consumed in sorted
				// order and zpos is the position in that order.
				for (int ypos = 0; ypos < ysize; ypos++) {
					for (int xpos = 0; xpos < xsize; xpos++) {
						mi.setValue(xpos, ypos, zpos,
								nDicomList.get(0).Getimg().getValue(xpos, ypos, 0));
					}

				}
				// Keyed by absolute location, so slices at 120.5 and -120.5 collide and the later
				// z wins.
				slicemap.put(Math.abs(nDicomList.get(0).slicelocation), zpos);
				stringList[zpos] = nDicomList.get(0).dicomCsv(zpos);
				nDicomList.remove(0);
			}

			// CSVデータにはdicomのdicomcsvを書き込む
			HCsv csv = new HCsvImpl();
			String tagData = new String(tagTitle);
			for (int i = 0; i < stringList.length; i++) {
				tagData += stringList[i];
			}
			// The whole CSV text, header included, goes into a single cell.
			csv.setString(0, 0, tagData);

			/* インスタンスを MI に入れる */
			mi.addElement(new HMICsv((short) 4931, csv));

			//指定されている時は実行
			if(LIDC&&!NameXml.isEmpty()){
				NXMLtoCSV xml=new NXMLtoCSV("nodule");
				xml.ReadXML(NameXml.get(0), outname, slicemap);
				xml.writeFile();
			}

			return mi;
		} // try

		catch (Exception e) {
			e.printStackTrace();
		} // catch

		return null;
	} // readDicom()

	/** 出力ファイル名の一部として使う文字列からパス区切り文字を取り除く */
	private static String toFileNamePart(String s) {
		// Keeps the series UID from adding path separators to the output name, e.g. a/b\c becomes
		// a_b_c.
		return s.replace('/', '_').replace('\\', '_');
	}

	/**
	 * MIファイルからDicomタグのCSVを読み出すRun用関数
	 */
	public static HCsv getDicomTag(String filename)
			throws HInvalidMIKeyException,
			HVoxelMakingFailureException, IOException, HUnknownDepthSpecifiedException {
		// The CSV element is added under the same key before readVoxels and fetched back after it.
		HMappedImage mi = new HMappedImage();
		mi.addElement(new HMICsv((short) 4931, new HCsvImpl()));
		mi.readVoxels(filename);
		HCsv tagcsv = ((HMICsv)mi.getElement((short) 4931)).getCsv();
		return tagcsv;
	}
	
	/**
	 * CSV内の指定された値を文字列で取り出し，DoubleにしてreturnするRun用関数
	 * 見つからない場合は0を返す*/
	public static double getCsvValue(HCsv csv, String group, String element) {
		// Row 1 onward skips the header; columns 2, 3 and 7 are Group, Element and Value in
		// tagTitle order. The first match wins, and a stored 0 cannot be told from a missing tag.
		for (int i = 1; i < csv.ysize() ; i++) {
			// MIから読み戻したセルは数値に読まれている("0028" -> 28.0, "0010" -> 8)ので, 探す値も同じ規則で読んで比べる
			if (HIOMacro.decodeString(group, false).equals(csv.get(2, i)) && HIOMacro.decodeString(element, false).equals(csv.get(3, i))) {
				return Double.parseDouble(csv.get(7, i).toString());
			}
		}
		return 0;
	}

	private static class dicomZComparator implements Comparator {
		/**
		 * Orders by ascending InstanceNumber; Collections.sort is stable, so equal numbers keep
		 * the listing order.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			NDicom dcm1 = (NDicom) o1;
			NDicom dcm2 = (NDicom) o2;

			if (dcm1.InstanceNumber > dcm2.InstanceNumber)
				return 1;
			if (dcm1.InstanceNumber == dcm2.InstanceNumber)
				return 0;
			return -1;
		}

		@Override
		public final boolean equals(Object o) {
			return this == o;
		}
	}

}
