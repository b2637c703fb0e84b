package EvriRen;

/**
 * Text to bytes; see CodecUtil.
 */
class ByteConverter extends CodecUtil {
}
