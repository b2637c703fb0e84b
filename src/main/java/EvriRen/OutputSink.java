/*
 * Receives bytes one range at a time until close.
 */
package EvriRen;

import java.io.IOException;

/**
 * Destination of written bytes.
 */
interface OutputSink {
    void write(byte[] buffer, int offset, int count) throws IOException;

    void close() throws IOException;
}
