package EvriRen;

import java.util.Vector;

/**
 * Base of the script elements that are operations: their script language and child operations.
 */
public class ScriptOperation {
	String language;
	Vector operations = new Vector();
}
