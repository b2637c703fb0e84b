package EvriRen;

import java.util.regex.Matcher;

/**
 * The result of applying a regular expression to a text: whether it occurs, and replace-all.
 */
public class RegexMatch {
	private final Matcher matcher;

	public RegexMatch(String input, Matcher matcher) {
		this.matcher = matcher;
	}

	public boolean isMatch() {
		return matcher.reset().find();
	}

	public String replace(String replacement) {
		return matcher.reset().replaceAll(replacement);
	}
}
