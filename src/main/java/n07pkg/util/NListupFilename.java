/*
 * Lists a directory's entries sorted in String order, which is case-sensitive and by UTF-16 code
 * unit, either as bare names or joined to the directory path.
 */
package n07pkg.util;

import java.io.File;
import java.util.Arrays;

/**
 * フォルダ内のファイル名一覧を名前順で返す.
 */
public class NListupFilename {

	/* フォルダ内の各項目をパスで返す */
	public static String[] getName(String dir) {
		String[] names = getNameOnly(dir);
		for (int i = 0; i < names.length; i++)
			names[i] = new File(dir, names[i]).getPath();
		return names;
	}

	/* フォルダ内の各項目を名前だけで返す */
	public static String[] getNameOnly(String dir) {
		String[] names = new File(dir).list();
		// File.list returns null when dir is not a readable directory; an empty array is returned
		// in that case.
		if (names == null)
			names = new String[0];
		Arrays.sort(names);
		return names;
	}
}
