package EvriRen;

/**
 * The description helper under the name one family of operations uses; see DocBuilder.
 */
public class DescriptionFormatter extends DocBuilder {
}
