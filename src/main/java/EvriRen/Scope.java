package EvriRen;

import java.util.Vector;

/**
 * A named set of script variables (such as "_log" or "_session").
 */
interface Scope {
	Scope getChild(String filter, boolean recurse);

	String getValue(String name, boolean context) throws ServiceException;

	Vector getNames(String filter, boolean context);

	void setValue(String name, String value) throws ServiceException;
}
