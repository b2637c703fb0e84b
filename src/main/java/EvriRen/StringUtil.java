package EvriRen;

/**
 * The text helpers under the name one family of files uses; see StringUtils.
 */
public class StringUtil extends StringUtils {
}
