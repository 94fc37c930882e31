/*
 * Read-only view of a voxel set: sizes, depth, per-voxel values, limit values, writers, bounds
 * checks and cloning. Values are ints and are read at (x, y, z). The file-name writers treat
 * STDOUT specially. HAbstVoxels implements these methods, and for most of them what they return
 * depends on depth().
 */
package hpkg.fund.voxels;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.zip.GZIPOutputStream;

/**
 * <PRE>
 * HVoxels for const use.
 * </PRE>
 */
public interface HConstVoxels extends Cloneable, Serializable {

	//	constants
	//	special arguments from/to which stdinput/ stdoutput is handled.
	public static final String STDIN = "-";
	/**
	 * STDIN and STDOUT share "-". In HAbstVoxels that name means standard input when reading and
	 * standard output when writing.
	 */
	public static final String STDOUT = "-";

	public static final int RW_UNDEF = 0;
	public static final int RW_FINISHED = 1;
	/**
	 * Equal to RW_FINISHED, so the two values can't be told apart.
	 */
	public static final int RW_COMPLETE = 1;

	//	enums
	public enum Depth {
		/**
		 * HAbstVoxels's limit methods handle only BP1 through BP32, and BP64D and BPU make them
		 * throw.
		 */
		BP1, BP8, BP16, BP32, BP64D, BPU
	}

	//	attributes common
	public int xsize();
	public int ysize();
	public int zsize();
	public Depth depth();
	public boolean isAvailable();

	//	values
	public int getValue(int x, int y, int z);
	public int getUnsignedValue(int x, int y, int z);
	public double getDoubleValue(int x, int y, int z);

	public int maxLimitValue();
	public int minLimitValue();
	public int maxUnsignedLimitValue();
	public int minUnsignedLimitValue();


	//	io
	public int writeVoxels(OutputStream ofs) throws IOException;
	public int writeVoxels(String bfn) throws IOException;
	public int writeVoxels(File f) throws IOException;

	public int writeGZippedVoxels(OutputStream ofs) throws IOException;
	@Deprecated
	public int writeGZippedVoxels(GZIPOutputStream ofs) throws IOException;
	public int writeGZippedVoxels(String bfn) throws IOException;

	//	buffer
	public Object getBuffer();

	//	index handling
	public boolean checkIndex(int a, int b, int c);

	//	maximum and minimum
	public int[] getMinMaxValues(int fp);

	//	interface
	public Object clone() throws CloneNotSupportedException;

}
