/*
 * Checked failure raised for candidate overflow and for mismatched point dimensions.
 */
package hpkg.tk.delaunay2;

public class HDelaunayBuilderException extends Exception
{
	public HDelaunayBuilderException() {
		super();
	}
	public HDelaunayBuilderException(String s) {
		super(s);
	}
}
