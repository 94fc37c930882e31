/*
 * Stand-in for JavaCV's opencv_core (JavaCV is not served with working natives): only the IplImage
 * members that hpkg calls, holding a frame as interleaved bytes in Java memory.
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.BytePointer;

public class opencv_core {
	public static class IplImage {
		private final int width, height, nChannels, widthStep;
		private final BytePointer imageData;

		public IplImage(int width, int height, int nChannels, byte[] data) {
			this.width = width;
			this.height = height;
			this.nChannels = nChannels;
			// Rows are unpadded in this stub, unlike OpenCV, which pads each row to four bytes.
			this.widthStep = width * nChannels;
			this.imageData = new BytePointer(data);
		}
		public int width() { return width; }
		public int height() { return height; }
		public int nChannels() { return nChannels; }
		/** Bytes from one row to the next. */
		public int widthStep() { return widthStep; }
		public BytePointer imageData() { return imageData; }
	}
}
