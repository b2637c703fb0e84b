package EvriRen;

import java.util.Arrays;

/**
 * Cursor over BER bytes: elements are appended at the end and read from the cursor; openNested
 * gives a view over the next element and moves the cursor past it.
 */
class AsnBuffer {
    byte[] data = new byte[0];
    int start;
    int pos;
    int end;

    /**
     * Appends length bytes of src from start; the region must end before end.
     */
    public void append(byte[] src, int start, int length, int end) {
        if (start < 0 || length < 0 || start + length > end) {
            throw new ProtocolException(150, "The region exceeds its source.");
        }
        data = Arrays.copyOf(data, this.end + length);
        System.arraycopy(src, start, data, this.end, length);
        this.end += length;
    }

    /**
     * Puts a tag and a definite length in front of the content.
     */
    public void wrap(int tag) {
        TlvBuffer element = new TlvBuffer();
        element.write(Arrays.copyOfRange(data, start, end), tag);
        data = element.toByteArray();
        start = pos = 0;
        end = data.length;
    }

    public byte[] getBuffer() {
        return data;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return end - start;
    }

    public int getEnd() {
        return end;
    }

    public AsnBuffer openNested() {
        int next = EncodedElement.elementEnd(data, pos, end);
        if (next < 0) {
            throw new ProtocolException(150, "The element is truncated.");
        }
        AsnBuffer view = newView();
        view.data = data;
        view.start = view.pos = pos;
        view.end = next;
        pos = next;
        return view;
    }

    protected AsnBuffer newView() {
        return new AsnBuffer();
    }

    /**
     * True at the end of the region or at the end-of-contents octets of an indefinite length.
     */
    public boolean atEnd() {
        return pos >= end || (pos + 1 < end && data[pos] == 0 && data[pos + 1] == 0);
    }

    /**
     * Skips whatever of the view is left unread.
     */
    public void closeNested() {
        pos = end;
    }
}
