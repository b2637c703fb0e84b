/*
 * Computes a JDK hash, or its HMAC when a key is given; after construction exactly one of md and
 * mac is set, and every method branches on md being non-null. The update, processBytes and
 * digestBlock entries all feed hashCore, and hashFinal returns the result and also stores it in
 * hashValue.
 */
package EvriRen;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JDK hash named by the caller ("MD5", "SHA1", "SHA256" ...), or its HMAC when a key is given.
 */
public class HashDigest extends MessageDigestBase implements Digest
{
    private MessageDigest md;
    private Mac mac;

    public HashDigest(String hashName, byte[] key) throws HashException
    {
        try
        {
            if (key == null)
            {
                md = MessageDigest.getInstance(hashName);
                // hashSize is in bits, so MD5's 16-byte digest gives 128.
                hashSize = md.getDigestLength() * 8;
            }
            else
            {
                // The name gets a prefix, so "SHA256" asks the JDK for "HmacSHA256".
                mac = Mac.getInstance("Hmac" + hashName);
                // HMAC pads the key with zeros, so an empty key is the one zero byte.
                mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
                hashSize = mac.getMacLength() * 8;
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new HashException("Unsupported hash algorithm: " + hashName, e);
        }
    }

    @Override
    protected void hashCore(byte[] data, int offset, int length)
    {
        if (md != null)
            md.update(data, offset, length);
        else
            mac.update(data, offset, length);
    }

    @Override
    protected byte[] hashFinal()
    {
        // Both digest() and doFinal() also reset the JDK object, so the next data starts a fresh
        // hash.
        hashValue = md != null ? md.digest() : mac.doFinal();
        return hashValue;
    }

    @Override
    public void reset()
    {
        if (md != null)
            md.reset();
        else
            mac.reset();
    }

    public void update(byte[] in, int off, int len)
    {
        hashCore(in, off, len);
    }

    public void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff)
    {
        hashCore(in, inOff, len);
        // Hashes the input and copies it through to out unchanged, skipping the copy when out is
        // the same array at the same offset.
        if (out != in || outOff != inOff)
            System.arraycopy(in, inOff, out, outOff, len);
    }

    public byte[] digestBlock(byte[] data)
    {
        hashCore(data, 0, data.length);
        return hashFinal();
    }
}
