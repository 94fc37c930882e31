/*
 * Checked exception that signals a voxel set's depth cannot be changed. The cropping view throws
 * it from chgDepth.
 */
package hpkg.fund.voxels;

public class HCannotChgDepthException extends Exception {

	public HCannotChgDepthException() { }
	public HCannotChgDepthException(String _s) { super(_s); }

}
