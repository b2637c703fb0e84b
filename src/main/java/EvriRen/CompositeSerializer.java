package EvriRen;

class CompositeSerializer extends Asn1Element {

    public CompositeSerializer()
    {
        // 0x30 is the ASN.1 SEQUENCE tag.
        tag = 0x30;
        // The inner element is required in this sequence.
        inner.setOptional(false);
    }
    Asn1Primitive encoder = new Asn1Primitive();
    Asn1Element inner = new Asn1Element();

    @Override
    public void encode(Asn1Buffer buff)
        throws NtlmException
    {
        // Children are encoded into a scratch buffer first so the completed content can be written
        // into buff in one call.
        Asn1Buffer aqq = new Asn1Buffer();
        encoder.encode(aqq);
        inner.encode(aqq);
        aqq.wrap(tag);
        // Switches the scratch buffer from writing to reading before its bytes are copied out.
        aqq.flip();
        buff.write(aqq.getData(), aqq.getStart(), aqq.getEnd(), aqq.getLength());
    }

    @Override
    public void decode(Asn1Buffer buff)
        throws NtlmException
    {
        // Decodes in the same order as encode writes, then skips any unread bytes of this child.
        Asn1Buffer aqq = buff.readChild();
        readHeader(aqq);
        encoder.decode(aqq);
        inner.decode(aqq);
        inner.readFooter(aqq);
        aqq.skipRest();
    }
}
