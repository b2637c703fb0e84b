package EvriRen;

import java.util.Arrays;

/**
 * A BER element (tag, length, content). parse reads it from a byte array and returns the offset
 * reached; while the bytes are incomplete it is called again, on the same bytes with more appended,
 * from that offset. Tag 0 accepts any tag. The element also reads and writes cursor buffers
 * (AsnBuffer). Without a richer subclass the content is kept raw in value.
 */
class EncodedElement {
    int tag;
    byte[] value = new byte[0];
    boolean complete;
    boolean decoded;
    boolean parsed;
    boolean indefiniteLength;
    int headerLength;
    int contentLength;
    int contentStart;
    boolean headerDone;
    private boolean topLevel = true;
    private boolean optional;

    /**
     * Reads the header, then the content through the decode hook. A top-level element is finished
     * here; a parent finishes its children itself.
     */
    public int parse(byte[] b, int off) {
        off = header(b, off);
        if (!headerDone) {
            return off;
        }
        off = decode(b, off);
        if (complete && topLevel) {
            finish();
        }
        return off;
    }

    /**
     * Reads the tag and length once; returns off unchanged while they are incomplete.
     */
    int header(byte[] b, int off) {
        if (headerDone || off + 2 > b.length) {
            return off;
        }
        int t = byteAt(b, off);
        int n = byteAt(b, off + 1);
        int p = off + 2;
        int len = n;
        if (n >= 0x80) {
            int count = n & 0x7f;
            if (count > 4) {
                throw new ProtocolException(150, "Bad length.");
            }
            if (p + count > b.length) {
                return off;
            }
            len = 0;
            for (int i = 0; i < count; i++) {
                len = (len << 8) | byteAt(b, p++);
            }
            if (len < 0) {
                throw new ProtocolException(150, "Bad length.");
            }
        }
        if (tag != 0 && t != tag) {
            throw new ProtocolException(224, "Unexpected tag 0x" + Integer.toHexString(t) + ", expected 0x"
                    + Integer.toHexString(tag) + ".");
        }
        tag = t;
        indefiniteLength = n == 0x80;
        headerLength = p - off;
        contentLength = len;
        contentStart = p;
        headerDone = true;
        return p;
    }

    /**
     * Content hook: keeps the whole content as value once all of it is there.
     */
    protected int decode(byte[] b, int off) {
        if (complete) {
            return off;
        }
        int end = off + contentLength;
        if (indefiniteLength) {
            end = elementEnd(b, contentStart - headerLength, b.length) - 2;
            contentLength = end + 2 - contentStart;
        }
        if (end < off || end > b.length) {
            return off;
        }
        value = Arrays.copyOfRange(b, off, end);
        return finishDecode(b, end);
    }

    /**
     * Skips the end-of-contents octets of an indefinite length and marks the element done.
     */
    int finishDecode(byte[] b, int off) {
        if (indefiniteLength) {
            if (off + 2 > b.length) {
                return off;
            }
            if (b[off] != 0 || b[off + 1] != 0) {
                throw new ProtocolException(150, "Missing end of contents.");
            }
            off += 2;
        }
        complete = decoded = parsed = true;
        return off;
    }

    void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    /**
     * Post-processing hook, run once the element is complete.
     */
    void finish() {
    }

    int byteAt(byte[] b, int off) {
        return b[off] & 0xff;
    }

    public void encode(BerBuffer out) throws ProtocolException {
        out.write(value, tag);
    }

    public void encode(AsnBuffer out) {
        TlvBuffer element = new TlvBuffer();
        element.write(value, tag);
        byte[] bytes = element.toByteArray();
        out.append(bytes, 0, bytes.length, bytes.length);
    }

    /**
     * Reads the next element of the buffer; an optional element may be absent at the end.
     */
    public void decode(AsnBuffer in) {
        if (optional && in.atEnd()) {
            return;
        }
        AsnBuffer view = in.openNested();
        decodeHeader(view);
        int end = indefiniteLength ? view.end - 2 : view.pos + contentLength;
        value = Arrays.copyOfRange(view.data, view.pos, end);
        view.pos = end;
        readFooter(view);
        view.closeNested();
        complete = decoded = parsed = true;
    }

    void decodeHeader(AsnBuffer view) {
        headerDone = false;
        view.pos = header(view.data, view.pos);
    }

    void readFooter(AsnBuffer view) {
        if (indefiniteLength && view.pos + 2 <= view.end && view.data[view.pos] == 0 && view.data[view.pos + 1] == 0) {
            view.pos += 2;
        }
    }

    void setOptional(boolean optional) {
        this.optional = optional;
    }

    /**
     * End of the element at off, or -1 when it goes past limit.
     */
    static int elementEnd(byte[] b, int off, int limit) {
        if (off + 2 > limit) {
            return -1;
        }
        int n = b[off + 1] & 0xff;
        int p = off + 2;
        if (n == 0x80) {
            while (p + 2 <= limit) {
                if (b[p] == 0 && b[p + 1] == 0) {
                    return p + 2;
                }
                p = elementEnd(b, p, limit);
                if (p < 0) {
                    return -1;
                }
            }
            return -1;
        }
        long len = n;
        if (n > 0x80) {
            int count = n & 0x7f;
            if (p + count > limit) {
                return -1;
            }
            len = 0;
            for (int i = 0; i < count; i++) {
                len = (len << 8) | (b[p++] & 0xff);
            }
        }
        return p + len <= limit ? (int) (p + len) : -1;
    }
}
