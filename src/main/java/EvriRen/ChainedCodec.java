package EvriRen;

/**
 * Codec for a tag wrapped around one subordinate codec.
 */
class ChainedCodec extends TlvCodec {

 /**
  * If this is still null at decode time, a plain TlvCodec is created; encode requires it to be
  * set.
  */
 TlvCodec next = null;

 public ChainedCodec() {
  tag = 0xA0;
 }

 public ChainedCodec(int t) {
  tag = t;
 }

 @Override
 public void encode(TlvBuffer outbound) throws CodecException {

  // encode the subordinate codec
  TlvBuffer content = new TlvBuffer();
  next.encode(content);

  // encode tags around value
  content.wrap(tag);
  outbound.append(content.toByteArray());
 }

 @Override
 public int decode(byte[] inbuf, int start) throws CodecException {
  // A call after a complete decode consumes nothing.
  if (decoded) return start;

  start = super.decode(inbuf, start);

  if (next == null) next = new TlvCodec();
  start = next.decode(inbuf, start);

  if (!next.decoded) return start;

  return finishDecode(inbuf, start);
 }

 @Override
 protected int decodeValue(byte[] inbuf, int start) {
  return start;
 }

 // for inbound codec; the given codec is used when no subordinate codec is set
 public int decodeWith(byte[] inbuf, int start, TlvCodec override) throws CodecException {

  start = super.decode(inbuf, start);

  // The override is used only when no subordinate codec is set yet; an existing one is kept.
  if (next == null) next = override;
  start = next.decode(inbuf, start);

  if (!next.decoded) return start;

  return finishDecode(inbuf, start);
 }

}
