package EvriRen;

/**
 * An interface for byte-oriented checksums.
 */
interface ByteChecksum
{

	/**
	 * Add an array of bytes to be processed.
	 *
	 * @param buffer the buffer to use for the operation
	 * @param offset where to start in the array
	 * @param length the length in bytes from the starting offset
	 */
	public void update(byte[] buffer, int offset, int length);

	/**
	 * Get the value of the checksum.
	 *
	 * @return the long containing the checksum value
	 */
	public long getValue();

}
