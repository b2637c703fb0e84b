package EvriRen;

/**
 * Root of the record classes; it carries no state.
 */
public class DataRecord {
}
