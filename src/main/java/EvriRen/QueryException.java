package EvriRen;

/** An error of the SQL service, with the error number that the client receives in the error packet. */
class QueryException extends Exception {

  final int code;

  QueryException(int code, String message) {
    super(message);
    this.code = code;
  }
}
