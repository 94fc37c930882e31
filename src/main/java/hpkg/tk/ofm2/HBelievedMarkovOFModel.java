/*
 * Computes a Markov random field energy over every grid position and object slot, and its partial
 * derivative, for use with an energy-function optimiser. Subclasses supply the shape (clique1) and
 * pair (clique2) energies. calEnergy weights the summed shape term by alpha and the
 * forward-neighbour pair term by beta, and adds a per-position belief term built from gamma1 and
 * gamma2. calDEnergy returns the derivative of the same energy for one slot. functionVec is
 * indexed through xyzto2osn, and the four weights are serialised after the superclass fields.
 */
package hpkg.tk.ofm2;

import hpkg.fund.mmatrix.HConstMVector;
import hpkg.tk.Stdlib.HMath;
import hpkg.tk.optSearcher3.HEnergyFunctionMD;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 一般マルコフ確率場モデル（エネルギー最小化法）．
 * <p>
 *
 */
public abstract class
HBelievedMarkovOFModel extends HBelievedObjectFieldModelXYZT
implements HEnergyFunctionMD {


  /* clique1とclique2の調整用の係数 */
  private double _alpha = 1.0;
  private double _beta  = 1.0;

  /* 確信度の項の係数 */
  private double _gamma1 = 1.0;
  /**
   * gamma1 weights the negative log of each value, and gamma2 weights the deviation of a
   * position's value sum from 1.
   */
  private double _gamma2 = 1.0;


  /**
   * This constructor keeps all four weights at 1.0 until readDataFields replaces them.
   */
  public
  HBelievedMarkovOFModel() {

  }


  public
  HBelievedMarkovOFModel(int xsize, int ysize, int zsize, int tsize,
                         double alpha, double beta,
                         double gamma1, double gamma2) {

    super(xsize, ysize, zsize, tsize);

    this._alpha  = alpha;
    this._beta   = beta;
    this._gamma1 = gamma1;
    this._gamma2 = gamma2;

  }


  // ---------------------------------------------------------------------


  /**
   * Clique1 (shape)のエネルギー値を返します．
   * <p>
   *
   * @param x X座標
   * @param y Y座標
   * @param z Z座標
   * @param t T座標
   * @param obj 着目オブジェクトN番目
   * @return Clique1Enegy(shape)
   */
  protected abstract double
  calClique1Energy(int x, int y, int z, int t, int obj);


  /**
   * 隣接する2点間のClique2のエネルギー値を返します．
   */
  protected abstract double
  calClique2Energy(int x, int y, int z, int t, int obj,
                   int nx, int ny, int nz, int nt, int nobj);


  /**
   * ここに隣接関係を定義する．
   * <p>
   * i-division[0], j-division[1], k-division[2], t-division[3]
   *
   * @return 定義された隣接関係．
   */
  protected int[][]
  getNeighbor() {
    // Every default offset is non-negative, so calEnergy counts each neighbouring pair once, from
    // its lower position. Subclasses may override this, for example to drop the time offset.
    return DEFAULT_NEIGHBOR;
  }

  private static final int[][] DEFAULT_NEIGHBOR = {
    { 1, 0, 0, 0},  // right
    { 0, 1, 0, 0},  // under
    { 0, 0, 1, 0},  // backward
    { 0, 0, 0, 1},  // time
  };


  //========================================================================//


  @Override
  public double
  calEnergy(HConstMVector functionVec) {

    // The sizes are read once before the loops.
    int tsize = tsize();
    int zsize = zsize();
    int ysize = ysize();
    int xsize = xsize();

    // -------------------------------------------------------------------

    double sumGs = 0.0;
    double sumHst = 0 ;
    double sumBs = 0.0;

    for (int t=0; t<tsize; t++) {
      for (int z=0; z<zsize; z++) {
        for (int y=0; y<ysize; y++) {
          for (int x=0; x<xsize; x++) {

            sumGs += calGs(x, y, z, t, functionVec);

            sumBs += calBs(x, y, z, t, functionVec);

            int[][] neighbor = getNeighbor();
            for (int n=0; n<neighbor.length; n++) {

              int nx = x + neighbor[n][0];
              int ny = y + neighbor[n][1];
              int nz = z + neighbor[n][2];
              int nt = t + neighbor[n][3];
              // Checked with object 0, a neighbour position that checkIndex rejects adds no pair
              // term.
              if (!checkIndex(nx, ny, nz, nt, 0)) {
                continue;
              }

              sumHst += calHst(x, y, z, t, nx, ny, nz, nt, functionVec);

            }

          }  // x
        }  // y
      }  // z
    }  // t

    // -------------------------------------------------------------------

    return (this._alpha * sumGs + this._beta * sumHst
            + sumBs);

  }


  /**
   * Returns the sum, over the slots at one position, of each slot's value times its clique1
   * energy.
   */
  private double
  calGs(int x, int y, int z, int t, HConstMVector functionVec) {

    double sumGs = 0.0;

    int oSize = osize(x, y, z, t);

    for (int os=0; os<oSize; os++) {  // 各物体m

      // xyzto2osn maps a position and slot to the index of that slot's value in functionVec.
      int o = (int) xyzto2osn(x, y, z, t, os);

      sumGs += (functionVec.getValue(o) *
                calClique1Energy(x, y, z, t, os));

    }  // os

    return sumGs;

  }


  private double
  calHst(int x, int y, int z, int t,
         int nx, int ny, int nz, int nt,
         HConstMVector functionVec) {

    double sumHst = 0.0;

    int oSize = osize(x, y, z, t);
    int nSize = osize(nx, ny, nz, nt);

    for (int os=0; os<oSize; os++) {  // 各物体m

      int  o = (int) xyzto2osn(x, y, z, t, os);
      double om = functionVec.getValue(o);

      for (int ns=0; ns<nSize; ns++) {  // 隣接する物体n

        int  n = (int) xyzto2osn(nx, ny, nz, nt, ns);
        double on = functionVec.getValue(n);

        // Every slot pair across the two positions contributes the product of their values times
        // the pair energy.
        sumHst += (om * on *
                   calClique2Energy(x, y, z, t, os,
                                    nx, ny, nz, nt, ns));

      }  // ns

    }  // os

    return sumHst;

  }


  /**
   * Accumulates the log of each slot value and the sum of the values at one position.
   */
  private double
  calBs(int x, int y, int z, int t, HConstMVector functionVec) {

    double sumLog = 0;
    double sumX   = 0;

    int oSize = osize(x, y, z, t);

    for (int os=0; os<oSize; os++) {  // 各物体m

      int  o = (int) xyzto2osn(x, y, z, t, os);
      double value = functionVec.getValue(o);

      // A value of zero makes Math.log return -Infinity, and a negative value makes it return NaN,
      // so the values must stay positive.
      sumLog += Math.log(value);
      sumX   += value;

    }  // os

    // The gamma2 part uses the deviation of the sum from 1; calDEnergy takes its derivative as
    // gamma2 times that deviation.
    return (- this._gamma1 * sumLog + 0.5 * this._gamma2 *
            HMath.mul(sumX - 1));

  }


  // ---------------------------------------------------------------------


  /**
   * 指定された位置・物体についてのエネルギーの偏微分値を返す．
   * <pre>
   *   clique1(p)               = calClique1Energy(p)
   *   clique2(p) = sigma_{q}   = calClique2Energy(p,q)
   * </pre>
   */
  @Override
  public double
  calDEnergy(int x, int y, int z, int t, int obj,
             HConstMVector functionVec) {

    // -------------------------------------------------------------------

    // 1. First, clique1

    double sumGs = calClique1Energy(x, y, z, t, obj);

    // -------------------------------------------------------------------

    // 2. Second, clique2

    double sumHst = 0.0;

    // Forward and backward neighbours are both added here, since each pair used by calEnergy
    // contains this position on one side or the other.
    int[][] neighbor = getNeighbor();
    // Neighbours behind this position are reached by subtracting the offset. This position is
    // passed second to calClique2Energy, matching the argument order calEnergy used for that pair.
    for (int n=0; n<neighbor.length; n++) {
      int px = x - neighbor[n][0];
      int py = y - neighbor[n][1];
      int pz = z - neighbor[n][2];
      int pt = t - neighbor[n][3];
      int pSize = osize(px, py, pz, pt);
      for (int pobj=0; pobj<pSize; pobj++) {
        if (checkIndex(px, py, pz, pt, pobj)) {
          int po = (int) xyzto2osn(px, py, pz, pt, pobj);
          // The derivative of om times on times E with respect to this slot is the other value
          // times E.
          sumHst += functionVec.getValue(po) *
            calClique2Energy(px, py, pz, pt, pobj, x, y, z, t, obj);
        }
      }
      // Forward neighbours pass this position first, as calEnergy does.
      int nx = x + neighbor[n][0];
      int ny = y + neighbor[n][1];
      int nz = z + neighbor[n][2];
      int nt = t + neighbor[n][3];
      int nSize = osize(nx, ny, nz, nt);
      for (int nobj=0; nobj<nSize; nobj++) {
        if (checkIndex(nx, ny, nz, nt, nobj)) {
          int no = (int) xyzto2osn(nx, ny, nz, nt, nobj);
          sumHst += functionVec.getValue(no) *
            calClique2Energy(x, y, z, t, obj, nx, ny, nz, nt, nobj);
        }
      }
    }

    // -------------------------------------------------------------------

    // 3. Third, belief term

    double invBpv = 1.0 / functionVec.getValue((int) xyzto2osn(x, y, z, t, obj));
    // The sum covers every slot at this position, including obj itself. For two slots valued 0.2
    // and 0.5 with both gammas at 1, the belief part for the first slot is -1/0.2 + (0.7 - 1) =
    // -5.3.
    double value = 0.0;
    int oSize = osize(x, y, z, t);
    for (int o=0; o<oSize; o++) {
      int _o = (int) xyzto2osn(x, y, z, t, o);
      value += functionVec.getValue(_o);
    }

    // -------------------------------------------------------------------

    return this._alpha * sumGs + this._beta * sumHst
           - this._gamma1 * invBpv + this._gamma2 * (value - 1.0);

  }


  /**
   * DDEnergy (ここでは使わない）
   */
  @Override
  protected double
  calDDEnergy(int x, int y, int z, int t, int obj, int nx, int ny, int nz, int nt, int nobj, HConstMVector vec) {
    // Second derivatives are not provided, so any call throws.
    throw new UnsupportedOperationException();
  }


  /**
   * Only the belief weights can change after construction; alpha and beta change only through
   * readDataFields.
   */
  public void
  setGammas(double gamma1, double gamma2) {
    this._gamma1 = gamma1;
    this._gamma2 = gamma2;
  }


  public void
  writeDataFields(DataOutput dos)
    throws IOException {
    super.writeDataFields(dos);
    // The weights are written as tag-and-double pairs in the order alpha, beta, gamma1, gamma2,
    // which readDataFields must follow.
    dos.writeUTF("alpha");
    dos.writeDouble(this._alpha);
    dos.writeUTF("beta");
    dos.writeDouble(this._beta);
    dos.writeUTF("gamma1");
    dos.writeDouble(this._gamma1);
    dos.writeUTF("gamma2");
    dos.writeDouble(this._gamma2);
  }


  public void
  readDataFields(DataInput dis)
    throws IOException, ClassNotFoundException, InstantiationException,
    IllegalAccessException {
    super.readDataFields(dis);
    // Each tag is checked before its double is read, so a stream written in a different order
    // fails at the first mismatched tag.
    readUTFWithChecking(dis, "alpha");
    this._alpha = dis.readDouble();
    readUTFWithChecking(dis, "beta");
    this._beta = dis.readDouble();
    readUTFWithChecking(dis, "gamma1");
    this._gamma1 = dis.readDouble();
    readUTFWithChecking(dis, "gamma2");
    this._gamma2 = dis.readDouble();
  }


}
