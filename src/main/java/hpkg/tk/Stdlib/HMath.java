package hpkg.tk.Stdlib;

import hpkg.fund.debug.HDebug;
import hpkg.fund.mmatrix.HConstMMatrix;
import hpkg.fund.mmatrix.HConstMVector;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMMatrixImpl;
import hpkg.fund.mmatrix.HMMatrixMacro;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorImpl;
import hpkg.fund.mmatrix.HOperativeMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.tk.optSearcher2.HMinSearcher;
import hpkg.tk.optSearcher2.HOptSearcherException;
import hpkg.tk.optSearcher2.HPowellMethod;
import hpkg.tk.optSearcher2.HXDataDomainException;
import hpkg.tk.optSearcher2.HXDataImpl;

import java.util.List;

/**
 * 標準ライブラリ．
 * 計算を行うメソッドを集める．
 *
 * 関数一覧
 *     mul(double)
 *     inpr3(double,double,double,double,double,double)
 *     inpr(double[],double[])
 *     add(double[],double[],double[])
 *     sub(double[],double[],double[])
 *     center(double[],double[],double[])
 *     outPro3(double,double,double,double,double,double,double[])
 *     length3(double,double,double,double,double,double)
 *     length3(double,double,double)
 *     length(double[])
 *     length(double[],double[])
 *     volume(double,double,double,double,double,double,double,double,double)
 *     angle3(double,double,double,double,double,double)
 *     angle3(double[],double[])
 *     angle3(double[],double[],double[],double[])
 *     angle3(double[],double[],double[])
 *     rightScrewAngle2(double,double,double,double)
 *     rightScrewAngle3(double,double,double,double,double,double,double,double,double)
 *     rightScrewAngle3(double,double,double,double,double,double)
 *     poisson(double,double)
 *     factorial(int)
 *     gauss(double,double,double)
 *     gauss(double,double,double,double,double)
 *     logGauss(double,double,double)
 *     logGauss(double,double,double,double,double)
 *     integGauss(double)
 *     lorentz(double,double)
 *     cauchy(double,double,double)
 *     sigmoid(double,double,double)
 *     foot3(double,double,double,double,double,double,double,double,double,double[])
 *     foot3(double,double,double, double,double,double, double,double,double, double,double,double)
 *     nearestPoint3(double,double,double,double,double,double,double,double,double)
 *     nearestPoint3(HMVector,HMVector,HMVector)
 *     foot2(double,double,double,double,double,double[])
 *     foot2(double,double,double,double,double)
 *     lineFitting2(java.util.List)
 *     r2d(double)
 *     d2r(double)
 *     gaussSeidel(double[][],int,double[])
 *     pivot_guassSeidel(int,int,double[][])
 *     gs_guassSeidel(int,int,double[][],double[])
 *     distanceFromPlane(double,double,double, double,double,double, double,double,double, double,double,double)
 *     foot(HConstMVector,HConstMVector,HConstMVector,double[])
 *     cosAltitudeIn2DPole(double,double,double,double,double,double)
 *     calSimultaneousEquation(double,double,double, double,double,double, double[])
 *     calTriangleInterpolationRatios(double,double,double, double,double,double, double,double,double, double,double,double)
 *     triangleArea(double,double,double)
 *     triangleArea(double,double,double, double,double,double, double,double,double)
 *     min(double,double,double)
 *     getZenithAzimuthAngles180ForZ(HMVector)
 *     getZenithAzimuthAnglesForZ(double,double,double,double[])
 *     getZenithAzimuthAnglesForZ(double,double,double)
 *     getZenithAzimuthAngles180ForX(HMVector)
 *     getXYZForZenithAzimuthAngles(double,double,double,double[])
 *     getXYZForZenithAzimuthAngles(double,double,double,HMVector)
 *     fitPlane(HObjLine)
 *     max(double...)
 *     min(double...)
 *     maxi(int...)
 *     mini(int...)
 *     erf(double)
 *     erf2(double)
 *     erfmiz(double,double,double)
 *     intersectionBtwnLineAndPlane(HConstMVector,HConstMVector,HConstMVector,HConstMVector,double,double[])
 *     getRealSolutionsOfQuadraticEquation(double,double,double,double,double[],double[])
 *     intersectionBtwnLineAndHyperbola(double,double,double, double,double,double, double, double,double[],double[])
 *     intersectionBtwnLineAndTriangle(double,double,double, double,double,double, double,double,double, double,double,double, double,double,double, double,double[])
 *     solveLinerEquation(HMMatrix,HMVector,HMVector,double,double,HMinSearcher,HMVector)
 *     solveLinerEquationByGaussSeidel(HConstMMatrix,HMVector,HConstMVector)
 *     solveLinerEquationByGaussSeidel(HConstMMatrix,HMVector,HConstMVector,int,double,HMVector)
 *     solve3x3LinerEquation(HConstMMatrix,HConstMVector,double,HMVector,HMMatrix)
 *     getVectorOnEigenSpace(HMVector,HObjLine,double[])
 *     getRectangleConers(HObjLine,int)
 *     rectangleFittingError(HObjLine,int,int,int,int)
 */
public final class HMath{
/**
 * 二乗を計算する．
 *
 * @param value
 * @return
 */
	public static double mul(double value){
		return value*value;
	}

	public static double inpr3(double x0,double y0,double z0, double x1,double y1,double z1){
		return x0*x1+y0*y1+z0*z1;
	}

	public static double inpr(double[] v0, double[] v1){
		double r=0;
		for(int i=0;i<v0.length;i++){
			r+=v0[i]*v1[i];
		}
		return r;
	}

	public static double[] add(double[] v0, double[] v1,double[] r){
		for(int i=0;i<v0.length;i++){
			r[i]=v0[i]+v1[i];
		}
		return r;
	}

	public static double[] sub(double[] v0, double[] v1,double[] r){
		for(int i=0;i<v0.length;i++){
			r[i]=v0[i]-v1[i];
		}
		return r;
	}

/**
 * 座標の始点と終点の中央の座標を求める．
 *
 */
	public static double[] center(double[] point1, double[] point2,double[] ret){
		for(int i=0;i<point1.length;i++){
			ret[i]=(point1[i]+point2[i])/2;
		}
		return ret;
	}

	/**
	 * ベクトル(x0,y0,z0),(x1,y1,z1)の外積を求める．
	 * @param x0
	 * @param y0
	 * @param z0
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param r 計算結果が格納される
	 * @return
	 */
	public static double[] outPro3(double x0,double y0,double z0, double x1,double y1,double z1,double[] r){
		r[0]=y0*z1-z0*y1; r[1]=-(x0*z1-z0*x1); r[2]=x0*y1-y0*x1;
		return r;
	}
	public static double[] outPro3(double x0,double y0,double z0, double x1,double y1,double z1){
		// Each call fills and hands back a new array, so later calls never overwrite an earlier
		// result.
		return outPro3(x0,y0,z0,x1,y1,z1,new double[3]);
	}


/**
 * 三次元ベクトルの大きさを計算する．
 *
 */
	public static double length3(double x0,double y0,double z0, double x1,double y1,double z1){
		return Math.sqrt(mul(x0-x1)+mul(y0-y1)+mul(z0-z1));
	}

/**
 * 三次元ベクトルの大きさを計算する．
 *
 */
	public static double length3(double x0,double y0,double z0){
		return length3(x0,y0,z0, 0,0,0);
	}


