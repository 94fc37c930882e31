/*
 * Decodes the Pixel Data tag into a one-slice 16-bit voxel image and records per-image values on
 * its parent NDicom. readData needs the parent's size, rescale, instance number, UID and slice
 * location tags to be read first, which matches Pixel Data coming last in AllTag.
 */
package n07pkg.dicom;

import hpkg.fund.debug.HDebug;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxels;

import java.io.DataInputStream;

public class NTagPixel extends NTag {

    // コイツがDicomTagの中身 //
    HVoxels img = null;
    // コイツはDicomTagの親 //
    NDicom nrdt;

    // コンストラクター //
    public NTagPixel(int group, int element, byte[] VR, String name) {
        super(group, element, VR, name);
    }

    // 画像の取得 //
    public HVoxels getImg() {
        return img;
    }

    /**
     * nrdt must be set before this call. The number of samples read comes from Columns times Rows,
     * not from the stored length.
     */
    public void readData(DataInputStream inputs) {
        try {
            // Dicomデータの画像のサイズで画像をまず作成//
            img = new HMappedImage((int)nrdt.XSIZE_TAG.getValue()[0],
                    (int)nrdt.YSIZE_TAG.getValue()[0], 1, HConstVoxels.Depth.BP16);
            setLength(readLength(inputs, VR));

            // 変換数値を設定　//
            int ri = 0;
            // The intercept is truncated to an int, so -1024.7 becomes -1024.
            if (nrdt.RescaleIntercept_TAG.getValue() != null)
                ri = (int) nrdt.RescaleIntercept_TAG.getValue()[0];

            double rs = 1;
            if (nrdt.RescaleSlope_TAG.getValue() != null)
                rs = nrdt.RescaleSlope_TAG.getValue()[0];

            // 実際のデータ格納はここ//
            nrbd.readBytePixel(inputs, img.xsize(), img.ysize(), img, 0, ri, rs);

            // 値の変換数値をTagに//
            String st = "valueMI=(" + rs + ")*(ValueDICOM)+(" + ri + ")";
            byte[] sb = st.getBytes();
            // The added tag has group -1 and holds text such as
            // "valueMI=(1.0)*(ValueDICOM)+(-1024)".
            nrdt.readlist.add(new NTagNormal(-1, 1, null, "MI_PIXEL_VALUE_CONVERT_FUNCTION", sb));

            // 画像の元番号と画像の元Uidと画像の位置情報を取得//
            nrdt.InstanceNumber = (int) Double.parseDouble(new String(nrdt.INUM_TAG.getField()));
            String stt = new String(nrdt.INSTANCEUID_TAG.getField());
            // DICOM pads odd-length UIDs with one NUL byte, and that byte is dropped here.
            if (stt.charAt(stt.length() - 1) == 0x00)
                stt = stt.substring(0, stt.length() - 1);
            nrdt.InstanceUid = stt;

            // Slice Location must have a value here, because a missing one is only caught after
            // the pixels are already stored.
            nrdt.slicelocation = nrdt.SLICELOCATION_TAG.getValue()[0];

        } catch (Exception e) {
            HDebug.handleException(e);
        }
    }

    @Override
    public NTag copyTag() {
        return new NTagPixel(getGroup(), getElement(), this.VR, name);
    }

    // NTagPixelだけ仕様が違うから取れないようにする//
    @Override
    public byte[] getField() {
        // Pixel data is reached only through getImg.
        return null;
    }
}
