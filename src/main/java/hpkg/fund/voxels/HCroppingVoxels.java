/*
 * Presents a box inside another HVoxels as a voxel set of its own. Local coordinates are shifted
 * by the box's start corner and passed through, so reads and writes reach the underlying voxels
 * directly. Sizes come from inclusive start and end corners, while depth and availability come
 * from the wrapped set. Changing the box goes only through the constructors and the HVoxels-taking
 * makeVoxels. Allocation, depth change and stream writing are refused.
 */
package hpkg.fund.voxels;

import hpkg.fund.bbox.HBBox3i;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *	既存ボクセルを使って部分ボクセルを作ります。
 */

public class HCroppingVoxels extends HAbstVoxels {

	/**
	 * The wrapped voxel set. It is shared, not copied, so a setValue here changes it.
	 */
	private HVoxels img = null;
	/**
	 * Inclusive corners: xs..xe, ys..ye, zs..ze. They are stored as given.
	 */
	private int xs, ys, zs, xe, ye, ze;

	//	for integrated forwarding
	private void makeLocal(HVoxels buf,
		int x0, int y0, int z0, int x1, int y1, int z1) {
		img = buf;
		xs = x0; ys = y0; zs = z0; xe = x1; ye = y1; ze = z1;
	}

	private void makeLocal(HVoxels buf, HBBox3i bbox) {
		makeLocal(buf, bbox.xs(), bbox.ys(), bbox.zs(), bbox.xe(), bbox.ye(), bbox.ze());
	}

	//	ctors.
	public HCroppingVoxels(HVoxels buf, int x0, int y0, int z0, int x1, int y1, int z1) {
		makeLocal(buf, x0, y0, z0, x1, y1, z1);
	}

	public HCroppingVoxels(HVoxels buf, HBBox3i bbox) {
		makeLocal(buf, bbox);
	}

	//	decorators
	public void makeVoxels(HVoxels buf, int x0, int y0, int z0, int x1, int y1, int z1) {
		makeLocal(buf, x0, y0, z0, x1, y1, z1);
	}
	public void makeVoxels(HVoxels buf, HBBox3i bbox) {
		makeLocal(buf, bbox);
	}

	//	for certain prohibition
	@Override
	public void makeVoxels(int x, int y, int z, Depth d) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void makeVoxels(HConstVoxels o) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void makeVoxels(HVoxelBuffer o) throws HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}

	//	decoration
	public boolean isAvailable() {
		return img.isAvailable();
	}

	//	forwarding
	public int getValue(int x, int y, int z) {
		// Example: with start (10,20,5), local (0,0,0) reads img at (10,20,5). The shifted index
		// goes to img with no range test here.
		return img.getValue(x + xs, y + ys, z + zs);
	}

	public int getUnsignedValue(int x, int y, int z) {
		return img.getUnsignedValue(x + xs, y + ys, z + zs);
	}

	public void setValue(int x, int y, int z, int d) {
		img.setValue(x + xs, y + ys, z + zs, d);
	}

	/**
	 * Returns the wrapped HVoxels, not a raw value array.
	 */
	public Object getBuffer() {
		return img;
	}

	public int xsize() {
		// Inclusive bounds: xs=10 and xe=19 give 10 voxels.
		return xe - xs + 1;
	}

	public int ysize() {
		return ye - ys + 1;
	}

	public int zsize() {
		return ze - zs + 1;
	}

	public Depth depth() {
		return img.depth();
	}

	@Override
	public void chgDepth(Depth d) throws HCannotChgDepthException {
		// Throws the checked exception rather than UnsupportedOperationException, so callers
		// catching it can tell a refused depth change apart.
		throw new HCannotChgDepthException();
	}

	//	writer
	@Override
	public int writeVoxels(OutputStream ofs) throws IOException {
		// Every inherited writer ends here, so writeVoxels(String or File) and the gzip or
		// ciphered writers also throw, after their output stream has already been opened.
		throw new UnsupportedOperationException();
	}

	//	reader
	public int readBuffer(int x, int y, int z, Depth d, InputStream ifs)
	throws IOException, HVoxelMakingFailureException {
		throw new UnsupportedOperationException();
	}

	//	writer
	public int writeBuffer(OutputStream ofs) throws IOException {
		throw new UnsupportedOperationException();
	}

	//	utils
	public void chgByteOrder() {
	}

}
