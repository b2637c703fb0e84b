/*
 * CipherStream whose block transform is TEA, with the IV length used for the sizes passed to
 * CipherStream. The key is expanded into four ints when the stream is built. Modes 3 and 4
 * encrypt; every other mode decrypts.
 */
package EvriRen;

class TeaCipherStream extends CipherStream
{
  private int[] key = new int[4];

  TeaCipherStream(byte[] key, byte[] iv, int mode, int paddingMode) {
    super(iv,iv.length,iv.length,mode,paddingMode);
    TeaCipher.expandKey(key,this.key);

    this.keyLoaded = true;
    this.ready = true;
  }

  @Override
  protected void processBlock() throws Exception {
    if (this.mode == 4 || this.mode == 3)
      TeaCipher.encryptBlock(this.block, key);
    else
      TeaCipher.decryptBlock(this.block, key);
  }
}
