/*
 * Implements LongCodec by handing value, buffer, bit count and offset straight to BytePacker in
 * both directions.
 */
package EvriRen;

class LongByteCodec extends LongCodec {
	@Override
	public void encode(long value, byte[] buffer, int bits, int offset) {
		BytePacker.packLong(value, buffer, bits, offset);
	}
	
	@Override
	public long decode(byte[] buffer, int bits, int offset) {
		return BytePacker.unpackLong(buffer, bits, offset);
	}
}
