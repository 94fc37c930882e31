/*
 * Writes voxel images as legacy VTK structured-point files, either as ASCII text through an
 * Appendable or as big-endian binary through a DataOutputStream. Each writer emits the same
 * sequence of header lines, then the point values with x varying fastest, then y, then z. The text
 * writer pads the volume out to a cube, while the binary writer keeps the image's own dimensions.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;

import java.io.DataOutputStream;
import java.io.IOException;

public final class HVTKWriter
{
	public static final String LSEP = HIOMacro.LSEP;

	public static Appendable writeParaviewText(HConstVoxels imag,
			String title, Appendable app) throws IOException
	{
		// ASCII データ ファイル
		app.append("# vtk DataFile Version 1.0" + LSEP);
		// 第2行目は title
		app.append(title + LSEP);
		app.append("ASCII" + LSEP);
		// データセットの型は規則格子
		app.append("DATASET STRUCTURED_POINTS" + LSEP);
		// 正規化のため小さい二辺の長さを最長の辺にあわせる
		int maxSize = HMath.maxi(imag.xsize(), imag.ysize(), imag.zsize());
		// 格子の定義
		app.append("DIMENSIONS " +
				maxSize + " " + maxSize + " " + maxSize + LSEP);
		// 原点の位置
		app.append("ORIGIN 0.0 0.0 0.0" + LSEP);
		// アスペクト比
		app.append("ASPECT_RATIO 1.0 1.0 1.0" + LSEP);
		// 立方体の頂点の座標
		int voxelSize = maxSize * maxSize * maxSize;
		app.append("POINT_DATA " + voxelSize + LSEP);
		// データの型
		app.append("SCALARS scalars int" + LSEP);
		// 各点の値の詳細
		app.append("LOOKUP_TABLE default" + LSEP);
		// images より小さい領域は最小値で封印する
		int minElement = imag.getMinMaxValues(1)[0];
		for (int z=0; z<maxSize; z++)
		{
			for (int y=0; y<maxSize; y++)
			{
				for (int x=0; x<maxSize; x++)
				{
					// checkIndex decides padding point by point, so every one of the maxSize³
					// points gets a value.
					if (imag.checkIndex(x, y, z))
					{
						int buff = imag.getValue(x, y, z);
						app.append(buff + " ");
					}
					else
						app.append(minElement + " ");
				}
			}

			// Each z slice ends with one line separator, and the tokens within a slice are
			// separated by spaces.
			app.append(LSEP);
		}

		return app;
	}


	/**
	 * bigendian で書き込むバイナリ形式 (各点の値は short)
	 */
	public static DataOutputStream writeParaviewBinaryShort(
			HConstVoxels imag, String title, DataOutputStream doStream) throws IOException
	{
		// バイナリ形式の書き込み
		doStream.writeBytes("# vtk DataFile Version 1.0" + LSEP);
		// 第2行目は title
		doStream.writeBytes(title + LSEP);
		doStream.writeBytes("BINARY" + LSEP);
		// データセットの型は規則格子
		doStream.writeBytes("DATASET STRUCTURED_POINTS" + LSEP);
		// 格子の定義
		doStream.writeBytes("DIMENSIONS " +
				imag.xsize() + " " + imag.ysize() + " " + imag.zsize() + LSEP);
		// 原点の位置
		doStream.writeBytes("ORIGIN 0 0 0" + LSEP);
		// アスペクト比
		doStream.writeBytes("ASPECT_RATIO 1.0 1.0 1.0" + LSEP);
		// 立方体の頂点の座標
		int voxelSize = imag.xsize() * imag.ysize() * imag.zsize();
		// This count must equal the number of values written below, which is xsize·ysize·zsize.
		doStream.writeBytes("POINT_DATA " + voxelSize + LSEP);
		// データの型
		doStream.writeBytes("SCALARS scalars short" + LSEP);
		// 各点の値の詳細
		doStream.writeBytes("LOOKUP_TABLE default" + LSEP);

		for (int z=0; z<imag.zsize(); z++)
			for (int y=0; y<imag.ysize(); y++)
				for (int x=0; x<imag.xsize(); x++)
				{
					// The cast keeps only the low 16 bits, so values outside the short range wrap
					// around. writeShort writes the high byte first.
					short buffer = (short)imag.getValue(x, y, z);
					doStream.writeShort(buffer);
				}

		return doStream;
	}

	public static DataOutputStream _writeParaviewBinaryShort(
			HConstVoxels imag, String title, DataOutputStream doStream) throws IOException
	{
		HMappedImage m = null;
		try
		{
			// Builds a fixed 5×5×5 image in which every voxel holds its own z index. The header
			// and values below describe this image.
			m = new HMappedImage(5, 5, 5, HConstVoxels.Depth.BP8);
		}
		catch (Exception e)
		{
		}

		for (int z=0; z<m.zsize(); z++)
			for (int y=0; y<5; y++)
				for (int x=0; x<5; x++)
					m.setValue(x, y, z, z);

		// バイナリ形式の書き込み
		doStream.writeBytes("# vtk DataFile Version 1.0" + LSEP);
		// 第2行目は title
		doStream.writeBytes(title + LSEP);
		doStream.writeBytes("BINARY" + LSEP);
		// データセットの型は規則格子
		doStream.writeBytes("DATASET STRUCTURED_POINTS" + LSEP);
		// 格子の定義
		doStream.writeBytes("DIMENSIONS " +
				m.xsize() + " " + m.ysize() + " " + m.zsize() + LSEP);
		// 原点の位置
		doStream.writeBytes("ORIGIN 0 0 0" + LSEP);
		// アスペクト比
		doStream.writeBytes("ASPECT_RATIO 1.0 1.0 1.0" + LSEP);
		// 立方体の頂点の座標
		int voxelSize = m.xsize() * m.ysize() * m.zsize();
		doStream.writeBytes("POINT_DATA " + voxelSize + LSEP);
		// データの型
		doStream.writeBytes("SCALARS scalars float" + LSEP);
		// 書き込む色の数は 4
		doStream.writeBytes("LOOKUP_TABLE my_table 4"+ LSEP);

		// 適当な色の定義
		doStream.writeFloat(0);
		doStream.writeFloat(0);
		doStream.writeFloat(0);
		doStream.writeFloat(1);
		doStream.writeBytes(LSEP);

		doStream.writeFloat(1);
		doStream.writeFloat(0);
		doStream.writeFloat(0);
		doStream.writeFloat(1);
		doStream.writeBytes(LSEP);

		doStream.writeFloat(0);
		doStream.writeFloat(1);
		doStream.writeFloat(0);
		doStream.writeFloat(1);
		doStream.writeBytes(LSEP);

		doStream.writeFloat(0);
		doStream.writeFloat(0);
		doStream.writeFloat(1);
		doStream.writeFloat(1);
		doStream.writeBytes(LSEP);


		// 各点の値の詳細
		for (int z=0; z<m.zsize(); z++)
			for (int y=0; y<m.ysize(); y++)
				for (int x=0; x<m.xsize(); x++)
					doStream.writeFloat(m.getUnsignedValue(x, y, z));

		return doStream;
	}
}
