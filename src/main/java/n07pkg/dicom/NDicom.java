/*
 * Parses one DICOM file from a DataInputStream: it checks the 128-byte preamble and 4-byte marker,
 * then reads the group 0002 tags little-endian. From the element 0x0010 entry among those tags it
 * sets explVR and the reader's byte order, then reads tags until the pixel-data tag has been
 * consumed. Each tag read is appended to readlist. Known tags are read into this object's own
 * copies in needTag when one matches, or else into a fresh copy of the template; unknown tags
 * become plain NTagNormal entries. The results are exposed through dicomCsv, print, getSeriesUid
 * and Getimg.
 */
package n07pkg.dicom;

import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/** 存在するDicomファイルをまとめるクラス -> ファイル1枚 */
public class NDicom {

    DecimalFormat decimalFormat1 = new DecimalFormat("0000");

    /**
     * Single byte-order reader handed to the tag classes in the constructor, so an endianness
     * switch in readTag affects every tag read afterwards.
     */
    private NReadByteDicom nrbd = new NReadByteDicom();
    private boolean explVR = true; // false ならImplicitVR

    /**
     * Sort key used by NDicomMI's dicomZComparator to order the slices of a series.
     */
    int InstanceNumber;
    String InstanceUid;

    /**
     * tag list which will be used
     */
    private List<NTag> taglist;
    /**
     * Every tag read from the file in stream order, unknown ones included; it is rebuilt empty at
     * the start of each readTag call.
     */
    public List<NTag> readlist;

    /**
     * Bare file name without the directory, written as the first column of every dicomCsv row.
     */
    String dcmname;
    // スライスの位置
    double slicelocation;

    /* TRANSFER_TAGのコピー */
    public NTagNormal TRANSFER_TAG = (NTagNormal) NDicomTagData.TRANSFER_TAG.copyTag();
    public NTagNormal INSTANCEUID_TAG = (NTagNormal) NDicomTagData.INSTANCEUID_TAG.copyTag();
    public NTagNormal YSIZE_TAG = (NTagNormal) NDicomTagData.YSIZE_TAG.copyTag();
    public NTagNormal XSIZE_TAG = (NTagNormal) NDicomTagData.XSIZE_TAG.copyTag();
    public NTagNormal SERIESUID_TAG = (NTagNormal) NDicomTagData.SERIESUID_TAG.copyTag();
    public NTagNormal INUM_TAG = (NTagNormal) NDicomTagData.INUM_TAG.copyTag();
    public NTagPixel PIXEL_TAG = (NTagPixel) NDicomTagData.PIXEL_TAG.copyTag();
    public NTagNormal RescaleIntercept_TAG = (NTagNormal) NDicomTagData.RescaleIntercept_TAG.copyTag();
    public NTagNormal RescaleSlope_TAG = (NTagNormal) NDicomTagData.RescaleSlope_TAG.copyTag();
    /* スライスの位置のtag */
    public NTagNormal SLICELOCATION_TAG = (NTagNormal) NDicomTagData.SLICELOCATION_TAG.copyTag();

    /** 各タグの配列 */
    public NTag[] needTag = { TRANSFER_TAG, INSTANCEUID_TAG, YSIZE_TAG, XSIZE_TAG, SERIESUID_TAG, INUM_TAG, PIXEL_TAG,
            RescaleIntercept_TAG, RescaleSlope_TAG, SLICELOCATION_TAG };

    /** コンストラクタ */
    public NDicom() {

        // クラス間の相互参照
        NTagNormal.nrbd = nrbd;
        // These fields are static, so every tag of either class reads through the reader of the
        // most recently constructed NDicom; NDicomMI creates each NDicom just before reading it.
        NTagPixel.nrbd = nrbd;
        PIXEL_TAG.nrdt = this;

    }

    /**
     * Starts each read with taglist holding every template from NDicomTagData.AllTag;
     * readTagContent removes a template once it matches, so each known tag is taken at most once
     * per file.
     */
    private void setTagList() {

        taglist = new ArrayList<NTag>();
        for (int i = 0; i < NDicomTagData.AllTag.length; i++) {
            taglist.add(NDicomTagData.AllTag[i]);
        }
        readlist = new ArrayList<NTag>();

    }

    /**
     * dir/filename のDicomファイルからタグを読み込む
     * @throws HUnknownDepthSpecifiedException
     */
    public void readTag(String dir, String filename) throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
        InputStream stream = null;

        // Stored before the directory is prepended, so CSV rows carry only the file name.
        dcmname = filename;
        filename = dir + "/" + filename;

        stream = filename != null && !filename.equals("-") ? new FileInputStream(filename) : new FileInputStream(FileDescriptor.in);

