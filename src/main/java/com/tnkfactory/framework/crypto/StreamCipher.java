/*
 * Contract for a keyed byte transform: set up the key schedule first, then XOR buffers or single
 * values.
 */
package com.tnkfactory.framework.crypto;

public interface StreamCipher {
	public StreamCipher initKeySchedule();
	public void applyKeystream(byte[] out, int length);
	public void applyKeystreamRange(byte[] out, int offset, int length);
	public int xorByte(int v);
	public int xorByteAgain(int v);
};
