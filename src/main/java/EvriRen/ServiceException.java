package EvriRen;

/** A service error of an operation, with a code, a message and an optional detail. */
public class ServiceException extends ExchangeException {

  private String detail;

  public ServiceException(String code, String message) {
    super(code, message);
  }

  public ServiceException(String code, String message, Throwable cause) {
    super(code, message);
    initCause(cause);
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }
}
