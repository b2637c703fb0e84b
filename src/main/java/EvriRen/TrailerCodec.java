package EvriRen;

/**
 * Part of a composite packet (see PacketCodec).
 */
class TrailerCodec extends PacketCodec {
}
