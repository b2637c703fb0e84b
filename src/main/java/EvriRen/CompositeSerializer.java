/*
 * Encodes and decodes an ASN.1 structure with tag 0x30 that holds a primitive followed by a nested
 * element, which the constructor marks as not optional. Encoding writes both members into a
 * separate buffer, wraps that buffer with the tag, and copies the result into the caller's buffer.
 * Decoding reads the members in the same order.
 */
package EvriRen;

class CompositeSerializer extends Asn1Element {

    public CompositeSerializer()
    {
        tag = 0x30;
        inner.setOptional(false);
    }
    Asn1Primitive primitive = new Asn1Primitive();
    Asn1Element inner = new Asn1Element();

    @Override
    public void encode(Asn1Buffer buff)
        throws NtlmException
    {
        Asn1Buffer content = new Asn1Buffer();
        primitive.encode(content);
        inner.encode(content);
        content.wrap(tag);
        content.flip();
        buff.write(content.getBuffer(), content.getStart(), content.getEnd(), content.getLength());
    }

    @Override
    public void decode(Asn1Buffer buff)
        throws NtlmException
    {
        Asn1Buffer content = buff.readChild();
        readHeader(content);
        primitive.decode(content);
        inner.decode(content);
        inner.readFooter(content);
        content.skipRest();
    }
}
