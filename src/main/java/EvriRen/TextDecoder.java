package EvriRen;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text of the SQL service's clients: the Java charset of a MySQL character set number (the
 * collation id a client names at login) and the decoding of bytes sent in it.
 */
class TextDecoder {

  static String decode(byte[] data, int charsetCode) {
    return new String(data, charset(charsetCode));
  }

  static Charset charset(int charsetCode) {
    switch (charsetCode) {
      case 5: case 8: case 15: case 31: case 47: case 48: case 49: case 94:
        return Charset.forName("windows-1252");
      case 11: case 65:
        return StandardCharsets.US_ASCII;
      case 63:
        return StandardCharsets.ISO_8859_1;
      default:
        return StandardCharsets.UTF_8;
    }
  }
}
