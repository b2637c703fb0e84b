package EvriRen;

/**
 * Base of the elements of an entity data model schema, which are read from the attributes of their
 * XML element and can be cloned.
 */
public class SchemaElement implements Cloneable {
	public SchemaElement() {
	}

	/** The subclass reads its own attributes from the reader. */
	public SchemaElement(String description, XmlAttributeReader reader) {
	}

	/** A schema-qualified name ("Model.Orders_Customer") without its namespace; "" for null. */
	protected String resolveName(String qualifiedName) {
		return qualifiedName == null ? "" : qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}
}
