/*
 * Derives key bytes from a password per an OpenPGP string-to-key specifier. A new specifier
 * defaults to iterated and salted with a fresh random salt. deriveKey hashes the optionally salted
 * password, repeated up to the byte count for type 3, in as many digest rounds as the key length
 * needs. toString describes the type, hash, salt and byte count for display.
 */
package EvriRen;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * An OpenPGP string-to-key specifier (RFC 4880 3.7): simple (0), salted (1) or iterated and
 * salted (3), over a hash id; turns a password into key bytes.
 */
class S2kSpecifier
{
    int type = 3;
    int hashAlgorithm = 2;
    byte[] salt = new byte[8];
    /** The coded iteration count of type 3. */
    int count = 96;

    S2kSpecifier()
    {
        // Each instance gets its own random salt, so two specifiers derive different keys from one
        // password unless the salt is overwritten.
        new SecureRandom().nextBytes(salt);
    }

    /** Bytes hashed by type 3. */
    private long byteCount()
    {
        // The low four bits are a mantissa and the high four an exponent; the default 96 gives (16
        // + 0) << (6 + 6) = 65536 bytes.
        return (16L + (count & 15)) << ((count >> 4) + 6);
    }

    void deriveKey(DataBuffer out, String password, int keyLength)
    {
        byte[] pw = password.getBytes(StandardCharsets.UTF_8);
        // The data is the salt followed by the password; type 0 has no salt part.
        byte[] data = new byte[(type == 0 ? 0 : salt.length) + pw.length];
        if (type != 0)
            System.arraycopy(salt, 0, data, 0, salt.length);
        System.arraycopy(pw, 0, data, data.length - pw.length, pw.length);
        // Type 3 always hashes the whole salt and password at least once, even when the coded
        // count is smaller.
        long total = type == 3 ? Math.max(byteCount(), data.length) : data.length;
        try
        {
            MessageDigest md = MessageDigest.getInstance(ByteFormatter.hashAlgorithmName((byte) hashAlgorithm));
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            // Round n first feeds n zero bytes, so every round's digest differs; digests are
            // concatenated until keyLength is reached, and the surplus is cut off afterwards.
            for (int preload = 0; key.size() < keyLength; preload++)
            {
                md.update(new byte[preload]);
                // The data repeats until total bytes are fed, and the last copy is cut short; with
                // 65536 and 14 bytes of data, 4681 full copies plus 2 bytes.
                for (long left = total; left > 0; left -= data.length)
                    md.update(data, 0, (int) Math.min(left, data.length));
                key.write(md.digest(), 0, md.getDigestLength());
            }
            out.setBytes(ByteArrays.subArray(key.toByteArray(), 0, keyLength));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new ApiException(e, 101, "Unsupported S2K hash " + ByteFormatter.hashAlgorithmName((byte) hashAlgorithm) + ".");
        }
    }

    @Override
    public String toString()
    {
        DataBuffer text = new DataBuffer();
        text.setText(type == 0 ? "Simple" : type == 1 ? "Salted" : "Iterated and salted");
        text.appendText(", " + ByteFormatter.hashAlgorithmName((byte) hashAlgorithm));
        if (type != 0)
        {
            text.appendText(", salt ");
            ByteFormatter.appendHex(salt, salt.length, text);
        }
        if (type == 3)
            text.appendText(", count " + byteCount());
        return text.getText();
    }
}
