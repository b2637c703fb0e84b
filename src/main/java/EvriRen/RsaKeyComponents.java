package EvriRen;

/**
 * The raw big-endian unsigned parts of an RSA private key.
 */
class RsaKeyComponents
{
    byte[] publicExponent;
    byte[] modulus;
    byte[] privateExponent;
    byte[] prime1;
    byte[] prime2;
    byte[] coefficient;
}
