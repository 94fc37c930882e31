/*
 * Stand-in for JavaCV's OpenCVFrameGrabber, which stands for a camera or video device and is not
 * served with working natives. Frames come from a Motion-JPEG AVI (each JPEG frame in turn) or from
 * an image file decoded with javax.imageio: each image of the file in turn (each frame of an
 * animated GIF); a device number n reads the file
 * named by the system property camera.n. Frames are 3-channel BGR bytes, or 1-channel bytes (the
 * top 8 bits of each sample) for a gray image, as a monochrome camera gives them.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class OpenCVFrameGrabber {
	private final File file;
	private ImageInputStream in = null;
	private ImageReader reader = null;
	private List<byte[]> aviFrames = null;
	private int index = 0;

	/**
	 * JavaCV opens camera device n here; this stub only reads the file named by property camera.n,
	 * and with the property unset start() throws.
	 */
	public OpenCVFrameGrabber(int device) {
		this(new File(System.getProperty("camera." + device, "")));
	}
	public OpenCVFrameGrabber(String filename) {
		this(new File(filename));
	}
	public OpenCVFrameGrabber(File file) {
		this.file = file;
	}

	/** Throws when there is no such file or no reader for it. */
	public void start() throws Exception {
		if (!file.isFile())
			throw new IOException("no such video: " + file);
		index = 0;
		byte[] b = Files.readAllBytes(file.toPath());
		aviFrames = aviFrames(b);
		if (aviFrames != null)
			return;
		in = ImageIO.createImageInputStream(new ByteArrayInputStream(b));
		Iterator<ImageReader> it = ImageIO.getImageReaders(in);
		if (!it.hasNext()) {
			in.close();
			throw new IOException("unreadable video: " + file);
		}
		reader = it.next();
		reader.setInput(in);
	}

	/** The JPEG frames (chunks "##dc") of a Motion-JPEG AVI, or null for a file that is no AVI. */
	private static List<byte[]> aviFrames(byte[] b) {
		if (b.length < 12 || !new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
				|| !new String(b, 8, 4, StandardCharsets.ISO_8859_1).equals("AVI "))
			return null;
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		List<byte[]> frames = new ArrayList<byte[]>();
		for (int p = 12; p + 8 <= b.length;) {
			String id = new String(b, p, 4, StandardCharsets.ISO_8859_1);
			int size = bb.getInt(p + 4);
			if (id.equals("LIST")) { // its chunks follow the list type
				p += 12;
				continue;
			}
			if (id.endsWith("dc"))
				frames.add(Arrays.copyOfRange(b, p + 8, p + 8 + size));
			p += 8 + size + (size & 1);
		}
		return frames;
	}

	public void stop() throws Exception {
		if (reader != null)
			reader.dispose();
		if (in != null)
			in.close();
		reader = null;
		in = null;
		aviFrames = null;
	}

	/** The next frame, or null after the last one. */
	public IplImage grab() throws Exception {
		BufferedImage im;
		if (aviFrames != null) {
			if (index >= aviFrames.size())
				return null;
			im = ImageIO.read(new ByteArrayInputStream(aviFrames.get(index)));
		} else
			try {
				im = reader.read(index);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		index++;
		int w = im.getWidth(), h = im.getHeight();
		Raster r = im.getRaster();
		if (r.getNumBands() == 1 && !(im.getColorModel() instanceof IndexColorModel)) {
			int shift = r.getSampleModel().getSampleSize(0) - 8;
			byte[] gray = new byte[w * h];
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					gray[y * w + x] = (byte) (r.getSample(x, y, 0) >> shift);
			return new IplImage(w, h, 1, gray);
		}
		byte[] data = new byte[w * h * 3];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int rgb = im.getRGB(x, y), p = (y * w + x) * 3;
				data[p] = (byte) rgb;
				data[p + 1] = (byte) (rgb >> 8);
				data[p + 2] = (byte) (rgb >> 16);
			}
		return new IplImage(w, h, 3, data);
	}
}