	public static final double length(double[] v){
		double sum=0;
		for(int i=0;i<v.length;i++){
			sum+=mul(v[i]);
		}
		return Math.sqrt(sum);
	}

/**
 * ベクトルの大きさを計算する．
 *
 */
	public static final double length(double[] a,double[] b){
		double sum=0;
		for(int i=0;i<a.length;i++){
			sum+=mul(a[i]-b[i]);
		}
		return Math.sqrt(sum);
	}

/**
 * ベクトルa=(ax,ay,az),b=(bx,by,bz),c=(cx,cy,cz)が為す平行六面体の体積を計算する．
 *
 */
	public static final double volume(double ax,double ay,double az, double bx,double by,double bz, double cx,double cy,double cz){
		// This reads the array returned by outPro3, which no other call shares.
		double[] ab = outPro3(ax,ay,az, bx,by,bz);
		return Math.abs(inpr3(ab[0],ab[1],ab[2], cx,cy,cz));
	}

/**
 * ベクトル(ax,ay,az),(bx,by,bz)が為す角を計算する．
 *
 * @param ax
 * @param ay
 * @param az
 * @param bx
 * @param by
 * @param bz
 * @return 計算結果はradianの値で戻ります．
 */
	public static final double angle3(double ax, double ay, double az, double bx, double by, double bz){
		double r_ab = inpr3(ax,ay,az,bx,by,bz);
		double r_a = length3(ax,ay,az);
		double r_b = length3(bx,by,bz);
		// When either vector is shorter than 1e-5, the method returns 1e-5 instead of dividing by
		// a near-zero length and getting NaN.
		if((r_a<0.00001)||(r_b<0.00001)){ return 0.00001;}
		double cosangle = r_ab/(r_a*r_b);
		//acosの定義域[-1,1]に収める
		if(cosangle > 1.0){ cosangle=1.0;}
		if(cosangle < -1.0){ cosangle=-1.0;}
		return Math.acos(cosangle);
	}

/**
 * ベクトル a,bを始点をそろえた場合になす角を計算する．
 *
 * @param a
 * @param b
 * @return
 */
	public static final double angle3(double[] a, double[] b){
		return angle3(a[0],a[1],a[2], b[0],b[1],b[2]);
	}
	public static final double angle3(double[] a, double[] a0, double[] b, double[] b0){
		return angle3(a0[0]-a[0],a0[1]-a[1],a0[2]-a[2], b0[0]-b[0],b0[1]-b[1],b0[2]-b[2]);
	}

/**
 * ベクトル a->b->cがなす角度を三次元的に求める．
 *
 */
	public static double angle3(double[] a, double[] b,double[] c){
		return angle3(a[0]-b[0],a[1]-b[1],a[2]-b[2], c[0]-b[0],c[1]-b[1],c[2]-b[2]);
	}

/**
 * ベクトル(x0,y0)の(x1,y1)に対する右ねじ角(-PI～PI)を求める．
 * 反時計回りに回転してベクトルaがベクトルbに一致する時に定義される角度．
 * つまり，±θから選択する際、反時計回りを+にした右ねじ角になる．
 * @param x0
 * @param y0
 * @param x1
 * @param y1
 * @return
 */
	public static double rightScrewAngle2(double x0,double y0, double x1,double y1){
		double angle=angle3(x0,y0,0, x1,y1,0);
		double[] aXb=outPro3(x0,y0,0, x1,y1,0);
		// The sign comes from the z component of a×b. Parallel or antiparallel vectors give z=0,
		// so they return -angle (that is, 0 or -PI).
		if(aXb[2]>0) return angle;
		else return -angle;
	}

	public static double rightScrewAngle3(double x0,double y0,double z0, double x1,double y1,double z1, double nx,double ny,double nz){
		double angle = angle3(x0,y0,z0,x1,y1,z1);
		double[] a0Xa1 = HMath.outPro3(x0,y0,z0, x1,y1,z1);
		// The sign here is taken from the projection of a×b onto the reference normal (nx,ny,nz),
		// not from the z axis.
		if(inpr3(a0Xa1[0],a0Xa1[1],a0Xa1[2], nx,ny,nz)>0) return angle;
		else return -angle;
	}

/**
 * ベクトルaのベクトルbに対する右ねじ角(-PI～PI)を求める．
 * 外積のz成分の符号で±を決める．
 */
	public static double rightScrewAngle3(double x0,double y0,double z0, double x1,double y1,double z1){
		double angle=angle3(x0,y0,z0, x1,y1,z1);
		double[] aXb=outPro3(x0,y0,z0, x1,y1,z1);
		if(aXb[2]>0) return angle;
		else return -angle;
	}


	/**
	 * This is sqrt(2π) ≈ 2.5066, the normalising constant used by gauss().
	 */
	private static final double R2PI=Math.sqrt(2*Math.PI);
/**
 * ポアソン分布を計算する．
 *
 * @param mu 平均値．
 * @param k ある値(0~)．
 * @return mu個でk回起こる確率
 */
	public static double poisson(double k,double mu){
		// k is truncated to an int for the factorial but used unchanged as a double in pow. So a
		// non-integer k mixes two different values.
		return Math.pow(Math.E,-mu) * Math.pow(mu,k) / factorial((int)k);
	}
/**
 * 階乗を計算する．
 *
 * @param n 階乗したい数．
 * @return double．
 */
	public static double factorial(int n){
		double tmp=1;
		// n<=0 skips the loop and returns 1. Beyond n=170 the double product becomes Infinity.
		for (int i=1; i<=n; i++){
			tmp=tmp*i;
		}
		return tmp;
	}
	/**
	 * ガウス分布を計算する．
	 * y=A/(sqrt(2*pi)*sigma) * exp(-(x-mean)^2/(2*sigma^2))
	 * @param x
	 * @param mean
	 * @param sigma
	 * @return A=1
	 */
	public static double gauss(double x, double mean, double sigma){
		// sigma must be non-zero. A negative sigma gives a negative density.
		return Math.exp((-0.5)*mul((x-mean)/sigma))/(R2PI*sigma);
	}

	public static double gauss(double x, double mean, double sigma,double a,double b){
		HDebug.println("ERROR : プログラムを修正して下さい");
		return 0;
	}

	public static double logGauss(double x, double mean, double sigma){
		return Math.log(gauss(x,mean,sigma));
	}

	public static double logGauss(double x, double mean, double sigma,double a,double b){
		return Math.log(gauss(x,mean,sigma,a,b));
	}

	public static double integGauss(double x){
		HDebug.println("Not Used");
		return 0;
	}

	/**
	 * ローレンツ分布を計算する．
	 * 1/(1+0.5*(x/gamma)^2)/(sqrt(2)*pi*gamma)
	 * @param gamma peak width
	 * @return
	 */
	public static double lorentz(double x,double gamma){
		return (1/(1+0.5*mul(x/gamma))/(Math.sqrt(2)*Math.PI*gamma));
	}

	/**
	 * コーシー分布(密度)を計算する．
	 * A*1/(Pi*gamma(1+((x-x0)/gamma)^2..
	 * @param x
	 * @param x0 ピーク位置を保持する．
	 * @param gamma ピーク幅を保持する．
	 * @return A=1
	 */
	public static double cauchy(double x,double x0,double gamma){
		return (1/((Math.PI*gamma)*(1 + mul((x-x0)/gamma))));
	}

	/**
	 * シグモイド分布
	 * 1/(1+exp[-k*(x-x0]).
	 * @param x
	 * @param k 傾き
	 * @param x0 中心位置
	 * @return 0～1まで続く値を返す
	 */
	public static double sigmoid(double x,double k,double x0){
		return (1/(1+Math.exp(-k*(x-x0))));
	}


//2D,3D


