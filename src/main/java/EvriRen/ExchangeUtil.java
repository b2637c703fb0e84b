package EvriRen;

/**
 * The EWS helpers under the name one family of operations uses; see ExchangeUtils. It adds the
 * contact item path and logFields, which logs request and response as logRequestResponse does.
 */
class ExchangeUtil extends ExchangeUtils {
  public static String contactPath = itemPathFor("contacts");

  public static void logFields(InputParameters pp, SoapRequest trans) throws ServiceException {
    logRequestResponse(pp, trans);
  }
}
