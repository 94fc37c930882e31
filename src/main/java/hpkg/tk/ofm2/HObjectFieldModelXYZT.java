/*
 * Holds the four grid dimensions of a field of cells, each carrying its own number of objects, and
 * maps cell and object indices to and from one serial number. The serial layout pads every cell to
 * the largest object count, with o varying fastest, then x, y, z and t. Bounding boxes can be
 * split into per-cell sub-boxes in double or integer form. Serialization writes the dimensions
 * after the superclass fields behind a tag string that reading checks.
 */
package hpkg.tk.ofm2;

import hpkg.fund.data.HSimpleData;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
	<h1>HObjectFieldModelXYZT.java</h1>
**/

public abstract class HObjectFieldModelXYZT extends HSimpleData 
{
	public HObjectFieldModelXYZT()
	{
	}
	public HObjectFieldModelXYZT(int xsize, int ysize, int zsize, int tsize)
	{
		_xsize = xsize;
		_ysize = ysize;
		_zsize = zsize;
		_tsize = tsize;
	}
	private int
		_xsize,
		_ysize,
		_zsize,
		_tsize;

	public int xsize()
	{
		return _xsize;
	}
	public int ysize()
	{
		return _ysize;
	}
	public int zsize()
	{
		return _zsize;
	}
	public int tsize()
	{
		return _tsize;
	}

	/**
	 * Box layout is {x0, x1, y0, y1, z0, z1, t0, t1}, and only upper edges lose the margin. For an
	 * x range 0 to 10, xsize 5, x = 2 and margin 0.5, the result is bx0 = 4 and bx1 = 5.5. A new
	 * array is returned.
	 */
	public double[] getCellBoundaryBox(int x, int y, int z, int t, double[] bffbox, double margin)
	{
		double[] 
			box = bffbox;
			
		double
			bx0 = box[0]+((box[1]-box[0])*(x+0)/this.xsize()),
			bx1 = box[0]+((box[1]-box[0])*(x+1)/this.xsize()) - margin,
			by0 = box[2]+((box[3]-box[2])*(y+0)/this.ysize()),
			by1 = box[2]+((box[3]-box[2])*(y+1)/this.ysize()) - margin,
			bz0 = box[4]+((box[5]-box[4])*(z+0)/this.zsize()),
			bz1 = box[4]+((box[5]-box[4])*(z+1)/this.zsize()) - margin,
			bt0 = box[6]+((box[7]-box[6])*(t+0)/this.tsize()),
			bt1 = box[6]+((box[7]-box[6])*(t+1)/this.tsize()) - margin;

		return
			new double[]
				{bx0, bx1, by0, by1, bz0, bz1, bt0, bt1};
	}
	/**
	 * Integer division truncates before Math.round, and subtracting 1 makes upper bounds
	 * inclusive. For an x range 0 to 10, xsize 3 and x = 1, the result is bx0 = 10*1/3 = 3 and bx1
	 * = 10*2/3 - 1 = 5.
	 */
	public int[] getCellBoundaryBox(int x, int y, int z, int t, int[] box)
	{
		int
			bx0 = Math.round(box[0]+((box[1]-box[0])*(x+0)/this.xsize())),
			bx1 = Math.round(box[0]+((box[1]-box[0])*(x+1)/this.xsize()) - 1),
			by0 = Math.round(box[2]+((box[3]-box[2])*(y+0)/this.ysize())),
			by1 = Math.round(box[2]+((box[3]-box[2])*(y+1)/this.ysize()) - 1),
			bz0 = Math.round(box[4]+((box[5]-box[4])*(z+0)/this.zsize())),
			bz1 = Math.round(box[4]+((box[5]-box[4])*(z+1)/this.zsize()) - 1),
			bt0 = Math.round(box[6]+((box[7]-box[6])*(t+0)/this.tsize())),
			bt1 = Math.round(box[6]+((box[7]-box[6])*(t+1)/this.tsize()) - 1);

		return
			new int[]
				{bx0, bx1, by0, by1, bz0, bz1, bt0, bt1};
	}
	
