/*
 * Holds the fixed lookup data that a DICOM reader in this package works from: the "DICM" marker,
 * the three transfer syntax UIDs, the two-letter Value Representation codes and a table of known
 * tags. Named tags such as the image size, rescale and pixel tags are single shared instances that
 * also sit inside AllTag, so whatever a reader stores into one of those table entries can be read
 * back through the matching named field. Every field here is static, so all readers in one process
 * share these tag objects and their data until it is overwritten.
 */
package n07pkg.dicom;

public class NDicomTagData {
    /**
     * These are the four ASCII bytes that the DICOM file format places right after the 128-byte
     * preamble to mark a Part 10 file.
     */
    static final byte[] DI_TAG = { 'D', 'I', 'C', 'M' };
    
    /**
     * This is the number of bytes compared against DI_TAG, which equals that array's length of
     * four.
     */
    static final int COMPARING_LENGTH_IN_MI_TAG = 4;

    /**
     * These are Transfer Syntax UID values from the DICOM standard: 1.2.840.10008.1.2 is implicit
     * VR little endian, and the .1 and .2 suffixes give explicit VR little and big endian. Each
     * literal carries extra characters after the UID digits, and those characters take part in any
     * string comparison.
     */
    static final String IMPLICIT_LITTLE = "1.2.840.10008.1.2   ";
    static final String EXPLICIT_LITTLE = "1.2.840.10008.1.2.1\u30fb";
    static final String EXPLICIT_BIG = "1.2.840.10008.1.2.2\u30fb";

    // Value Representation リスト (英数字2文字) //
    static final byte[] AS = { 'A', 'S' };
    static final byte[] CS = { 'C', 'S' };
    static final byte[] DA = { 'D', 'A' };
    static final byte[] DS = { 'D', 'S' };
    static final byte[] DT = { 'D', 'T' };
    static final byte[] FD = { 'F', 'D' };
    static final byte[] FL = { 'F', 'L' };
    static final byte[] LO = { 'L', 'O' };
    static final byte[] LT = { 'L', 'T' };
    static final byte[] IS = { 'I', 'S' };
    /**
     * OB and OW are among the long VRs for which NTag.readLength skips two reserved bytes and then
     * reads a four-byte length in explicit VR data.
     */
    static final byte[] OB = { 'O', 'B' };
    static final byte[] OW = { 'O', 'W' };
    static final byte[] PN = { 'P', 'N' };
    static final byte[] SH = { 'S', 'H' };
    static final byte[] SQ = { 'S', 'Q' };
    static final byte[] TM = { 'T', 'M' };
    static final byte[] UI = { 'U', 'I' };
    static final byte[] UL = { 'U', 'L' };
    static final byte[] US = { 'U', 'S' };

    // トランスファー //
    public static NTagNormal TRANSFER_TAG = new NTagNormal(0x0002, 0x0010, UI, "Transfer Syntax UID");
    // 画像の基本情報 //
    public static NTagNormal INSTANCEUID_TAG = new NTagNormal(0x0008, 0x0018, UI, "SOP Instance UID");
    /**
     * Rows is the image height, so it is the Y size, and Columns on the next line is the X size.
     * NTagPixel sizes its image from these two, so both must already hold data when the pixel tag
     * is read.
     */
    public static NTagNormal YSIZE_TAG = new NTagNormal(0x0028, 0x0010, US, "Rows");
    public static NTagNormal XSIZE_TAG = new NTagNormal(0x0028, 0x0011, US, "Columns");
    public static NTagNormal SERIESUID_TAG = new NTagNormal(0x0020, 0x000E, UI, "Series Instance UID");
    /**
     * NTagPixel parses this tag's raw field text as a double and truncates it to set the parent's
     * instance number.
     */
    public static NTagNormal INUM_TAG = new NTagNormal(0x0020, 0x0013, IS, "Instance Number");
    /**
     * Pixel Data is an NTagPixel rather than an NTagNormal because its content is decoded straight
     * into a voxel image instead of being kept as raw bytes.
     */
    public static NTagPixel PIXEL_TAG = new NTagPixel(0x7fe0, 0x0010, OB, "Pixel Data");
    // ピクセル値をCT値に変換するための変数群 //
    public static NTagNormal RescaleIntercept_TAG = new NTagNormal(0x0028, 0x1052, DS, "Rescale Intercept");
    /**
     * The slope multiplies before the intercept is added: NTagPixel stores rint(slope * raw +
     * intercept). When either tag has no value, the slope defaults to 1 and the intercept to 0.
     */
    public static NTagNormal RescaleSlope_TAG = new NTagNormal(0x0028, 0x1053, DS, "Rescale Slope");
    // スライス位置情報 //
    public static NTagNormal SLICELOCATION_TAG = new NTagNormal(0x0020, 0x1041, DS, "Slice Location");

