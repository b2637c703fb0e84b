package EvriRen;

import static EvriRen.DigestTest.hex;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OpenPgpTest
{
    // gpg --s2k-cipher-algo CAST5|AES256 --s2k-digest-algo SHA1 --s2k-count 65536 --rfc4880 -c -e -r ... (passphrase "pw"):
    // the symkey enc packets, and the session keys that gpg --show-session-key printed.
    static final String CAST5 = "8c1e04030302901060afc0af6bc860d7bc527b81346506e041114629cff15756";
    static final String AES256 = "8c2e04090302de8a2b7dd8c87fe360d6878e3fba99fb5f3f166f13508523e3002e32424beb7cb6b89baa40ae906b9249";

    static SymmetricKeyEncSessionKeyPacket packet(String hex)
    {
        SymmetricKeyEncSessionKeyPacket p = new SymmetricKeyEncSessionKeyPacket();
        p.read(DigestTest.hex(hex));
        return p;
    }

    @Test
    void sessionKeysFromGpgPackets()
    {
        SymmetricKeyEncSessionKeyPacket p = packet(CAST5);
        assertEquals(4, p.getVersion());
        assertEquals(3, p.getSymmetricAlgorithm());
        assertEquals("Iterated and salted, SHA1, salt 901060AFC0AF6BC8, count 65536", p.getS2K().toString());
        DataBuffer key = new DataBuffer();
        p.encryptSessionKey("pw", key);
        assertEquals("038f8ddea1c827d06391a01421343f2e3b", hex(key.getBytes()));

        packet(AES256).encryptSessionKey("pw", key);
        assertEquals("09356044c2b40f0d3b288298ff847fd9bbc3b7e9f9f0fc34650ac2c757188c5694", hex(key.getBytes()));
        assertTrue(packet(AES256).toString().contains("Symmetric Algorithm: AES256"));
    }

    @Test
    void changedPacketIsWrittenFromItsFields()
    {
        SymmetricKeyEncSessionKeyPacket p = packet(CAST5);
        assertEquals(CAST5, hex(p.toByteArray()));
        p.setSymmetricAlgorithm((byte) 9);
        SymmetricKeyEncSessionKeyPacket back = new SymmetricKeyEncSessionKeyPacket();
        back.read(p.toByteArray());
        assertEquals(9, back.getSymmetricAlgorithm());
        assertArrayEquals(packet(CAST5).getEncryptedKey(), back.getEncryptedKey());
    }

    @Test
    void errors()
    {
        String v5 = CAST5.substring(0, 4) + "05" + CAST5.substring(6);
        assertEquals(108, assertThrows(ApiException.class, () -> packet(v5).getVersion()).getCode());
        String idea10 = CAST5.substring(0, 6) + "0a" + CAST5.substring(8);
        assertEquals(130, assertThrows(ApiException.class, () -> packet(idea10).encryptSessionKey("pw", new DataBuffer())).getCode());
    }

    @Test
    void preferredHashListNamesItsValues()
    {
        ByteSequenceWriter w = new ByteSequenceWriter();
        w.setText("\u0008\u0002\u0063");
        assertEquals("Type 21, SHA256, SHA1, Unknown(99)", w.toString());
    }
}
