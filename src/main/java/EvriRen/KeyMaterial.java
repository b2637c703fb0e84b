package EvriRen;

/**
 * The raw big-endian unsigned parts of a five-part key.
 */
class KeyMaterial
{
    byte[] keyPart1;
    byte[] keyPart2;
    byte[] keyPart3;
    byte[] keyPart4;
    byte[] keyPart5;
}
