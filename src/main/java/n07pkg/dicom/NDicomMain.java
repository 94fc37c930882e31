package n07pkg.dicom;

import hpkg.fund.csv.HInvalidCsvFormatException;
import hpkg.fund.fcsv.HInvalidFieldNameException;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import n07pkg.util.NListupFilename;

public class NDicomMain {

	NDicomMI ndicom;

	/* メインメソッド */
	public static void main(String argv[]) throws HVoxelMakingFailureException, FileNotFoundException, IOException, HInvalidCsvFormatException, HInvalidFieldNameException {
		System.err.println("read");
		NDicomMain nmi = new NDicomMain();
			// argv[1] serves both as the output name prefix and as the switch for LIDC output.
			nmi.ndicom = new NDicomMI(argv[1]);
			if(argv[1].compareTo("LIDC")==0){
				System.err.println("LIDC");
				nmi.ndicom.LIDC=true;
				NXMLtoCSV.writeFileStart();
			}
			nmi.FolderCheck(argv[0]);
			System.err.println("end");
	}

	/***************************************************************************
	 * フォルダ内の直接dcmファイルがあるフォルダを認識する. 
	 * @param Dname
	 *            　見ているフォルダの名前<br>
	 **************************************************************************/
	public void FolderCheck(String Dname) {
		try {
			String strfiles[];
			// フォルダ内のファイル名一覧を得る
			strfiles = NListupFilename.getName(Dname);
			// Sorting makes the order of directory recursion and output numbering the same from
			// run to run.
			Arrays.sort(strfiles);

			// フォルダ内のフォルダとファイルを区別し, ファイルだったら条件を設定し, フォルダだったら再帰
			boolean read = false;
			for (String strfile : strfiles) {
				File file = new File(strfile);

				if (file.isDirectory()) {
					FolderCheck(strfile);
				} 
				
				else if (!read && strfile.endsWith(".dcm")) {
					// The whole folder is read as one series as soon as one .dcm name is seen; its
					// other files are not read again, its subfolders are still visited.
					read = true;
					HMappedImage mi = ndicom.readDicom(Dname);
					if(mi!=null){
						mi.writeGZippedVoxels(ndicom.outname+".mi.gz");
						mi.clear();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