	/**
	 * 点 P(px,py,pz)から2点 O(ox,oy,oz),V(vx,vy,vz)を通る直線に垂線を下ろした足を求める．
	 * P'(x,y,z) : P から O,Vを通る直線に下ろした足
	 * t : P' = O + t*(V-O) となるパラメータ．
	 * @param px
	 * @param py
	 * @param pz
	 * @param ox
	 * @param oy
	 * @param oz
	 * @param vx
	 * @param vy
	 * @param vz
	 * @return double[x,y,z,t,distance]
	 */
	public static double[] foot3(double px,double py,double pz,
								 double ox,double oy,double oz,
								 double vx,double vy,double vz,
								 double[] ret){
		// t is the projection parameter of P onto the line O→V. If O==V, the denominator is 0 and
		// every output is NaN. Worked example: P=(1,1,0), O=(0,0,0), V=(2,0,0) gives numera=2,
		// denomi=4, t=0.5, foot (1,0,0), distance 1.
		double numera = (((vx-ox)*(px-ox)+(vy-oy)*(py-oy)+(vz-oz)*(pz-oz)));
		double denomi = (((vx-ox)*(vx-ox)+(vy-oy)*(vy-oy)+(vz-oz)*(vz-oz)));
		double t = numera/denomi;

		ret[0]=ox + t*(vx-ox);
		ret[1]=oy + t*(vy-oy);
		ret[2]=oz + t*(vz-oz);

		ret[3]=t;
		ret[4]=length3(ret[0] - px, ret[1]-py, ret[2]-pz);
		return ret;
	}

	/**
	 * ３次元空間の点から，3点で定義される平面に下ろした足の座標を求める．
	 * @param px 点のx座標
	 * @param py 点のy座標
	 * @param pz 点のz座標
	 * @param x0 平面を定義する1点目
	 * @param y0
	 * @param z0
	 * @param x1 平面を定義する2点目
	 * @param y1
	 * @param z1
	 * @param x2 平面を定義する3点目
	 * @param y2
	 * @param z2
	 * @return 返り値には次の要素が含まれる．<br>
	 * 足のx座標,足のy座標,足のz座標,係数s,係数t,法線方向の係数v .
	 * @throws HMathException
	 */
	public static double[] foot3(double px,double py,double pz,
								 double x0,double y0,double z0,
								 double x1,double y1,double z1,
								 double x2,double y2,double z2,double[] ret) throws HMathException{
		double[] n = outPro3(x1-x0,y1-y0,z1-z0, x2-x0,y2-y0,z2-z0);
		// This builds a 3x3 system whose columns are (P1-P0), (P2-P1) and the normal, with P-P0
		// on the right-hand side. Solving it gives the foot as P0 + a(P1-P0) + b(P2-P1) + v·n.
		// It is solved directly through the 3x3 inverse. The method throws if the matrix is near
		// singular, for example when the three points are collinear.
		double[] as;
		try{
			HMVector S = solve3x3LinerEquation(new HMMatrixImpl(3,3,
				x1-x0 , x2-x1 , n[0],
				y1-y0 , y2-y1 , n[1],
				z1-z0 , z2-z1 , n[2]), new HMVectorImpl(3, px-x0, py-y0, pz-z0));
			if(S == null) throw new HMathException();
			as = new double[]{S.getValue(0), S.getValue(1), S.getValue(2)};
		}catch(HMMatrixException e){
			throw new HMathException();
		}

		double t=0;
		// t=b/a rewrites the foot as a(1-t)P1 + a·t·P2 + (1-a)P0, which is the same point. When a
		// is about 0, t stays 0.
		if(Math.abs(as[0])>0.0000000001) t=as[1]/as[0];
		double v=as[2];

		double r_x = as[0]*(1-t)*x1 + as[0]*t*x2 + (1-as[0])*x0;
		double r_y = as[0]*(1-t)*y1 + as[0]*t*y2 + (1-as[0])*y0;
		double r_z = as[0]*(1-t)*z1 + as[0]*t*z2 + (1-as[0])*z0;

		ret[0]=r_x;
		ret[1]=r_y;
		ret[2]=r_z;
		ret[3]=as[0];
		ret[4]=t;
		ret[5]=v;
		return ret;
	}
	public static double[] foot3(double px,double py,double pz, double x0,double y0,double z0, double x1,double y1,double z1, double x2,double y2,double z2) throws HMathException{
		return foot3(px,py,pz,x0,y0,z0,x1,y1,z1,x2,y2,z2,new double[6]);
	}


	/**
	 *  点 P(px,py,pz)を始点(ax,ay,az)終点(bx,by,bz)の3次元線分が作る線から見て一番近い点を求める．
	 *  戻り値には(Px,Py,Pz,s,|pp'|)のように5つの要素が含まれる．
	 */
	public static double[]nearestPoint3(double px,double py,double pz, double ax,double ay,double az, double bx,double by,double bz){
		//素直に（垂直線の足に最短の点がない場合は端点sまたはeが最短点）
		double[] res = foot3(px,py,pz, ax,ay,az, bx,by,bz,new double[5]);
		// Outside [0,1] the parameter is clamped to 0 or 1 and the position is replaced by the end point.
		if(res[3] < 0) {res[0]=ax; res[1]=ay; res[2]=az; res[3]=0; }
		else if(res[3] > 1) {res[0]=bx; res[1]=by; res[2]=bz; res[3]=1;}
		res[4]=HMath.length3(res[0]-px, res[1]-py, res[2]-pz);
		return res;
	}

	public static double[]nearestPoint3(HMVector p,HMVector a,HMVector b){
		return nearestPoint3(p.getValue(0),p.getValue(1),p.getValue(2), a.getValue(0),a.getValue(1),a.getValue(2), b.getValue(0),b.getValue(1),b.getValue(2));
	}

	/**
	 * 点(bx,by)から点(px,py),(ax,ay)を通る直線に足を下ろしたときの足の部分を計算する．
	 *
	 * @param px 直線の始点
	 * @param py
	 * @param ax 直線上のもう1点
	 * @param ay
	 * @param bx 点
	 * @param by
	 * @return double配列(x,y,t) x,y 足の部分 t パラメータ
	 */
	public static double[] foot2(double px,double py,
								 double ax,double ay,
								 double bx,double by,double[] ret){
		// R is the parameter along P→A. The result is (1-R)P + R·A, so R=0 is P and R=1 is A.
		// Worked example: P=(0,0), A=(2,0), B=(1,1) gives R=0.5 and foot (1,0). If P==A, the
		// result is NaN.
		double R = (((px-ax)*(px-bx) + (py-ay)*(py-by))/(mul(px-ax)+mul(py-ay)));
		ret[0] = (1-R)*px + R*ax;
		ret[1] = (1-R)*py + R*ay;
		ret[2]=R;
		return ret;
	}
	public static double[] foot2(double px,double py,double angle,double bx,double by){
		return foot2(px,py, px+1*Math.cos(angle),py+1*Math.sin(angle), bx,by,new double[3]);
	}

	public static double[] lineFitting2(List posList){
		double u_x=0,u_y=0,u_x2=0,u_xy=0,u_y2=0;
		int size=posList.size();
		for(int i=0;i<size;i++){
			// Each element must be an int[] of at least two entries. The squares and products are
			// formed in int arithmetic before being added to the double sums, so large coordinates
			// can overflow.
			int[] p=(int[])posList.get(i);
			u_x+=p[0];
			u_y+=p[1];
			u_y2+=p[1]*p[1];
			u_xy+=p[0]*p[1];
			u_x2+=p[0]*p[0];
		}
		// An empty list divides by 0, and the means and variances become NaN.
		u_x/=size;
		u_y/=size;
		u_y2/=size; u_y2=u_y2-u_y*u_y;
		u_xy/=size; u_xy=u_xy-u_x*u_y;
		u_x2/=size; u_x2=u_x2-u_x*u_x;
		// This is the principal-axis angle of the 2x2 covariance: θ = ½·atan2(2σxy, σxx-σyy), in
		// (-π/2, π/2].
		double theta=0.5*Math.atan2(2*u_xy,u_x2-u_y2);

		double cos=Math.cos(theta),sin=Math.sin(theta);
		// These are the variances of the points projected onto the two axes rotated by theta. They
		// are returned as elements 3 and 4, after the means and theta.
		double huko=u_y2*cos*cos + 2*u_xy*sin*cos + u_x2*sin*sin;
		double ryoko=u_y2*sin*sin - 2*u_xy*sin*cos + u_x2*cos*cos;
		return new double[]{u_x,u_y,theta, huko,ryoko};
	}


