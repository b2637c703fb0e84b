package EvriRen;

/**
 * The coded error under the name one family of operations uses; see ExchangeException.
 */
public class ServiceException extends ExchangeException {
  public ServiceException(String code, String message) {
    super(code, message);
  }

  public ServiceException(String code, String message, Throwable cause) {
    super(code, message);
    initCause(cause);
  }

  private String detail;

  public void setDetail(String detail) {
    this.detail = detail;
  }
}
