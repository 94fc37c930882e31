/*
 * Serves as the base for one DICOM tag, keeping its group, element, VR, name and the last length
 * read. It gives subclasses helpers that read a value length and split backslash-separated text
 * into doubles, and readData expects the stream to sit just past the tag's group and element
 * numbers.
 */
package n07pkg.dicom;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class NTag {
	protected byte[] VR;
	protected String name;

	// 限りなくピンポイントなタグを取るために必要な情報 //
	private int group = 0;
	private int element = 0;

	// グループ番号とエレメント番号をそれぞれ4桁の16進文字列にしたもの //
	// 例: グループ 0x0008 ならば "0008"
	public String stgroup = "";
	public String stelement = "";

	// バイト列の読み取りに使う共通リーダー //
	public static NReadByteDicom nrbd;

	// コイツはTagの長さを代表するデータね! //
	private int length = 0;

	public void setLength(int l){length = l;}
	public int getLength(){return length;}

	public NTag(int g, int e, byte[] VR, String name) {
		this.group = g;
		this.element = e;
		this.VR = VR;
		this.name = name;

		stgroup = NDicom.IntToHex4(g);
		stelement = NDicom.IntToHex4(e);
	}

	public abstract void readData(DataInputStream inputs);

	public int getGroup() { return group; }
	public int getElement() { return element; }
	public void setVR(byte[] VR) { this.VR = VR; }
	public byte[] getVR() { return this.VR; }

	public String getName() { return name; }
	public abstract byte[] getField();

	public boolean compare(int a, int b) {
		if (a == group && b == element) return true;
		return false;
	}

	/**
	 * If the next two bytes are both letters, they are an explicit VR: the listed long VRs skip
	 * two reserved bytes and then read a 4-byte length, while other VRs read a 2-byte length.
	 * Otherwise the stream returns to the mark and reads a 4-byte implicit-VR length. For example,
	 * "US" followed by 02 00 gives 2 in little endian.
	 */
	protected int readLength(DataInputStream inputs, byte[] vr) throws IOException {
		inputs.mark(2);

		byte[] l = new byte[2];
		inputs.read(l);

		// 英字2文字ならExplicit VR、そうでなければ戻して4バイト長として読む
		if (checkVR(l)) {
			if (List.of("OB", "OW", "SQ", "OD", "OF", "OL", "OV", "SV", "UC", "UR", "UT", "UN", "UV").contains(new String(l))) {
				inputs.skipBytes(2);
				return nrbd.readByte4(inputs);
			}
			return nrbd.readByte2(inputs);
		}

		try{
			inputs.reset();
		}
		catch(Exception e){
			System.err.println("rl,"+e);
		}
		return nrbd.readByte4(inputs);
	}

	private boolean checkVR(byte[] b) {
		int num = 0;
		for (int i = 0; i < 2; i++)
			if (checkCharacter((char) b[i]))
				num++;

		if (num == 2)
			return true;
		else
			return false;
	}

	private boolean checkCharacter(char a) {
		if (a >= 'A' && a <= 'Z')
			return true;
		if (a >= 'a' && a <= 'z')
			return true;
		return false;
	}

	/**
	 * Empty parts stay 0.0, and parseDouble ignores surrounding whitespace, so padded text such as
	 * "-1024 " still parses.
	 */
	protected double[] byteToDouble(byte[] c) {
		byte[][] b;
		b = byteDivide(c);
		double[] adjust = new double[b.length];

		for(int i=0;i<b.length;i++) {
			if(b[i].length==0) continue;
			adjust[i] = Double.parseDouble(new String(b[i]));
		}

		return adjust;
	}

	/**
	 * For the text "1\2\3", the split points 1, 3 and the end at 5 give the slices [0,1), [2,3)
	 * and [4,5).
	 */
	private byte[][] byteDivide(byte[] ada) {

		// バックスラッシュ//
		int a = 0;
		List<Integer> b = new ArrayList<Integer>();

		for (int i = 0; i < ada.length; i++) {
			if (ada[i] == (byte) "\\".charAt(0))
				b.add(i);
		}

		byte[][] ret;
		if (b.size() == 0) {
			ret = new byte[1][];
			ret[0] = ada;
			return ret;
		}

		b.add(ada.length);
		ret = new byte[b.size()][];

		for (int i = 0; i < b.size(); i++) {
			int o = b.get(i) - a;
			ret[i] = new byte[o];
			for (int j = 0; j < o; j++)
				ret[i][j] = ada[j + a];
			a = b.get(i) + 1;
		}
		return ret;
	}

	public abstract NTag copyTag();
}
