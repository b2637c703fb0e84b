package EvriRen;

/**
 * The unchecked error every failed operation leaves with, carrying the failure as its cause; the
 * message is the cause's code and message.
 */
public class WrappedException extends RuntimeException {
  public WrappedException(Exception cause) {
    super(cause instanceof ExchangeException && ((ExchangeException)cause).getCode() != null
          ? ((ExchangeException)cause).getCode() + ": " + cause.getMessage()
          : cause.toString(), cause);
  }

  public WrappedException(String message) {
    super(message);
  }
}
