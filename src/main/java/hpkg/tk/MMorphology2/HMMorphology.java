package hpkg.tk.MMorphology2;

import hpkg.fund.csv2.HCsv;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

/**
 * <p> Title: MMorphology </p>
 *
 * <p> Description: ３次元画像のモルフォロジー変換ツールキット </p>
 *
 */
public final class HMMorphology {
	/**
	 * ３次元画像に対するモルフォロジー演算(膨張)を行う．
	 * 
	 * @param src	   [HConstVoxels] 入力画像
	 * @param struct   [HStructuringElement] 構造要素 
	 * @param dest	   [HVoxels] 出力画像
	 * 
	 * @return [HVoxels] 膨張後の画像
	 */
	public static HVoxels dilation(HConstVoxels src,
									HStructuringElement struct,
									HVoxels dest) {
		final int xsize = src.xsize();
		final int ysize = src.ysize();
		final int zsize = src.zsize();
		
		// Each output voxel is the maximum of src(x+i, y+j, z+k) + struct(i, j, k) over the
		// element's index range; neighbours outside the image are skipped, not padded.
		for (int z = 0; z < zsize; z++)
			for (int y = 0; y < ysize; y++)
				for (int x = 0; x < xsize; x++) {
					final int zs = struct.zs(), ze = struct.ze();
					final int ys = struct.ys(), ye = struct.ye();
					final int xs = struct.xs(), xe = struct.xe();
					// Starts from the element's minimum so a voxel whose neighbourhood lies wholly
					// outside the image gets minValue().
					int max = struct.minValue();
					
					for (int k = zs; k <= ze; k++)
						for (int j = ys; j <= ye; j++)
							for (int i = xs; i <= xe; i++) {
								int si = x + i, sj = y + j, sk = z + k;
								// Offsets reaching past the image border are dropped, so edge
								// voxels see only the in-range part of the element.
								if (src.checkIndex(si, sj, sk)) { // チェック
									// Background element entries hold minValue(), so src +
									// minValue() stays low and loses to any in-element term with
									// value 0.
									max = Math.max(max,
											src.getValue(si, sj, sk)
											+ struct.getValue(i, j, k));
								}
							}
					// dest is written in place; passing the same object as src would feed
					// already-updated voxels into later neighbourhoods.
					dest.setValue(x, y, z, max);
				}
		return dest;
	}
	
	/**
	 * ３次元画像に対するモルフォロジー演算(収縮)を行う．
	 * 
	 * @param src	   [HConstVoxels] 入力画像
	 * @param struct   [HStructuringElement] 構造要素 
	 * @param dest	   [HVoxels] 出力画像
	 * 
	 * @return [HVoxels] 収縮後の画像
	 */
	public static HVoxels erosion(HConstVoxels src,
									HStructuringElement struct,
									HVoxels dest) {
		final int xsize = src.xsize();
		final int ysize = src.ysize();
		final int zsize = src.zsize();
		
		// Mirror of dilation: minimum of src - struct over in-range neighbours.
		for (int z = 0; z < zsize; z++)
			for (int y = 0; y < ysize; y++)
				for (int x = 0; x < xsize; x++) {
					final int zs = struct.zs(), ze = struct.ze();
					final int ys = struct.ys(), ye = struct.ye();
					final int xs = struct.xs(), xe = struct.xe();
					// Starts from maxValue(); a voxel with no in-range neighbour ends as
					// maxValue().
					int min = struct.maxValue();
					
					for (int k = zs; k <= ze; k++)
						for (int j = ys; j <= ye; j++)
							for (int i = xs; i <= xe; i++) {
								int si = x + i, sj = y + j, sk = z + k;
								if (src.checkIndex(si, sj, sk)) { // チェック
									// Background entries (minValue()) subtract to a large value,
									// so they never win the minimum.
									min = Math.min(min,
											src.getValue(si, sj, sk)
											- struct.getValue(i, j, k));
								}
							}
					dest.setValue(x, y, z, min);
				}
		return dest;
	}
	
	/**
	 * ３次元画像に対するモルフォロジー演算(オープニング)を行う．
	 * 
	 * @param src	   [HConstVoxels] 入力画像
	 * @param struct   [HStructuringElement] 構造要素 
	 * @param dest	   [HVoxels] 出力画像
	 * 
	 * @return [HVoxels] オープニング後の画像
	 */
	public static HVoxels opening(HConstVoxels src, HStructuringElement struct,
									HVoxels dest)
										throws HVoxelMakingFailureException {
		// Erodes into a fresh buffer sized like src, then dilates with the point-mirrored element
		// into dest.
		return dilation(
						erosion(src, struct, HVoxelMacro.makeBuffer(src))
						, HStructuringElementGenerator.symmetricSE(struct)
						, dest
					);
	}

