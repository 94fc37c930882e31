/*
 * Triangulates 2D or 3D point sets by incremental insertion: points go one at a time into a huge
 * enclosing simplex, each point deletes every live simplex whose circumsphere contains it, and the
 * cavity's boundary faces are joined to the point as new simplices. Afterwards simplices whose
 * first vertex is an enclosing corner are dropped, flat ones are skipped, and the rest get one
 * orientation, are built from a caller-supplied prototype and are linked back to their points.
 * extractDSegments reduces a primitive set to its distinct edges.
 */
package hpkg.tk.delaunay2;

import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.tk.Stdlib.HMath;

import java.util.Random;

/**
 *	Delaunay tessellator for 2D and 3D point sets
 */
public final class HDelaunayBuilder
{
	public static final int TSIZE = 100000;		// max number of candidates (TSIZE * DIM!)

	private static final double RANGE = 10.0,	// max extension of coordinates
								BIGNUM = 1E37,	// max value to handle
								EPS = 1e-5;		// to allow for rounding errors

	/**
	 * Seeded once per builder, so a fresh builder jitters identical input identically, while
	 * repeated build calls on one builder continue the sequence.
	 */
	private Random		random = new Random(367);


	public HDelaunayBuilder() {
	}

	public HObjLine<HDelaunayPrimitive>	build(HObjLine<HDelaunayPoint> pointset) throws HDelaunayBuilderException
	{
		return build(pointset, new HDelaunayPrimitiveImpl());
	}

