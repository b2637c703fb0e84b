/*
 * Unlike a Windows server, which checks the user against its accounts and domains, this one
 * accepts only the configured user and password, matched as the bare name under any domain or as
 * domain\name. It also sends fixed names in the challenge's target info.
 */
package ewsstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * Stands in for a Windows web server's NTLM authentication: answers a negotiate message with a
 * challenge (random server challenge, target info), then checks the authenticate message's
 * NTLMv2 or NTLMv1 response against the user's password. A connection that passed stays
 * authenticated.
 */
final class Ntlm {
  private static final int FLAGS = 0x00000001 | 0x00000004 | 0x00000200 | 0x00008000 | 0x00010000 | 0x00800000 | 0x02000000;
  private static final int ECHOED = 0x00000010 | 0x00000020 | 0x00080000 | 0x20000000 | 0x40000000 | 0x80000000;

  private final String user, password;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, byte[]> challenges = new HashMap<String, byte[]>();
  private final Set<String> verified = new HashSet<String>();

  Ntlm(String user, String password) {
    this.user = user;
    this.password = password;
  }

  synchronized boolean verified(String connection) {
    return verified.contains(connection);
  }

  /** The challenge for a negotiate message; null after an authenticate message (checked) or junk. */
  synchronized byte[] answer(String connection, byte[] msg) throws GeneralSecurityException {
    verified.remove(connection);
    if (msg.length < 16 || !new String(msg, 0, 8, StandardCharsets.ISO_8859_1).equals("NTLMSSP\0"))
      return null;
    if (le(msg, 8, 4) == 1) {
      byte[] challenge = new byte[8];
      random.nextBytes(challenge);
      challenges.put(connection, challenge);
      return challenge(challenge, FLAGS | (int) le(msg, 12, 4) & ECHOED);
    }
    byte[] challenge = challenges.remove(connection);
    if (le(msg, 8, 4) == 3 && challenge != null && check(msg, challenge))
      verified.add(connection);
    return null;
  }

  private static byte[] challenge(byte[] challenge, int flags) {
    byte[] target = utf16("STUB");
    ByteArrayOutputStream info = new ByteArrayOutputStream();
    long filetime = (System.currentTimeMillis() + 11644473600000L) * 10000;
    byte[] time = new byte[8];
    for (int i = 0; i < 8; i++)
      time[i] = (byte) (filetime >>> (8 * i));
    Object[] pairs = {2, target, 1, utf16("EWSSTUB"), 4, utf16("localdomain"), 3, utf16("localhost"), 7, time, 0, new byte[0]};
    for (int i = 0; i < pairs.length; i += 2) {
      byte[] v = (byte[]) pairs[i + 1];
      put(info, (Integer) pairs[i], 2);
      put(info, v.length, 2);
      info.write(v, 0, v.length);
    }
    ByteArrayOutputStream m = new ByteArrayOutputStream();
    m.write("NTLMSSP\0".getBytes(StandardCharsets.ISO_8859_1), 0, 8);
    put(m, 2, 4);
    put(m, target.length, 2);
    put(m, target.length, 2);
    put(m, 56, 4);
    put(m, flags, 4);
    m.write(challenge, 0, 8);
    put(m, 0, 8);
    put(m, info.size(), 2);
    put(m, info.size(), 2);
    put(m, 56 + target.length, 4);
    put(m, 0x0F0000004563000AL, 8);
    m.write(target, 0, target.length);
    byte[] infoBytes = info.toByteArray();
    m.write(infoBytes, 0, infoBytes.length);
    return m.toByteArray();
  }

  private boolean check(byte[] msg, byte[] challenge) throws GeneralSecurityException {
    byte[] lm = field(msg, 12), nt = field(msg, 20);
    int flags = msg.length >= 64 ? (int) le(msg, 60, 4) : 0;
    String domain = text(field(msg, 28), flags), name = text(field(msg, 36), flags);
    if (!name.equalsIgnoreCase(user) && !(domain + "\\" + name).equalsIgnoreCase(user))
      return false;
    MD4Digest md4 = new MD4Digest();
    byte[] p = utf16(password), ntowf = new byte[16];
    md4.update(p, 0, p.length);
    md4.doFinal(ntowf, 0);
    if (nt.length > 24) {
      byte[] v2 = hmac(ntowf, utf16(name.toUpperCase() + domain));
      byte[] proof = hmac(v2, concat(challenge, Arrays.copyOfRange(nt, 16, nt.length)));
      return MessageDigest.isEqual(proof, Arrays.copyOf(nt, 16));
    }
    byte[] data = challenge;
    if ((flags & 0x00080000) != 0 && lm.length == 24)
      data = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(concat(challenge, Arrays.copyOf(lm, 8))), 8);
    return nt.length == 24 && MessageDigest.isEqual(desl(ntowf, data), nt);
  }

  /** Three DES encryptions of the data under the 16-byte key padded to 21 bytes. */
  private static byte[] desl(byte[] key, byte[] data) throws GeneralSecurityException {
    byte[] k = Arrays.copyOf(key, 21), out = new byte[24];
    for (int n = 0; n < 3; n++) {
      byte[] des = new byte[8];
      for (int i = 0; i < 8; i++)
        des[i] = (byte) ((i == 0 ? 0 : (k[n * 7 + i - 1] & 0xff) << (8 - i)) | (i == 7 ? 0 : (k[n * 7 + i] & 0xff) >>> i));
      Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(des, "DES"));
      System.arraycopy(c.doFinal(data), 0, out, n * 8, 8);
    }
    return out;
  }

  private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
    Mac mac = Mac.getInstance("HmacMD5");
    mac.init(new SecretKeySpec(key, "HmacMD5"));
    return mac.doFinal(data);
  }

  private static byte[] field(byte[] msg, int at) {
    int len = (int) le(msg, at, 2), off = (int) le(msg, at + 4, 4);
    return off + len > msg.length ? new byte[0] : Arrays.copyOfRange(msg, off, off + len);
  }

  private static String text(byte[] b, int flags) {
    return new String(b, (flags & 1) != 0 ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
  }

  private static byte[] utf16(String s) {
    return s.getBytes(StandardCharsets.UTF_16LE);
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] r = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  private static long le(byte[] b, int at, int n) {
    long v = 0;
    for (int i = n - 1; i >= 0; i--)
      v = v << 8 | (at + i < b.length ? b[at + i] & 0xff : 0);
    return v;
  }

  private static void put(ByteArrayOutputStream out, long v, int n) {
    for (int i = 0; i < n; i++)
      out.write((int) (v >>> (8 * i)));
  }
}
