/*
 * Reads headerless raw volumes into HMappedImage with fixed 512×512 slices, deriving the slice
 * count from file size. One reader takes 16-bit little-endian voxels and the other takes unsigned
 * bytes. Both record the source path as a comment on the image.
 */
package hpkg.tk.Stdlib;

import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HAbstVoxels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class HOtherImageReader {
	public static HMappedImage readVoxelsCADM(final String 実際のパス) throws IOException, HVoxelMakingFailureException, HInvalidMIKeyException{
		final File		crnFptr	=	new File(実際のパス);

		int 	xsize=512, ysize=512;
		// 512·512·2 = 524288 bytes per slice, so a 52428800-byte file gives 100 slices, and
		// trailing partial-slice bytes are ignored. The length is cast to int before dividing, so
		// sizes above Integer.MAX_VALUE wrap.
		int		zsize=(int)crnFptr.length()/(xsize*ysize*2);
		final FileInputStream			fis		=	new FileInputStream(crnFptr);
		final BufferedInputStream		bis		=	new BufferedInputStream(fis,HAbstVoxels.streamBufferSize());
		final DataInputStream			dis		=	new DataInputStream(bis);
		final HMappedImage ret	=	new HMappedImage(xsize,ysize,zsize,HConstVoxels.Depth.BP16);
		// File order is x fastest, then y, then z.
		for(int z=0;z<zsize;z++)
			for(int y=0;y<ysize;y++)
				for(int x=0;x<xsize;x++){
					final int cor1	=	dis.readShort();
					// readShort is big-endian, so reversing the bytes yields the little-endian
					// value. Bytes 0x34,0x12 read as 0x3412 and become 0x1234. The result is
					// signed, so values of 0x8000 and above come out negative.
					final int cor2	=	Short.reverseBytes((short)cor1);
					ret.setValue(x,y,z,cor2 );
				}
		ret.addCmt("convert from : "+実際のパス);
		dis.close();
		bis.close();		
		fis.close();
		return	ret;
	}
	/**
	 * Same layout as readVoxelsCADM, but with one unsigned byte per voxel.
	 */
	public static HMappedImage readLiverTUATOutput(final String 実際のパス) throws IOException, HVoxelMakingFailureException, HInvalidMIKeyException{
		final File		crnFptr	=	new File(実際のパス);

		int 	xsize=512, ysize=512;
		// One byte per voxel: 262144 bytes per slice.
		int		zsize=(int)crnFptr.length()/(xsize*ysize);
		final FileInputStream			fis=	new FileInputStream(crnFptr);
		final BufferedInputStream		bis=	new BufferedInputStream(fis,HAbstVoxels.streamBufferSize());
		final DataInputStream			dis=	new DataInputStream(bis);
		final HMappedImage ret	=	new HMappedImage(xsize,ysize,zsize,HConstVoxels.Depth.BP8);
		for(int t=0;t<zsize;t++)
			for(int u=0;u<ysize;u++)
				for(int s=0;s<xsize;s++){
					// Yields values from 0 to 255.
					final int cor=	dis.readUnsignedByte();
					ret.setValue(s,u,t, cor);
				}
		ret.addCmt("convert from : "+実際のパス);
		dis.close();
		bis.close();		
		fis.close();
		return	ret;
	}
}
