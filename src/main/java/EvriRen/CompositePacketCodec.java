/*
 * Encodes and decodes a packet as three parts: header, body and trailer. encode writes the three
 * parts into a scratch buffer, tags it with type 48 and appends its contents to the caller's
 * output. decode unwraps a copy of the input and reads the same three parts in the same order,
 * releasing the copy afterwards. The part order must match in both directions, because each codec
 * reads from where the previous one stopped.
 */
package EvriRen;

class CompositePacketCodec
    extends PacketCodec
{
    HeaderCodec headerCodec;
    BodyCodec bodyCodec;
    TrailerCodec trailerCodec;

    public CompositePacketCodec()
    {
        headerCodec = new HeaderCodec();
        bodyCodec = new BodyCodec();
        trailerCodec = new TrailerCodec();
        packetType = 48;
    }

    @Override
    public void encode(PacketBuffer output)
        throws DecodeException
    {
        // encode all parts into a separate buffer first
        PacketBuffer content = new PacketBuffer();

        headerCodec.encode(content);
        bodyCodec.encode(content);
        trailerCodec.encode(content);

        // The type is set on the finished content buffer only after all three parts have been
        // written into it.
        content.setPacketType(packetType);

        // append content to output
        output.append(content.getData(), content.getOffset(), content.getLength(), content.getCapacity());
    }

    @Override
    public void decode(PacketBuffer input)
        throws DecodeException
    {
        // decode from a copy of the input
        PacketBuffer packetBuffer = input.copy();

        // The work is done on the copy, so unwrapping and the three reads advance the copy rather
        // than the caller's buffer.
        unwrap(packetBuffer);

        headerCodec.decode(packetBuffer);
        bodyCodec.decode(packetBuffer);
        trailerCodec.decode(packetBuffer);

        packetBuffer.release();
    }

}
