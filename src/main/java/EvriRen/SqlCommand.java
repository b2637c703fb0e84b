package EvriRen;

import java.util.Locale;

/** A statement that a client of the SQL service prepares: its text, its kind and its prepared query. */
class SqlCommand {

  final PreparedQuery query;
  private final String text;

  SqlCommand(String text, PreparedQuery query) {
    this.text = text;
    this.query = query;
  }

  String getText() {
    return text;
  }

  /** The statement's first word in upper case: SELECT, INSERT, UPDATE, DELETE, EXEC ... */
  String getCommandType() {
    String t = text.trim();
    int i = 0;
    while (i < t.length() && Character.isLetter(t.charAt(i))) i++;
    return t.substring(0, i).toUpperCase(Locale.ROOT);
  }
}