	public static final double r2d(double r){ return r/Math.PI*180; }
	public static final double d2r(double d){ return d/180*Math.PI; }

/**
 * ガウスザイデル法により連立方程式を解く．
 *
 */
	public static double[] gaussSeidel(double[][] a, int iter, double[] x) throws HMathException{
		int n=x.length;// 行列のサイズ
		int k;
		for(k=0; k < n; k++) {
			pivot_guassSeidel(k, n, a); // ピボット選択による行交換
			// Pivoting rewrites a in place, column by column. After each swap the diagonal is
			// checked, and a diagonal below 1e-10 means no usable solution.
			if(Math.abs(a[k][k])<0.0000000001) throw new HMathException(); // 解が求まらない
		}
		return gs_guassSeidel(n, iter, a, x);// ガウス・ザイデル法
	}

/**
 * ガウスザイデル法により連立方程式を解く．
 * gaussSeidel()のサブメソッド
 *
 * @param k 行交換する列を指定
 * @param n 行列のサイズ
 * @param a 行列
 */
	private static void pivot_guassSeidel(int k, int n, double[][] a) {
		double max = Math.abs(a[k][k]);
		int r = k;
		if(k!=n-1) {
			for(int i=k+1; i < n; i++) {
				if(Math.abs(a[i][k]) > max) {// 主成分を選択
					max = Math.abs(a[i][k]);
					r=i;
				}
			}
		}
		if(r!=k){// 主成分が含まれる行と対角成分が含まれる行を交換
			// j runs up to n inclusive, so the right-hand side column is swapped along with the
			// row.
			for(int j=k; j <= n; j++) {
				double t = a[k][j];
				a[k][j] = a[r][j];
				a[r][j] = t;
			}
		}
	}
/**
 * ガウスザイデル法により連立方程式を解く．
 * gaussSeidel()のサブメソッド
 *
 */
	private static double[] gs_guassSeidel(int n, int iter, double[][] a, double[] x){
		for(int cnt=0;cnt < iter; cnt++) {// for - i - j で回す．
			for(int i=0; i < n; i++) {
				// a[i][n] is the right-hand side. m becomes the residual of row i divided by
				// a[i][i]. Because x[i] is updated immediately, later rows use the new values,
				// which makes this Gauss-Seidel. x is both the initial guess and the output.
				double m=a[i][n];
				for(int j=0; j < n; j++) {
					m -= a[i][j]*x[j]; // 解の計算
				}
				m /= a[i][i];
				x[i] += m; // 解を更新(代入)
			}
		}
		return x;
	}


/**
 * 点Pから3点H(Hx,Hy,Hz),N(nx,ny,nz),O(Of,Ou,Ov)を通る平面までの符号付き距離を求める．
 *
 * 法線は(N-H)×(O-H)で求め，距離は
 * ((Hx-Px)*n_x + (Hy-Py)*n_y + (Hz-Pz)*n_z) / sqrt(n_x^2+n_y^2+n_z^2) で求められる．
 *
 * @throws HMathException 3点が平面を定義しない場合
 */
	public static double distanceFromPlane(double Pu,double Pv,double Pw, double Hx,double Hy,double Hz, double nx,double ny,double nz, double Of,double Ou,double Ov) throws HMathException {
		// This is the cross product (N-H)×(O-H). Collinear points give a near-zero length, which
		// throws.
		double n_x=(ny-Hy)*(Ov-Hz) - (nz-Hz)*(Ou-Hy);
		double n_y=-(nx-Hx)*(Ov-Hz) + (nz-Hz)*(Of-Hx);
		double n_z=(nx-Hx)*(Ou-Hy) - (ny-Hy)*(Of-Hx);
		double len=Math.sqrt(n_x*n_x+n_y*n_y+n_z*n_z);
		if(len<0.0000000001) throw new HMathException();
		// The sign is positive when P lies on the side opposite the normal, because the numerator
		// uses H-P.
		return ((Hx-Pu)*n_x + (Hy-Pv)*n_y + (Hz-Pw)*n_z) / len;
	}

	/**
	 * 点 Pから，点Hを通り法線ベクトルnをもつ平面に下ろした足を求める．
	 *
	 * 注意：nが単位ベクトルであることは要求していない．
	 *
	 * @param P 定義されている点
	 * @param n 平面の法線ベクトル
	 * @param H 平面上の点
	 * @return (x,y,z,符号付き距離)
	 * @throws HMMatrixException
	 */
	public static double[] foot(HConstMVector P,HConstMVector n,HConstMVector H,double[] ret) throws HMMatrixException {
		// _mvec11 is a shared static scratch vector with no lock, so concurrent calls share it.
		HMVector ph=HMMatrixMacro.sub(P, H, _mvec11);
		double aH=HMMatrixMacro.inpro(ph,n);
		double aN=HMMatrixMacro.norm(n);
		// f is the signed distance of P from the plane along n/|n|. The foot is P moved back by f
		// along the unit normal.
		double f=aH/aN;
		double fx=P.getValue(0) - f*n.getValue(0)/aN;
		double fy=P.getValue(1) - f*n.getValue(1)/aN;
		double fz=P.getValue(2) - f*n.getValue(2)/aN;
		ret[0]=fx; ret[1]=fy; ret[2]=fz; ret[3]=f;
		return ret;
	}
	private static HMVector _mvec11=new HMVectorImpl(3);


/**
 * ２次元の棒グラフを切り取るようなメソッドを計算する
 *
 * @param A 振幅
 * @param Phi0 初期位相
 * @param low 棒の下側の値
 * @param hi 棒の上側の値
 * @param ratio メソッドを適用する範囲幅(boldLengthとの比)
 * @param frequency 周波数
 * @return メソッドを適用した値
 */
		public static double cosAltitudeIn2DPole(double A,double Phi0,double low,double hi,double ratio,double frequency){
		return Math.cos((( Math.PI*2)*(( A-low)/(hi-low)* ratio)))*Math.cos((Phi0*frequency) )*A;
	}


/**
 * 2元連立一次方程式の解を求める．
 *
 * <pre>
 *   [a11,a12][x1]   [b1]
 *   [a21,a22][x2] = [b2]
 * </pre>
 *
 */
	public static double[] calSimultaneousEquation(double a11,double a12,double b1, double a21,double a22,double b2, double[] ret){
		double div = a11*a22-a21*a12;
		// A determinant below 1e-10 returns null and leaves ret unchanged. Worked example: a11=2,
		// a12=1, a21=1, a22=3, b=(5,10) gives div=5 and x=(1,3).
		if(Math.abs(div)<0.0000000001) return null;
		ret[0] = (b1*a22-b2*a12)/div;
		ret[1] = (a11*b2-a21*b1)/div;
		return ret;
	}

/**
 * ３次元座標値の上に規定される，内部における座標の値を求める．
 *
 */
	public static double[] calTriangleInterpolationRatios(double ux,double uy,double uz, double vx,double vy,double vz, double wx,double wy,double wz, double x,double y,double z){

		//--CACULATE OF THE SIMULTANEOUS EQUATION
		//--<a11><x1>+<a12><x2> = <a13>
		//--<a21><x1>+<a22><x2> = <a23>
		double a11 = (vx-ux)*(vx-ux)+(vy-uy)*(vy-uy)+(vz-uz)*(vz-uz);
		double a12 = (vx-ux)*(wx-vx)+(vy-uy)*(wy-vy)+(vz-uz)*(wz-vz);
		double a13 = (vx-ux)*(x-ux)+(vy-uy)*(y-uy)+(vz-uz)*(z-uz);
		double a21 = (vx-ux)*(wx-vx)+(vy-uy)*(wy-vy)+(vz-uz)*(wz-vz);
		double a22 = (wx-vx)*(wx-vx)+(wy-vy)*(wy-vy)+(wz-vz)*(wz-vz);
		double a23 = (wx-vx)*(x-ux)+(wy-vy)*(y-uy)+(wz-vz)*(z-uz);
		double[] ratios = calSimultaneousEquation(a11,a12,a13, a21,a22,a23, new double[2]);
		if(ratios!=null){
			// The second ratio is turned into r1/r0, the same parametrisation as foot3 over a
			// plane. r0=0 gives Infinity or NaN.
			ratios[1]/=ratios[0];
			return ratios;
		}else{
			return null;
		}
	}

/**
 * ヘロンの公式を用いて３辺から面積を計算する．
 *
 */
	public static double triangleArea(double a,double b,double c){
		double s=(a+b+c)/2;
		// For a degenerate triangle, rounding can make the product slightly negative, and sqrt
		// then returns NaN.
		return Math.sqrt(s*(s-a)*(s-b)*(s-c));
	}
/**
 * 3点で定義される三角形の面積を計算する．
 * ヘロンの公式を用いて計算 <BR>
 * $S=\sqrt{s(s-a)(s-b)(s-c)}, s=\frac{a+b+c}{2}$ <BR>
 *
 * @param Ox
 * @param Oy
 * @param Oz
 * @param Px
 * @param Py
 * @param Pz
 * @param Qx
 * @param Qy
 * @param Qz
 * @return
 */
	public static double triangleArea(double Ox,double Oy,double Oz, double Px,double Py,double Pz, double Qx,double Qy,double Qz){
		double a=length3(Ox,Oy,Oz, Px,Py,Pz);
		double b=length3(Px,Py,Pz, Qx,Qy,Qz);
		double c=length3(Qx,Qy,Qz, Ox,Oy,Oz);
		return triangleArea(a,b,c);
	}

/**
 * 3値の内最小値を戻す．
 *
 * @return
 */
	public static double min(double a,double b,double c){
		return Math.min(a,Math.min(b,c));
	}

