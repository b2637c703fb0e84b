package EvriRen;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/**
 * A point in time parsed from ISO-8601 text (date, date and time with 'T' or a blank, with or
 * without an offset; no offset means UTC), and the difference of two in a unit.
 */
public class DateTimeValue {
	/** Milliseconds of a day, hour, minute, second and millisecond: units 0 to 4. */
	private static final long[] UNIT_MILLIS = { 86400000L, 3600000L, 60000L, 1000L, 1L };

	private final long millis;

	private DateTimeValue(long millis) {
		this.millis = millis;
	}

	public static DateTimeValue parse(String text) {
		String t = text.trim().replace(' ', 'T');
		try {
			return new DateTimeValue(OffsetDateTime.parse(t).toInstant().toEpochMilli());
		} catch (DateTimeParseException e) {
			// no offset: UTC
		}
		if (t.indexOf('T') < 0) {
			return new DateTimeValue(LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
		}
		return new DateTimeValue(LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli());
	}

	/**
	 * The number of unit boundaries (0 day, 1 hour, 2 minute, 3 second, 4 millisecond) crossed
	 * from start to this point, negative when start is later.
	 */
	public long diff(DateTimeValue start, int unit) {
		long u = UNIT_MILLIS[unit];
		return Math.floorDiv(millis, u) - Math.floorDiv(start.millis, u);
	}
}
