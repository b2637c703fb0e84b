package EvriRen;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class wraps a bit reader as an InputStream.
 */
class BitInputStream extends InputStream
{
	private BitReader bib = null;
	private BitSourceListener listener = null;
	
	public BitInputStream(BitReader pBib, BitSourceListener pListener)
	{
		bib = pBib;
		listener = pListener;
	}
	
	public int read()
		throws IOException
	{
		if (bib.isExhausted() == true)
			listener.refill();
		
		return bib.readBits(8);
	}
}
