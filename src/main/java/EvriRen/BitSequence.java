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

        void a(String s)
        {
            text.append(s);
        }

        String a()
        {
            return text.toString();
        }
    }

    /** The preset's selection under the name one preset uses. */
    int selected;
    /** The preset's selection under the name the other preset uses. */
    int a;
    boolean critical;
    protected Text b = new Text();

    /** Sets the type code, the value size and whether the element is critical. */
    void setRange(int type, int size, boolean critical)
    {
        configure(type, size);
        this.critical = critical;
    }

    void a(int type, int size, boolean critical)
    {
        setRange(type, size, critical);
    }

    /** The values. */
    byte[] e()
    {
        return getText() == null ? new byte[0] : getText().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The number of values. */
    int f()
    {
        return e().length;
    }

    /** Starts the text with the common header: type and critical flag. */
    @Override
    public String toString()
    {
        b = new Text();
        b.a("Type " + type + (critical ? " (critical)" : ""));
        return b.a();
    }
}
