/*
 * Encrypts or decrypts whole messages with AES, with settings put in first and data fed in
 * afterwards. Callers set the mode, the padding, and either a key and IV or a password and salt,
 * and may attach input and output streams. encrypt and decrypt buffer each block in pending until
 * a call marks the last one. run then hands the gathered bytes to cipher, which pads or unpads
 * around a JDK Cipher opened with NoPadding. The result is kept in rawData and written to the
 * output stream. Failures surface as WrapperException: 101 for bad settings or cipher errors, 102
 * for stream I/O, 103 for bad padding.
 */
package EvriRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES engine behind CipherWrapper and SymmetricCipher (neither selects an algorithm). Modes
 * CBC, ECB, OFB, CFB, CTS and 8-bit OFB (0 to 5) run on the JDK's Cipher; the paddings PKCS7,
 * ZEROS, NONE, ANSIX923 and ISO10126 (0 to 4) apply to CBC and ECB. The key and IV are given,
 * or derived from a password and salt as OpenSSL does (Pbkdf1Deriver, one iteration). Data is
 * gathered until the last block and then run at once; status and progress go to the owner.
 */
class CipherEngine
{
    /**
     * Indexed by mode; the name goes straight into the JDK transformation string. Only indices 0
     * and 1 (CBC, ECB) get padding, and index 1 is the one opened without an IV.
     */
    private static final String[] MODES = { "CBC", "ECB", "OFB", "CFB", "CTS", "OFB8" };
    /**
     * Indexed by paddingMode; index 2 (NONE) turns padding off even in CBC and ECB.
     */
    private static final String[] PADDINGS = { "PKCS7", "ZEROS", "NONE", "ANSIX923", "ISO10126" };
    /**
     * run sends indices 1 and 2 through onStatus, and translate maps a code back to its text.
     */
    private static final String[] STATUS = { "", "Started", "Finished" };

    public boolean initializing;
    private final CipherEventHandler events;
    private int mode;
    private int paddingMode;
    private byte[] key = new byte[0];
    private byte[] iv = new byte[0];
    private byte[] salt = new byte[0];
    private byte[] padding = new byte[0];
    private byte[] tag = new byte[0];
    private byte[] rawData = new byte[0];
    private String hashName = "";
    private String password = "";
    private String encoding = "";
    private String feedback = "";
    private boolean overwrite;
    private boolean enabled;
    private boolean ready;
    private boolean flagged;
    private InputStream input;
    private OutputStream output;
    /**
     * Null means no operation is in progress; otherwise it holds every block received since the
     * operation started.
     */
    private ByteArrayOutputStream pending;
    /**
     * Direction of the buffered operation; finish reuses it, and a call in the other direction
     * starts a new buffer.
     */
    private boolean encrypting;
    /**
     * Running byte count of the current operation, passed to onProgress.
     */
    private long total;

    CipherEngine(CipherEventHandler owner, CipherEventHandler events)
    {
        this.events = events;
    }

    /**
     * Adapts a SymmetricCipher to the handler interface, forwarding status to notifyEvent and
     * progress to notifyData.
     */
    CipherEngine(SymmetricCipher owner, final SymmetricCipher events)
    {
        this(null, new CipherEventHandler()
        {
            public void onStatus(int code, String text)
            {
                events.notifyEvent(code, text);
            }

            public void onProgress(long bytes, int amount)
            {
                events.notifyData(bytes, amount);
            }
        });
    }

    int getMode()
    {
        return mode;
    }

    void setMode(int mode)
    {
        if (mode < 0 || mode >= MODES.length)
            throw new WrapperException(101, "Invalid cipher mode " + mode + ".");
        this.mode = mode;
    }

    int getPaddingMode()
    {
        return paddingMode;
    }

    void setPaddingMode(int paddingMode)
    {
        if (paddingMode < 0 || paddingMode >= PADDINGS.length)
            throw new WrapperException(101, "Invalid padding mode " + paddingMode + ".");
        this.paddingMode = paddingMode;
    }

    String getPaddingName()
    {
        return PADDINGS[paddingMode];
    }

    byte[] getPadding()
    {
        return padding;
    }

    void setPadding(byte[] padding)
    {
        this.padding = padding;
    }

    byte[] getKey()
    {
        return key;
    }

    void setKey(byte[] key)
    {
        // A null key becomes an empty array, so the length checks in cipher never see null; setIv
        // and setSalt do the same.
        this.key = key == null ? new byte[0] : key;
    }

    /** The key as text, as setKeyString gave it. */
    String getKeyString()
    {
        return new String(key);
    }

    byte[] getIv()
    {
        return iv;
    }

    void setIv(byte[] iv)
    {
        this.iv = iv == null ? new byte[0] : iv;
    }