	// 球面座標

/**
 * z軸を基準とした球面角度値(天頂角，方位角)を度で求める．
 * vecは正規化される．
 *
 * @param vec
 * @return 返り値は (天頂角,方位角)のdouble配列．
 */
	public static double[] getZenithAzimuthAngles180ForZ(HMVector vec){
		// The vector is normalised in place, so the caller's vector changes.
		HMMatrixMacro.normalize(vec);
		double x=vec.getValue(0);
		double y=vec.getValue(1);
		// The zenith is measured from +z. The azimuth is atan2(y,x), in (-180,180] degrees.
		double zenithAngle = Math.acos(vec.getValue(2));
		double azimuthAngle = Math.atan2(y, x);
		return new double[]{ zenithAngle*180/Math.PI, azimuthAngle*180/Math.PI };
	}

/**
 * 球面座標の角度値(天頂角，方位角)をradianで求める．
 *
 * @param x
 * @param y
 * @param z
 * @param ret
 * @return 返り値は (天頂角,方位角)のdouble配列．
 */
	public static double[] getZenithAzimuthAnglesForZ(double x,double y,double z,double[] ret){
		double len=Math.sqrt(x*x + y*y + z*z);
		// A zero-length input divides by 0, and both angles become NaN.
		x/=len; y/=len;
		ret[0] = Math.acos(z/len);
		ret[1] = Math.atan2(y, x);
		return ret;
	}
	public static double[] getZenithAzimuthAnglesForZ(double x,double y,double z){
		return getZenithAzimuthAnglesForZ(x,y,z, new double[2]);
	}

/**
 * x軸を基準とした球面座標の角度値(天頂角，方位角)を度で求める．
 * vecは正規化される．
 *
 * @param vec
 * @return
 */
	public static double[] getZenithAzimuthAngles180ForX(HMVector vec){
		HMMatrixMacro.normalize(vec);
		double x=vec.getValue(0);
		double y=vec.getValue(1);
		double z=vec.getValue(2);
		// Here the polar axis is +x, and the azimuth is measured in the y-z plane starting from
		// +y.
		double zenithAngle = Math.acos(x);
		double azimuthAngle = Math.atan2(z, y);
		return new double[]{ zenithAngle*180/Math.PI, azimuthAngle*180/Math.PI };
	}

	public static double[] getXYZForZenithAzimuthAngles(double norm,double zenithAngle,double azimuthAngle, double ret[]){
		double alpha=zenithAngle;
		double beta=azimuthAngle;
		// This is the inverse of getZenithAzimuthAnglesForZ. The angles are in radians, with the
		// zenith measured from +z.
		ret[0]=norm * Math.sin(alpha) * Math.cos(beta);
		ret[1]=norm * Math.sin(alpha) * Math.sin(beta);
		ret[2]=norm * Math.cos(alpha);
		return ret;
	}
	public static HMVector getXYZForZenithAzimuthAngles(double norm,double zenithAngle,double azimuthAngle, HMVector vec){
		double alpha=zenithAngle;
		double beta=azimuthAngle;
		vec.setValue(0, norm * Math.sin(alpha) * Math.cos(beta));
		vec.setValue(1, norm * Math.sin(alpha) * Math.sin(beta));
		vec.setValue(2, norm * Math.cos(alpha));
		return vec;
	}

	public static HMVector[] fitPlane(HObjLine<HMVector> positions) throws HMMatrixException, Exception{
		// gm[0] is the mean vector and gm[1] is the covariance matrix.
		HMMatrix[] gm=HMMatrixMacro.calAveVecAndCovMtx(positions, false);
		HMVectorImpl gv=new HMVectorImpl(gm[0]);
		HMMatrix x=gm[1];
		HObjLine ret=new HSimpleObjLine();
		HMMatrixMacro.calAllEigensOf(x, ret);
		// The third eigenvector returned by calAllEigensOf is taken as the plane direction,
		// returned together with the mean point.
		HMVector p1 = (HMVector)ret.get(2);
		return new HMVector[]{
				gv,
				p1
		};
	}


