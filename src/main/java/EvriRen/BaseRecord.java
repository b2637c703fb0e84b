/*
 * Declares a subclass of DataRecord that adds no fields or methods of its own.
 */
package EvriRen;

public class BaseRecord extends DataRecord {
}
