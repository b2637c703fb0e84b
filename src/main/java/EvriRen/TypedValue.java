package EvriRen;

/** A value with a type code, written as one tag-length-value element. */
abstract class TypedValue {

  protected int type;
  protected byte[] data;

  public abstract void writeTo(ValueWriter writer) throws WrapperException;
}
