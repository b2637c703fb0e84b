package EvriRen;

/**
 * Byte array helpers under the name the hash classes use.
 */
class ArrayUtil extends ByteArrays
{
}
