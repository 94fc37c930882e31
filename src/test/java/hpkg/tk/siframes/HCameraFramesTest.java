/*
 * Checks that the camera, grabber, video and frame-sequence readers hand out the same pixels as
 * the image files behind them. makeInputs writes a 3-frame colour GIF and a 3x2 gray PNG into the
 * shared temp directory and sets system properties camera.71 and camera.72 to their paths, so the
 * tests can open camera 71 or 72 and get those files; dropCameras removes both properties after
 * all tests. Each test opens a reader, starts it or grabs, reads a few pixels, compares them with
 * frames or with the PNG samples, then stops the reader.
 */
package hpkg.tk.siframes;

import static org.junit.jupiter.api.Assertions.*;

import hpkg.fund.camp.HCameraPixels;
import hpkg.fund.gpixels.HGrabbedPixels;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.videop.HAbstVideoPixels;
import hpkg.fund.videop.HVideoPixels;
import hpkg.fund.videop.HVideoPixelsJCV;
import hpkg.fund.videop.HZSwappingVideoVoxels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.tk.Stdlib.HLib;
import hpkg.tk.cio.HCaneIO;
import hpkg.tk.cio.HCaneIOColorPixels;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Frames from a camera or a video through the JavaCV stand-in: a 3-frame colour GIF as video and
 * as camera 71, a gray PNG as camera 72 (a monochrome camera).
 */
class HCameraFramesTest {
	@TempDir
	static Path dir;
	static HMappedImage frames;
	/**
	 * frames holds the expected voxels, so the readers are checked against it rather than against
	 * fixed numbers; it must not change after makeInputs.
	 */
	static File gif, gray;

