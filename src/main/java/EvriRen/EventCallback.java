package EvriRen;

import java.util.Vector;

/**
 * Receives the result rows of a queued event, or null when it failed.
 */
interface EventCallback {
	void onResult(Vector results);
}
