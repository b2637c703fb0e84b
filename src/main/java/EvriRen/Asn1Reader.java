package EvriRen;

/**
 * Walks DER data one element at a time: each read takes the next tag-length-value and
 * remembers its tag.
 */
class Asn1Reader
{
    private byte[] data;
    private int pos;
    private int tag;

    Asn1Reader(byte[] data)
    {
        this.data = data;
    }

    int getTag()
    {
        return tag;
    }

    /** Reads a SEQUENCE header and steps inside it. */
    void readSequence()
    {
        int length = readHeader();
        if (tag != 0x30 || length > data.length - pos)
            throw new WrapperException(280, "ASN.1 sequence expected.");
    }

    /** Skips the next element, whatever its tag. */
    void readObjectId()
    {
        readBytes();
    }

    /** Skips the next element, whatever its tag. */
    void readValue()
    {
        readBytes();
    }

    /** Skips the next element, whatever its tag. */
    void readInteger()
    {
        readBytes();
    }

    /** Reads the next element and returns its contents. */
    byte[] readBytes()
    {
        int length = readHeader();
        if (length > data.length - pos)
            throw new WrapperException(280, "ASN.1 element runs past the end of the data.");
        byte[] value = new byte[length];
        System.arraycopy(data, pos, value, 0, length);
        pos += length;
        return value;
    }

    private int readHeader()
    {
        tag = next();
        int length = next();
        if (length > 0x80)
        {
            int count = length & 0x7f;
            if (count > 3)
                throw new WrapperException(280, "ASN.1 length too long.");
            length = 0;
            for (int i = 0; i < count; i++)
                length = (length << 8) | next();
        }
        else if (length == 0x80)
            throw new WrapperException(280, "ASN.1 indefinite length is not DER.");
        return length;
    }

    private int next()
    {
        if (pos >= data.length)
            throw new WrapperException(280, "Unexpected end of ASN.1 data.");
        return data[pos++] & 0xff;
    }
}
