package EvriRen;

/**
 * A checked error with a code (such as "ExchangeError [ErrorItemNotFound]") and a message.
 */
public class ExchangeException extends Exception {
  private String code;

  public ExchangeException() {
  }

  public ExchangeException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
