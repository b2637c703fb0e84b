package EvriRen;

/**
 * Base of the handles that release a wrapped resource once.
 */
public abstract class Disposable {
	protected final Object resource;
	protected boolean disposed;

	protected Disposable(Object resource) {
		this.resource = resource;
	}
}
