/*
 * Defines a frame stream over the pixel interface: call start, then nextFrame before each frame is
 * read, and stop when done.
 */
package hpkg.tk.siframes;

import hpkg.fund.pixels.HPixels;

/**
 * カメラからキャプチャした画像、ビデオ
 * から連続的に流れてくる画像、の様な、
 * ２値画像の連続を表現する。
 *
 * nextFrame()を呼び出せば
 * フレーム画像が次の画像に切り替わる。
 */
public interface HSequentialImageFrames
	extends HPixels{


	void
	start()
		throws Exception;


	/**
	 *  フレーム画像を次の一枚に切り替える。
	 */
	void
	nextFrame()
        throws Exception;


	void
	stop()
	    throws Exception;


}
