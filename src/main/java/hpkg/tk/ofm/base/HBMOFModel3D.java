/*
 * Specialises the Markov belief model to a single time step with the same fixed number of objects
 * at every site. An object's label is always its own index. Pairwise cliques join each site only
 * to its forward neighbour along x, y and z. Serialization appends the object count after the
 * superclass fields.
 */
package hpkg.tk.ofm.base;

import hpkg.fund.debug.HException;
import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class HBMOFModel3D extends HBelievedMarkovOFModel {
	///変数///////////////////////////////////////////////////////////////////////
	//物体の数
	private int _numObject= 0;
	
	///生成///////////////////////////////////////////////////////////////////////
	public HBMOFModel3D() {}
	
	public HBMOFModel3D(int xsize, int ysize, int zsize, double alpha,
			double beta, double gamma1, double gamma2, int numObject) {
		// The time size is fixed to 1, so t is always 0 for this model.
		super(xsize, ysize, zsize, 1, alpha, beta, gamma1, gamma2);
		_numObject= numObject;
	}
	
	//クリーク規定 2次クリーク
	//=> [[xyzt], [xyzt]][]
	public int[][] getNeighbor() {
		return NEIGHBOR_3D;
	}
	
	/**
	 * Forward unit offsets in x, y and z with no t component. Only positive offsets are listed, so
	 * each neighbouring pair is counted once in calEnergy.
	 */
	private static final int[][] NEIGHBOR_3D= {{1, 0, 0, 0},
		{0, 1, 0, 0}, {0, 0, 1, 0}};
															
	///アクセス///////////////////////////////////////////////////////////////////
	public void setObjectInLong(int x, int y, int z, int t, int object,
			long label) {
		// Nothing is stored. The call only rejects an object outside 0..numObject-1 or a label
		// other than the object index; for example, object 2 with label 3 throws.
		if (object < 0 || object >= _numObject) {
			throw new HExceptionWrapper(new HException());
		}
		
		if (object != (int)label) {
			throw new HExceptionWrapper(new HException());
		}
	}
	
	public long getObjectInLong(int x, int y, int z, int t, int object) {
		if (object < 0 || object >= _numObject) {
			throw new HExceptionWrapper(new HException());
		}
		
		// An object's label is its index, so object 2 reads back as 2.
		return object;
	}	
	
	public int osizeMax() {
		return _numObject;
	}

	public int osize(int x, int y, int z, int t) {
		// Every site has the full object count, so the coordinates are ignored.
		return osizeMax();
	}	

	//serialization
	public void writeDataFields(DataOutput writer) throws IOException {
		super.writeDataFields(writer);
		
		// Written after the superclass fields as a tag and then the value; readDataFields must
		// read them in this order.
		writer.writeUTF("numObject");
		writer.writeInt(_numObject);
	}
	
	public void readDataFields(DataInput reader) throws IOException,
	ClassNotFoundException, InstantiationException, IllegalAccessException {
		super.readDataFields(reader);

		readUTFWithChecking(reader, "numObject");
		_numObject= reader.readInt();
	}
}
