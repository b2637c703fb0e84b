package EvriRen;

import java.time.Instant;

/**
 * Time stamps as text.
 */
class DateUtils {
	/** The current time in ISO-8601 UTC form. */
	static String now() {
		return Instant.now().toString();
	}
}
