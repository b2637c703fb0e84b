/*
 * Adapts a bit reader to InputStream: each read returns the next eight bits, asking the listener
 * to refill the reader first once it is exhausted.
 */
package EvriRen;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class wraps a bit reader as an InputStream.
 */
class BitInputStream extends InputStream
{
	private BitReader reader = null;
	private BitSourceListener listener = null;
	
	public BitInputStream(BitReader pReader, BitSourceListener pListener)
	{
		reader = pReader;
		listener = pListener;
	}
	
	public int read()
		throws IOException
	{
		if (reader.isExhausted() == true)
			listener.refill();
		
		return reader.readBits(8);
	}
}
