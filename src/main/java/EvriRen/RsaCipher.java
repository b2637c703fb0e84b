package EvriRen;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaCipher {

    public static byte[] decrypt(byte[] cipherText, byte[] modulus, byte[] privateKey) throws WrapperException {
        return rawDecrypt(cipherText, new BigInteger(1, modulus), new BigInteger(1, privateKey));
    }

    private static byte[] rawDecrypt(byte[] cipherText, BigInteger modulus, BigInteger privateKey) throws WrapperException {
        int keySize = (modulus.bitLength() + 7) / 8;
        
        byte[] cipherClear;
        
        BigInteger cipherTextNum = new BigInteger(1, cipherText);
        if (cipherTextNum.compareTo(modulus) != -1) 
            throw new WrapperException(220, "RSA Error: Encrypted data is greater than modulus.");
            
        BigInteger clearNum = cipherTextNum.modPow(privateKey, modulus);
        cipherClear = clearNum.toByteArray();
    
        // A padded block loses its leading zero byte in toByteArray()
        if (cipherClear.length == keySize - 1) {
            // Check if this is a valid RSA decrypted buffer with at least 8-octets padding
            // and a 0 separating the padding and clear text
            int ind;
            for (ind = 1; ind < cipherClear.length; ind++) {
                if (cipherClear[ind] == 0)
                    break;
            }
        
            if (cipherClear[0] > 2 || ind < 9 || ind == cipherClear.length) 
                throw new WrapperException(220, "RSA Error: Incorrect encryption-block formatting.");
        
            // Copy the section of clearText data to the new array.
            byte[] trimClear = new byte[cipherClear.length - ind - 1];
            System.arraycopy(cipherClear, ind + 1, trimClear, 0, trimClear.length);
            cipherClear = trimClear;
        }
        else if (cipherClear.length > keySize - 11) {
            throw new WrapperException(220, "RSA Error: Incorrect encryption-block formatting.");
        }
    
        return cipherClear;
    }

    public static byte[] encrypt(byte[] clearText, byte[] modulus, byte[] key, boolean isSigning) throws WrapperException {
        return rawEncrypt(clearText, new BigInteger(1, modulus), new BigInteger(1, key), isSigning);
    }
   
    private static byte[] rawEncrypt(byte[] clearText, BigInteger modulus, BigInteger pubKey, boolean isSigning) throws WrapperException {
        int keySize = (modulus.bitLength() + 7) / 8;
    
        int newSize = keySize - 3 - clearText.length;
    
        if (newSize < 8) 
            throw new WrapperException(220, "Cannot apply RSA encryption: data is too long.");
        
        byte[] newClear = new byte[keySize];
        newClear[0] = 0;    // Initial byte is zero
    
        // Apply padding to the front of the clear text
        if (isSigning) {
            newClear[1] = 1;
        
            for (int ind = 0; ind < newSize; ind++) 
                newClear[2 + ind] = -1;    // Set padding to 0xFF
        }
        else {
            newClear[1] = 2;
        
            // Never let a 0 in padding area, minimum 8 octets required
            SecureRandom source = new SecureRandom();
        
            for (int ind = 0; ind < newSize; ind++) 
                newClear[2 + ind] = (byte)(1 + source.nextInt(255));
        }
        // Signal end of padding and start of clear text
        newClear[2 + newSize] = 0;
        System.arraycopy(clearText, 0, newClear, 3 + newSize, clearText.length);
        // Encrypt the padded clear text
        BigInteger clearTextNum = new BigInteger (1, newClear);
        BigInteger cipherNum = clearTextNum.modPow(pubKey, modulus);
        byte[] cipherText = cipherNum.toByteArray();
        
        // Verify the length
        if (cipherText.length == keySize + 1) {
            // Skip leading zero - this causes errors on client side
            if (cipherText[0] == 0) {
                byte[] newCipher = new byte[cipherText.length - 1];
                System.arraycopy(cipherText, 1, newCipher, 0, newCipher.length);
                cipherText = newCipher;
            }
        }
        else if (cipherText.length < keySize) {    // leading zeros can be stripped on the way back... need to add them here
            int off = keySize - cipherText.length;
            byte retVal[] = new byte[keySize];
        
            for (int ind = 0; ind < off; ind++) 
                retVal[ind] = 0;
        
            System.arraycopy(cipherText, 0, retVal, off, cipherText.length);
            cipherText = retVal;
        }
        else if (cipherText.length > keySize) {
            throw new WrapperException(220, "Length mismatch!");
        }
            
        return cipherText;
    }
}
