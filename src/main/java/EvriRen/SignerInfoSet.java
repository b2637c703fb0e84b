package EvriRen;

import java.util.Vector;

/**
 * ASN.1 SignerInfos ::= SET OF SignerInfo
 */
class SignerInfoSet extends ConstructedCodec {

    /**
     * Encoded in insertion order, without DER sorting of the SET OF elements.
     */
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
        AsnBuffer codec = new AsnBuffer();
        for (int n = 0; n < signerInfos.size(); n++) {
            if (!(signerInfos.get(n) instanceof SignerInfoEntry))
                throw new NtlmException(222, "Type validation error in SignerInfos.");

            ((SignerInfoEntry) signerInfos.get(n)).encode(codec);
        }

        codec.wrap(tag);
        outbound.append(codec.getBuffer(), codec.getStart(), codec.getLength(), codec.getEnd());
    }

    @Override
    public void decode(AsnBuffer inbound) throws NtlmException {
        AsnBuffer codec = inbound.openNested();
        decodeHeader(codec);

        // Decoding replaces any entries added earlier and reads entries until the nested content
        // ends.
        signerInfos = new Vector();
        while (!codec.atEnd()) {
            SignerInfoEntry nextSI = new SignerInfoEntry();
            nextSI.decode(codec);
            signerInfos.add(nextSI);
        }
        codec.closeNested();
    }
}
