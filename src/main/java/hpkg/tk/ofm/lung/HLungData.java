/*
 * Holds the lung analysis parameters, the object class codes and input keys, and the objects built
 * from them: the template object field, the belief vector producer, the eigen belief vector
 * calculator and the eigen space evaluator. init turns the wall, vessel and cancer parameters into
 * believed objects in a new object field, so the parameters must be set before it runs.
 * writeDataFields and readDataFields store every field as a tag followed by its value, in one
 * fixed order. The static read and write wrap this for a whole file using RW_FILE_TYPE.
 * getCellBBox asks the object field for the bounds of one cell.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.bbox.HBBox3i;
import hpkg.fund.data.HSimpleData;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HLungData extends HSimpleData {

    // 定数
    public static final int C_UNDEF = 0;
    public static final int C_LUNG_CANCER = 1;
    public static final int C_LUNG_BLOOD_VESSEL = 2;
    public static final int C_LUNG_WALL = 3;
    public static final int C_LUNG_OTHERS = 4;
    public static final int C_OTHERS = 5;
    /**
     * One more than the largest code, C_OTHERS = 5, so it counts the codes 0 to 5.
     */
    public static final int C_NUMBER = 6;
    // 入力用定数
    public static final String IN_LUNG_FILE_INDEX = "index";
    public static final String IN_LUNG_FILE_ORG_ISO = "lung-org_iso";
    public static final String IN_LUNG_FILE_MASK_ISO = "lung-mask_iso";
    public static final String IN_CANCER_FILE_ID = "id";
    public static final String IN_CANCER_FILE_X = "x";
    public static final String IN_CANCER_FILE_Y = "y";
    public static final String IN_CANCER_FILE_Z = "z";
    public static final String IN_CANCER_FILE_EQ_DIAM = "eq diam";
    public static final int IN_CANCER_FILE_NAME_COMPARE_LENGTH = 7;
    public static final String IN_CANCER_FILE_PIXEL_SPACING = "pixel_width";
    public static final String IN_CANCER_FILE_SLICE_SPACING = "slice_thickness";
    // 読み書き用定数
    public static final int RW_FILE_TYPE = HLungData.FT_TEXT;
    // 定数(色)
    public static final int OI_COLOR_LUNG_BLOOD_VESSEL = 0xff00007f;
    public static final int OI_COLOR_LUNG_WALL = 0x00ff007f;
    // 定数(誤差用)
    public static double EPS = 0.01;
    /**
     * Copied from EPS when the class loads, so a later change to the non-final EPS does not reach
     * this field. epsSVD, by contrast, takes whatever EPS holds when each instance is created.
     */
    public static double EPS_FOR_BV_CHECKING = EPS;

    // データ
    public int[] cellResolution = new int[] { 20, 10, 20 };
    public int lungMaskForegroundValue = 100;
    public double lungMaskGaussianSigma = 1;
    public int lungWallEdgeStrength = 5;
    public int lungWallZenithalAngleResolution = 5;
    public int lungWallAzimuthalAngleResolution = 18;
    public int lungWallEdgeNumber = 5;
    public int lungBloodVesselPixelNumber = 3;
    public int lungMaskErosionTimes = 5;
    public int lungBloodVesselExtractionThreshold = -500;
    public double lungBloodVesselRadiusMin = 1;
    public double lungBloodVesselRadiusInc = 0.5;
    /**
     * Derived once at construction: with the defaults 1 + 0.5 * 5 = 3.5. A loaded file overwrites it
     * with the stored value instead.
     */
    public double lungBloodVesselRadiusMax = lungBloodVesselRadiusMin + lungBloodVesselRadiusInc * 5;
    public double lungCancerRadiusMin = 2;
    public double lungCancerRadiusInc = 1;
    public double lungCancerRadiusMax = 6;
    /**
     * Sets how many coefficients HEigenSpaceLOOEvaluator searches over for each belief vector.
     */
    public int numberOfEigenVectors = 2;
    public int[] resolutionsObjectImage = new int[] { 300, 200, 300 };
    public double objectImageLungWallDistance = 0.5;
    public int iterationTimesSVD = 10000;
    public double epsSVD = EPS;
    public StringBuffer comments = new StringBuffer();
    /**
     * ofield is built by init or restored by readDataFields. The other three references start null
     * and are set here only by readDataFields. HEigenSpaceLOOEvaluator.evaluate reads bvPro, so
     * bvPro must be set before that runs.
     */
    public HObjectFieldLung ofield = null;
    public HBeliefVectorProducer bvPro = null;
    public HEigenBeliefVectorCalculator ebvCal = null;
    public HEigenSpaceLOOEvaluator esEvl = null;

    public HLungData() { }

    /**
     * Reads cellResolution, the wall angle resolutions and the radius ranges, so these must be set
     * first. Each call replaces ofield with a new field.
     */
    public void init() {
	initTemplateObjectField();
    }

    // private 補助メソッド
    private void initTemplateObjectField() {
	// With the defaults this adds 2 + 5 * 18 + 6 + 5 = 103 believed objects, in the order of the
	// code below.
	int[] cres = cellResolution; 
	ofield = new HObjectFieldLung(cres[0], cres[1], cres[2]);
	// その他肺組織
	HBelievedObject bo_oth = new HBelievedObject(C_OTHERS); 
	ofield.addObject(bo_oth);
	HBelievedObject bo_oth_lung = new HBelievedObject(C_LUNG_OTHERS); 
	ofield.addObject(bo_oth_lung);
	// 肺壁
	int nz = lungWallZenithalAngleResolution;
	int na = lungWallAzimuthalAngleResolution;
	// The zenith angle π*z/(nz-1) spans 0 to π inclusive, and nz = 5 gives steps of π/4; with nz =
	// 1 the lone angle is 0.0/0, which is NaN. The azimuth 2π*a/na - π starts at -π and stops one
	// step short of π, so na = 18 runs from -π to 8π/9 in steps of π/9 without repeating the seam.
	for (int a = 0; a < na; a++) {
	    for (int z = 0; z < nz; z++) {
		HBelievedObject bo_lw = new HBelievedObject
		    (C_LUNG_WALL, Math.PI * z / (nz - 1), 2 * Math.PI * a / na - Math.PI); 
		ofield.addObject(bo_lw);
	    }
	}
	// 肺の血管候補
	for (double r = lungBloodVesselRadiusMin, rinc = lungBloodVesselRadiusInc;
	     r <= lungBloodVesselRadiusMax; r += rinc) {
	    // The radius loop includes its end value: the defaults give 1, 1.5, 2, 2.5, 3 and 3.5, all
	    // exact in binary, so six vessel objects are added. A max that the running sum misses
	    // through rounding drops the last radius, and a non-positive increment with min <= max
	    // never ends the loop.
	    HBelievedObject bo_lbv = new HBelievedObject(C_LUNG_BLOOD_VESSEL, r); 
	    ofield.addObject(bo_lbv);
	}
	// 肺の癌
	for (double r = lungCancerRadiusMin, rinc = lungCancerRadiusInc;
	     r <= lungCancerRadiusMax; r += rinc) {
	    // Cancer radii step the same way: the defaults give 2, 3, 4, 5 and 6, so five objects.
	    HBelievedObject bo_lc = new HBelievedObject(C_LUNG_CANCER, r); 
	    ofield.addObject(bo_lc);
	}
    }

    // 読み込み・書き込み
    public void writeDataFields(DataOutput dout) throws IOException {
	// directory
	super.writeDataFields(dout);
	// Each field is written as its UTF tag, its value and a separator, and readDataFields expects
	// the same tags in the same order. Adding or moving a field therefore means changing both
	// methods together. The radius Max is written before Inc, unlike the declaration order.
	writeLineSeparator(dout);
 	// cellResolution
	dout.writeUTF("cellResolution");
	writeIntArray(cellResolution, dout);
	writeLineSeparator(dout);
	// lungMaskForegroundValue
	dout.writeUTF("lungMaskForegroundValue");
	dout.writeInt(lungMaskForegroundValue);
	writeLineSeparator(dout);
	// lungMaskGaussianSigma
	dout.writeUTF("lungMaskGaussianSigma");
	dout.writeDouble(lungMaskGaussianSigma);
	writeLineSeparator(dout);
	// lungWallEdgeStrength
	dout.writeUTF("lungWallEdgeStrength");
	dout.writeInt(lungWallEdgeStrength);
	writeLineSeparator(dout);
	// lungWallZenithalAngleResolution
	dout.writeUTF("lungWallZenithalAngleResolution");
	dout.writeInt(lungWallZenithalAngleResolution);
	writeLineSeparator(dout);
	// lungWallAzimuthalAngleResolution
	dout.writeUTF("lungWallAzimuthalAngleResolution");
	dout.writeInt(lungWallAzimuthalAngleResolution);
	writeLineSeparator(dout);
	// lungWallEdgeNumber
	dout.writeUTF("lungWallEdgeNumber");
	dout.writeInt(lungWallEdgeNumber);
	writeLineSeparator(dout);
	// lungBloodVesselPixelNumber
	dout.writeUTF("lungBloodVesselPixelNumber");
	dout.writeInt(lungBloodVesselPixelNumber);
	writeLineSeparator(dout);
	// lungMaskErosionTimes
	dout.writeUTF("lungMaskErosionTimes");
	dout.writeInt(lungMaskErosionTimes);
	writeLineSeparator(dout);
	// lungBloodVesselExtractionThreshold
	dout.writeUTF("lungBloodVesselExtractionThreshold");
	dout.writeInt(lungBloodVesselExtractionThreshold);
	writeLineSeparator(dout);
	// lungBloodVesselRadiusMin
	dout.writeUTF("lungBloodVesselRadiusMin");
	dout.writeDouble(lungBloodVesselRadiusMin);
	writeLineSeparator(dout);
	// lungBloodVesselRadiusMax
	dout.writeUTF("lungBloodVesselRadiusMax");
	dout.writeDouble(lungBloodVesselRadiusMax);
	writeLineSeparator(dout);
	// lungBloodVesselRadiusInc
	dout.writeUTF("lungBloodVesselRadiusInc");
	dout.writeDouble(lungBloodVesselRadiusInc);
	writeLineSeparator(dout);
	// lungCancerRadiusMin
	dout.writeUTF("lungCancerRadiusMin");
	dout.writeDouble(lungCancerRadiusMin);
	writeLineSeparator(dout);
	// lungCancerRadiusMax
	dout.writeUTF("lungCancerRadiusMax");
	dout.writeDouble(lungCancerRadiusMax);
	writeLineSeparator(dout);
	// lungCancerRadiusInc
	dout.writeUTF("lungCancerRadiusInc");
	dout.writeDouble(lungCancerRadiusInc);
	writeLineSeparator(dout);
	// numberOfEigenVectors
	dout.writeUTF("numberOfEigenVectors");
	dout.writeInt(numberOfEigenVectors);
	writeLineSeparator(dout);
	// resolutionsObjectImage
	dout.writeUTF("resolutionsObjectImage");
	writeIntArray(resolutionsObjectImage, dout);
	writeLineSeparator(dout);
	// objectImageLungWallDistance
	dout.writeUTF("objectImageLungWallDistance");
	dout.writeDouble(objectImageLungWallDistance);
	writeLineSeparator(dout);
	// iterationTimesSVD
	dout.writeUTF("iterationTimesSVD");
	dout.writeInt(iterationTimesSVD);
	writeLineSeparator(dout);
	// epsSVD
	dout.writeUTF("epsSVD");
	dout.writeDouble(epsSVD);
	writeLineSeparator(dout);
	// comments
	dout.writeUTF("cmt");
	// DataOutput.writeUTF throws UTFDataFormatException when the encoded text exceeds 65535 bytes,
	// which caps the length of comments.
	dout.writeUTF(comments.toString());
	writeLineSeparator(dout);
	// ofield
	dout.writeUTF("ofield");
	// The nested objects are written after all plain parameters, through writeData, and come back
	// through readData in the same order.
	writeData(ofield, dout);
	writeLineSeparator(dout);
	// bvPro
	dout.writeUTF("bvPro");
	writeData(bvPro, dout);
	writeLineSeparator(dout);
	// ebvCal
	dout.writeUTF("ebvCal");
	writeData(ebvCal, dout);
	writeLineSeparator(dout);
	// esEvl
	dout.writeUTF("esEvl");
	writeData(esEvl, dout);
	writeLineSeparator(dout);
    }

    /**
     * Mirrors writeDataFields tag for tag and field for field, so its order must stay identical to
     * the writer's.
     */
    public void readDataFields(DataInput din) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
	// check directory
        super.readDataFields(din);
	// cellResolution
	readUTFWithChecking(din, "cellResolution");
	cellResolution = readIntArray(din);
	// lungMaskForegroundValue
	readUTFWithChecking(din, "lungMaskForegroundValue");
	lungMaskForegroundValue = din.readInt();
	// lungMaskGaussianSigma
	readUTFWithChecking(din, "lungMaskGaussianSigma");
	lungMaskGaussianSigma = din.readDouble();
	// lungWallEdgeStrength
	readUTFWithChecking(din, "lungWallEdgeStrength");
	lungWallEdgeStrength = din.readInt();
	// lungWallZenithalAngleResolution
	readUTFWithChecking(din, "lungWallZenithalAngleResolution");
	lungWallZenithalAngleResolution = din.readInt();
	// lungWallAzimuthalAngleResolution
	readUTFWithChecking(din, "lungWallAzimuthalAngleResolution");
	lungWallAzimuthalAngleResolution = din.readInt();
	// lungWallEdgeNumber
	readUTFWithChecking(din, "lungWallEdgeNumber");
	lungWallEdgeNumber = din.readInt();
	// lungBloodVesselPixelNumber
	readUTFWithChecking(din, "lungBloodVesselPixelNumber");
	lungBloodVesselPixelNumber = din.readInt();
	// lungMaskErosionTimes
	readUTFWithChecking(din, "lungMaskErosionTimes");
	lungMaskErosionTimes = din.readInt();
	// lungBloodVesselExtractionThreshold
	readUTFWithChecking(din, "lungBloodVesselExtractionThreshold");
	lungBloodVesselExtractionThreshold = din.readInt();
	// lungBloodVesselRadiusMin
	readUTFWithChecking(din, "lungBloodVesselRadiusMin");
	lungBloodVesselRadiusMin = din.readDouble();
	// lungBloodVesselRadiusMax
	readUTFWithChecking(din, "lungBloodVesselRadiusMax");
	lungBloodVesselRadiusMax = din.readDouble();
	// lungBloodVesselRadiusInc
	readUTFWithChecking(din, "lungBloodVesselRadiusInc");
	lungBloodVesselRadiusInc = din.readDouble();
	// lungCancerRadiusMin
	readUTFWithChecking(din, "lungCancerRadiusMin");
	lungCancerRadiusMin = din.readDouble();
	// lungCancerRadiusMax
	readUTFWithChecking(din, "lungCancerRadiusMax");
	lungCancerRadiusMax = din.readDouble();
	// lungCancerRadiusInc
	readUTFWithChecking(din, "lungCancerRadiusInc");
	lungCancerRadiusInc = din.readDouble();
	// numberOfEigenVectors
	readUTFWithChecking(din, "numberOfEigenVectors");
	numberOfEigenVectors = din.readInt();
	// resolutionsObjectImage
	readUTFWithChecking(din, "resolutionsObjectImage");
	resolutionsObjectImage = readIntArray(din);
	// objectImageLungWallDistance
	readUTFWithChecking(din, "objectImageLungWallDistance");
	objectImageLungWallDistance = din.readDouble();
	// iterationTimesSVD
	readUTFWithChecking(din, "iterationTimesSVD");
	iterationTimesSVD = din.readInt();
	// epsSVD
	readUTFWithChecking(din, "epsSVD");
	epsSVD = din.readDouble();
	// comments
	readUTFWithChecking(din, "cmt");
	// The stored text becomes a new StringBuffer, replacing the current comments rather than
	// appending to them.
	comments = new StringBuffer(din.readUTF());
	// ofield
	readUTFWithChecking(din, "ofield");
	// Each nested object is cast to its field type, so a file holding a different class at this
	// point fails with ClassCastException.
	ofield = (HObjectFieldLung) readData(din);
	// bvPro
	readUTFWithChecking(din, "bvPro");
	bvPro = (HBeliefVectorProducer) readData(din);
	// ebvCal
	readUTFWithChecking(din, "ebvCal");
	ebvCal = (HEigenBeliefVectorCalculator) readData(din);
	// esEvl
	readUTFWithChecking(din, "esEvl");
	esEvl = (HEigenSpaceLOOEvaluator) readData(din);
    }

    /**
     * Reads a whole file as a root object of type RW_FILE_TYPE and casts it to HLungData.
     */
    public static HLungData read(String path) throws FileNotFoundException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
	return (HLungData) readRoot(path, RW_FILE_TYPE);
    }

    public static void write(HLungData rd, String path) throws FileNotFoundException, IOException {
	writeRoot(rd, path, RW_FILE_TYPE);
    }

    // 補助
    public HBBox3i getCellBBox(HBBox3i ibbx, int x, int y, int z) {
	// Packs the input box as xs, xe, ys, ye, zs, ze plus two zeros and hands it, with cell x, y, z
	// and a 0, to the object field. The result's entries 0, 2, 4 are then passed before 1, 3, 5,
	// the reverse of that interleaving. ofield must exist, so init or readDataFields has to run
	// first.
	int[] bbx = new int[] { ibbx.xs(), ibbx.xe(), ibbx.ys(),
				ibbx.ye(), ibbx.zs(), ibbx.ze(), 0, 0};
	int[] cbbx = ofield.getCellBoundaryBox(x, y, z, 0, bbx);
	return new HBBox3i(cbbx[0], cbbx[2], cbbx[4], cbbx[1], cbbx[3], cbbx[5]);
    }

}
