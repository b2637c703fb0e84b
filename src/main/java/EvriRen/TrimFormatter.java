package EvriRen;

/**
 * The formatter {@code trim}: the value without leading and trailing blanks (null stays null).
 */
public class TrimFormatter extends FunctionBase {

	@Override
	public String format(String value, String[] args) {
		return value == null ? null : value.trim();
	}
}
