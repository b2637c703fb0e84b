package EvriRen;

/**
 * Codec of one part of a packet: value goes out and comes back with a length in front.
 */
class PacketCodec {
    int packetType;
    byte[] value = new byte[0];

    public void encode(PacketBuffer output) throws DecodeException {
        output.writeBytes(value);
    }

    public void decode(PacketBuffer input) throws DecodeException {
        value = input.readBytes();
    }

    /**
     * Checks the type in the packet header.
     */
    void unwrap(PacketBuffer input) {
        int type = new DataBuffer(input.getData()).readInt();
        if (type != packetType) {
            throw new DecodeException(224, "Unexpected packet type " + type + ".");
        }
    }
}
