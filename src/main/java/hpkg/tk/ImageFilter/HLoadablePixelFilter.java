/*
 * Contract for filters that turn a source pixel image and an untyped argument into a result.
 */
package hpkg.tk.ImageFilter;

import hpkg.fund.pixels.HPixels;

public interface HLoadablePixelFilter {

	public HPixels run(HPixels src,Object arg);
}
