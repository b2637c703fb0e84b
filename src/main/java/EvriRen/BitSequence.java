package EvriRen;

import java.nio.charset.StandardCharsets;

/**
 * A typed element whose value is a sequence of byte values (such as an OpenPGP subpacket's list
 * of preferred algorithm ids), held as the text of its codec base, one character per value.
 */
class BitSequence extends TextValueCodec
{
    /** Text that toString builds. */
    static class Text
    {
        private final StringBuilder text = new StringBuilder();

        void append(String s)
        {
            text.append(s);
        }

        @Override
        public String toString()
        {
            return text.toString();
        }
    }

    /** The preset's selection. */
    int selected;
    boolean critical;
    protected Text description = new Text();

    /** Sets the type code, the value size and whether the element is critical. */
    void setRange(int type, int size, boolean critical)
    {
        configure(type, size);
        this.critical = critical;
    }

    /** The values. */
    byte[] values()
    {
        return getText() == null ? new byte[0] : getText().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The number of values. */
    int valueCount()
    {
        return values().length;
    }

    /** Starts the text with the common header: type and critical flag. */
    @Override
    public String toString()
    {
        description = new Text();
        description.append("Type " + type + (critical ? " (critical)" : ""));
        return description.toString();
    }
}