    /**
     * The table lists the known tags in ascending group-then-element order, from the group 0x0002
     * file meta tags to Pixel Data last. The named fields appear here as the same objects, not
     * copies, at their sorted positions.
     */
    public static NTag[] AllTag = {
            new NTagNormal(0x0002, 0x0000, UL, "Group Length"),
            new NTagNormal(0x0002, 0x0001, OB, "File Meta Information Version"),
            new NTagNormal(0x0002, 0x0002, UI, "Media Storage SOP Class UID"),
            new NTagNormal(0x0002, 0x0003, UI, "Media Storage SOP Instance UID"),
            // TAG
            TRANSFER_TAG,
            new NTagNormal(0x0002, 0x0012, UI, "Implementation Class UID"),
            new NTagNormal(0x0002, 0x0013, SH, "Implementation Version Name"),
            new NTagNormal(0x0008, 0x0005, CS, "Specific Character Set"),
            new NTagNormal(0x0008, 0x0008, CS, "Image Type"),
            new NTagNormal(0x0008, 0x0016, UI, "SOP Class UID"),
            // TAG
            INSTANCEUID_TAG,
            new NTagNormal(0x0008, 0x0020, DA, "Study Date"),
            new NTagNormal(0x0008, 0x0021, DA, "Series Date"),
            new NTagNormal(0x0008, 0x0022, DA, "Acquisition Date"),
            new NTagNormal(0x0008, 0x0023, DA, "Content Date"),
            new NTagNormal(0x0008, 0x0030, TM, "Study Time"),
            new NTagNormal(0x0008, 0x0031, TM, "Series Time"),
            new NTagNormal(0x0008, 0x0032, TM, "Acquisition Time"),
            new NTagNormal(0x0008, 0x0033, TM, "Content Date"),
            new NTagNormal(0x0008, 0x0050, SH, "Accession Number"),
            new NTagNormal(0x0008, 0x0060, CS, "Modality"),
            new NTagNormal(0x0008, 0x0070, LO, "Manufacturer"),
            new NTagNormal(0x0008, 0x0080, LO, "Institution Name"),
            new NTagNormal(0x0008, 0x0090, PN, "Referring Physician's Name"),
            new NTagNormal(0x0008, 0x1010, SH, "Station Name"),
            new NTagNormal(0x0008, 0x1030, LO, "Study Description"),
            new NTagNormal(0x0008, 0x103e, LO, "Series Description"),
            new NTagNormal(0x0008, 0x1090, LO, "Manufacturer's Model Name"),
            new NTagNormal(0x0008, 0x1155, UI, "ReferencedSOPInstanceUID"),
            new NTagNormal(0x0010, 0x0010, PN, "Patient's Name"),
            new NTagNormal(0x0010, 0x0020, LO, "Patient ID"),
            new NTagNormal(0x0010, 0x0030, DA, "Patient's Birth Date"),
            new NTagNormal(0x0010, 0x0040, CS, "Patient's Sex"),
            new NTagNormal(0x0010, 0x1010, AS, "Patient's Age"),
            new NTagNormal(0x0010, 0x4000, LT, "Patient Comments"),
            new NTagNormal(0x0018, 0x0022, CS, "Scan Options"),
            new NTagNormal(0x0018, 0x0050, DS, "Slice Thickness"),
            new NTagNormal(0x0018, 0x0060, DS, "KVP"),
            new NTagNormal(0x0018, 0x0088, DS, "Spacing Between Slice"),
            new NTagNormal(0x0018, 0x1000, LO, "Device Serial Number"),
            new NTagNormal(0x0018, 0x1020, LO, "Software Version(s)"),
            new NTagNormal(0x0018, 0x1100, DS, "Reconstruction Diameter"),
            new NTagNormal(0x0018, 0x1110, DS, "Distance Source to Detector"),
            new NTagNormal(0x0018, 0x1111, DS, "Distance Source to Patient"),
            new NTagNormal(0x0018, 0x1120, DS, "Gantry/Detector Tilt"),
            new NTagNormal(0x0018, 0x1130, DS, "Table Height"),
            new NTagNormal(0x0018, 0x1140, CS, "Rotation Direction"),
            new NTagNormal(0x0018, 0x1150, IS, "Exposure Time"),
            new NTagNormal(0x0018, 0x1151, IS, "X-ray Tube Current"),
            new NTagNormal(0x0018, 0x1152, IS, "Exposure"),
            new NTagNormal(0x0018, 0x1160, SH, "Filter Type"),
            new NTagNormal(0x0018, 0x1170, IS, "Generator Power"),
            new NTagNormal(0x0018, 0x1190, DS, "Focal Spot"),
            new NTagNormal(0x0018, 0x1210, SH, "Convolution Kernel"),
            new NTagNormal(0x0018, 0x5100, CS, "Patient Position"),
            new NTagNormal(0x0020, 0x000D, UI, "Study Instance UID"),
            // TAG
            SERIESUID_TAG,
            new NTagNormal(0x0020, 0x0010, SH, "Study ID"),
            new NTagNormal(0x0020, 0x0011, IS, "Series Number"),
            new NTagNormal(0x0020, 0x0012, IS, "Acquisition Number"),
            // TAG
            INUM_TAG,
            new NTagNormal(0x0020, 0x0032, DS, "Image Position (Patient"),
            new NTagNormal(0x0020, 0x0037, DS, "Image Orientation (Patient"),
            new NTagNormal(0x0020, 0x0052, UI, "Frame of Reference UID"),
            new NTagNormal(0x0020, 0x0200, UI, "Synchronization Frame of Reference UID"),
            new NTagNormal(0x0020, 0x1040, LO, "Position Reference Indicator"),
            // TAG
            SLICELOCATION_TAG,
            new NTagNormal(0x0028, 0x0002, US, "Samples per Pixel"),
            new NTagNormal(0x0028, 0x0004, CS, "Photometric Interpretation"),
            // TAG
            YSIZE_TAG,
            // TAG
            XSIZE_TAG,
            new NTagNormal(0x0028, 0x0030, DS, "Pixel Spacing"),
            new NTagNormal(0x0028, 0x0100, US, "Bits Allocated"),
            new NTagNormal(0x0028, 0x0101, US, "Bits Stored"),
            new NTagNormal(0x0028, 0x0102, US, "High Bit"),
            new NTagNormal(0x0028, 0x0103, US, "Pixel Representation"),
            new NTagNormal(0x0028, 0x0106, US, "Smallest Image Pixel Value"),
            new NTagNormal(0x0028, 0x0107, US, "Pixel Representation"),
            new NTagNormal(0x0028, 0x1050, DS, "WCENTER"),
            new NTagNormal(0x0028, 0x1051, DS, "WWIDTH"),
            // TAG
            RescaleIntercept_TAG,
            // TAG
            RescaleSlope_TAG,
            new NTagNormal(0x0040, (short) 0xa124, UI, "UID"),
            new NTagNormal(0x0088, 0x0140, UI, "Storage Media File-set UID"),
            new NTagNormal(0x3006, 0x0024, UI, "Referenced Frame of Reference UID"),
            new NTagNormal(0x3006, 0x00c2, UI, "Related Frame of Reference UID"),
            // TAG
            PIXEL_TAG
    };

}
