/*
 * ASN.1 SEQUENCE (tag 0x30) made of two fields, encoded in order and decoded in the same order.
 * Both fields are written into a separate buffer before the header, so their combined length is
 * known. Decoding stops at the first field that fails and returns the offset it reached.
 */
package EvriRen;

class SequenceElement extends AsnElement
{
  AsnField firstElement = new AsnField();
  AsnField secondElement = new AsnField();

  public SequenceElement() {
    this.tag = 0x30;
  }

  @Override
  public void writeTo(ByteWriter result) {

    ByteWriter values = new ByteWriter();

    // elements
    this.firstElement.writeTo(values);
    this.secondElement.writeTo(values);

    // identifier and length
    values.writeHeader(this.tag);
    result.write(values.toByteArray());
  }

  @Override
  protected int decodeElements(byte[] val,int offset){

    int x = this.firstElement.decode(val,offset);
    if(!firstElement.decoded)
      return x;

    x = this.secondElement.decode(val,x);
    if(!secondElement.decoded)
      return x;

    // Reached only when both fields decoded, starting from the offset just past the second field.
    return this.finishDecode(val,x);
  }
}
