package EvriRen;

/**
 * Byte array helpers under the name the cipher wrapper uses.
 */
class ByteUtils extends ByteArrays
{
}
