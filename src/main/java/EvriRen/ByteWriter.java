package EvriRen;

/**
 * Accepts count bytes of buffer, starting at offset.
 */
interface ByteWriter {
	public void writeBytes(byte buffer[], int offset, int count);
}
