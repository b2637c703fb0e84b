package EvriRen;

/** A service error with a code and a message. */
public class ExchangeException extends Exception {

  public ExchangeException() {
  }

  public ExchangeException(String code, String message) {
    super(message);
  }
}