	/**
	 * ３次元画像に対するモルフォロジー演算(クロージング)を行う．
	 * 
	 * @param src	   [HConstVoxels] 入力画像
	 * @param struct   [HStructuringElement] 構造要素 
	 * @param dest	   [HVoxels] 出力画像
	 * 
	 * @return [HVoxels] クロージング後の画像
	 */
	public static HVoxels closing(HConstVoxels src, HStructuringElement struct,
									HVoxels dest)
										throws HVoxelMakingFailureException {
		// Dilates into a fresh buffer, then erodes with the mirrored element into dest.
		return erosion(
						dilation(src, struct, HVoxelMacro.makeBuffer(src))
						, HStructuringElementGenerator.symmetricSE(struct)
						, dest
					);
	}
	
	/**
	 * opration, element, radius0A (, radisu0B (, ...)) の形式のモルフォロジ演算を実行します．
	 * 
	 * @param src			[HConstVoxels] 入力画像
	 * @param col			[int[]] COMMAND記述の読み取り位置(列)
	 * @param row			[int[]] COMMAND記述の読み取り位置(行)
	 * @param command  　　 [HCsv] 演算をCOMMAND記述
	 * @param dest			[HVoxels] 出力画像
	 * 
	 * @return				[boolean] 演算を適用した場合 true
	 */
	public static boolean applyMMorphology(HConstVoxels src,
												int[] col, int[] row,
												HCsv command,
												HVoxels dest)
											throws HMMorphologyException {
		// col[0] and row[0] act as a shared cursor; generateSE advances col[0] past the element
		// name and radii it reads.
		final String op = command.getString(col[0], row[0]);

		// Names match case-insensitively and must match whole; any other operation returns false
		// with col[0] unchanged and dest untouched.
		if (op.matches("(?i)dilation")) { // 膨張	
			dilation(src, generateSE(col, row, command), dest);
			return true;
		} else if (op.matches("(?i)erosion")) { // 収縮	
			erosion(src, generateSE(col, row, command), dest);
			return true;
		}

		return false;
	}
	
	//////////////////////////////////////////////////////////////
	
	// 構造要素の生成(COMMAND記述から)
	private static HStructuringElement generateSE(int[] col, int[] row,
												   HCsv command)
													   	throws HMMorphologyException {
		// Pre-increment moves the cursor from the operation cell to the element name; each radius
		// read moves it one cell further.
		final String op = command.getString(++col[0], row[0]);

		if (op.matches("(?i)disk")) {
			// フラットな球を抽出(2次元上で円)
			return HStructuringElementGenerator.generateDiskSE(command.getInt(++col[0], row[0]));
		} else if (op.matches("(?i)ring")) {
			// フラットな球の差(2次元上でリング)
			final int str0 = command.getInt(++col[0], row[0]);
			// Second value is the inner radius; generateRingSE keeps points with inner <= r <=
			// outer.
			final int str1 = command.getInt(++col[0], row[0]);
			return HStructuringElementGenerator.generateRingSE(str0, str1);
		} else if (op.matches("(?i)ball")) {
			// 球を抽出(3次元上での球)
			return HStructuringElementGenerator.generateBallSE(command.getInt(++col[0], row[0]));
		}

		// Reached for any unknown element name; col[0] has already moved onto that name.
		throw new HMMorphologyException("Invalid Element : " + op);
	} 

	/**
	 * 自身のヘルプ文字列を生成します．
	 * コマンドオブジェクトのヘルプ文字列生成に利用されます．
	 * 
	 * @return ヘルプ文字列
	 */
	public static String toHelpString() {
		final String NL = HIOMacro.LSEP;
		
		final StringBuilder sb = new StringBuilder();
		sb.append("次の形式のモルフォロジ演算を適用する．").append(NL)
			.append("> opration, element, radius0A (, radisu0B (, ...))").append(NL)
			.append("operation は dilation か erosion で，element は disk,ring,ball である．").append(NL)
			.append("例）下記の場合，まず半径 4px のディスクフィルタで収縮した後に，").append(NL)
			.append("外形 5px, 内径 3px のリングフィルタで膨張させる．").append(NL)
			.append("erosion, disk, 4").append(NL)
			.append("dilation, ring, 5, 3").append(NL)
			;
		return sb.toString();
	}
	
}
