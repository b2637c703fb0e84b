package EvriRen;

/** A service error of an operation, with a code, a message and an optional detail. */
public class ServiceException extends ExchangeException {

  public ServiceException(String code, String message) {
    super(code, message);
  }
}
