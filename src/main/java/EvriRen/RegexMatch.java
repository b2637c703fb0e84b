package EvriRen;

import java.util.regex.Matcher;

/**
 * The matches of a pattern in one input text.
 */
class RegexMatch {
	private final String input;
	private final Matcher matcher;

	RegexMatch(String input, Matcher matcher) {
		this.input = input;
		this.matcher = matcher;
	}

	/** Whether the pattern occurs anywhere in the input. */
	boolean isMatch() {
		matcher.reset(input);
		return matcher.find();
	}

	/** The input with every match replaced. */
	String replace(String replacement) {
		matcher.reset(input);
		return matcher.replaceAll(replacement);
	}
}
