/*
 * TypedValue with type code 3 that writes its data under that code.
 */
package EvriRen;

class IntegerValue extends TypedValue
{
  public IntegerValue()
  {
    this.type = 3;
  }

  @Override
  public void writeTo(ValueWriter value) throws WrapperException
  {
    value.writeValue(this.data,this.type);
  }
}