	@BeforeAll
	static void makeInputs() throws Exception {
		frames = new HMappedImage(4, 8, 3, HConstVoxels.Depth.BP32);
		// Voxel (x, y, k) gets red 51x, green 30y and blue 51k, so the blue channel alone names
		// the frame: 0, 51 or 102.
		for (int k = 0; k < 3; k++)
			for (int y = 0; y < 8; y++)
				for (int x = 0; x < 4; x++)
					frames.setValue(x, y, k, HVoxelMacro.rgb2int(51 * x, 30 * y, 51 * k));
		gif = dir.resolve("video.gif").toFile();
		HLib.writeAnimationGif(frames, 10, 0, BufferedImage.TYPE_INT_RGB, gif);
		BufferedImage g = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_GRAY);
		g.getRaster().setSample(0, 0, 0, 30);
		// Only these two of the six samples are set; the other four stay 0.
		g.getRaster().setSample(2, 1, 0, 200);
		gray = dir.resolve("gray.png").toFile();
		ImageIO.write(g, "png", gray);
		// The properties are JVM-wide, so every test in this JVM sees cameras 71 and 72 until
		// dropCameras runs.
		System.setProperty("camera.71", gif.getPath());
		System.setProperty("camera.72", gray.getPath());
	}

	@AfterAll
	static void dropCameras() {
		System.clearProperty("camera.71");
		System.clearProperty("camera.72");
	}

	@Test
	void colourFramesFromVideoAndCamera() throws Exception {
		HVideoPixelsJCV video = new HVideoPixelsJCV(gif.getPath());
		int n = 0;
		// grabFirst reads frame 0 and each grabNext one more, so n both indexes the expected slice
		// and counts the GIF's frames, 3.
		if (video.grabFirst())
			do {
				assertEquals(frames.getValue(3, 5, n), video.getValue(3, 5));
				n++;
			} while (video.grabNext());
		video.stop();
		assertEquals(3, n);
		assertFalse(video.isCamera());

		HZSwappingVideoVoxels swapped = new HZSwappingVideoVoxels();
		// readVoxels returns 1 here, and the three video frames become the z axis, giving 4x8x3;
		// reading z 2 and z 0 checks that the slices keep their order.
		assertEquals(1, swapped.readVoxels(gif.getPath()));
		assertArrayEquals(new int[] {4, 8, 3}, new int[] {swapped.xsize(), swapped.ysize(), swapped.zsize()});
		assertEquals(frames.getValue(1, 2, 2), swapped.getValue(1, 2, 2));
		assertEquals(frames.getValue(1, 2, 0), swapped.getValue(1, 2, 0));

		HCameraPixels cam = new HCameraPixels(71);
		cam.start();
		// The first nextFrame gives frame 0, so after two calls the camera shows frame 1; grabbed
		// counts the same way with grab.
		cam.nextFrame();
		cam.nextFrame();
		assertEquals(frames.getValue(3, 6, 1), cam.getValue(3, 6));
		cam.stop();
		HGrabbedPixels grabbed = new HGrabbedPixels(71);
		grabbed.start();
		grabbed.grab();
		grabbed.grab();
		assertEquals(frames.getValue(2, 7, 1), grabbed.getValue(2, 7));
		grabbed.stop();

		// The bare camera number "71" yields an HGrabbedImageFrames, and one nextFrame after start
		// gives frame 0.
		HSequentialImageFrames camera = HSIFMacro.read("71");
		assertTrue(camera instanceof HGrabbedImageFrames);
		camera.start();
		camera.nextFrame();
		assertEquals(frames.getValue(3, 1, 0), camera.getValue(3, 1));
		camera.stop();
	}

	@Test
	void fileFramesCycleThroughTheSlices() throws Exception {
		File mi = dir.resolve("frames.mi").toFile();
		frames.writeVoxels(mi);
		HSequentialImageFrames f = HSIFMacro.read(mi.getPath());
		assertTrue(f instanceof HFileImageFrames);
		f.start();
		int[] blue = new int[4];
		// After the three slices the reader wraps to slice 0, so the fourth read has blue 0 again:
		// {0, 51, 102, 0}.
		for (int i = 0; i < 4; i++, f.nextFrame())
			blue[i] = HVoxelMacro.int2blue(f.getValue(0, 0));
		assertArrayEquals(new int[] {0, 51, 102, 0}, blue);
	}

	@Test
	void caneColourFrameAsPixels() {
		// The proxy answers the two size calls with 3 and 2, getColor(x, y) with rgb2int(80x, 80y,
		// 9) and every other call with null; at (2, 1) that is rgb2int(160, 80, 9).
		HCaneIO cio = (HCaneIO) Proxy.newProxyInstance(HCaneIO.class.getClassLoader(), new Class<?>[] {HCaneIO.class},
			(p, m, a) -> m.getName().equals("getXSizeColor") ? 3 : m.getName().equals("getYSizeColor") ? 2
				: m.getName().equals("getColor") ? HVoxelMacro.rgb2int((Integer) a[0] * 80, (Integer) a[1] * 80, 9) : null);
		HCaneIOColorPixels px = new HCaneIOColorPixels(cio);
		// The Cane colour frame appears as one slice of 32-bit voxels.
		assertArrayEquals(new int[] {3, 2, 1}, new int[] {px.xsize(), px.ysize(), px.zsize()});
		assertEquals(HConstVoxels.Depth.BP32, px.depth());
		assertEquals(HVoxelMacro.rgb2int(160, 80, 9), px.getValue(2, 1));
	}

	// Single-channel bytes came back signed, so 200 read as -56.
	@Test
	void monochromeFramesAreUnsigned() throws Exception {
		HCameraPixels c = new HCameraPixels(72);
		c.start();
		c.nextFrame();
		assertArrayEquals(new int[] {30, 200}, new int[] {c.getValue(0, 0), c.getValue(2, 1)});
		c.stop();

		// composeVideoName(72) gives the video name for camera 72, so the same PNG is also read
		// through the video path.
		HVideoPixels v = (HVideoPixels) HVideoPixelsJCV.readVideoPixels(HAbstVideoPixels.composeVideoName(72));
		assertTrue(v.grabFirst());
		assertEquals(200, v.getValue(2, 1));
		v.stop();

		HSequentialImageFrames s = HSIFMacro.read("72");
		s.start();
		s.nextFrame();
		assertEquals(200, s.getValue(2, 1));
		s.stop();
	}

	// HGrabbedPixels read a 1-channel frame as 3-byte BGR, so a gray pixel mixed three neighbours.
	@Test
	void grabbedPixelsReadMonochromeFramesAsGray() throws Exception {
		// getValue must return the gray level itself, 30 and 200 from the PNG.
		HGrabbedPixels g = new HGrabbedPixels(72);
		g.start();
		g.grab();
		assertArrayEquals(new int[] {30, 200}, new int[] {g.getValue(0, 0), g.getValue(2, 1)});
		g.stop();
	}

	// The device-file reader was named readVoxelsLocal, so readVoxels never reached it.
	@Test
	void cameraPixelsOpenTheDeviceNamedInAFile() throws Exception {
		File dev = dir.resolve("camera.txt").toFile();
		// The device file holds one line naming camera 72; readVoxels returning 1 and the later
		// pixel value 200 show the camera was opened from it.
		Files.writeString(dev.toPath(), "camera pixels device 72\n");
		HCameraPixels c = new HCameraPixels();
		assertEquals(1, c.readVoxels(dev.getPath()));
		c.start();
		c.nextFrame();
		assertEquals(200, c.getValue(2, 1));
		c.stop();
	}
}
