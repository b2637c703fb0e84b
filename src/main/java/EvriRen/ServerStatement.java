/*
 * Executes one prepared statement from a binary-protocol COM_STMT_EXECUTE request. prepare keeps
 * the command so close can release its statement. execute skips the flags, reads the null bitmap
 * and any new parameter types, decodes each non-null parameter with readValue, and then invokes
 * the statement. Parameter data already sent separately is not read from the request, and it is
 * cleared after every execution.
 */
package EvriRen;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A prepared statement of one client of the SQL service: reads the parameters of COM_STMT_EXECUTE
 * in the binary protocol and runs the statement with them.
 */
class ServerStatement extends ParamCommand {

  private SqlCommand command;

  ServerStatement(QueryConnection connection) throws QueryException {
    super(connection);
  }

  @Override
  public Object prepare(SqlCommand command, int charsetCode) {
    this.command = command;
    return super.prepare(command, charsetCode);
  }

  /** Runs the statement with the parameters of a COM_STMT_EXECUTE request read past its handle. */
  Object execute(RequestData data, int charsetCode) throws QueryException {
    int n = getParamCount();
    // Skips the flags byte and the four-byte iteration count.
    data.readBytes(5); // flags, iteration count
    int[] types = getParamTypes();
    Object[] values = new Object[n];
    if (n > 0) {
      // The null bitmap has one bit per parameter, bit i % 8 of byte i / 8, so nine parameters
      // take two bytes.
      byte[] nulls = data.readBytes((n + 7) / 8);
      // A flag of 1 means two-byte types follow for every parameter and replace the prepared types
      // for this execution.
      if (data.readInt(1) == 1) {
        types = new int[n];
        for (int i = 0; i < n; i++) types[i] = data.readInt(2);
      }
      for (int i = 0; i < n; i++) {
        // Null parameters and those with separately sent data are not read here, and their values
        // stay null.
        if ((nulls[i / 8] & (1 << (i % 8))) == 0 && !hasParamData(i)) {
          values[i] = readValue(data, types[i], charsetCode);
        }
      }
    }
    try {
      return invoke(types, values, charsetCode, 0);
    } finally {
      // Runs even when invoke throws, so separately sent data never carries over into the next
      // execution.
      clearParamData();
    }
  }

  /** One value of the binary protocol, by its type (the low byte) and unsigned flag (0x8000). */
  private static Object readValue(RequestData data, int type, int charsetCode) throws QueryException {
    // Type 0x8008, for example, is an unsigned eight-byte integer.
    boolean unsigned = (type & 0x8000) != 0;
    switch (type & 0xff) {
      case 1:
        return unsigned ? data.readInt(1) : (int) (byte) data.readInt(1);
      case 2: case 13:
        return unsigned ? data.readInt(2) : (int) (short) data.readInt(2);
      case 3: case 9:
        // An unsigned four-byte value is read as a long so values above Integer.MAX_VALUE keep
        // their sign.
        return unsigned ? data.readLong(4) : (Object) data.readInt(4);
      case 8:
        long v = data.readLong(8);
        // An unsigned value with the top bit set would read as negative; -1 becomes BigDecimal
        // 18446744073709551615.
        return unsigned && v < 0 ? new BigDecimal(Long.toUnsignedString(v)) : (Object) v;
      case 4:
        return Float.intBitsToFloat(data.readInt(4));
      case 5:
        return Double.longBitsToDouble(data.readLong(8));
      case 6:
        return null;
      case 0: case 246:
        return new BigDecimal(TextDecoder.decode(data.readLengthBytes(), charsetCode));
      case 7: case 10: case 12:
        return readDateTime(data);
      case 11:
        return readTime(data);
      case 249: case 250: case 251: case 252:
        return data.readLengthBytes();
      case 15: case 245: case 247: case 248: case 253: case 254:
        return TextDecoder.decode(data.readLengthBytes(), charsetCode);
      default:
        throw new QueryException(3, Localizer.translate("The type of the parameters specified is not valid."));
    }
  }

  private static Timestamp readDateTime(RequestData data) {
    // The length byte is 0, 4, 7 or 11: four bytes give the date, seven add hour, minute and
    // second, and eleven add microseconds.
    int len = data.readInt(1);
    Calendar c = Calendar.getInstance();
    // Clearing sets the fields a short value omits to zero rather than to the current time.
    c.clear();
    if (len >= 4) c.set(data.readInt(2), data.readInt(1) - 1, data.readInt(1));
    if (len >= 7) c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), data.readInt(1),
        data.readInt(1), data.readInt(1));
    Timestamp t = new Timestamp(c.getTimeInMillis());
    if (len >= 11) t.setNanos(data.readInt(4) * 1000);
    return t;
  }

  private static Time readTime(RequestData data) {
    int len = data.readInt(1);
    if (len < 8) return new Time(0);
    // The sign and day count are skipped, so only the hour, minute and second are kept.
    data.readBytes(5); // sign, days
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(1970, 0, 1, data.readInt(1), data.readInt(1), data.readInt(1));
    // Skips the microseconds that a 12-byte value carries.
    data.readBytes(len - 8);
    return new Time(c.getTimeInMillis());
  }

  void close() throws SQLException {
    if (command != null) command.query.statement.close();
  }
}
