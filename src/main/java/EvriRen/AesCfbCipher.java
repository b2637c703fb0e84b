/*
 * Supplies block encryption and decryption to ModeCipher. The constructor expands the key once
 * into round-key arrays and marks the cipher ready. processBlock then runs the shared block
 * through CipherCore in the direction chosen by mode.
 */
package EvriRen;

class AesCfbCipher
    extends ModeCipher
{

    private int roundKeys[];
    private byte roundKeyBytes[];
    private int rounds;

    AesCfbCipher(byte keyBytes[], byte iv[], int mode, int paddingMode)
    {
        super(iv, 8, 8, mode, paddingMode);
        roundKeys = new int[16];
        roundKeyBytes = new byte[16];
        rounds = 16;
        // The value 16 assigned just above is replaced by the round count that expandKey returns
        // for this key.
        rounds = CipherCore.expandKey(keyBytes, roundKeys, roundKeyBytes);
        keyLoaded = true;
        ready = true;
    }

    @Override
    protected void processBlock()
        throws Exception
    {
        // Modes 3 and 4 encrypt the block and every other mode decrypts it.
        if(mode == 4 || mode == 3)
            CipherCore.encryptBlock(block, roundKeys, roundKeyBytes, rounds);
        else
            CipherCore.decryptBlock(block, roundKeys, roundKeyBytes, rounds);
    }
}
