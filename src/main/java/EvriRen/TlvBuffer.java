package EvriRen;

/**
 * Output buffer of BER elements: children are appended, then wrap puts a tag and a definite
 * length in front of everything written so far.
 */
class TlvBuffer extends ByteArrayBuilder {

    @Override
    public void write(byte[] bytes) {
        append(bytes);
    }

    /**
     * Appends one primitive element: tag, length, value.
     */
    public void write(byte[] value, int tag) {
        TlvBuffer element = new TlvBuffer();
        element.append(value);
        element.wrap(tag);
        append(element.toByteArray());
    }

    public void writeValue(byte[] value, int tag) {
        write(value, tag);
    }

    public void wrap(int tag) {
        byte[] content = toByteArray();
        reset();
        write(tag);
        int n = content.length;
        if (n < 0x80) {
            write(n);
        } else {
            int bytes = (32 - Integer.numberOfLeadingZeros(n) + 7) / 8;
            write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--)
                write(n >>> (8 * i));
        }
        append(content);
    }
}
