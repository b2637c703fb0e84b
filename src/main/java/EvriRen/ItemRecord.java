/*
 * A plain holder of an item's fields (owner, dates, identifiers, sizes, recipient, binary and MIME
 * data, body and attachments) with no behavior.
 */
package EvriRen;

import java.util.Date;

/**
 * Simple structure to hold the data of an item.
 *
 */
class ItemRecord {
	public ItemOwner owner;
	public Date createdDate;
	public String changeKey;
	public short version;
	public int size;
	public long timestamp;
	public long length;
	public String name;
	public String location;
	public String itemId;
	public RecipientInfo recipient;
	public BinaryData data;
	public BinaryData mimeContent;
	public ItemBody body;
	public AttachmentRecord[] attachments;
}
