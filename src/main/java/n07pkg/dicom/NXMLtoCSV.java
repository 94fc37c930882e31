package n07pkg.dicom;

import java.util.Map;

// TEMPORARY compile-only skeleton: to be replaced by the real class (issue 8).
public class NXMLtoCSV {
	public NXMLtoCSV(String tag) {}
	public void ReadXML(String xml, String outname, Map<Double, Integer> slicemap) { throw new UnsupportedOperationException(); }
	public void writeFile() { throw new UnsupportedOperationException(); }
	public static void writeFileStart() { throw new UnsupportedOperationException(); }
}
