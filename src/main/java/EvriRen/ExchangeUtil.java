package EvriRen;

/**
 * The EWS helpers under the name one family of operations uses; see ExchangeUtils. It adds the
 * contact item path.
 */
class ExchangeUtil extends ExchangeUtils {
  public static String contactPath = itemPathFor("contacts");
}
