/*
 * Decodes an object identifier's content bytes into its dotted text form.
 */
package EvriRen;

/**
 * ASN.1 OBJECT IDENTIFIER; oid is its dotted form.
 */
class Asn1ObjectId extends Asn1Element {
    String oid;

    public Asn1ObjectId() {
        tag = 6;
    }

    @Override
    protected int decodeContent(byte[] b, int off) {
        off = super.decodeContent(b, off);
        if (parsed) {
            StringBuilder text = new StringBuilder();
            long arc = 0;
            for (byte x : value) {
                // Each byte adds seven bits to the arc, and a byte whose top bit is clear ends
                // that arc.
                arc = (arc << 7) | (x & 0x7f);
                if ((x & 0x80) == 0) {
                    if (text.length() == 0) {
                        // The first arc packs two numbers, and the first of them is capped at 2:
                        // 42 gives "1.2", while 120 gives "2.40".
                        long first = Math.min(arc / 40, 2);
                        text.append(first).append('.').append(arc - 40 * first);
                    } else {
                        text.append('.').append(arc);
                    }
                    arc = 0;
                }
            }
            oid = text.toString();
        }
        return off;
    }
}
