package EvriRen;

/** The text helpers under another name. */
public class StringUtil extends StringUtils {
}
