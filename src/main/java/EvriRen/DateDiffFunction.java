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
    private static Hashtable DATE_PART_MAP = new Hashtable();

    static {
        DATE_PART_MAP.put("year",0);
        DATE_PART_MAP.put("yy",0);
        DATE_PART_MAP.put("yyyy",0);
        DATE_PART_MAP.put("quarter",1);
        DATE_PART_MAP.put("qq",1);
        DATE_PART_MAP.put("q",1);
        DATE_PART_MAP.put("month",2);
        DATE_PART_MAP.put("mm",2);
        DATE_PART_MAP.put("m",2);
        DATE_PART_MAP.put("dayofyear",3);
        DATE_PART_MAP.put("dy",3);
        DATE_PART_MAP.put("y",3);
        DATE_PART_MAP.put("day",4);
        DATE_PART_MAP.put("dd",4);
        DATE_PART_MAP.put("d",4);
        DATE_PART_MAP.put("week",5);
        DATE_PART_MAP.put("wk",5);
        DATE_PART_MAP.put("ww",5);
        DATE_PART_MAP.put("weekday",6);
        DATE_PART_MAP.put("dw",6);
        DATE_PART_MAP.put("hour",7);
        DATE_PART_MAP.put("hh",7);
        DATE_PART_MAP.put("minute",8);
        DATE_PART_MAP.put("mi",8);
        DATE_PART_MAP.put("n",8);
        DATE_PART_MAP.put("second",9);
        DATE_PART_MAP.put("ss",9);
        DATE_PART_MAP.put("s",9);
        DATE_PART_MAP.put("millisecond",10);
        DATE_PART_MAP.put("ms",10);
        DATE_PART_MAP.put("microsecond",11);
        DATE_PART_MAP.put("mcs",11);
        DATE_PART_MAP.put("nanosecond",12);
        DATE_PART_MAP.put("ns",12);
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
            throw ErrorFactory.create(StringUtil.getTypeName(this), "You must set three parameters.", new Object[0]);
        }
        try {
            startDate = DateTimeValue.parse(args[1]);
        }
        catch (Exception exception) {
            throw ErrorFactory.create(StringUtil.getTypeName(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{args[1]});
        }
        try {
            endDate = DateTimeValue.parse(args[2]);
        }
        catch (Exception exception) {
            throw ErrorFactory.create(StringUtil.getTypeName(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{args[2]});
        }
        datePart = args[0] == null ? "" : args[0].toLowerCase();
        int partIndex = -1;
        if (DATE_PART_MAP.containsKey(datePart)) {
            partIndex = (Integer)DATE_PART_MAP.get(datePart);
        }
        switch (partIndex) {
            case 0: {
                throw ErrorFactory.create("datediff", "Year is not yet supported.", new Object[0]);
            }
            case 1: {
                throw ErrorFactory.create("datediff", "Quarter is not yet supported.", new Object[0]);
            }
            case 2: {
                throw ErrorFactory.create("datediff", "Month is not yet supported.", new Object[0]);
            }
            case 3: {
                throw ErrorFactory.create("datediff", "Dayofyear is not yet supported.", new Object[0]);
            }
            case 4: {
                unit = 0;
                return "" + endDate.diff(startDate, unit);
            }
            case 5: {
                throw ErrorFactory.create("datediff", "Week is not yet supported.", new Object[0]);
            }
            case 6: {
                throw ErrorFactory.create("datediff", "Weekday is not yet supported.", new Object[0]);
            }
            case 7: {
                unit = 1;
                return "" + endDate.diff(startDate, unit);
            }
            case 8: {
                unit = 2;
                return "" + endDate.diff(startDate, unit);
            }
            case 9: {
                unit = 3;
                return "" + endDate.diff(startDate, unit);
            }
            case 10: {
                unit = 4;
                return "" + endDate.diff(startDate, unit);
            }
            case 11: {
                throw ErrorFactory.create("datediff", "Microsecond is not yet supported.", new Object[0]);
            }
            case 12: {
                throw ErrorFactory.create("datediff", "Nanosecond is not yet supported.", new Object[0]);
            }
        }
        throw ErrorFactory.create("DataException", "Invalid date part string [{0}].", new Object[]{datePart});
    }
}
