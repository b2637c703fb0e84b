/*
 * Encodes and decodes a set (tag 0x31) of signer info entries kept in a Vector. encode writes each
 * entry into a scratch buffer, wraps it with the tag and appends it. decode opens a nested buffer,
 * reads its header and decodes entries until the content ends.
 */
package EvriRen;

import java.util.Vector;

/**
 * ASN.1 SignerInfos ::= SET OF SignerInfo
 */
class SignerInfoSet extends ConstructedCodec {

    Vector signerInfos = new Vector();

    public SignerInfoSet() {
        tag = 0x31;
    }

    public void addSignerInfo(SignerInfoEntry siEntry) {
        signerInfos.add(siEntry);
    }

    public int getSignerInfoCount() {
        return signerInfos.size();
    }

    public SignerInfoEntry getSignerInfo(int i) {
        return (SignerInfoEntry) signerInfos.get(i);
    }

    @Override
    public void encode(AsnBuffer outbound) throws NtlmException {
        AsnBuffer content = new AsnBuffer();
        for (int n = 0; n < signerInfos.size(); n++) {
            // Entries are checked one at a time, so a wrong type throws code 222 after earlier
            // entries were already written to the scratch buffer.
            if (!(signerInfos.get(n) instanceof SignerInfoEntry))
                throw new NtlmException(222, "Type validation error in SignerInfos.");

            ((SignerInfoEntry) signerInfos.get(n)).encode(content);
        }

        content.wrap(tag);
        outbound.append(content.getBuffer(), content.getStart(), content.getLength(), content.getEnd());
    }

    @Override
    public void decode(AsnBuffer inbound) throws NtlmException {
        AsnBuffer content = inbound.openNested();
        decodeHeader(content);

        // The list is replaced rather than extended, so entries added before decoding are dropped.
        signerInfos = new Vector();
        while (!content.atEnd()) {
            SignerInfoEntry nextSI = new SignerInfoEntry();
            nextSI.decode(content);
            signerInfos.add(nextSI);
        }
        content.closeNested();
    }
}
