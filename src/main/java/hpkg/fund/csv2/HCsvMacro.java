package hpkg.fund.csv2;

import hpkg.fund.mmatrix.HMMatrix;

/**
 * util for making parameter file, in csv
 */
public class HCsvMacro
  {
  public static HCsv setMMatrixTo(HCsv crs_,
    HMMatrix mmat_, int x0_, int y0_)
    {
    // Matrix rows i map to table y and columns j to table x, offset by (x0_, y0_).
    for(int i= 0; i < mmat_.isize(); i++)
      for(int j= 0; j < mmat_.jsize(); j++)
        crs_.setDouble(j+x0_, i+y0_, mmat_.getValue(i, j));
    return crs_;
    }
  /**
   * look up the line whose first cell is the parameter name
   * and return its second cell.
   * @param pname_ parameter name
   * @param crs_ HCsv
   * @param defo_ default when not found
   */
  public static int getParameter(String pname_, HCsv crs_, int defo_)
    {
    int y= getYOf(pname_, crs_);
    // A missing name gives the default, but a present name with a non-numeric second cell throws.
    if(y < 0)
      return defo_;
    return crs_.getInt(1, y);
    }
  /**
   * look up the line whose first cell is the parameter name
   * and return its second cell.
   * @param pname_ parameter name
   * @param crs_ HCsv
   * @param defo_ default when not found
   */
  public static double getParameter(String pname_, HCsv crs_, double defo_)
    {
    int y= getYOf(pname_, crs_);
    if(y < 0)
      return defo_;
    return crs_.getDouble(1, y);
    }
  /**
   * look up the line whose first cell is the parameter name
   * and return its second cell.
   * @param pname_ parameter name
   * @param crs_ HCsv
   * @param defo_ default when not found
   */
  public static String getParameter(String pname_, HCsv crs_, String defo_)
    {
    int y= getYOf(pname_, crs_);
    if(y < 0)
      return defo_;
    return crs_.getString(1, y);
    }
  /**
   * index of the first line whose first cell is the parameter name,
   * or -1.
   * @param pname_ parameter name
   * @param crs_ HCsv
   */
  private static int getYOf(String pname_, HCsv crs_)
    {
    if(crs_ == null)
      return -1;
    for(int y= 0; y < crs_.ysize(); y++)
      if(crs_.getString(0, y).intern() == pname_.intern())
        return y;
    return -1;
    }
  }
