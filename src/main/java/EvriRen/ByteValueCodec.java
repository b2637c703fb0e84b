package EvriRen;

/**
 * Sequence (tag 0x30) made of two element codecs.
 */
class ByteValueCodec extends TaggedCodec {

 ElcAdapter encoder = new ElcAdapter();
 ElementCodec decoder = new ElementCodec();

 public ByteValueCodec() {
  tag = 0x30;
 }

 // for outbound codec
 @Override
 public void encode(DerBuffer outbound) throws ProtocolException {
  DerBuffer content = new DerBuffer();
  encoder.encode(content);
  decoder.encode(content);
  content.wrap(tag);
  outbound.append(content.toByteArray());
 }

 // for inbound codec
 @Override
 protected int decodeValue(byte[] inbuf, int start) {
  // Decoding stops at the first incomplete element and returns its position, so finishDecode runs
  // only after both elements have decoded.
  int rc = encoder.decode(inbuf, start);
  if (!encoder.decoded) return rc;
  rc = decoder.decode(inbuf, rc);
  if (!decoder.decoded) return rc;
  return finishDecode(inbuf, rc);
 }
}