    void setIvString(String text)
    {
        setIv(text.getBytes());
    }

    byte[] getSalt()
    {
        return salt;
    }

    void setSalt(byte[] salt)
    {
        this.salt = salt == null ? new byte[0] : salt;
    }

    String getHashName()
    {
        return hashName;
    }

    void setHashName(String hashName)
    {
        this.hashName = hashName;
    }

    String getPassword()
    {
        return password;
    }

    void setPassword(String password)
    {
        this.password = password;
    }

    String getEncoding()
    {
        return encoding;
    }

    void setEncoding(String encoding)
    {
        // An empty encoding is accepted and makes transform fall back to UTF-8.
        if (encoding.length() > 0 && !Charset.isSupported(encoding))
            throw new WrapperException(101, "Unknown encoding " + encoding + ".");
        this.encoding = encoding;
    }

    String getFeedbackString()
    {
        return feedback;
    }

    void setFeedbackString(String feedback)
    {
        this.feedback = feedback;
    }

    void setTagString(String text)
    {
        tag = text.getBytes();
    }

    byte[] getTag()
    {
        return tag;
    }

    void setOverwrite(boolean value)
    {
        overwrite = value;
    }

    boolean isEnabled()
    {
        return enabled;
    }

    void setEnabled(boolean value)
    {
        enabled = value;
    }

    boolean isReady()
    {
        return ready;
    }

    void setReady(boolean value)
    {
        ready = value;
    }

    boolean isFlagged()
    {
        return flagged;
    }

    void setFlagged(boolean value)
    {
        flagged = value;
    }

    byte[] getRawData()
    {
        return rawData;
    }

    /** The text of a status code this engine reports. */
    String translate(String code)
    {
        try
        {
            // For example, " 2 " is trimmed to index 2, "Finished". Both a non-number and an index
            // out of range raise a RuntimeException, which is rethrown as code 101.
            return STATUS[Integer.parseInt(code.trim())];
        }
        catch (RuntimeException e)
        {
            throw new WrapperException(101, "Unknown status code " + code + ".");
        }
    }

    void setInput(InputStream input)
    {
        this.input = input;
    }

    void setOutput(OutputStream output)
    {
        this.output = output;
    }

    /** Drops any operation in progress and starts afresh. */
    void begin()
    {
        pending = null;
        total = 0;
        ready = true;
    }

    void reset()
    {
        begin();
        // Identical to begin except that ready ends false.
        ready = false;
    }

    /** Encrypts a block; data null reads the input stream. Output comes with the last block. */
    byte[] encrypt(byte[] data, boolean last)
    {
        return run(true, data, last);
    }

    /** Decrypts a block; data null reads the input stream. Output comes with the last block. */
    byte[] decrypt(byte[] data, boolean last)
    {
        return run(false, data, last);
    }

    /** Ends the operation in progress in its direction. */
    void finish()
    {
        // Passing an empty last block ciphers everything gathered so far without adding data. With
        // nothing pending, no status is sent and nothing is written.
        if (pending != null)
            run(encrypting, new byte[0], true);
    }

    void flush()
    {
        try
        {
            if (output != null)
                output.flush();
        }
        catch (IOException e)
        {
            throw new WrapperException(102, "Cannot write the output: " + e.getMessage());
        }
    }

    void close()
    {
        try
        {
            if (input != null)
                input.close();
            if (output != null)
                output.close();
        }
        catch (IOException e)
        {
            throw new WrapperException(102, "Cannot close the streams: " + e.getMessage());
        }
        finally
        {
            // Runs even when a close throws, so the streams are dropped and any pending operation
            // is discarded either way.
            input = null;
            output = null;
            reset();
        }
    }

    /** Encrypts text in the encoding (UTF-8 when none) and returns the result in base64. */
    String transform(String text)
    {
        Charset charset = Charset.forName(encoding.length() > 0 ? encoding : "UTF-8");
        // Discards any half-gathered operation, so the text is ciphered alone in one pass; the
        // result is also written to the output stream if one is set.
        begin();
        return Base64.getEncoder().encodeToString(encrypt(text.getBytes(charset), true));
    }

    private byte[] run(boolean encrypt, byte[] data, boolean last)
    {
        // Null data reads the input stream to its end, so one such call takes in the whole stream.
        if (data == null)
            data = readInput();
        // Status 1 is sent only when a new buffer starts, either on the first block or when the
        // direction changes.
        if (pending == null || encrypting != encrypt)
        {
            pending = new ByteArrayOutputStream();
            encrypting = encrypt;
            total = 0;
            events.onStatus(1, STATUS[1]);
        }
        pending.write(data, 0, data.length);
        total += data.length;
        events.onProgress(total, data.length);
        // For example, encrypting 10 bytes and then 6 bytes as the last block reports progress
        // (10, 10) and then (16, 6). It returns an empty array first and then the cipher of all 16
        // bytes, which is 32 bytes with PKCS7.
        if (!last)
            return new byte[0];
        byte[] all = pending.toByteArray();
        // The buffer is cleared before cipher runs, so if cipher throws, the gathered data is lost
        // and the next call starts afresh.
        pending = null;
        rawData = cipher(encrypt, all);
        ready = false;
        events.onStatus(2, STATUS[2]);
        try
        {
            if (output != null)
                output.write(rawData);
        }
        catch (IOException e)
        {
            throw new WrapperException(102, "Cannot write the output: " + e.getMessage());
        }
        return rawData;
    }

