package EvriRen;

/**
 * The RSA private key under the name its component-built subclass uses.
 */
class RsaKeyParams extends RsaPrivateKey
{
}
