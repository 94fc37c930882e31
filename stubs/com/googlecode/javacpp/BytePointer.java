/*
 * Stand-in for JavaCPP's BytePointer (JavaCV is not served with working natives): only the member
 * that hpkg calls, over a Java byte array instead of native memory.
 */
package com.googlecode.javacpp;

public class BytePointer {
	private final byte[] data;

	public BytePointer(byte[] data) { this.data = data; }

	public byte get(int i) { return data[i]; }
}