	/**
	 * dummy is only used as a factory through newDPrimitive; every emitted primitive is also added
	 * to each of its points with addDPrimitive.
	 */
	public final HObjLine<HDelaunayPrimitive>	build(HObjLine<HDelaunayPoint> pointset, HDelaunayPrimitive dummy) throws HDelaunayBuilderException
	{
		int con[] = new int[3];
		int ncand, ntemp, n_new, maxcand;
		int op = 0, dim = -1;
		int i, j, k, l, m, c, v, f;
		double xmax = 0.0, h;


		// one point can give the dimension
		for (i=0; i<pointset.size(); i++)
		{
			HDelaunayPoint p = pointset.get(i);
			if (!(p == null))
			{
				dim = p.dimension();
				break;
			}
		}

		// If the set is empty or holds only nulls, dim stays -1 and the next allocation throws on
		// a negative array size.
		int ns = dim + 1;


		double[][] vert = DoubleMatrix(dim,ns);

		/* Initialize heap */


		for(i = 0; i < dim; i++)
			for(j = 0; j < ns; j++)
				vert[i][j]= -RANGE;

		// Columns of vert are the enclosing corners in units of the data extent; for dim 2 they
		// are (50,-10), (-10,50) and (-10,-10), well around the unit square.
		for(i = 0; i < dim; i++)
			vert[i][i]= RANGE * (3 * dim - 1);


		/* Initialize points */

		int no = pointset.size();				/* no. of original points */

		double[][] c_point = DoubleMatrix(no + ns,dim);
		double[][] minmax = DoubleMatrix(2,dim);

		// minmax[0] starts low and collects maxima, minmax[1] starts high and collects minima;
		// later minmax[0] becomes the extent, max minus min.
		for(c = 0; c < dim; c++)
		{
			minmax[0][c] = -BIGNUM;
			minmax[1][c] = BIGNUM;
		}

		HDelaunayPoint[] p_gene = new HDelaunayPoint[pointset.size()+1];		// points => delaunay-points

		for(i = 0; i < no; i++)
		{
			HDelaunayPoint p = pointset.get(i);
			if (!(p == null))
			{
				p_gene[i] = p;
				// Only coordinates 0, 1 and, in 3D, 2 are read; the jitter below changes these
				// copies, never the points themselves.
				c_point[i][0] = p.getXYZ(0);
				c_point[i][1] = p.getXYZ(1);
				if (dim == 3)
					c_point[i][2] = p.getXYZ(2);

				for(c = 0; c < dim; c++)
				{		/* Find min, max of coordinates */
					if(minmax[0][c] < c_point[i][c]) minmax[0][c] = c_point[i][c];
					if(minmax[1][c] > c_point[i][c]) minmax[1][c] = c_point[i][c];
				}
			}
		}


		xmax = 0;

		for(c = 0; c < dim; c++)
		{
			minmax[0][c] -= minmax[1][c];
			if(xmax < minmax[0][c]) xmax =  minmax[0][c];
		}

		// Each coordinate moves by under half of 1e-5 times the largest extent, breaking exact
		// co-circular or co-spherical ties; an extent of 100 gives xmax 0.001 and shifts within
		// plus or minus 0.0005.
		xmax *= EPS;

		for(i = 0; i < no; i++)
			for(c = 0; c < dim; c++)
				c_point[i][c] += xmax * (0.5 - random.nextDouble());


		for(i = 0; i < ns; i++)					/* Initialize heap points */
			for(c = 0; c < dim; c++)
				c_point[no+i][c] = minmax[1][c] + vert[c][i] * minmax[0][c];


		l = 1;
		for(k = 2; k < ns; k++) l*=k;
		// l ends as dim!, 2 in 2D and 6 in 3D, so candidate faces are capped at 200000 or 600000
		// and simplex arrays get dim!*(no+50*dim!) rows, e.g. 400 for 100 points in 2D.
		maxcand = TSIZE * l;					/* max no. of candidates */

		int[][]    t_heap = IntMatrix(maxcand+1,dim);

		int nh = l * (no + 50 * l);				/* max no. of simplices */
		int[] flag = IntVect(nh);

		// flag works as a free-row stack: entries from index v up name unused rows; a deletion
		// pushes its row at v-1 and a new simplex takes flag[v], so rows are recycled.
		for(i = 0; i < nh; i++)         /* Flags for internal simplices */
			flag[i] = i;


		/* Initialize heap & sphere center */

		int[][]    heap = IntMatrix(nh,ns);
		double[][] center=DoubleMatrix(nh,ns);

		// Row 0 is the enclosing simplex, corners no to no+dim; centered at the origin with
		// squared radius BIGNUM, it contains the first point.
		heap[0][0] = no;
		for(i = 1; i < ns; i++)
			heap[0][i] = heap[0][i-1] + 1;

		center[0][dim] = BIGNUM;

		for(c = 0; c < dim; c++)
			center[0][c] = 0.0;

		v = 1;
		ntemp = 1;

		/* Add original pointset, one by one */

		for(i = 0; i < no; i++)
		{
			if (p_gene[i] == null) continue;

		/* Scan & delete inconsistent simplices */

			l=-1;
			ncand = -1; n_new = 0;
			scan:
			for(k = 0; k < ntemp; k++)
			{
				// Deleted rows carry a negative first vertex; l keeps advancing over the k loop so
				// each live simplex is visited once.
				for(l++; heap[l][0] < 0; l++);	/* Next simplex */

				/* Does sphere contain new point? */

				h = center[l][dim];
				// h starts as the squared radius and loses one per-axis term at a time; once
				// negative the point is outside and the scan moves on early.
				for(c = 0; c < dim; c++)
				{
					h -= HMath.mul(c_point[i][c]-center[l][c]);
					if(h < 0.0) continue scan;
				}
				n_new--; v--;
				flag[v] = l;              /* Mark simplex as recyclable */

		  /* Scan over all faces */

				faces:
				for(f = 0; f < ns; f++)
				{
					// con lists the vertex positions other than f in ascending order; for dim 2
					// and f=1 it is {0,2}.
					con[0] = 0;

					if(con[0] == f) con[0]++;
					for(m = 1; m < dim; m++)
					{
						con[m] = con[m-1] + 1;
						if(con[m] == f) con[m]++;          /* Form a face */
					}

		  /* Search for the face in candidates */

					if (ncand > dim - 1)			// search only when at least dim candidates are stored
					{
						candidates:
						for(m = 0; m <= ncand; m++)
						{
							// A face already stored belongs to two deleted simplices, so it lies
							// inside the cavity; it is dropped by moving the last candidate into
							// its slot, and matching needs identical vertex order.
							for(j = 0; j < dim; j++)
								if(heap[l][con[j]] != t_heap[m][j])
									continue candidates;
							for(j = 0; j < dim; j++)
								t_heap[m][j] = t_heap[ncand][j];
							ncand--;
							continue faces;
						}
					}
						/* If new, insert into candidates */

					ncand++;
					if(ncand > maxcand)
						throw new HDelaunayBuilderException("Temporary storage exceeded -> increase TSIZE");

					for(m = 0; m < dim; m++)
						t_heap[ncand][m] = heap[l][con[m]];
				}

				heap[l][0] = -1;		/* Delete simplex from heap */
			}

	 /* Generate new valid simplices */

			for (k=0; k<=ncand; ++k)
			{
				if (op==0 || t_heap[k][0]>=no)
				{
					for(j = 0; j < dim; j++)
					{
						// Row j is the plane equidistant from face vertex q and new point p,
						// (q-p)·c = (q-p)·(q+p)/2; the circumcenter c solves dim such rows by
						// Cramer's rule with determinant h.
						vert[j][dim] = 0.0;
						for(c = 0; c < dim; c++)
						{
							vert[j][c] = c_point[t_heap[k][j]][c] - c_point[i][c];
							vert[j][dim] += vert[j][c] * (c_point[t_heap[k][j]][c]+ c_point[i][c]) / 2.0;
						}
					}

					if (dim < 3)
					{			/* Make center (x,y) */
						// Example: p=(0,0), q0=(2,0), q1=(0,2) give rows (2,0|2) and (0,2|2), h=4
						// and center (1,1); the loop below then yields squared radius 2.
						h = vert[0][0] * vert[1][1] - vert[1][0] * vert[0][1];
						center[flag[v]][0] = (vert[0][2] * vert[1][1] - vert[1][2] * vert[0][1]) / h;
						center[flag[v]][1] = (vert[0][0] * vert[1][2] - vert[1][0] * vert[0][2]) / h;
					}
					else { 			/* Make center (x,y,z) */
						h = vert[0][0] * (vert[1][1]*vert[2][2] - vert[2][1]*vert[1][2])
						                - vert[0][1] * (vert[1][0]*vert[2][2] - vert[2][0]*vert[1][2])
						                    + vert[0][2] * (vert[1][0]*vert[2][1] - vert[2][0]*vert[1][1]);
						center[flag[v]][0]= (vert[0][3]*(vert[1][1]*vert[2][2] - vert[2][1]*vert[1][2]) -
		                                      vert[0][1]*(vert[1][3]*vert[2][2] - vert[2][3]*vert[1][2]) +
		                                         vert[0][2]*(vert[1][3]*vert[2][1] - vert[2][3]*vert[1][1])) / h;

						center[flag[v]][1]=(vert[0][0]*(vert[1][3]*vert[2][2] - vert[2][3]*vert[1][2]) -
		                                           vert[0][3]*(vert[1][0]*vert[2][2] - vert[2][0]*vert[1][2]) +
		                                              vert[0][2]*(vert[1][0]*vert[2][3] - vert[2][0]*vert[1][3])) / h;

						center[flag[v]][2]= (vert[0][0]*(vert[1][1]*vert[2][3] - vert[2][1]*vert[1][3]) -
		                                      vert[0][1]*(vert[1][0]*vert[2][3] - vert[2][0]*vert[1][3]) +
		                                         vert[0][3]*(vert[1][0]*vert[2][1] - vert[2][0]*vert[1][1])) / h;
					}

					center[flag[v]][dim] = 0.0;		/* Compute squared radius */
					for(c = 0; c < dim; c++)
					{
						center[flag[v]][dim] += HMath.mul(c_point[i][c]-center[flag[v]][c]);
						heap[flag[v]][c] = t_heap[k][c];
					}
					heap[flag[v]][dim] = i;			/* Assign point number */
					v++;
					n_new++;
				}
			}
			ntemp += n_new;
		}

		HObjLine oline = new HSimpleObjLine();

		/* Delete points in simplex containing heap point */

		l = -1;
		for(i = 0; i < ntemp; i++)
		{
			for(l++; heap[l][0] < 0; l++);
			// Only rows whose first vertex indexes an input point become primitives.
			if(heap[l][0] < no)
			{
				// Rows are edges from the last vertex; h is twice the signed area in 2D or six
				// times the signed volume in 3D, and |h| at or below EPS marks a flat simplex,
				// which is dropped.
				for(j = 0; j < dim; j++)
					for(c = 0; c < dim; c++)
						vert[j][c] = c_point[heap[l][j]][c] - c_point[heap[l][dim]][c];

				HDelaunayPrimitive p_prim;

				if (dim < 3)
				{
					h = vert[0][0] * vert[1][1] - vert[0][1] * vert[1][0];
					if (Math.abs(h) > EPS)
					{		/* 2-simplex? */
						// A negative h swaps the last two vertices so every primitive is emitted
						// with the same orientation.
						if(h < 0)
						{
							p_prim = dummy.newDPrimitive();
							p_prim.setDPoints( p_gene[heap[l][0]] , p_gene[heap[l][2]] , p_gene[heap[l][1]] );
							p_gene[heap[l][0]].addDPrimitive(p_prim);
							p_gene[heap[l][1]].addDPrimitive(p_prim);
							p_gene[heap[l][2]].addDPrimitive(p_prim);
							oline.add(p_prim);
						}
						else{
							p_prim = dummy.newDPrimitive();
							p_prim.setDPoints( p_gene[heap[l][0]] , p_gene[heap[l][1]] , p_gene[heap[l][2]] );
							p_gene[heap[l][0]].addDPrimitive(p_prim);
							p_gene[heap[l][1]].addDPrimitive(p_prim);
							p_gene[heap[l][2]].addDPrimitive(p_prim);
							oline.add(p_prim);
						}
					}
				} else {
					h = vert[0][0] * (vert[1][1]*vert[2][2] - vert[2][1]*vert[1][2])
														- vert[0][1] * (vert[1][0]*vert[2][2] - vert[2][0]*vert[1][2])
														+ vert[0][2] * (vert[1][0]*vert[2][1] - vert[2][0]*vert[1][1]);

					if (Math.abs(h) > EPS) { 		/* 3-simplex? */

						if (h < 0) {
							p_prim = dummy.newDPrimitive();
							p_prim.setDPoints( p_gene[heap[l][0]] , p_gene[heap[l][1]] , p_gene[heap[l][3]] , p_gene[heap[l][2]] );
							p_gene[heap[l][0]].addDPrimitive(p_prim);
							p_gene[heap[l][1]].addDPrimitive(p_prim);
							p_gene[heap[l][2]].addDPrimitive(p_prim);
							p_gene[heap[l][3]].addDPrimitive(p_prim);
							oline.add(p_prim);
						}else{
							p_prim = dummy.newDPrimitive();
							p_prim.setDPoints( p_gene[heap[l][0]] , p_gene[heap[l][1]] , p_gene[heap[l][2]] , p_gene[heap[l][3]] );
							p_gene[heap[l][0]].addDPrimitive(p_prim);
							p_gene[heap[l][1]].addDPrimitive(p_prim);
							p_gene[heap[l][2]].addDPrimitive(p_prim);
							p_gene[heap[l][3]].addDPrimitive(p_prim);
							oline.add(p_prim);
						}
					}
				}
			}
		}

		return oline;
	}