	public abstract void setObjectInLong(int x, int y, int z, int t, int o, long b);
	public abstract long getObjectInLong(int x, int y, int z, int t, int o);
	
	public abstract int osize(int x, int y, int z, int t);
	/**
	 * Scans every cell on each call, and xyzto2osn, osn2xyzto and size all call it. An empty grid
	 * gives Integer.MIN_VALUE.
	 */
	public int osizeMax()
	{
		int osizeMax = Integer.MIN_VALUE;
		for(int t = 0; t<tsize(); ++t)
		for(int z = 0; z<zsize(); ++z)
		for(int y = 0; y<ysize(); ++y)
		for(int x = 0; x<xsize(); ++x)
		{
			int osize = osize(x, y, z, t);

			if(osize > osizeMax)osizeMax = osize;
		}
		return osizeMax;
	}

	//	Flattens (x, y, z, t, o) into a serial number, each cell padded to osizeMax entries
	public long xyzto2osn(int x, int y, int z, int t, int o)
	{
		// With xsize 3, ysize 2, zsize 1 and osizeMax 4, the index (x=1, y=1, z=0, t=0, o=2) maps
		// to 1*12 + 1*4 + 1*4 + 2 = 22.
		int osizeMax = osizeMax();
		long osn = 
			(long)t*(this.zsize()*this.ysize()*this.xsize()*osizeMax) + 
			(long)z*( this.ysize()*this.xsize()*osizeMax) + 
			(long)y*( this.xsize()*osizeMax) + 
			x*(osizeMax) + o;

		return osn;
	}
	public int[] osn2xyzto(long osn, int[] xyzto)
	{
		int osizeMax = osizeMax();
		long
			dt = this.zsize()*this.ysize()*this.xsize()*osizeMax,
			dz = this.ysize()*this.xsize()*osizeMax,
			dy = this.xsize()*osizeMax;

		// Inverse of xyzto2osn. For 22 with dt = dz = 24 and dy = 12, it gives t = 0, z = 0, y =
		// 1, x = 10/4 = 1 and o = 10%4 = 2.
		int 
			t = (int)( osn / dt ),
			z = (int)( ( osn % dt ) / dz ),
			y = (int)( ( ( osn % dt ) % dz ) / dy ),
			x = (int)( ( ( ( osn % dt ) % dz ) % dy ) / osizeMax ),
			o = (int)( ( ( ( osn % dt ) % dz ) % dy ) % osizeMax );

		// Output order is x, y, z, t, o in slots 0 to 4.
		xyzto[3] = t;
		xyzto[2] = z;
		xyzto[1] = y;
		xyzto[0] = x;
		xyzto[4] = o;

		return xyzto;
	}
	public int[] osn2xyzto(long osn)
	{
		return osn2xyzto(osn, new int[5]);
	}
	
	/**
	 * Counts padded slots too, so this is the length of the flat vector, not the number of real
	 * objects.
	 */
	public int size()
	{
		return xsize()*ysize()*zsize()*tsize()*osizeMax();
	}
	/**
	 * o is checked against the cell's own osize, not against osizeMax.
	 */
	public boolean checkIndex(int x, int y, int z, int t, int o)
	{
		return 
			(0 <= x) && (x < this.xsize()) &&
			(0 <= y) && (y < this.ysize()) &&
			(0 <= z) && (z < this.zsize()) &&
			(0 <= t) && (t < this.tsize()) &&
			(0 <= o) && (o < osize(x, y, z, t));
	}

	@Override
	public void writeDataFields(DataOutput dout) throws IOException
	{
		super.writeDataFields(dout);
		// readDataFields expects this tag followed by the four ints in the same order.
		dout.writeUTF("cell-dimension");
		dout.writeInt(_xsize);
		dout.writeInt(_ysize);
		dout.writeInt(_zsize);
		dout.writeInt(_tsize);

	}
	@Override
	public void readDataFields(DataInput din) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		super.readDataFields(din);
		readUTFWithChecking(din, "cell-dimension");
		_xsize = din.readInt();
		_ysize = din.readInt();
		_zsize = din.readInt();
		_tsize = din.readInt();
	}
}
