package EvriRen;

import java.util.Vector;

/**
 * Holds an index, a text value and a list of text values.
 */
class ValueHolder
{
    public static final int MODE_PLAIN = 0;

    public static final int MODE_SIGNED = 1;

    /**
     * Current selection index.
     */
    public int index = 0;

    /**
     * Holds the selected text value.
     */
    public String text = null;

    /**
     * Holds the set of possible text values.
     */
    public Vector<String> values = null;
}
