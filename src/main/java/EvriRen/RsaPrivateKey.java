package EvriRen;

import java.math.BigInteger;

/**
 * An RSA private key: modulus, exponents and CRT parts, with the password it was given.
 */
class RsaPrivateKey
{
    protected BigInteger modulus;
    protected BigInteger publicExponent;
    protected BigInteger privateExponent;
    protected BigInteger prime1;
    protected BigInteger prime2;
    protected BigInteger exponent1;
    protected BigInteger exponent2;
    protected BigInteger coefficient;
    protected String password;

    void setPassword(String password)
    {
        this.password = password;
    }
}
