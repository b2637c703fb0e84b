/*
 * Holds an OpenPGP packet with tag 3: a version, a symmetric algorithm id, an S2K specifier and an
 * encrypted key. Every getter and the setter call ensureParsed before touching the fields, and the
 * setter marks the packet changed only when the value actually differs. readBody reads fields in
 * the order writeBody writes them: one version byte, one algorithm byte, the S2K, then the key
 * bytes. encryptSessionKey derives a key from the password into sessionKey and, when an encrypted
 * key is present, replaces it with the cipher's output.
 */
package EvriRen;

public class SymmetricKeyEncSessionKeyPacket   extends OpenPgpPacket
{
  private int		version;
  private byte		symmetricAlgorithm;
  private S2kSpecifier               s2k;
  private DataBuffer	encryptedKey;

  public SymmetricKeyEncSessionKeyPacket()
  {
    s2k = new S2kSpecifier();
    encryptedKey = new DataBuffer();
    // Defaults for a new packet are tag 3, version 4 and algorithm id 3.
    setPacketTag(3);
    version = 4;
    symmetricAlgorithm = 3;
  }

  public int getVersion()
  {
    ensureParsed();
    return version;
  }

  public byte getSymmetricAlgorithm()
  {
    ensureParsed();
    return symmetricAlgorithm;
  }

  public void setSymmetricAlgorithm(byte symmetricAlgorithm)
  {
    ensureParsed();
    if (this.symmetricAlgorithm != symmetricAlgorithm)
    {
    	this.symmetricAlgorithm = symmetricAlgorithm;
    	markChanged();
    }
  }

  public S2kSpecifier getS2K()
  {
    ensureParsed();
    return s2k;
  }

  public byte[] getEncryptedKey()
  {
    ensureParsed();
    return encryptedKey.getBytes();
  }

  public int getEncryptedKeyLength()
  {
    ensureParsed();
    return encryptedKey.getLength();
  }

  public void encryptSessionKey(String password, DataBuffer sessionKey)
     throws ApiException
  {
    try
    {
      // The derived key length comes from keyLengthOf for the current algorithm, and the result is
      // written into sessionKey.
      getS2K().deriveKey(sessionKey, password, ByteFormatter.keyLengthOf(symmetricAlgorithm));

      // Without encrypted key bytes, the password-derived key itself is left as the session key.
      if ((getEncryptedKey() != null) && (getEncryptedKeyLength() > 0))
      {
        BlockCipher cipher = ByteFormatter.createCipher(symmetricAlgorithm);
        // The cipher is set to mode 4 and padding mode 1. It is initialised with the derived key
        // and an all-zero IV of one block, for example 16 zero bytes for a 128-bit block. Its
        // output then overwrites sessionKey.
        ByteFormatter.setCipherMode(cipher, 4);

        ByteFormatter.setPaddingMode(cipher, 1);
        sessionKey.setBytes(cipher.initialize(sessionKey.getBytes(), new byte[ByteFormatter.blockSizeBits(cipher) / 8]).process(getEncryptedKey(), 0, getEncryptedKeyLength()));
      }
    }
    catch (Exception ex)
    {
      // Any failure during derivation or ciphering surfaces as error 130.
      throw new ApiException(ex, 130, ByteFormatter.errorMessage(130));
    }
  }

  @Override
  protected void writeBody(DataBuffer out)
    throws ApiException
  {
    writeNumber(out, version, 1);
    // The mask writes the signed byte as 0 to 255, so (byte)-1 is written as 255.
    writeNumber(out, symmetricAlgorithm & 0xFF, 1);
    writeS2k(out, s2k);
    if (encryptedKey.getLength() >= 0)
      out.appendBytes(encryptedKey.getBytes(), encryptedKey.getLength());
  }

  @Override
  protected void readBody()
    throws ApiException
  {
    version = readNumber(1);
    symmetricAlgorithm = (byte)readNumber(1);

    readS2k(s2k);
    // The buffer is cleared first, so a repeated parse does not append to earlier key bytes.
    encryptedKey.clear();
    readRemaining(encryptedKey, -1);

    // The version is checked only after every field has been read. Any value other than 4 raises
    // error 108 naming that version.
    if (version != 4)
    {
      DataBuffer temp = new DataBuffer();
      temp.setText("Do not support version ");
      temp.appendInt(version);
      temp.appendText(" symmetric key encrypted session key packet.");

      throw new ApiException(108, temp.getText());
    }
  }

  @Override
  public String toString()
  {
    // super.toString fills textBuffer with the base packet text and its return value is unused;
    // this method appends its own fields and returns the whole buffer.
    super.toString();
    textBuffer.appendText("\r\n\tVersion: ");
    textBuffer.appendInt(getVersion());
    textBuffer.appendText("\r\n\tSymmetric Algorithm: ");
    textBuffer.appendText(ByteFormatter.algorithmName(getSymmetricAlgorithm()));

    textBuffer.appendText("\r\n\tS2K: ");
    textBuffer.appendText(s2k.toString());
    textBuffer.appendText("\r\n\tEncrypted Session Key: ");
    ByteFormatter.appendHex(getEncryptedKey(), getEncryptedKeyLength(), textBuffer);

    return textBuffer.getText();
  }
}
