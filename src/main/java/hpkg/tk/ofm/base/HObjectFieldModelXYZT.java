/*
 * Provides the lattice geometry for a model that keeps a list of objects at each point of a
 * four-dimensional x, y, z, t lattice, while subclasses supply the per-cell object storage through
 * osize, getObjectInLong and setObjectInLong. The lattice sizes are set by the sized constructor
 * or by readDataFields, and writeDataFields and readDataFields must keep the same field order: a
 * tag string, then four ints. The cell-boundary methods map one lattice cell onto a slice of a
 * physical range. xyzto2osn and osn2xyzto flatten (x,y,z,t,o) into one serial number and back,
 * using osizeMax as a uniform stride for o.
 */
package hpkg.tk.ofm.base;

import hpkg.fund.data.HSimpleData;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 限らせた次元に対応する物体場モデル
 */
public abstract class HObjectFieldModelXYZT
	extends HSimpleData
{
	/* 空間の大きさ
	 */
		private int _xsize;
		private int _ysize;
		private int _zsize;
		private int _tsize;

	/**
	 * Leaves all four sizes at zero until readDataFields fills them.
	 */
	public HObjectFieldModelXYZT()
	{
		super();
	}

	public HObjectFieldModelXYZT( int xsize, int ysize, int zsize, int tsize )
	{
		_xsize = xsize;
		_ysize = ysize;
		_zsize = zsize;
		_tsize = tsize;
	}

	/** x の空間サイズを取得する */
	public int xsize ()	{ return _xsize; }

	/** y の空間サイズを取得する */
	public int ysize ()	{ return _ysize; }

	/** z の空間サイズを取得する */
	public int zsize ()	{ return _zsize; }

	/** t の空間サイズを取得する */
	public int tsize ()	{ return _tsize; }

	/** 範囲 m (x,y,z,t の始点と終点) を格子数で分割し、格子 (x,y,z,t) のセル境界を返す
	 */
	public double[] getCellBoundaryBox
	( int x, int y, int z, int t, double[] m, double eps )
	{
		// m is laid out as {x0,x1,y0,y1,z0,z1,t0,t1}, and each axis range is split into
		// equal-width cells; e.g. m[0]=0, m[1]=10, xsize=4, x=1 gives xi=2.5 and xf=5.0-eps, so
		// eps keeps a cell from sharing its end point with the next cell's start.
		double xi = m[0] + (m[1]-m[0])*(x  )/xsize() ;
		double xf = m[0] + (m[1]-m[0])*(x+1)/xsize() - eps;
		double yi = m[2] + (m[3]-m[2])*(y  )/ysize() ;
		double yf = m[2] + (m[3]-m[2])*(y+1)/ysize() - eps;
		double zi = m[4] + (m[5]-m[4])*(z  )/zsize() ;
		double zf = m[4] + (m[5]-m[4])*(z+1)/zsize() - eps;
		double ti = m[6] + (m[7]-m[6])*(t  )/tsize() ;
		double tf = m[6] + (m[7]-m[6])*(t+1)/tsize() - eps;
		return new double[] { xi, xf, yi, yf, zi, zf, ti, tf };
	}

	/** 範囲 m (x,y,z,t の始点と終点) を格子数で分割し、格子 (x,y,z,t) のセル境界を整数で返す
	 */
	public int[] getCellBoundaryBox
	( int x, int y, int z, int t, int[] m )
	{
		// The division here is integer division, so each bound is truncated toward zero, and the
		// -1 makes the end inclusive; e.g. m[0]=0, m[1]=10, xsize=4: x=1 gives xi=2 and xf=4, and
		// x=2 starts at 5.
		int xi = Math.round(m[0] + (m[1]-m[0])*(x  )/xsize());
		int xf = Math.round(m[0] + (m[1]-m[0])*(x+1)/xsize() - 1);
		int yi = Math.round(m[2] + (m[3]-m[2])*(y  )/ysize());
		int yf = Math.round(m[2] + (m[3]-m[2])*(y+1)/ysize() - 1);
		int zi = Math.round(m[4] + (m[5]-m[4])*(z  )/zsize());
		int zf = Math.round(m[4] + (m[5]-m[4])*(z+1)/zsize() - 1);
		int ti = Math.round(m[6] + (m[7]-m[6])*(t  )/tsize());
		int tf = Math.round(m[6] + (m[7]-m[6])*(t+1)/tsize() - 1);
		return new int[] { xi, xf, yi, yf, zi, zf, ti, tf };
	}

	/** 格子点 (x,y,z,t) の o 番目の物体を設定する
	 */
	public abstract void setObjectInLong( int x, int y, int z, int t, int o ,
		long value );

	/** 格子点 (x,y,z,t) の o 番目の物体を取得する
	 */
	public abstract long getObjectInLong( int x, int y, int z, int t, int o );

	/** 格子点 (x,y,z,t) における物体数を返す。
	 */
	public abstract int osize( int x, int y, int z, int t );

	/** 各格子毎の最大物体数に対応する名目的な格子点毎の物体数を返す。
	 */
	public int osizeMax()
	{
		// Scans every cell on each call; if any size is zero no cell is visited and
		// Integer.MIN_VALUE is returned.
		int omax = Integer.MIN_VALUE;
		for ( int t=0; t<tsize(); t++ )
			for ( int z=0; z<zsize(); z++ )
				for ( int y=0; y<ysize(); y++ )
					for ( int x=0; x<xsize(); x++ )
					{
						int o = osize(x,y,z,t);
						if ( o > omax )
							omax = o;
					}
		return omax;
	}

	/** xyzt空間の座標 (x,y,z,t,o) を osn2xyzto メソッドに準じた番号に変換する。
	 * 名目上、格子点毎の物体数にはosizeMax()を対象とする
	 */
	public long xyzto2osn ( int x, int y, int z, int t, int o )
	{
		// The order runs with o fastest, then x, y, z and t slowest; e.g. xsize=3, ysize=2,
		// zsize=tsize=1, osizeMax=4: (x=2,y=1,o=3) gives 1*12 + 2*4 + 3 = 23.
		final int osizeMax = osizeMax();
		return (long) t*(zsize()*ysize()*xsize()*osizeMax)
			 + (long) z*(ysize()*xsize()*osizeMax)
			 + (long) y*(xsize()*osizeMax)
			 + x*(osizeMax)
			 + o;
	}

	/** 番号 osn を (x,y,z,t,o) の添え字に分解して xyzto に格納し、それを返す
	 */
	public int[] osn2xyzto( long osn, int[] xyzto )
	{
		final int osizeMax = osizeMax();
		// These are the same strides as xyzto2osn, peeled off from t down to o by division and
		// remainder; e.g. with the sizes above, osn=23 gives t=0, z=0, y=23/12=1, remainder 11,
		// x=11/4=2, o=3.
		final long threshold_t = zsize()*ysize()*xsize()*osizeMax;
		final long threshold_z = ysize()*xsize()*osizeMax;
		final long threshold_y = xsize()*osizeMax;
		long m = 0;
		long n = 0;

		xyzto[3/*t*/] = (int) (osn / threshold_t);
		m = osn % threshold_t;
		xyzto[2/*z*/] = (int) (m / threshold_z);
		n = m % threshold_z;
		xyzto[1/*y*/] = (int) (n / threshold_y);
		m = n % threshold_y;
		xyzto[0/*x*/] = (int) (m / osizeMax);
		   xyzto[4/*o*/] = (int) (m % osizeMax);

		return xyzto;
	}

	/** xyz空間の座標(osn)をxyz変数の群とo変数に切り出す
	 * osizeMax() の返す osize を対象としてテンソル次元毎の添え字に変換する
	 * 名目上、格子点毎の物体数にはosizeMax()を対象とする
	 */
	public int[] osn2xyzto( long osn )
	{
		// The new array holds x, y, z, t, o in that order.
		return osn2xyzto(osn, new int[5/*xyzto*/]);
	}

	/** x, y, z, t の格子点数と osizeMax() の積を返す
	 */
	public int size() { return xsize()*ysize()*zsize()*tsize()*osizeMax(); }

	/** インデックスが範囲内にあるかを検査する
	 */
	public boolean checkIndex( int x, int y, int z, int t, int o )
	{
		// o is checked against this cell's own osize, not osizeMax, and the short-circuit means
		// osize is only called once x, y, z and t are in range.
		return
			   (0 <= x && x < xsize()) && (0 <= y && y < ysize())
			&&
			   (0 <= z && z < zsize()) && (0 <= t && t < tsize())
			&&
			   (0 <= o && o < osize(x,y,z,t));
	}

	@Override
	public void writeDataFields ( DataOutput s )
			throws IOException
	{
		super.writeDataFields (s);
		// The tag is verified by readUTFWithChecking when read back, so it and the four ints must
		// stay in this order.
		s.writeUTF ("cell-dimension");
		s.writeInt (_xsize); s.writeInt (_ysize);
		s.writeInt (_zsize); s.writeInt (_tsize);
	}

	@Override
	public void readDataFields  ( DataInput s )
			throws IOException, ClassNotFoundException
		,InstantiationException, IllegalAccessException
	{
		super.readDataFields (s);
		readUTFWithChecking (s, "cell-dimension");
		_xsize = s.readInt (); _ysize = s.readInt ();
		_zsize = s.readInt (); _tsize = s.readInt ();
	}
}
