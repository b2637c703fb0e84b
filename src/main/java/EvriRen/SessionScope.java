/*
 * Exposes the attributes of the HTTP context that is current at construction as a script scope
 * named _session. Names are lowercased before any read or write. getNames returns only the keys
 * that match both the caller's filter and this scope's own filter. If there is no context or
 * attribute set, reads and writes throw ServiceException, and getNames returns an empty list.
 */
package EvriRen;

import java.util.Vector;

class SessionScope extends BaseScope {
	public static final String SESSION_SCOPE = "_session";
	
	// -- Constructor
	public SessionScope() {
		// Obtain the http context for the scope...
		this.session = HttpContextHolder.current();
		
		// Set the name of the scope...
		this.scopeName = SESSION_SCOPE;
	}
		
	public String filter = "*";

	@Override
	public Scope getChild(String filter, boolean recurse) {
		// Each child is a new scope that captures the context current at that moment. It is
		// narrowed only by the given filter, not by this scope's filter.
		SessionScope scope = new SessionScope();
		scope.filter = filter;
		return scope;
	}
	
	@Override
	public String getValue(String v, boolean context) throws ServiceException {
		String name = v.toLowerCase();
		HttpContext session = this.session;
		if ((session != null) && (session.getAttributes() != null)){
			// Read the value from the session
			return session.getAttributes().get(name);
		} else {
			// Not available...
			throw new ServiceException("rsb:session", "An http session is not associated with the current request.");
		}
	}
	
	@Override
	public Vector getNames(String filter, boolean context) {
		if (filter == null) {
			// A null filter is treated like the default "*".
			filter = "*";
		}
		
		Vector v = new Vector();
		if ((this.session != null) && (this.session.getAttributes() != null)){
			// Collect the session keys that match both filters
			String[] keys = this.session.getAttributes().getNames();
			for (int i=0;i<keys.length;i++) {
				// Keys are compared as stored, without lowercasing.
				if (FilterUtils.matches(keys[i], filter) && FilterUtils.matches(keys[i], this.filter)) {
					v.add(keys[i]);
				}
			}
		}
	
		return v;
	}
	
	@Override
	public void setValue(String v, String value) throws ServiceException {
		String name = v.toLowerCase();
		HttpContext session = this.session;
		if ((session != null) && (session.getAttributes() != null)){
			session.getAttributes().set(name, value);
		} else {
			// Session not available...
			throw new ServiceException("rsb:session", "An http session is not associated with the current request.");
		}
	}
	
	private HttpContext session = null;
}
