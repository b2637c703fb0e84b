package EvriRen;

/** A value with a type code, written as one tag-length-value element. */
class TypedValue {

  protected int type;
  protected byte[] data;

  public void writeTo(ValueWriter writer) throws WrapperException {
    writer.writeValue(data, type);
  }
}
