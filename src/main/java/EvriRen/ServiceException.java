package EvriRen;

/**
 * The coded error under the name one family of operations uses; see ExchangeException.
 */
public class ServiceException extends ExchangeException {
  public ServiceException(String code, String message) {
    super(code, message);
  }
}
