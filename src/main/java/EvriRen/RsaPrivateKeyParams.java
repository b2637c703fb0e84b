/*
 * Builds RSA private key parameters from raw component bytes and stores the password. Each null or
 * empty component is skipped, and each other one becomes a non-negative BigInteger.
 */
package EvriRen;

import java.math.BigInteger;

class RsaPrivateKeyParams extends RsaKeyParams
{
    public RsaPrivateKeyParams(
        RsaKeyComponents keyPair,
        String password)
    {
        try
        {
            // Signum 1 reads the bytes as an unsigned big-endian magnitude, so {0x80} gives 128,
            // not -128.
            if(keyPair.publicExponent != null && keyPair.publicExponent.length > 0) { publicExponent = new BigInteger(1, keyPair.publicExponent); }
            if(keyPair.modulus != null && keyPair.modulus.length > 0) { modulus = new BigInteger(1, keyPair.modulus); }
            if(keyPair.privateExponent != null && keyPair.privateExponent.length > 0) { privateExponent = new BigInteger(1, keyPair.privateExponent); }
            if(keyPair.prime1 != null && keyPair.prime1.length > 0) { prime1 = new BigInteger(1, keyPair.prime1); }
            if(keyPair.prime2 != null && keyPair.prime2.length > 0) { prime2 = new BigInteger(1, keyPair.prime2); }
            if(keyPair.coefficient != null && keyPair.coefficient.length > 0) { coefficient = new BigInteger(1, keyPair.coefficient); }
        }
        catch(Exception ex)
        {
            // Any exception while converting is reported as error 280 with this message.
            throw new ProtocolException(280, "Error decoding key: password was incorrect.");
        }

        // Runs only after every component converted without error.
        setPassword(password);
    }
}
