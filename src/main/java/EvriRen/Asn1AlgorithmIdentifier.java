/*
 * Encodes and decodes an algorithm identifier sequence made of an object id and optional
 * parameters.
 */
package EvriRen;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
class Asn1AlgorithmIdentifier extends Asn1Element {
    Asn1ObjectId algorithm = new Asn1ObjectId();
    Asn1Element parameters = new Asn1Element();

    public Asn1AlgorithmIdentifier() {
        tag = 0x30;
    }

    @Override
    public void encode(Asn1OutputStream out) throws ProtocolException {
        Asn1OutputStream content = new Asn1OutputStream();
        algorithm.encode(content);
        // Parameters are written only once they have been parsed, so a newly built element leaves
        // them out.
        if (parameters.parsed) {
            parameters.encode(content);
        }
        content.wrap(tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int off) {
        off = algorithm.decode(b, off);
        if (!algorithm.parsed) {
            return off;
        }
        // Parameters are read only when bytes remain inside this sequence's content, and a failed
        // read of either part returns its offset at once.
        if (off < contentStart + contentLength) {
            off = parameters.decode(b, off);
            if (!parameters.parsed) {
                return off;
            }
        }
        return endDecode(b, off);
    }
}
