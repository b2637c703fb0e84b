package EvriRen;

/**
 * Part of a composite packet (see PacketCodec).
 */
class BodyCodec extends PacketCodec {
}
