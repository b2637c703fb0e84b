package EvriRen;

/**
 * A wrapper around an implementation of the RC4 cipher.
 *
 */
public class Rc4Cipher extends StreamCipher
{
  private int[] sbox      = new int[256];
  private int[] indexes = new int[2];

  /**
   * Creates a new instance of an RC4 cipher.
   */
  public Rc4Cipher()
  {
    int i = 0;
    // Evaluates as indexes[0] = (indexes[1] = 0), resetting both stream positions.
    indexes[i++] = indexes[i++] = 0;
  }

  /**
   * Sets the key used to encrypt data.
   * @param key The key used to encrypt data.
   */
  public void setKey(byte[] key)
  {
    int i = 0;
    indexes[i++] = indexes[i++] = 0;

    // A null or empty key resets the positions but leaves sbox unchanged.
    if ((key == null) || (key.length == 0)) 
      return;

    // Initialize sbox
    for (i = 0; i < 256; i++)
      sbox[i] = i;

    int j = 0;

    for (i = 0, j = 0; i < 256; i++)
    {
      // Key bytes are signed, but masking with 0xff keeps j within 0..255.
      j = (j + sbox[i] + key[i % key.length]) & 0xff;
      int tmp = sbox[i];
      sbox[i] = sbox[j];
      sbox[j] = tmp;
    }
  }

  /**
   * Fills the specified buffer with the next key stream bytes.
   * @param bytes buffer to fill
   */
  public void transform(byte[] bytes)
  {
    process(bytes); 
  }

  /**
   * Fills the specified buffer with the next key stream bytes.
   */
  @Override
  public void process(byte[] bytes)
  {
    if ((bytes == null) || (bytes.length <= 0)) 
      return;

    int x = indexes[0];
    int y = indexes[1];
    int t = 0;

    for (int i = 0; i < bytes.length; i++)
    {
      x = (x + 1) & 0xff;
      y = (y + sbox[x]) & 0xff;

      int tmp = sbox[x];
      sbox[x] = sbox[y];
      sbox[y] = tmp;

      // calculate new index "t" and update byte
      t = (sbox[x] + sbox[y]) & 0xff;

      // Overwrites the buffer with keystream bytes instead of combining them with its contents.
      bytes[i] = (byte)(sbox[t] & 0xff);
    }

    // Saving x and y lets the next call continue the same stream.
    indexes[0] = x;
    indexes[1] = y;
  }
}
