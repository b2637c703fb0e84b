package EvriRen;

/*
 * Handle wrapper that calls onDispose() when it is released explicitly or finalized.
 */
public class ResourceHandle extends Disposable {

	/*
	 * Wraps the given resource.
	 */
	protected ResourceHandle(Object resource) {
	    super(resource);
	}
	
	/*
	 * Releases the handle before the object is collected.
	 */
    @Override
    public void finalize() throws Throwable {
        release();
        super.finalize();
    }

	/*
	 * Calls onDispose() with true on the first release (false afterwards) and marks the
	 * handle as disposed, even if onDispose() throws.
	 */
	public void release() {
        try {
            onDispose(!disposed);
        }
        finally {
            disposed = true;
        }
    }

	/*
	 * Called on release; disposing is true only if the handle was not disposed before.
	 * Override to free the resource.
	 */
	public void onDispose(boolean disposing) {
	}
}
