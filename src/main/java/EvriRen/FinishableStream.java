/*
 * A StreamBase that turns off mark support and calls complete when finished.
 */
package EvriRen;

class FinishableStream extends StreamBase {
	// -- Constructor
	public FinishableStream() {
		markSupported = false;
	}
	
	@Override
	protected void finish() {
		complete();
	}
}
