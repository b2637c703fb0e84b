package EvriRen;

import java.math.BigInteger;

/**
 * A private key of five numeric parts (a DSA-shaped key), with its pass phrase.
 */
class KeyBase
{
    protected BigInteger keyPart1;
    protected BigInteger keyPart2;
    protected BigInteger keyPart3;
    protected BigInteger keyPart4;
    protected BigInteger keyPart5;
    protected String passPhrase;

    void initialize(String passPhrase)
    {
        this.passPhrase = passPhrase;
    }
}