	private double[][] DoubleMatrix(int rows, int cols)
	{
		double[][] m;

		m = new double[rows][];
		for (int r=0; r<rows; ++r)
			m[r] = new double[cols];

		return m;
	}

	private int[] IntVect(int cols)
	{
		int[] v;

		v = new int[cols];

		return v;
	}

	private int[][] IntMatrix(int rows, int cols)
	{
		int[][] m;

		m = new int[rows][];
		for (int r=0; r<rows; ++r)
			m[r] = new int[cols];

		return m;
	}

	public static HObjLine<HDelaunaySegment> extractDSegments(HObjLine<HDelaunayPrimitive> primset)
	{
		return extractDSegments(primset, new HDelaunaySegmentImpl());
	}

	/**
	 * Every vertex pair of a primitive is a segment, three per triangle and six per tetrahedron;
	 * duplicates shared by neighbours are filtered by included, a linear scan using the segment's
	 * equals, so cost grows with the square of the segment count.
	 */
	public static HObjLine<HDelaunaySegment> extractDSegments(HObjLine<HDelaunayPrimitive> primset, HDelaunaySegment dummy)
	{
		HObjLine segs = new HSimpleObjLine();

		for (int i=0; i<primset.size(); ++i)
		{
			HDelaunayPrimitive p = primset.get(i);
			if (!(p == null))
			{
				for (int a=0; a<p.dpointNumber()-1; ++a)
				{
					for (int b=a+1; b<p.dpointNumber(); ++b)
					{
						HDelaunaySegment seg = dummy.newDSegment();
						seg.setDPoints(p.getDPoint(a), p.getDPoint(b));
						if (!included(segs, seg))		// allow sub-opitmum, but avoid repetation
							segs.add(seg);
					}
				}
			}
		}

		return segs;
	}

	private static boolean included(HObjLine<HDelaunaySegment> segs, HDelaunaySegment dut)
	{
		for (int i=0; i<segs.size(); ++i)
		{
			HDelaunaySegment s = segs.get(i);
			if (!(s == null))
			{
				if (s.equals(dut))
					return true;
			}
		}

		return false;
	}

}
