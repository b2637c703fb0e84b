/*
 * Holds a link's title, href and rel, which are set once in the constructor and only read
 * afterwards.
 */
package EvriRen;

/**
 * An Atom link: title, href and rel.
 */
class AtomLink {
	private final String title;
	private final String href;
	private final String rel;

	AtomLink(String title, String href, String rel) {
		this.title = title;
		this.href = href;
		this.rel = rel;
	}

	String getTitle() {
		return title;
	}

	String getHref() {
		return href;
	}

	String getRel() {
		return rel;
	}
}
