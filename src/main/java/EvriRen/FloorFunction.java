package EvriRen;

/**
 * An attribute that returns the largest integer less than or equal to the value
 * specified in the given attribute.
 * 
 */

public class FloorFunction extends AbstractFunction implements Evaluable
{
  /**
   * The title uses the name reported by StringUtil.nameOf for this instance.
   */
  public String describe()
  {
    return new StringBuilder()
      .append("<rsb:info title='[rss:attr | ").append(StringUtil.nameOf(this)).append("()]' desc='Returns the largest integer less than or equal to the numeric attribute value.'>")
      .append("<ns prefix=Math             name=http://www.rssbus.com/formatters/math />")
      .append("<output desc='The largest integer greater than or equal to the specified attribute value.'/>")
      .append("</rsb:info>")
      .toString();
  }

  /**
   * Evaluates the attribute.
   * 
   * @param value
   *          The value to use to evaluate the function.
   * @param args
   *          The arguments to pass to the evaluator.
   * @return The new value.
   * 
   * @exception ExchangeException
   */
  @Override
  public String evaluate(String value, String[] args) throws ExchangeException
  {
    // 0.0 is passed as the default for value. Floor rounds toward negative infinity: "2.9" gives 2
    // and "-2.5" gives -3.
    return StringUtil.formatNumber(Math.floor(StringUtil.parseNumber(value, 0.0)));
  }
}
