package EvriRen;

/**
 * Text that can be changed in place; empty at first.
 */
class TextBuffer {
	private final StringBuilder text = new StringBuilder();

	void setText(String value) {
		text.setLength(0);
		text.append(value == null ? "" : value);
	}

	String getText() {
		return text.toString();
	}

	boolean textEquals(String value) {
		return text.toString().equals(value);
	}

	/** Replaces every occurrence of target. */
	void replace(String target, String replacement) {
		setText(getText().replace(target, replacement == null ? "" : replacement));
	}
}
