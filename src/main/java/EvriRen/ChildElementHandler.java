package EvriRen;

/**
 * A script element told of each child element attached below it.
 */
interface ChildElementHandler {
	void attach(XmlElement child) throws ScriptElementException;
}
