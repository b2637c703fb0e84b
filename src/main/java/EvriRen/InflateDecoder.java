package EvriRen;

/**
 * Raw deflate inflater used by the zlib stream (see DeflateDecoder).
 */
class InflateDecoder extends DeflateDecoder {
}
