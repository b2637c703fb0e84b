package EvriRen;

/**
 * A part of an item record (ItemRecord); no members are read.
 */
class AttachmentRecord {
}