        // The DataInputStream wrapper is required because readTag(InputStream) casts to it, and
        // the buffering supports the mark and reset used there.
        InputStream bufStream = new BufferedInputStream(stream, 1024);
        DataInputStream tag_loadst = new DataInputStream(bufStream);
        readTag(tag_loadst);
        stream.close();
    }

    public void readTag(InputStream stream) throws IOException {

        /* we load only simple and generally usable tag */

        int group;
        int element;
        DataInputStream tag_loadst;

        this.setTagList();

        // Precondition: callers must pass a DataInputStream, or this cast throws
        // ClassCastException.
        tag_loadst = (DataInputStream) stream;

        explVR = true;

        // The preamble and the group 0002 tags are always read little-endian, whatever byte order
        // is chosen afterwards.
        nrbd.setLittleEndian();
        parseDicomTag(tag_loadst);

        try {

            /* ここでタグを読み取っている */

            while (true) {
                // Marks before each group number so that, when a non-0002 group ends this section,
                // reset can rewind those two bytes and the main loop re-reads them with the
                // detected byte order.
                tag_loadst.mark(2);
                group = nrbd.readByte2(tag_loadst);
                if (group == 0x0002) {

                    readTagContent(tag_loadst, group, nrbd.readByte2(tag_loadst));

                } else {
                    break;
                }
            }

            tag_loadst.reset();

            // Dicom VR の形式を判別する
            for (int i = 0; i < readlist.size(); i++) {
                // Only the first entry with element 0x0010 is examined; readlist holds only group
                // 0002 tags at this point.
                if (readlist.get(i).getElement() == 0x0010) {
                    // With offset 1, match compares all but the last of min(field length, 20)
                    // characters; e.g. a 20-byte field holding 1.2.840.10008.1.2.1 plus a pad byte
                    // fails here at index 17 ('.' vs ' ') and matches the next branch. A value
                    // matching no branch keeps explicit VR, little-endian.
                    if (match(readlist.get(i).getField(), "1.2.840.10008.1.2   ", 0x01)) {
                        explVR = false;
                        nrbd.setLittleEndian();
                    } else if (match(readlist.get(i).getField(), "1.2.840.10008.1.2.1\u30fb", 0x01)) {
                        explVR = true;
                        nrbd.setLittleEndian();
                    } else if (match(readlist.get(i).getField(), "1.2.840.10008.1.2.2\u30fb", 0x01)) {
                        explVR = true;
                        nrbd.setBigEndian();
                    }
                    break;
                }
            }

            // Loops until readTagContent removes the pixel-data template from taglist; a file that
            // ends earlier leaves through EOFException.
            while (taglist.contains(NDicomTagData.PIXEL_TAG) == true) {
                readTagContent(tag_loadst, group = nrbd.readByte2(tag_loadst), element = nrbd.readByte2(tag_loadst));
            }

            tag_loadst.close();
        } catch (EOFException e) {
            tag_loadst.close();

        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /******************** read Tag ********************/

    /**
     * 因数fにタグの詳細な内容を取得したタグを, グループと要素番号にて取得<br>
     * <br>
     * @param tag_f タグの詳細内容を読み取る入力ストリーム
     * @param group グループ番号
     * @param element 要素番号
     */
    private void readTagContent(DataInputStream tag_f, int group, int element) throws IOException {

        NTag loadTag;
        boolean foundTag = false;

        // 指定されたタグが， タグリストに持つか判断する
        for (int i = 0; i < taglist.size(); i++) {
            if (taglist.get(i).compare(group, element) == true) {
                foundTag = true;

                // 所持タグの詳細データ内容を読み取る
                for (int j = 0; j < needTag.length; j++) {
                    // needTag holds this object's own copies, so reading into them fills the
                    // public fields such as SERIESUID_TAG and PIXEL_TAG that the getters use.
                    if (needTag[j].compare(group, element)) {

                        loadTag = needTag[j]; // 詳細データを読み込むタグクラスの取得
                        readlist.add(loadTag);
                        loadTag.readData(tag_f);

                        // Once the template is removed, a repeated occurrence of the same tag
                        // falls through to newDicomData.
                        taglist.remove(i); // 読み込んだ後はミアスリストから削除
                        return;
                    }
                }

                // Other known tags are read into a copy instead of the shared NDicomTagData
                // template.
                loadTag = taglist.get(i).copyTag(); // 読み込むタグのデータクラスのコピーを取得
                readlist.add(loadTag);
                loadTag.readData(tag_f);
                taglist.remove(i);
                return;
            } // if
        } // for

        // タグが存在しない場合
        if (foundTag == false) {
            // Reached only when no template matched, since both matching paths return.
            newDicomData(tag_f, group, element);
        }

    }

    /**
     * Skips the 128-byte preamble and requires the next 4 bytes to equal NDicomTagData.DI_TAG; the
     * IOException thrown otherwise is outside readTag's try, so it reaches the caller.
     */
    private void parseDicomTag(DataInputStream tag) throws IOException {
        /* Fingerprint : preamble 128byte + header */
        tag.read(new byte[128]);
        byte[] checkDicom = new byte[4];

        tag.read(checkDicom);

        for (int i = 0; i < 4; i++) {
            if (NDicomTagData.DI_TAG[i] != checkDicom[i]) {
                throw new IOException("Input file is not a Dicom-formatted image");
            }
        }
    }

    /** 特定のtagにはまらない新規TAG */
    private void newDicomData(DataInputStream tag_f, int group, int element) throws IOException {

        NTag shin;

        shin = new NTagNormal(group, element, null, null);
        shin.readData(tag_f);
        readlist.add(shin);

    }

    /**
     * Keeps only the low 16 bits as four uppercase hex digits, e.g. 0x7FE0 gives 7FE0 and 40 gives
     * 0028.
     */
    public static String IntToHex4(int i) {
        char[] buf = { Character.forDigit((i >> 12) & 0xF, 16), Character.forDigit((i >> 8) & 0xF, 16),
                Character.forDigit((i >> 4) & 0xF, 16), Character.forDigit(i & 0xF, 16), };
        return new String(buf).toUpperCase();
    }

    /**
     * Builds one line per readlist tag in tagTitle column order: file name, DicomNum (the z index
     * from NDicomMI), group, element, name, two-character VR, length and value. Raw field bytes
     * without a decoded value go into one cell as chars; decoded values each get their own cell.
     */
    public String dicomCsv(int DicomNum) throws IOException {
        List list = readlist;

        // read tag
        String returnName = new String();
        for (Object o : list) {
            NTag tagData = (NTag) o;
            returnName += dcmname + "," + DicomNum + ",";
            returnName += tagData.stgroup + "," + tagData.stelement;
            if (tagData.getName() == null) {
                returnName += ",";
            } else {
                returnName += "," + tagData.getName();
            }

            if (tagData.getVR() == null) {
                returnName += ", ," + tagData.getLength() + ",";
            } else {
                returnName += "," + (char) tagData.getVR()[0] + (char) tagData.getVR()[1] + "," + tagData.getLength() + ",";
            }

            if (tagData.getField() != null) {
                if (((NTagNormal) tagData).getValue() == null) {

                    for (int i = 0; i < tagData.getField().length; i++) {
                        returnName += ((char) tagData.getField()[i]);
                    }
                    returnName += ",";
                } else {
                    for (int i = 0; i < ((NTagNormal) tagData).getValue().length; i++) {
                        returnName += ((NTagNormal) tagData).getValue()[i] + ",";
                    }
                }
            }

            returnName += "\n";
        }

        return returnName;
    }

    /**
     * Writes each tag's group, element, raw field bytes as chars and decoded values to standard
     * output.
     */
    public void print() {
        for (NTag tagData : this.readlist) {
            System.out.print(tagData.getGroup() + "," + tagData.getElement() + ",    ");
            if (((NTagNormal) tagData).getField() != null) {
                for (int i = 0; i < tagData.getField().length; i++) {
                    System.out.print((char) tagData.getField()[i]);
                }
                if (((NTagNormal) tagData).getValue() != null) {
                    for (int i = 0; i < ((NTagNormal) tagData).getValue().length; i++) {
                        System.out.print("   ," + ((NTagNormal) tagData).getValue()[i]);
                    }
                }
            }
            System.out.println();
        }
    }

    /** series UIDを取り出すメソッド */
    public String getSeriesUid() {
        // Drops one trailing zero byte, e.g. 1.2.3 followed by a zero byte gives 1.2.3; a tag with
        // no field gives an empty string.
        byte[] b = SERIESUID_TAG.getField();
        int len;
        if (b == null)
            return "";
        len = b.length;
        if (b[len - 1] == 0)
            len--;
        byte[] sbuf = new byte[len];
        for (int i = 0; i < len; i++)
            sbuf[i] = b[i];
        return new String(sbuf);
    }

    /**
     * Compares over b1's length, so b2 must be at least as long.
     */
    private boolean match(byte[] b1, byte[] b2) {

        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    private boolean match(byte[] b1, String str) {
        return match(b1, str, 0x00);
    }

    /**
     * Compares the first min(b1.length, str.length()) minus offset characters, each byte cast to
     * char; offset 0 is a plain prefix match.
     */
    private boolean match(byte[] b1, String str, int offset) {
        int length = 0;

        if (b1.length > str.length())
            length = str.length();
        else
            length = b1.length;

        for (int i = 0; i < length - offset; i++) {

            if ((char) b1[i] != str.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Meaningful only after readTag has consumed the pixel-data tag.
     */
    public HVoxels Getimg() {
        return PIXEL_TAG.getImg();
    }

}
