package EvriRen;

/**
 * An error in a script element, naming the element kind and carrying the element.
 */
class ScriptElementException extends ExchangeException {
	final XmlElement element;

	ScriptElementException(String elementName, String message, XmlElement element) {
		super(elementName, message);
		this.element = element;
	}
}
