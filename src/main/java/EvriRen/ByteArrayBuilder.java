/*
 * Appends a whole array at once to an in-memory byte stream.
 */
package EvriRen;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte array.
 */
class ByteArrayBuilder extends ByteArrayOutputStream {
    public void append(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }
}
