/*
 * For each belief vector from the lung data's producer, fits the vector in an eigen space and
 * records the result. evaluate creates a fresh HEigenBeliefVectorCalculator for each index and
 * hands its average and eigen vectors to evaluateVector. evaluateVector runs a Powell search over
 * the eigen coefficients, then stores the minimum energy and the vector rebuilt from those
 * coefficients. Only the energies and vectors are written and read; the lung data reference is
 * not, so it stays null on an instance that was read from a file.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.data.HSimpleData;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.tk.Stdlib.HMath;
import hpkg.tk.optSearcher2.HOptSearcherException;
import hpkg.tk.optSearcher2.HPowellMethod;
import hpkg.tk.optSearcher2.HXDataDomainException;
import hpkg.tk.optSearcher2.HXDataImpl;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class HEigenSpaceLOOEvaluator extends HSimpleData {

    private HLungData data = null;
    private double[] energyValues = null;
    private HObjLine<HMVector> eigenVectors = null;

    // コンストラクタ and 最適化・計算メソッド
    public HEigenSpaceLOOEvaluator() throws HMMatrixException, HXDataDomainException, HOptSearcherException { }

    public void evaluate(HLungData htd) throws HMMatrixException, HXDataDomainException, HOptSearcherException {
	data = htd;
	HObjLine<HMVector> bvs = data.bvPro.getBeliefVectors();
	int ns = bvs.size();
	// Both results are reset on each call. Since i runs upward and each pass appends exactly one
	// vector, eigenVectors.get(i) pairs with energyValues[i].
	energyValues = new double[ns];
	eigenVectors = new HSimpleObjLine<>();
	for (int i = 0; i < ns; i++) {
	    System.err.println("> " + i + "番目の確信度ベクトルを評価中 <");
	    HMVector bv = bvs.get(i);
	    HEigenBeliefVectorCalculator ebvc = new HEigenBeliefVectorCalculator();
	    ebvc.calculate(htd, i);
	    evaluateVector(i, bv, ebvc.getAverageBeliefVector(), ebvc.getEigenBeliefVectors());
	}
    }

    private void evaluateVector(int idx, HMVector bv, HMVector avb, HObjLine<HMVector> bvs) throws HMMatrixException, HXDataDomainException, HOptSearcherException {
	// VecEnergyの作成
	HObjLine xdls = new HSimpleObjLine<>();
	for (int ne = 0; ne < data.numberOfEigenVectors; ne++) 
	    xdls.add(new HXDataImpl(0, -10, 10, 0.1));
	EVecEnergy ve = new EVecEnergy(bv, avb, bvs);
	// 極小点の探索
	double engval = new HPowellMethod<HXDataImpl>().start(ve, xdls);
	// The coefficients are read from xdls after the search, so they are whatever values the search
	// left in those objects. With the default numberOfEigenVectors of 2, the search is
	// two-dimensional.
	HMVector evb = HMath.getVectorOnEigenSpace(avb, bvs, HXDataImpl.toArray(xdls));
	energyValues[idx] = engval;
	eigenVectors.add(evb);
    }

    // 読み込み・書き込み
    public void writeDataFields(DataOutput dout) throws IOException {
	// directory
        super.writeDataFields(dout);
        writeLineSeparator(dout);
	// energyValuesLOO
	dout.writeUTF("energyValuesLOO");
	writeDoubleArray(energyValues, dout);
        writeLineSeparator(dout);
	//eigenVectors, directory
	writeList(eigenVectors, dout);
    }

    /**
     * Fields must be read in the same order, and with the same tag string, as writeDataFields
     * writes them.
     */
    public void readDataFields(DataInput din) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
	// check directory
        super.readDataFields(din);
	// energyValuesLOO
	readUTFWithChecking(din, "energyValuesLOO");
	energyValues = readDoubleArray(din);
	//eigenVectors, directory
	eigenVectors = (HObjLine<HMVector>) readList(din);
    }

}
