package EvriRen;

import java.io.IOException;

/**
 * Refills a bit source that has run out.
 */
interface BitSourceListener {
    void refill() throws IOException;
}
