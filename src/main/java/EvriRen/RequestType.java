package EvriRen;

/** The commands of the MySQL client/server protocol that the SQL service answers, by command byte. */
enum RequestType {
  QUIT(1), INIT_DB(2), QUERY(3), PING(14), STMT_PREPARE(22), STMT_EXECUTE(23), STMT_SEND_LONG_DATA(24),
  STMT_CLOSE(25), STMT_RESET(26);

  private final int code;

  RequestType(int code) {
    this.code = code;
  }

  /** The command of this byte, or null for one the service does not know. */
  static RequestType of(int code) {
    for (RequestType t : values()) {
      if (t.code == code) return t;
    }
    return null;
  }
}
