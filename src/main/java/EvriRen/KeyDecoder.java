/*
 * Turns each non-empty part of a KeyMaterial into a BigInteger, then initializes the key with the
 * pass phrase. Any conversion error is reported as a wrong password.
 */
package EvriRen;

import java.math.BigInteger;

/**
 * Builds a key from decoded key material.
 * 
 */
class KeyDecoder extends KeyBase
{
  public KeyDecoder(KeyMaterial km, String passPhrase)
  {
  	try
  	{
  		// Signum 1 reads the bytes as an unsigned magnitude. Null or empty parts leave the
  		// inherited field untouched.
  		if (km.keyPart1 != null && km.keyPart1.length > 0)
				keyPart1 = new BigInteger(1, km.keyPart1);
  		if (km.keyPart2 != null && km.keyPart2.length > 0)
  			keyPart2 = new BigInteger(1, km.keyPart2);
  		if (km.keyPart3 != null && km.keyPart3.length > 0)
  			keyPart3 = new BigInteger(1, km.keyPart3);
  		if (km.keyPart4 != null && km.keyPart4.length > 0)
  			keyPart4 = new BigInteger(1, km.keyPart4);
  		if (km.keyPart5 != null && km.keyPart5.length > 0)
				keyPart5 = new BigInteger(1, km.keyPart5);
  	}
  	catch (Exception ex)
  	{
  		throw new ParseException2(280, "Error decoding key: password was incorrect.");
  	}
  	
    initialize(passPhrase);
  }
}
