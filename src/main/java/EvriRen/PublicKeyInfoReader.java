/*
 * Reads and writes an X.509 SubjectPublicKeyInfo as an ASN.1 SEQUENCE of an algorithm identifier
 * and a bit string. Decoding strips the bit string's unused-bits byte and picks the key element
 * from the algorithm OID: RSA, DSA or elliptic-curve.
 */
package EvriRen;

/**
 * Encapsulates reading and writing of the SubjectPublicKeyInfo structure.
 */
class PublicKeyInfoReader extends Asn1Element
{
    Asn1AlgorithmIdentifier algorithmIdentifier = new Asn1AlgorithmIdentifier();
    Asn1BitString subjectPublicKeyBits         = new Asn1BitString();
    Asn1Element publicKey                      = null;

    public PublicKeyInfoReader()
    {
        // 48 is 0x30, the ASN.1 SEQUENCE tag.
        tag = 48;
    }

    @Override
    public void encode(Asn1OutputStream os) throws ProtocolException
    {
        // The two children are encoded into a separate stream so they can be wrapped with the
        // sequence tag and length. publicKey is not written.
        Asn1OutputStream seqOs = new Asn1OutputStream();

        algorithmIdentifier.encode(seqOs);
        subjectPublicKeyBits.encode(seqOs);
        
        seqOs.wrap(tag);
        os.write(seqOs.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int pos)
    {
        pos = algorithmIdentifier.decode(data, pos);

        // Unparsed input returns the position at once, without endDecode.
        if(!algorithmIdentifier.parsed)
        {
            return pos;
        }

        pos = subjectPublicKeyBits.decode(data, pos);

        if(!subjectPublicKeyBits.parsed)
        {
            return pos;
        }

        byte[] key = subjectPublicKeyBits.value;

        // The first byte in the bit string is the number of unused bits in the last byte of subjectPublicKey.
        if(key[0] != 0)
        {
            throw new ProtocolException(225, "Unrecognized public key format.");
        }

        // The copy is one byte shorter, dropping only the unused-bits byte.
        byte[] correctedKey = new byte[key.length - 1];
        System.arraycopy(key, 1, correctedKey, 0, correctedKey.length);

        if(algorithmIdentifier.algorithm.oid.equals("1.2.840.113549.1.1.1"))
        {
            // The rsaEncryption OID; the key bytes decode as an RSA public key element.
            publicKey = new RsaPublicKeyElement();
            publicKey.decode(correctedKey, 0);
        }

        else if(algorithmIdentifier.algorithm.oid.equals("1.2.840.10040.4.1"))
        {
            // The DSA OID; the key bytes decode as a DSA public key element.
            publicKey = new DsaPublicKeyElement();
            publicKey.decode(correctedKey, 0);
        }

        else if(algorithmIdentifier.algorithm.oid.equals("1.2.840.10045.2.1"))
        {
            // id-ecPublicKey: the bit string element itself, whose value still starts with the
            // zero byte, becomes the key.
            publicKey = subjectPublicKeyBits;
        }

        else
        {
            throw new ProtocolException(225, "Unrecognized public key format.");
        }

        return endDecode(data, pos);
    }
}
