package EvriRen;

import java.util.Vector;

/**
 * The description of a script operation: its name, and its outputs and fields as ColumnInfo.
 */
class OperationInfo {
	String name;
	Vector outputs = new Vector();
	Vector fields = new Vector();
}
