/*
 * Returns Math.PI as text and accepts no arguments; getInfo describes the function for callers.
 */
package EvriRen;

public class PiFunction extends FunctionBase implements Evaluable {

	public String getInfo() {
		return "<rsb:info title='PI ( )' desc='Returns the constant value of pi.'>"
				+ "<ns prefix=SqlMath        name=http://www.formatter-host.example/formatters/string />"
				+ "<output desc='The constant value of pi.' xs:type='double'/>"
				+ "</rsb:info>";
	}

	@Override
	public String evaluate(String[] params) throws ExchangeException {
		// Example: an empty array returns "3.141592653589793"; any argument at all raises the
		// ErrorFactory error.
		if (params.length != 0) {
			throw ErrorFactory.create("LOG", "No parameters are accepted.");
		}
		return String.valueOf(Math.PI);
	}

}