    private byte[] readInput()
    {
        if (input == null)
            throw new WrapperException(101, "No data and no input stream.");
        try
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // read returns -1 at end of stream; the chunk is never empty, so 0 does not occur
            // here.
            for (int n; (n = input.read(chunk)) > 0;)
                buf.write(chunk, 0, n);
            return buf.toByteArray();
        }
        catch (IOException e)
        {
            throw new WrapperException(102, "Cannot read the input: " + e.getMessage());
        }
    }

    private byte[] cipher(boolean encrypt, byte[] data)
    {
        // Padding applies only to CBC and ECB (modes 0 and 1), and never when paddingMode is NONE.
        boolean padded = mode <= 1 && paddingMode != 2;
        try
        {
            // With no IV set, a 16-byte all-zero IV is used.
            byte[] k = key, v = iv.length == 0 ? new byte[16] : iv;
            if (password.length() > 0)
            {
                Pbkdf1Deriver deriver = new Pbkdf1Deriver();
                if (hashName.length() > 0)
                    deriver.setAlgorithm(hashName);
                deriver.setPassword(password);
                deriver.setSalt(salt);
                // The derived key keeps the length of any key already set, or 32 bytes (AES-256)
                // when none is set. The IV derived alongside it replaces any IV that was given.
                k = new byte[key.length > 0 ? key.length : 32];
                v = new byte[16];
                deriver.deriveKey(1, k, v, false);
            }
            // NoPadding is requested because pad and unpad handle all padding in this class.
            Cipher c = Cipher.getInstance("AES/" + MODES[mode] + "/NoPadding");
            // SecretKeySpec rejects an empty array, so a one-byte key is passed instead. AES
            // refuses that key at init, and the failure is reported below as code 101.
            SecretKeySpec spec = new SecretKeySpec(k.length == 0 ? new byte[1] : k, "AES");
            int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            // ECB takes no IV, so it is initialised with the key alone.
            if (mode == 1)
                c.init(op, spec);
            else
                c.init(op, spec, new IvParameterSpec(v));
            if (!encrypt)
                return padded ? unpad(c.doFinal(data)) : c.doFinal(data);
            return c.doFinal(padded ? pad(data) : data);
        }
        catch (GeneralSecurityException | CryptoException e)
        {
            throw new WrapperException(101, "Cannot " + (encrypt ? "encrypt" : "decrypt") + ": " + e.getMessage());
        }
    }

    private byte[] pad(byte[] data)
    {
        // n is the number of bytes needed to reach a multiple of 16. For example, 20 bytes give n
        // = 12 and 32 bytes give n = 16, so a full block is added.
        int n = 16 - data.length % 16;
        if (paddingMode == 1 && n == 16)
            return data;
        byte[] out = java.util.Arrays.copyOf(data, data.length + n);
        // ISO10126 fills the whole array with random bytes; the data is then copied back over its
        // start, so only the padding stays random.
        if (paddingMode == 4)
            new SecureRandom().nextBytes(out);
        System.arraycopy(data, 0, out, 0, data.length);
        if (paddingMode != 1)
            for (int i = out.length - (paddingMode == 0 ? n : 1); i < out.length; i++)
                out[i] = (byte) n;
        return out;
    }

    private byte[] unpad(byte[] data)
    {
        int end = data.length;
        if (paddingMode == 1)
        {
            // ZEROS padding is removed by stripping every trailing zero byte, including any zeros
            // that ended the original data.
            while (end > 0 && data[end - 1] == 0)
                end--;
            return ByteArrays.subArray(data, 0, end);
        }
        // The last byte gives the padding length. Empty data yields 0, which fails the check and
        // throws 103.
        int n = end == 0 ? 0 : data[end - 1] & 0xff;
        boolean ok = n >= 1 && n <= 16 && n <= end;
        for (int i = end - n; ok && i < end - 1; i++)
            ok = paddingMode == 4 || data[i] == (paddingMode == 0 ? (byte) n : 0);
        if (!ok)
            throw new WrapperException(103, "Bad padding in the decrypted data.");
        return ByteArrays.subArray(data, 0, end - n);
    }
}
