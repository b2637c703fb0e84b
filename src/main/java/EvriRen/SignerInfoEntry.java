package EvriRen;

/**
 * CMS SignerInfo SEQUENCE, kept as its raw content.
 */
class SignerInfoEntry extends ConstructedCodec {
    public SignerInfoEntry() {
        tag = 0x30;
    }
}