	/**
	 * 要素数を変えながら最大値を考える find Maximum value while indexing values
	 *
	 * ex)
	 * <pre>
	 * max(1,-2,3) => 3
	 * max(10,50) => 50
	 * </pre>
	 * @param value
	 * @return
	 */
	public static double max(double ...value){
		// An empty argument list returns -Infinity. A NaN element makes the result NaN, because
		// Math.max propagates NaN.
		double retvalue = Double.NEGATIVE_INFINITY;
		for(int i=0; i<value.length; i++){
			retvalue = Math.max(retvalue, value[i]);
		}
		return retvalue;
	}
	/**
	 * 要素数を変えながら最小値を考える find Minimum value while indexing values
	 *
	 * @param value
	 * @return
	 */
	public static double min(double ...value){
		// An empty argument list returns +Infinity.
		double retvalue =  Double.POSITIVE_INFINITY;
		for(int i=0; i<value.length; i++){
			retvalue = Math.min(retvalue,value[i]);
		}
		return retvalue;
	}
	/**
	 * 要素数を変えながら最大値を考える find Maximum value while indexing values
	 *
	 * ex)
	 * <pre>
	 * maxi(1,-2,3) => 3
	 * maxi(10,50) => 50
	 * </pre>
	 * @param value
	 * @return
	 */
	public static int maxi(int ...value){
		// An empty argument list returns Integer.MIN_VALUE.
		int retvalue = Integer.MIN_VALUE;
		for(int i=0; i<value.length; i++){
			retvalue = Math.max(retvalue, value[i]);
		}
		return retvalue;
	}
	/**
	 * 要素数を変えながら最小値を考える find Minimum value while indexing values
	 *
	 * @param value
	 * @return
	 */
	public static int mini(int ...value){
		// An empty argument list returns Integer.MAX_VALUE.
		int retvalue =  Integer.MAX_VALUE;
		for(int i=0; i<value.length; i++){
			retvalue = Math.min(retvalue,value[i]);
		}
		return retvalue;
	}


	public static double erf(double x){
	    double t = 1.0/(1+0.5*Math.abs(x));
	    double y = 1.0-t*Math.exp(-x*x-1.26551223+t*(1.00002368+t*(0.37409196+t*(0.09678418+
	        t*(-0.18628806+t*(0.27886807+t*(-1.13520398+t*(1.48851587+t*(-0.82215223+t*
	        0.17087277))))))))); //0<=err<1.2*10^(-7)
	    // erf is odd, so the approximation is evaluated for |x| and the sign is restored here.
	    return x>=0?y:-y;
	}
	public static double erf2(double x){
			double t = 1.0/(1+0.47047*Math.abs(x));
			//Abramowitz 1
			double y = 1.0-t*(0.3480242+t*(-0.0958798+t*0.7478556))*Math.exp(-x*x);
			// The same odd-symmetry step as in erf.
			return x>=0?y:-y;
	}
	public static double erfmiz(double x,double mu,double sigma){
		return 0;
	}

	/**
	 * 直線ベクトルと平面が交わる交点を求める．
	 * 直線ベクトルの点座標 OP_n = OP_0 + t*OL_v と平面の式を連立させ，tを求める．
	 * $t=-(n_s * (OP_0 - OP_s))/(n_s * OL_v)$
	 * @param OP0 直線ベクトルの始点
	 * @param OPLv 直線の方向ベクトル
	 * @param ns 平面の法線ベクトル
	 * @param OPs 平面上の点
	 * @param eps 平面と平行かどうかの閾値．
	 * @param ret 計算結果の格納先
	 * @return (x,y,z,t)をretに格納して返す．平行な場合はnull．
	 * @throws HMMatrixException
	 */
	public static double[] intersectionPointBetweenLineAndPlane(
			HConstMVector OP0,HConstMVector OPLv,
			HConstMVector ns,HConstMVector OPs,double eps, double[] ret
	) throws HMMatrixException{
		// _mvec1 is a public shared scratch vector without a lock.
		double n_eps0=HMMatrixMacro.inpro( ns , HMMatrixMacro.sub(OPs, OP0,_mvec1) );
		double n_eps1=HMMatrixMacro.inpro( ns , OPLv );
		// If the line is parallel to the plane within eps, the method returns null and leaves ret
		// unchanged.
		if(Math.abs(n_eps1)<eps) return null;
		double t = n_eps0/n_eps1;

		ret[3] = t;
		ret[0] = OP0.getValue(0) + t*OPLv.getValue(0);
		ret[1] = OP0.getValue(1) + t*OPLv.getValue(1);
		ret[2] = OP0.getValue(2) + t*OPLv.getValue(2);
		return ret;
	}
	public static HMVector _mvec1=new HMVectorImpl(3);

	/**
	 * 直線ベクトルと平面が交わる交点を求める．
	 * 直線ベクトルの点座標 OP_n = OP_0 + t*OL_v と平面の式を連立させ，tを求める．
	 * $t=-(n_s * (OP_0 - OP_s))/(n_s * OL_v)$
	 * @param OP0 直線ベクトルの始点
	 * @param OPLv 直線の方向ベクトル
	 * @param ns 平面の法線ベクトル
	 * @param OPs 平面上の点
	 * @param eps 平面と平行かどうかの閾値．
	 * @param ret 計算結果の格納先
	 * @return (x,y,z,t)をretに格納して返す．平行な場合はnull．
	 * @throws HMMatrixException
	 */
	public static double[] intersectionBtwnLineAndPlane(
			HConstMVector OP0,HConstMVector OPLv,
			HConstMVector ns,HConstMVector OPs,double eps, double[] ret
	) throws HMMatrixException{
		// This is the same as intersectionPointBetweenLineAndPlane but uses the 3D-only helpers
		// and its own scratch vector _mvec2.
		double n_eps0=HMMatrixMacro.inpro3D( ns , HMMatrixMacro.sub3D(OPs, OP0,_mvec2) );
		double n_eps1=HMMatrixMacro.inpro3D( ns , OPLv );
		if(Math.abs(n_eps1)<eps) return null;
		double t = n_eps0/n_eps1;

		ret[3] = t;
		ret[0] = OP0.getValue(0) + t*OPLv.getValue(0);
		ret[1] = OP0.getValue(1) + t*OPLv.getValue(1);
		ret[2] = OP0.getValue(2) + t*OPLv.getValue(2);
		return ret;
	}
	public static HMVector _mvec2=new HMVectorImpl(3);


	/**
	 * 2次方程式を解く．
	 * 式: $ax^2 + bx + c = 0$
	 * 公式: $x = \frac{-b \frac{+}{-} \sqrt{b^2-4ac}}{2a}$
	 * 戻り値の配列の要素数が異なっていたらHMathExceptionを投げる．
	 * @param a
	 * @param b
	 * @param c
	 * @param eps
	 * @param retOne
	 * @param retTwo
	 * @return
	 * @throws HMathException
	 */
	public static double[] getRealSolutionsOfQuadraticEquation(
			double a,double b,double c,
			double eps,double[] retOne,double[] retTwo
	) throws HMathException {
		// retOne must have length 1 and retTwo length 2. Which array is returned tells the caller
		// the number of real roots, and null means none.
		if(retOne.length!=1 || retTwo.length!=2){
			throw new HMathException();
		}
		if(Math.abs(a)<eps){
			// When a and b are both near zero, there is no equation left to solve, and the method
			// returns null.
			if(Math.abs(b)<eps){
				return null;
			}else{
				// With a≈0 the equation is linear, so x=-c/b.
				retOne[0] = -c / b;
				return retOne;
			}
		}else{
			double D = b*b - 4*a*c;
			if(D<0){
				return null;
			}else if(D>0){
				// For D>0 the smaller-numerator root comes first when a>0. Worked example: a=1,
				// b=-3, c=2 gives D=1 and roots 1, 2.
				retTwo[0] = ( -b -Math.sqrt(D) ) / (2*a);
				retTwo[1] = ( -b +Math.sqrt(D) ) / (2*a);
				return retTwo;
			}else{
				retOne[0] = -b / (2*a);
				return retOne;
			}
		}
	}

