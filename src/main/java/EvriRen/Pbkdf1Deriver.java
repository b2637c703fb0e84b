package EvriRen;

/**
 * Derives key bytes from a password and salt with a hash 
 * or HMAC algorithm.
 * 
 */
public class Pbkdf1Deriver
{
  private static byte[] EMPTY_BYTES = new byte[0];

  private String algorithm = "MD5";
  private String password  = "";
  private byte[] salt      = new byte[0];

  /**
   * Sets the algorithm used to derive the key.
   * @param algorithm The algorithm to use to derive the key.
   */
  public void setAlgorithm(String algorithm)
  {
    this.algorithm = algorithm;
  }

  /**
   * Sets the password used to derive the key.
   * @param password The password used to derive the key.
   */
  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Sets the salt.
   * @param salt The salt to use to derive the key.
   */
  public void setSalt(byte[] salt)
  {
    this.salt = salt;
  }

  /**
   * Derives a key and an IV from one run of derived bytes.
   * @param iterations Number of iterations.
   * @param key Key to derive (may be null).
   * @param iv Cipher initialization vector (may be null).
   * @param noOverlap 'true' to hash the previous block after 
   * the password rather than before it.
   * @exception CryptoException Thrown if an error occurs.
   */
  public void deriveKey(int iterations, byte[] key, byte[] iv, boolean noOverlap) throws CryptoException
  {
    // Key and IV come from one run: key first, then IV. For a 16-byte key and an 8-byte IV, 24
    // bytes are derived; the key takes 0..15 and the IV takes 16..23.
    int totalSize = 0;
    
    if (key != null) totalSize += key.length;
    if (iv  != null) totalSize += iv.length;

    byte[] bytes = deriveBytes(iterations, algorithm, password, salt, totalSize, noOverlap);
    int i = 0;
    
    if (key != null)
    {
      System.arraycopy(bytes, i, key, 0, key.length);
      i += key.length;
    }

    if (iv != null)
    {
      System.arraycopy(bytes, i, iv,  0, iv.length);
      i += iv.length;
    }    
  }

  /**
   * Derives the key using the specified algorithm.
   * @param iterations The number of iterations.
   * @param algorithm The algorithm used to derive the key.
   * @param password The password used to derive the key bytes.
   * @param salt The salt used to derive the key bytes.
   * @param keySize The size of the key to derive.
   * @param noOverlap 'true' to hash the previous block after 
   * the password rather than before it.
   * @return The derived key.
   * @exception CryptoException Thrown if the key cannot be 
   * derived.
   */
  public static byte[] deriveBytes(int iterations, String algorithm, String password, byte[] salt, int keySize, boolean noOverlap) throws CryptoException
  {
    // HMAC-based derivation
    if (algorithm.toLowerCase().indexOf("hmac") >= 0)
    {
      // Any algorithm whose name contains "hmac" (case-insensitive) goes here. noOverlap is
      // ignored, and the length is given in bits (keySize * 8).
      Hmac hmac = new Hmac();
      hmac.setAlgorithm(algorithm);
      hmac.setLength(keySize * 8);
      hmac.setKey(ParamUtil.toBytes(password));
      hmac.setIterations(iterations);
      hmac.update(salt);

      return hmac.doFinal();
    }
    
    Digest hash = DigestFactory.getDigest(algorithm);  

    byte[] passwordBytes = EMPTY_BYTES;
    
    // A null or empty password contributes no bytes to the hash.
    if ((password != null) && (password.length() > 0))
      passwordBytes = ParamUtil.toBytes(password);

    // A null salt is treated as empty.
    if (salt == null)
      salt = EMPTY_BYTES;

    byte[] key = new byte[keySize];
    byte[] prev = EMPTY_BYTES;
    byte[] block = prev;

    // Each pass makes one block: the previous block, the password and the salt are hashed, then
    // rehashed iterations - 1 times. With MD5 and keySize 24, two blocks are made and the last 8
    // bytes of the second are dropped.
    for (int keyOffset = 0, blockOffset = 0, n = 0; keyOffset < keySize; n++)
    {
      // Start a new block.
      hash.reset();  

      // noOverlap only moves prev after the password; prev is empty for the first block either
      // way.
      if (!noOverlap)
        hash.processBytes(prev, 0, prev.length, prev, 0);
      hash.processBytes(passwordBytes, 0, passwordBytes.length, passwordBytes, 0);
      if (noOverlap)
        hash.processBytes(prev, 0, prev.length, prev, 0);

      hash.update(salt, 0, salt.length);
      block = DigestFactory.finish(hash);

      // Iterations of 1 or less leave the single initial hash.
      for (int i = 1; i < iterations; i++)
      {
        hash.reset();
        block = hash.digestBlock(block);
      }

      while ((keyOffset < keySize) && (blockOffset < block.length))
        key[keyOffset++] = block[blockOffset++];

      blockOffset    = 0;
      // The finished block chains into the next block's input.
      prev           = block;
    }

    return key;
  }  
}
