package EvriRen;

/**
 * Part of a composite packet (see PacketCodec).
 */
class HeaderCodec extends PacketCodec {
}
