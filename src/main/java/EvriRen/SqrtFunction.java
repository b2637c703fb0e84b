/*
 * A formatter that reads the attribute value as a number, with 0.0 as the parse default, and
 * returns its square root formatted as text.
 */
package EvriRen;

/**
 * Calcula a raiz quadrada do valor numérico do atributo.
 */
public class SqrtFunction extends AbstractFunction implements Formatter {

	
	public SqrtFunction() {}

	public String describe() {
		return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()" + "]' desc='Returns the square root of the numeric attribute value.'>" + "<ns prefix=Math             name=http://www.formatters.example/formatters/math />" +
		"<output desc='The square root of the attribute value.'/>" + "</rsb:info>";
	}

	@Override
	public String evaluate(String value, String[] parameters) throws ServiceException {
		// Math.sqrt returns NaN for a negative number, and that NaN is what gets formatted.
		return StringUtils.formatNumber(Math.sqrt(StringUtils.parseNumber(value, 0.0)));
	}
}
