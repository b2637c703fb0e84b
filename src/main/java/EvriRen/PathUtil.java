package EvriRen;

/**
 * Name matching and hex parsing for the escaped name/value options; see ByteArrays.
 */
class PathUtil extends ByteArrays {
}
