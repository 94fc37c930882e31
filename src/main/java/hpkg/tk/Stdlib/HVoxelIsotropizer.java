/*
 * Holds a volume's in-plane pixel spacing and slice spacing, which can come from a DICOM header
 * table, be given directly, or be restored from a mapped-image element. The ratio of slice spacing
 * to X spacing is used to resample the z axis. createIsotropicImage interpolates linearly between
 * neighbouring slices and attaches this object to the result as an element keyed MIKEY.
 * writeElement and readElement serialise the three spacings as a length-prefixed record.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.fcsv2.HFCsv;
import hpkg.fund.fcsv2.HInvalidFieldNameException;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mi.HMIByteArray;
import hpkg.fund.mi.HMICsv;
import hpkg.fund.mi.HMIElement;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HVoxelIsotropizer implements HMIElement
{
	public static final short MIKEY = 2010;

	/**
	 * -1 marks a spacing that has not been set.
	 */
	private double _pixelSpacingX = -1;
	private double _pixelSpacingY = -1;
	private double _sliceSpacing = -1;

	private void makeLocal(double pixelSpacingX, double pixelSpacingY, double sliceSpacing)
	{
		this._pixelSpacingX = pixelSpacingX;
		this._pixelSpacingY = pixelSpacingY;
		this._sliceSpacing = sliceSpacing;
	}

	public HVoxelIsotropizer()
	{
	}

	public HVoxelIsotropizer(double pixelSpacingX, double pixelSpacingY, double sliceSpacing)
	{
		this();
		makeLocal(pixelSpacingX, pixelSpacingY, sliceSpacing);
	}

	public HVoxelIsotropizer(HMICsv dicomHeader)
												throws HInvalidFieldNameException
	{
		this();

		HFCsv _dicomHeader = new HFCsv(dicomHeader.getCsv());
		int uNameIndex = _dicomHeader.fieldIndex("Name");
		int uValueIndex = _dicomHeader.fieldIndex("Value");
		int zIndex = _dicomHeader.fieldIndex("z");

		double pixelSpacingX = -1;
		double pixelSpacingY = -1;
		// z = 0, 1 の位置が両方揃うと正になる
		double sliceSpacing = -100;

		double imagePositionFirst = 0;
		double imagePositionNext = 0;

		// Row 0 is never examined.
		for (int i=1; i<_dicomHeader.ysize(); i++)
		{
			String name = _dicomHeader.getString(uNameIndex, i);
			// nullだったら何もしない
			if (name == null)
				continue;

			// Only the first letter of each word may differ in case. X comes from the Value
			// column, and Y comes from the column after it.
			if (pixelSpacingX < 0 && name.matches(".*[Pp]ixel.*[Ss]pacing.*"))
			{
				pixelSpacingX = _dicomHeader.getDouble(uValueIndex, i);
				pixelSpacingY = _dicomHeader.getDouble(uValueIndex+1, i);
			}

			if (sliceSpacing < 0 && name.matches(".*[Ii]mage.*[Pp]osition.*"))
			{
				int z = _dicomHeader.getInt(zIndex, i);

				// Positions come from the column two after Value. After one slice the counter is
				// -100 + 80 = -20, still negative. After both slices it is 60, so it is replaced
				// by |next − first|, for example |3.0 − 0.5| = 2.5.
				if (z == 0)
				{
					imagePositionFirst = _dicomHeader.getDouble(uValueIndex + 2, i);
					sliceSpacing += 80;
				}
				else if (z == 1)
				{
					imagePositionNext = _dicomHeader.getDouble(uValueIndex + 2, i);
					sliceSpacing += 80;
				}

				if (sliceSpacing > 0)
					sliceSpacing = Math.abs(imagePositionNext - imagePositionFirst);
			}

			// Scanning stops once both spacings are positive. If a spacing is never found, X stays
			// -1 and the slice spacing stays -100 or -20.
			if (pixelSpacingX > 0 && sliceSpacing > 0)
				break;
		}

		makeLocal(pixelSpacingX, pixelSpacingY, sliceSpacing);
	}

	public HVoxelIsotropizer(HMappedImage mi)
		throws HInvalidFieldNameException, HInvalidMIKeyException
	{
		// Reads the header element stored under HLib.MIKEY_DICOM_HEADER. The cast throws
		// ClassCastException if that element is not an HMICsv.
		this((HMICsv)mi.getElement(HLib.MIKEY_DICOM_HEADER));
	}

	public HVoxelIsotropizer(HMIByteArray ba) throws IOException
	{
		this();
		readElement(ba.toDataInputStream());
	}

	public short key()
	{
		return MIKEY;
	}

	public void readElement(DataInputStream dis) throws IOException
	{
		// The 4-byte length prefix written by writeElement is read and discarded.
		dis.readInt();
		_pixelSpacingX = dis.readDouble();
		_pixelSpacingY = dis.readDouble();
		_sliceSpacing = dis.readDouble();
	}

	public void writeElement(DataOutputStream dos) throws IOException
	{
		// 24 is three 8-byte doubles, and readElement reads them back in this same order: X, Y,
		// then slice.
		dos.writeInt(24);	// データ長(byte)
		dos.writeDouble(_pixelSpacingX);
		dos.writeDouble(_pixelSpacingY);
		dos.writeDouble(_sliceSpacing);
	}

	public double pixelSpacingX()
	{
		return _pixelSpacingX;
	}

	public double pixelSpacingY()
	{
		return _pixelSpacingY;
	}

	public double sliceSpacing()
	{
		return _sliceSpacing;
	}

	private double zMagnificationRatio()
	{
		// With a slice spacing of 2.5 and a pixel spacing of 0.5 the ratio is 5, so zi(3) = 15 and
		// zo(15) = 3. The Y spacing is not used.
		return sliceSpacing() / pixelSpacingX();
	}

	/**
	 * (width)等方格子上での z の位置 index
	 */
	public int zi(int s)
	{
		return (int)Math.rint((double)s * zMagnificationRatio());
	}

	/**
	 * オリジナル格子上の z の位置 index
	 */
	public int zo(int i)
	{
		return (int)Math.rint((double)i / zMagnificationRatio());
	}

	public HMappedImage createIsotropicImage(HMappedImage mi)
			throws HInvalidMIKeyException,
					HVoxelMakingFailureException,
						HInvalidFieldNameException
	{
		// The result is truncated: 10 slices give 50 at ratio 5 and 23 at ratio 2.3.
		int magn_zsize = (int)(mi.zsize() * zMagnificationRatio());

		HMappedImage magn_mi = new HMappedImage(mi.xsize(), mi.ysize(),
												magn_zsize, mi.depth());

		for (int k=0; k<magn_zsize; k++)
		{
			// New slice k maps back to the fractional source position k / ratio. At ratio 5, k = 7
			// gives 1.4, so k1 = 1, k2 = 2, and the value is 0.6·slice1 + 0.4·slice2, rounded. k2
			// is clamped to the last slice so the top edge stays in range.
			double fixed_k = (double)k / zMagnificationRatio();

			int k1 = (int)fixed_k;
			int k2 = (int)Math.min(fixed_k+1.0, mi.zsize() - 1);

			for (int j=0; j<mi.ysize(); j++)
				for (int i=0; i<mi.xsize(); i++)
				{
					magn_mi.setValue(i, j, k,
							(int)Math.rint((1 - (fixed_k - k1)) * mi.getValue(i, j, k1) +
									(fixed_k - k1) * mi.getValue(i, j, k2)));
				}
		}

		String LSEP = HIOMacro.LSEP;
		magn_mi.addCmt(
				LSEP + toString() + ", " + "slice convertion, " +
				mi.zsize() + ", " + magn_mi.zsize() + LSEP);
		// Attaches this object so that the spacings travel with the resampled image.
		magn_mi.addElement((HMIElement)this);
		return magn_mi;
	}

	public String toString()
	{
		// This is also the text written into the new image's comment.
		return (
			getClass().getName() + ", " +
			key() + ", " +
			pixelSpacingX() + ", " +
			pixelSpacingY() + ", " +
			sliceSpacing()
		);
	}
}
