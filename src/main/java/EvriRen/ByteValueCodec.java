/*
 * Encodes two element codecs back to back inside a tag-0x30 wrapper, and decodes them in the same
 * order.
 */
package EvriRen;

/**
 * Sequence (tag 0x30) made of two element codecs.
 */
class ByteValueCodec extends TaggedCodec {

 ElcAdapter firstElement = new ElcAdapter();
 ElementCodec secondElement = new ElementCodec();

 public ByteValueCodec() {
  tag = 0x30;
 }

 // for outbound codec
 @Override
 public void encode(DerBuffer outbound) throws ProtocolException {
  DerBuffer content = new DerBuffer();
  firstElement.encode(content);
  secondElement.encode(content);
  content.wrap(tag);
  outbound.append(content.toByteArray());
 }

 // for inbound codec
 @Override
 protected int decodeValue(byte[] inbuf, int start) {
  int off = firstElement.decode(inbuf, start);
  // An incomplete element returns the offset reached, without trying the next element or
  // finishing.
  if (!firstElement.decoded) return off;
  off = secondElement.decode(inbuf, off);
  if (!secondElement.decoded) return off;
  return finishDecode(inbuf, off);
 }
}
