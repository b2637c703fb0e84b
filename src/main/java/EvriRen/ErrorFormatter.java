package EvriRen;

/** Makes the message that a client sees for an error: its message, or its kind when it has none. */
class ErrorFormatter {

  static String format(Throwable e) {
    String message = e.getMessage();
    return message == null || message.length() == 0 ? e.getClass().getSimpleName() : message;
  }
}
