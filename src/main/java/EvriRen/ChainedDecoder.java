/*
 * Wraps one nested BER element in an outer tagged element, tag 160 unless another is given.
 * Encoding writes the nested element into a buffer and wraps it with the outer tag. Decoding reads
 * the outer header through the superclass, then passes the position to the nested element. It can
 * resume across calls, returning early while the nested element is incomplete.
 */
package EvriRen;

class ChainedDecoder extends BerElement
{
    BerElement next;
    
    public ChainedDecoder() {
        next = null;
        tag = 160;
    }
    
    public ChainedDecoder(final int tag) {
        next = null;
        this.tag = tag;
    }
    
    @Override
    public void encode(final ByteEncoder out) throws CodecException {
        final ByteEncoder content = new ByteEncoder();
        // next must be set before encode runs, or this line throws a NullPointerException.
        next.encode(content);
        content.wrap(tag);
        out.write(content.toByteArray());
    }
    
    @Override
    public int decode(final byte[] array, int n) throws CodecException {
        // Once decoding is complete, later calls consume nothing and return the position
        // unchanged.
        if (complete) {
            return n;
        }
        n = super.decode(array, n);
        if (next == null) {
            next = new BerElement();
        }
        n = next.decode(array, n);
        if (!next.complete) {
            return n;
        }
        return finishDecode(array, n);
    }
    
    @Override
    protected int decodeContent(final byte[] array, final int n) {
        return n;
    }
    
    public int decodeWith(final byte[] array, int n, final BerElement next) throws CodecException {
        n = super.decode(array, n);
        // A nested element kept from an earlier partial call takes precedence, so the argument
        // only counts on the first call.
        if (this.next == null) {
            this.next = next;
        }
        n = this.next.decode(array, n);
        if (!this.next.complete) {
            return n;
        }
        return finishDecode(array, n);
    }
}
