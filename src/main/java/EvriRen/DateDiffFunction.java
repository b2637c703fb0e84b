/*
 * Implements the DATEDIFF script function. It requires exactly three arguments, parses the second
 * and third as DateTimeValue dates, and resolves the first to a date-part code through a
 * case-insensitive alias table. It then returns endDate.diff(startDate, unit) as a decimal string.
 * Only the day, hour, minute, second and millisecond parts map to a unit code and produce a value.
 * Every other recognized part, and any unrecognized text, ends in an error built by ErrorFactory.
 * getInfo returns the markup that describes the function's signature and inputs.
 */
package EvriRen;

import java.util.Hashtable;

/**
 * <p>
 * Implementation of the <strong>DATEDIFF</strong> function. The function is
 * described by the info string returned from getInfo().
 * </p>
 *
 */
public class DateDiffFunction
extends FunctionBase
implements Evaluable {
    /**
     * Internal date-part codes used as map values and switch labels; they are not the unit codes
     * that are passed to DateTimeValue.diff.
     */
    private static final int YEAR = 0;
    private static final int QUARTER = 1;
    private static final int MONTH = 2;
    private static final int DAY_OF_YEAR = 3;
    private static final int DAY = 4;
    private static final int WEEK = 5;
    private static final int WEEKDAY = 6;
    private static final int HOUR = 7;
    private static final int MINUTE = 8;
    private static final int SECOND = 9;
    private static final int MILLISECOND = 10;
    private static final int MICROSECOND = 11;
    private static final int NANOSECOND = 12;
    /**
     * Maps each lower-case alias to its date-part code, with several aliases sharing a code.
     * Single letters do not always stand for the first letter of a part: "y" means day of year and
     * "n" means minute. The table is filled once in the static block and only read afterwards.
     */
    private static Hashtable DATE_PART_MAP = new Hashtable();

    static {
        DATE_PART_MAP.put("year",YEAR);
        DATE_PART_MAP.put("yy",YEAR);
        DATE_PART_MAP.put("yyyy",YEAR);
        DATE_PART_MAP.put("quarter",QUARTER);
        DATE_PART_MAP.put("qq",QUARTER);
        DATE_PART_MAP.put("q",QUARTER);
        DATE_PART_MAP.put("month",MONTH);
        DATE_PART_MAP.put("mm",MONTH);
        DATE_PART_MAP.put("m",MONTH);
        DATE_PART_MAP.put("dayofyear",DAY_OF_YEAR);
        DATE_PART_MAP.put("dy",DAY_OF_YEAR);
        DATE_PART_MAP.put("y",DAY_OF_YEAR);
        DATE_PART_MAP.put("day",DAY);
        DATE_PART_MAP.put("dd",DAY);
        DATE_PART_MAP.put("d",DAY);
        DATE_PART_MAP.put("week",WEEK);
        DATE_PART_MAP.put("wk",WEEK);
        DATE_PART_MAP.put("ww",WEEK);
        DATE_PART_MAP.put("weekday",WEEKDAY);
        DATE_PART_MAP.put("dw",WEEKDAY);
        DATE_PART_MAP.put("hour",HOUR);
        DATE_PART_MAP.put("hh",HOUR);
        DATE_PART_MAP.put("minute",MINUTE);
        DATE_PART_MAP.put("mi",MINUTE);
        DATE_PART_MAP.put("n",MINUTE);
        DATE_PART_MAP.put("second",SECOND);
        DATE_PART_MAP.put("ss",SECOND);
        DATE_PART_MAP.put("s",SECOND);
        DATE_PART_MAP.put("millisecond",MILLISECOND);
        DATE_PART_MAP.put("ms",MILLISECOND);
        DATE_PART_MAP.put("microsecond",MICROSECOND);
        DATE_PART_MAP.put("mcs",MICROSECOND);
        DATE_PART_MAP.put("nanosecond",NANOSECOND);
        DATE_PART_MAP.put("ns",NANOSECOND);
    }

    public String getInfo() {
        return "<rsb:info title='DATEDIFF ( datepart , startdate , enddate )' desc='Returns the difference (a signed integer) of the specified time interval between the specified start date and end date.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='datepart' desc='The part of the date that is the time interval of the difference between the start date and end date. The valid values and abbreviations are day (dd, d), hour (hh), minute (mi, n), second (ss, s), and millisecond (ms).' req=true/><input name='startdate' desc='The datetime expression of the start date.' req=true/><input name='enddate' desc='The datetime expression of the end date.' req=true/><output desc='The difference (integer).' xs:type='int'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws ExchangeException {
        int unit;
        String datePart;
        DateTimeValue startDate;
        DateTimeValue endDate;
        if (args.length != 3) {
            throw ErrorFactory.create(StringUtil.nameOf(this), "You must set three parameters.");
        }
        // Both dates are parsed before the date part is looked up, so a bad date is reported even
        // when the part is also invalid.
        try {
            startDate = DateTimeValue.parse(args[1]);
        }
        catch (Exception exception) {
            // Any parse failure, whatever its exception type, is rethrown with the offending text
            // filled into the {0} placeholder.
            throw ErrorFactory.create(StringUtil.nameOf(this), "The value is not a valid datetime. Provided [{0}].", args[1]);
        }
        try {
            endDate = DateTimeValue.parse(args[2]);
        }
        catch (Exception exception) {
            throw ErrorFactory.create(StringUtil.nameOf(this), "The value is not a valid datetime. Provided [{0}].", args[2]);
        }
        // A null part becomes the empty string, which has no map entry and so reaches the
        // invalid-part error at the end. Lower-casing makes "MS" and "ms" equivalent.
        datePart = args[0] == null ? "" : args[0].toLowerCase();
        // -1 matches no case label, so it stands for an unknown part.
        int partIndex = -1;
        if (DATE_PART_MAP.containsKey(datePart)) {
            // Values were stored autoboxed, so the raw table returns an Object that is cast back
            // to Integer and unboxed.
            partIndex = (Integer)DATE_PART_MAP.get(datePart);
        }
        switch (partIndex) {
            case YEAR: {
                throw ErrorFactory.create("datediff", "Year is not yet supported.");
            }
            case QUARTER: {
                throw ErrorFactory.create("datediff", "Quarter is not yet supported.");
            }
            case MONTH: {
                throw ErrorFactory.create("datediff", "Month is not yet supported.");
            }
            case DAY_OF_YEAR: {
                throw ErrorFactory.create("datediff", "Dayofyear is not yet supported.");
            }
            case DAY: {
                // DAY, HOUR, MINUTE, SECOND and MILLISECOND translate to unit codes 0 through 4 in
                // that order. For example, "mi" resolves to MINUTE and unit 2. Concatenating with
                // "" turns the diff result into the returned string.
                unit = 0;
                return "" + endDate.diff(startDate, unit);
            }
            case WEEK: {
                throw ErrorFactory.create("datediff", "Week is not yet supported.");
            }
            case WEEKDAY: {
                throw ErrorFactory.create("datediff", "Weekday is not yet supported.");
            }
            case HOUR: {
                unit = 1;
                return "" + endDate.diff(startDate, unit);
            }
            case MINUTE: {
                unit = 2;
                return "" + endDate.diff(startDate, unit);
            }
            case SECOND: {
                unit = 3;
                return "" + endDate.diff(startDate, unit);
            }
            case MILLISECOND: {
                unit = 4;
                return "" + endDate.diff(startDate, unit);
            }
            case MICROSECOND: {
                throw ErrorFactory.create("datediff", "Microsecond is not yet supported.");
            }
            case NANOSECOND: {
                throw ErrorFactory.create("datediff", "Nanosecond is not yet supported.");
            }
        }
        // Reached only when partIndex is -1, because every recognized code either returns or
        // throws inside the switch.
        throw ErrorFactory.create("DataException", "Invalid date part string [{0}].", datePart);
    }
}