	/**
	 * 直線ベクトルと双曲線が交わる交点を求める．
	 * 式 $xy=c$
	 * Line = $OP_0 + t\vec{OP_v}$
	 * でlineを定義されたとき，t=[x0,y0,z0]に上記式を代入したとする．
	 * $(x_0 + tv_0)(y_0 + tv_1) = c$
	 * $(x_0 y_0 + x_0 t v_1 + y_0 t v_0 + v_0 v_1 t^2 = c$
	 * $v_0 v_1 t^2 + x_0 t v_1 + y_0 t v_0 + x_0 y_0 - c = 0$
	 * $v_0 v_1 t^2 + (x_0 v_1 + y_0 v_0)t + (x_0 y_0 - c) = 0$
	 * 2次式のため
	 * $t=\frac{-(x_0 v_1 + y_0 v_0) \frac{+}{-} \sqrt{(x_0 v_1 + y_0 v_0)^2-4 v_0 v_1 (x_0 y_0 - c)}}{2 v_0 v_1}$
	 *
	 * @param x0 直線ベクトルの始点
	 * @param v0 直線の方向ベクトル
	 * @param C 双曲線 $xy = c$ の定数
	 * @param eps 係数を0とみなす閾値
	 * @param retOne 1つの時の解の格納先
	 * @param retTwo 2つの時の解の格納先
	 * @return
	 * @throws HMathException
	 */
	public static double[] intersectionBtwnLineAndHyperbola(
			double x0,double y0,double z0,
			double v0,double v1,double v2,
			double C,double eps,double[] retOne,double[] retTwo
	) throws HMathException{

		// z0 and v2 do not enter the equation. Only the x-y projection of the line is intersected
		// with xy=C.
		return getRealSolutionsOfQuadraticEquation(
				v0*v1,x0*v1+y0*v0,x0*y0-C,
				eps,retOne,retTwo
		);
	}

	/**
	 * 直線と三角形の交点を求める．
	 * (L0 + t*Lv) = P0 + s*(P2-P0) + u*(P1-P2) を解く．
	 * @return (x,y,z, u/s, s, t)．逆行列が求まらない場合はnull．
	 * @throws HMMatrixException
	 */
	public static double[] intersectionBtwnLineAndTriangle(
			double ox,double oy,double oz,
			double vx,double vy,double vz,
			double p0x,double p0y,double p0z,
			double p1x,double p1y,double p1z,
			double p2x,double p2y,double p2z,
			double eps, double[] ret
	)throws HMMatrixException{
		// The columns are (P2-P0), (P1-P2) and -Lv, so the solution vector is (s, u, t). The
		// matrices and vectors used are shared static scratch objects.
		HMMatrix M = _mmtx11;
		M.setValues(
			 p2x-p0x , p1x-p2x , -vx,
			 p2y-p0y , p1y-p2y , -vy,
			 p2z-p0z , p1z-p2z , -vz
		);

		// A null inverse (determinant within eps of 0) returns null and leaves ret unchanged.
		HMMatrix invM = HMMatrixMacro.inv3x3(M, eps, _mmtx12);
		if(invM == null){
			return null;
		}

		HMVector vecLine = _mvec13;
		vecLine.setValues(
			ox-p0x , oy-p0y , oz-p0z
		);

		HMVector s_line_ret = (HMVector)HMMatrixMacro.mul(invM, vecLine, _mvec14);

		double s1 = s_line_ret.getValue(0);
		double s2 = s_line_ret.getValue(1);
		double t = s_line_ret.getValue(2);

		ret[0] = ox + t*vx;
		ret[1] = oy + t*vy;
		ret[2] = oz + t*vz;
		// Element 3 is u/s. When s=0 it becomes Infinity or NaN.
		ret[3] = s2/s1;
		ret[4] = s1;
		ret[5] = t;
		return ret;
	}

	private static HMMatrix _mmtx11 = new HMMatrixImpl(3,3);
	private static HMMatrix _mmtx12 = new HMMatrixImpl(3,3);
	private static HMVector _mvec13 = new HMVectorImpl(3);
	private static HMVector _mvec14 = new HMVectorImpl(3);

	/**
	 * aをAijとしたときの線形一次方程式のベクトルの解を求める．
	 * <pre>
	 *  [ a11 a12 a13 ... a1n ] [ x1 ]   [ b1 ]
	 *  [ a21 a22 a23 ... a2n ] [ x2 ]   [ b2 ]
	 *  [  .   .      .      . ] [ .  ] = [ .. ]
	 *  [ ai1 ai2 a13 ... ain ] [ xi ]   [ bi ]
	 *  [  .   .	     .      . ] [ .  ]   [ .. ]
	 *  [ an1 an2 a13 ... ann ] [ xn ]   [ bn ]
	 * </pre>
	 *
	 * @param matrix
	 * @param initialValue
	 * @param vector
	 * @param colThresh
	 * @param weight
	 * @param optSearcher
	 * @param resultValue
	 * @throws HXDataDomainException
	 * @throws HOptSearcherException
	 */
	public static HMVector solveLinerEquation(
			HMMatrix matrix,HMVector initialValue,
			HMVector vector,
			double colThresh,double weight,
			HMinSearcher<HXDataImpl> optSearcher,
			HMVector resultValue) throws HXDataDomainException, HOptSearcherException{

		EnergyFunction_LE efunc
				= new EnergyFunction_LE(
				matrix,
				initialValue,vector,weight
		);
		HObjLine gl = new HSimpleObjLine();
		for(int row=0; row<initialValue.isize(); row++){
			// Each unknown starts at its initial value, with bounds ±1e10 and step threshold
			// colThresh.
			gl.add(new HXDataImpl(initialValue.getValue(row),-1E10,1E10,colThresh));
		}
		optSearcher.start(efunc, gl);

		//戻り値の設定
		for(int row=0;row<gl.size();row++){
			// The searcher updates the entries of gl in place, and the solution is read back from
			// them.
			resultValue.setValue(row,((HXDataImpl)gl.get(row)).getValue());
		}

		return resultValue;
	}

	/**
	 * 線型方程式を解く．
	 *
	 * @param matrix
	 * @param initialValue
	 * @param vector
	 * @return
	 * @throws HXDataDomainException
	 * @throws HOptSearcherException
	 */
	public static HMVector solveLinerEquation(
			HMMatrix matrix,
			HMVector initialValue,HMVector vector
	) throws HXDataDomainException, HOptSearcherException{

		HPowellMethod optSearcher = new HPowellMethod();
		// The Powell search is capped at 1000 line shifts, with monitoring level 1.
		optSearcher.maxShiftTimesForDeltaInLine = 1000;
		optSearcher.setMonitoringLevel(1);

		return HMath.solveLinerEquation(matrix, initialValue,vector, 1.0,0.00001, optSearcher,
				new HMVectorImpl(initialValue.isize()));
	}

	/**
	 * aをAijとしたときの線形一次方程式のベクトルの解を求める．
	 * <pre>
	 *  [ a11 a12 a13 ... a1n ] [ x1 ]   [ b1 ]
	 *  [ a21 a22 a23 ... a2n ] [ x2 ]   [ b2 ]
	 *  [  .   .      .      . ] [ .  ] = [ .. ]
	 *  [ ai1 ai2 a13 ... ain ] [ xi ]   [ bi ]
	 *  [  .   .	     .      . ] [ .  ]   [ .. ]
	 *  [ an1 an2 a13 ... ann ] [ xn ]   [ bn ]
	 * </pre>
	 *
	 * @param matrix
	 * @param initialValue
	 * @param vector
	 * @throws HXDataDomainException
	 * @throws HOptSearcherException
	 */
	public static HMVector solveLinerEquationByGaussSeidel(
			HConstMMatrix matrix,
			HMVector initialValue,
			HConstMVector vector
	) throws HXDataDomainException, HOptSearcherException{

		return HMath.solveLinerEquationByGaussSeidel(matrix,initialValue,vector,100, 0.00001,
				new HMVectorImpl(initialValue));
	}

