package EvriRen;

/**
 * Base of the SASL authentication string builders. encoding -1 leaves the string plain; any other
 * value asks for Base64.
 */
abstract class AbstractAuthBuilder {
	int encoding = -1;
}
