/*
 * Reads integers and 16-bit pixel samples from a DICOM stream in a byte order chosen per instance,
 * which is little endian until setBigEndian is called. The stream overloads pull bytes from a
 * DataInputStream, the byte-array overloads decode a field that was already read, and the pixel
 * methods read samples row by row.
 */
package n07pkg.dicom;

import hpkg.fund.voxels.HVoxels;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NReadByteDicom {

    private static final ByteOrder BigEndian = ByteOrder.BIG_ENDIAN;
    private static final ByteOrder LittleEndian = ByteOrder.LITTLE_ENDIAN;

    private ByteOrder Endian;

    public NReadByteDicom() {
        Endian = LittleEndian;
    }

    public void setBigEndian() {
        Endian = BigEndian;
    }

    public void setLittleEndian() {
        Endian = LittleEndian;
    }

    /**
     * Returns up to length bytes in stream order, since a bulk byte get ignores the buffer's byte
     * order.
     */
    public byte[] readByte(DataInputStream inputs, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        byte[] buf = new byte[length];
        inputs.read(buf);
        buffer.put(buf);
        buffer.order(Endian);
        buffer.flip();
        buffer.get(buf);
        return buf;
    }

    /**
     * readShort takes two bytes big-endian and putShort writes them back unchanged, so getShort(0)
     * reinterprets the raw bytes in the chosen order. For example, bytes 10 00 give 16 in little
     * endian and 4096 in big endian, and FF FF gives -1.
     */
    public int readByte2(DataInputStream inputs) throws IOException {
        ByteBuffer buffer;
        buffer = ByteBuffer.allocate(64);
        buffer.putShort(inputs.readShort());
        buffer.order(Endian);
        return buffer.getShort(0);
    }

    /**
     * The same reinterpretation is done over four bytes, so an undefined length FF FF FF FF comes
     * back as -1.
     */
    public int readByte4(DataInputStream inputs) throws IOException {
        ByteBuffer buffer;
        buffer = ByteBuffer.allocate(64);
        buffer.putInt(inputs.readInt());
        buffer.order(Endian);
        return buffer.getInt(0);
    }

    /**
     * The low byte is made unsigned but the high byte stays signed, so the result is a signed
     * 16-bit value: {0x01, 0xFF} in little endian gives 1 + (-1)*256 = -255.
     */
    public int readByte2(byte[] b) {
        int n1, n2;

        if (Endian == LittleEndian) {
            n1 = b[0];
            n2 = b[1];
        } else {
            n1 = b[1];
            n2 = b[0];
        }

        if (n1 < 0)
            n1 += 256;
        return (n1 + n2 * 256);
    }

    public int readByte4(byte[] b) {
        int n1, n2, n3, n4;
        if (Endian == LittleEndian) {
            n1 = b[0];
            n2 = b[1];
            n3 = b[2];
            n4 = b[3];
        } else {
            n1 = b[3];
            n2 = b[2];
            n3 = b[1];
            n4 = b[0];
        }
        if (n1 < 0)
            n1 += 256;
        if (n2 < 0)
            n2 += 256;
        if (n3 < 0)
            n3 += 256;

        return (n1 + n2 * 256 + n3 * 256 * 256 + n4 * 256 * 256 * 256);
    }

    // ピクセルデータ専用だよ //

    public void readBytePixel(DataInputStream inputs, int xsize, int ysize, HVoxels ret,int z, int rescaleIntercept, double rescaleSlope)
            throws IOException {
        // Fills slice z with y in the outer loop and x in the inner loop. For example, a raw
        // sample of 1000 with slope 1 and intercept -1024 stores -24.
        if (Endian == LittleEndian) {
            for (int i = 0; i < ysize; i++)
                for (int j = 0; j < xsize; j++)
                    ret.setValue(j, i, z, (int)Math.rint(rescaleSlope * readRevShort(inputs) + rescaleIntercept));
        } else
            for (int i = 0; i < ysize; i++)
                for (int j = 0; j < xsize; j++)
                    ret.setValue(j, i, z, (int)Math.rint(rescaleSlope * readShort(inputs) + rescaleIntercept));
    }

    public short[][] readBytePixel(DataInputStream inputs, int xsize, int ysize) throws IOException {
        short[][] ret = new short[ysize][xsize];
        if (Endian == LittleEndian) {
            for (int i = 0; i < ysize; i++)
                for (int j = 0; j < xsize; j++)
                    ret[i][j] = readRevShort(inputs);
        } else
            for (int i = 0; i < ysize; i++)
                for (int j = 0; j < xsize; j++)
                    ret[i][j] = readShort(inputs);
        return ret;
    }

    /**
     * The first byte read is the low byte, so bytes 34 12 give 0x1234.
     */
    public short readRevShort(DataInputStream inputs) throws IOException {
        int f = inputs.read();
        int o = inputs.read();

        return ((short) ((o << 8) + (f << 0)));
    }

    public short readShort(DataInputStream inputs) throws IOException {
        int f = inputs.read();
        int o = inputs.read();

        return ((short) ((f << 8) + (o << 0)));
    }
}