	/**
	 * aをAijとしたときの線形一次方程式のベクトルの解を求める．
	 * <pre>
	 *  [ a11 a12 a13 ... a1n ] [ x1 ]   [ b1 ]
	 *  [ a21 a22 a23 ... a2n ] [ x2 ]   [ b2 ]
	 *  [  .   .      .      . ] [ .  ] = [ .. ]
	 *  [ ai1 ai2 a13 ... ain ] [ xi ]   [ bi ]
	 *  [  .   .	     .      . ] [ .  ]   [ .. ]
	 *  [ an1 an2 a13 ... ann ] [ xn ]   [ bn ]
	 * </pre>
	 *
	 * @param matrix
	 * @param initialValue
	 * @param vector
	 * @param times 最大反復回数
	 * @param minDiff 収束判定の閾値
	 * @param resultValue
	 */
	public static HMVector solveLinerEquationByGaussSeidel(
			HConstMMatrix matrix,
			HMVector initialValue,
			HConstMVector vector,
			int times,
			double minDiff,
			HMVector resultValue
	){
		int col,row;
		HMVector preval = initialValue;
		HMVector retval = resultValue;
		((HOperativeMVector)retval).setValues(preval);
		for(int k=0; k<times; k++){
			double sub=0;
			for(row=0, col=initialValue.size(); row<col; row++){
				double estimated = vector.getValue(row);
				// Columns before the current row use values already updated in this sweep. Columns
				// after it use preval, which is the same object as retval from the second sweep
				// onward.
				for(int row2=0; row2<row; row2++){	//下からの値を取得する
					estimated -= matrix.getValue(row,row2)* retval.getValue(row2);
				}
				for(int row2=row+1; row2<col; row2++){ //上からの値を取得する
					estimated -= matrix.getValue(row,row2)* preval.getValue(row2);
				}
				// A zero diagonal entry gives Infinity or NaN. No pivoting is done here.
				estimated/=matrix.getValue(row,row);
				sub+=mul(retval.getValue(row) - estimated);
				retval.setValue(row,estimated);
			}
			preval = retval;
			// The loop stops when the Euclidean norm of one sweep's change falls below minDiff.
			// Otherwise the squared change is logged and the next sweep runs, up to `times`
			// sweeps.
			if(Math.sqrt(sub) < minDiff){
				break;
			}else{
				HDebug.println("k,diff = "+k+","+sub);
			}
		}
		return retval;
	}

	/**
	 * 逆行列を介して3x3線型方程式を解く．
	 *
	 * @param matrix
	 * @param vector
	 * @param colThresh 逆行列の閾値となる
	 * @param resultValue キャッシュ引数
	 * @param inv キャッシュ引数
	 * @return
	 * @throws HMMatrixException
	 */
	public static HMVector solve3x3LinerEquation(
			HConstMMatrix matrix,HConstMVector vector,
			double colThresh,
			HMVector resultValue,HMMatrix inv
	) throws HMMatrixException{
		// The method returns null when the matrix is singular within colThresh. In that case
		// resultValue is left untouched.
		inv = HMMatrixMacro.inv3x3(matrix, colThresh, inv);
		if(inv == null){
			return null;
		}else{
			return (HMVector)HMMatrixMacro.mul(inv, vector, resultValue);
		}
	}

	/**
	 * 逆行列を介して3x3線型方程式を解く．
	 *
	 * @param matrix
	 * @param vector
	 * @return
	 * @throws HMMatrixException
	 */
	public static HMVector solve3x3LinerEquation(
			HConstMMatrix matrix,HConstMVector vector) throws HMMatrixException {
		return HMath.solve3x3LinerEquation(matrix,vector,1e-10,
				new HMVectorImpl(3), new HMMatrixImpl(3,3));
	}

	/**
	 * マルチスレッドで計算する「MatrixにVectorを掛ける」メソッド．
	 *
	 * @param threadNum 計算に用いるスレッド数．
	 * @param M 左
	 * @param V 右
	 * @param res 返却オプショナル引数
	 * @return
	 */
	public static HMVector threadMul(int threadNum,HConstMMatrix M,HConstMVector V,HMVector res){
		return MatrixVectorThreadMultiplier.mul(threadNum,M,V,res);
	}

	/**
	 * originVectorから各固有ベクトル方向にdistances[i]だけ移動したベクトルを求める．
	 * @param originVector
	 * @param eigenVectors
	 * @param distances
	 * @return
	 * @throws HMMatrixException
	 */
	public static HMVector getVectorOnEigenSpace(
			HMVector originVector,
			HObjLine eigenVectors,
			double[] distances
	) throws HMMatrixException{
		// The input vector is left unchanged. distances must have at least as many entries as
		// there are eigenvectors.
		HMVector buf=new HMVectorImpl(originVector);
		for(int i=0; i<eigenVectors.size(); i++){
			buf= HMMatrixMacro.add(
					buf,HMMatrixMacro.mul((HConstMVector)eigenVectors.get(i), distances[i])
			);
		}
		return buf;
	}


	public static int[] getRectangleConers(HObjLine<HMVector> objects,int maxIter){
		int N=objects.size();
		// The corners start at quarter positions along the list. Worked example: N=8 gives indices
		// 0, 2, 4, 6. a is never moved.
		int a=0,b=N/4,c=N/2,d=3*N/4;
		double base=rectangleFittingError(objects,a,b,c,d);
		for(int k=0;k<maxIter;k++){
			double[] errors=new double[6];
			errors[0]=rectangleFittingError(objects,a,b-1,c,d);
			errors[1]=rectangleFittingError(objects,a,b+1,c,d);
			errors[2]=rectangleFittingError(objects,a,b,c-1,d);
			errors[3]=rectangleFittingError(objects,a,b,c+1,d);
			errors[4]=rectangleFittingError(objects,a,b,c,d-1);
			errors[5]=rectangleFittingError(objects,a,b,c,d+1);
			double nextError=Double.POSITIVE_INFINITY;
			int nextIdx=-1;
			for(int i=0;i<errors.length;i++){
				if(errors[i]<nextError){
					nextError=errors[i];
					nextIdx=i;
				}
			}
			// The method moves to the best of the six single-step neighbours unless that neighbour
			// is strictly worse than base. If every neighbour is infinite, nextIdx stays -1 and no
			// index changes.
			if(!(base<nextError)){
				base=nextError;
				switch (nextIdx){
					case 0: b-=1; break;
					case 1: b+=1; break;
					case 2: c-=1; break;
					case 3: c+=1; break;
					case 4: d-=1; break;
					case 5: d+=1; break;
				}
			}else break;
		}
		return new int[]{a,b,c,d};
	}
	private static double rectangleFittingError(HObjLine<HMVector> objects, int a, int b, int c, int d){
		// Any index order other than a<b<c<d<size scores +Infinity, so out-of-range steps are
		// never chosen over valid ones.
		if((a<b && b<c && c<d && d<objects.size())==false) return Double.POSITIVE_INFINITY;
		HMVector v0=objects.get(a);
		HMVector v1=objects.get(b);
		HMVector v2=objects.get(c);
		HMVector v3=objects.get(d);
		double error=0;
		for(int i=0;i<objects.size();i++){
			HMVector v4=objects.get(i);
			// Each point adds the square of the smallest element-4 value from nearestPoint3 across
			// the four consecutive corner pairs.
			double e0=HMath.nearestPoint3(v4,v0,v1)[4];
			double e1=HMath.nearestPoint3(v4,v1,v2)[4];
			double e2=HMath.nearestPoint3(v4,v2,v3)[4];
			double e3=HMath.nearestPoint3(v4,v3,v0)[4];
			double minE=HMath.min(e0,e1,e2,e3);
			error+=minE*minE;
		}
		return error;
	}

}
