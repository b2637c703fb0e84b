/*
 * Holds one relationship entry of a schema. The relationship name and its two roles come from XML
 * attributes. The entity, set, field, count and version values start as empty strings or zero and
 * are filled through setters.
 */
package EvriRen;

public class EntityRelationship extends SchemaElement{

	/**
	 * Raw attribute value: getRelationship returns it as read, while getRelationshipKey passes it
	 * through the inherited resolveName.
	 */
	private String relationship = "";

	/**
	 * fromRole and toRole have no setters, so they stay empty unless the XML constructor assigns
	 * them.
	 */
	private String fromRole = "";
	private String entityName  = "";
	private String entitySetName = "";

	private int entityType = 0;

	private String description  = "";

	private int maxCount = 0;

	private String toRole  = "";

	private String fieldName = "";
	private String targetSet = "";
	private int version = 0;
	private String note = "";

	public EntityRelationship() {
	}

	public String getFromRole() {
		return fromRole;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntitySetName() {
		return entitySetName;
	}

	public void setEntitySetName(String entitySetName) {
		this.entitySetName = entitySetName;
	}

	public int getEntityType() {
		return entityType;
	}

	public void setEntityType(int entityType) {
		this.entityType = entityType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description)  {
		this.description = description;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getRelationshipKey(){
		return resolveName(relationship);
	}

	public String getToRole() {
		return toRole;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getTargetSet() {
		return targetSet;
	}

	public void setTargetSet(String targetSet) {
		this.targetSet = targetSet;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * The superclass is built from the same reader first; each attribute read then replaces its
	 * empty default.
	 */
	public EntityRelationship(String description, XmlAttributeReader xmlReader) {

		super(description, xmlReader);

		relationship = xmlReader.getAttribute("Relationship");
		fromRole = xmlReader.getAttribute("FromRole");
		toRole = xmlReader.getAttribute("ToRole");
	}

	public String getRelationship(){ return relationship;}

	/**
	 * Delegates to the superclass clone and adds no copying of its own.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
