package EvriRen;

/**
 * Body part of a record (see RecordHeader).
 */
class RecordBody extends RecordHeader {
}
