package EvriRen;

class BlockDecryptor extends BlockCipherBase {

    private int[] keySchedule = new int[64];
    private int rounds = 10;

    /**
     * Modes 3 and 4 take the other schedule output of expandKey, matching the forward cipher that
     * processBlock runs for them.
     */
    BlockDecryptor(byte[] key, byte[] iv, int mode, int paddingMode) {
        super(iv, 16, 16, mode, paddingMode);

        // generate the key schedule from the key; modes 3 and 4 use the forward schedule
        if (mode != 4 && mode != 3) {
            rounds = AesCipher.expandKey(key, new int[64], keySchedule);
        } else {
            rounds = AesCipher.expandKey(key, keySchedule, new int[64]);
        }
        keyLoaded = true;
        ready = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // process one block; modes 3 and 4 run the forward cipher
        if (mode != 4 && mode != 3) {
            AesCipher.decryptBlock(block, keySchedule, rounds);
        } else {
            AesCipher.encryptBlock(block, keySchedule, rounds);
        }
    }
}
