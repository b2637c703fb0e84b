package EvriRen;

import java.util.Vector;

/**
 * The expected digest values of the references, in order.
 */
class DigestList extends Vector<String> {
}
