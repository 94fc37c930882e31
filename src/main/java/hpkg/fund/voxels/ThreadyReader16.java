/*
 * Runnable that fills a [z][y][x] short array from a DataInputStream, one big-endian short per
 * voxel. The fields must be set before run, and read errors surface wrapped in HExceptionWrapper.
 */
package hpkg.fund.voxels;

import hpkg.fund.debug.HExceptionWrapper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class ThreadyReader16 implements Runnable {
	int xs,ys,zs;
	short buf[][][]=null;
	InputStream is=null;

	public void run() {
		try {
			DataInputStream dis=(DataInputStream)is;
			for(int z=0;z<zs;z++) {
				for(int y=0;y<ys;y++) {
					for(int x=0;x<xs;x++) {
						buf[z][y][x]=dis.readShort();
					}
				}
			}
		}
		catch(IOException ex) {
			throw new HExceptionWrapper(ex);
		}
	}
}
