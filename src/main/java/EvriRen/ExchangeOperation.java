package EvriRen;

/**
 * An EWS operation. Its entry is execute(RequestParams), execute(InputParameters),
 * updateItem(InputParameters) or run(RequestParams); InputParameters runs whichever it has.
 */
public interface ExchangeOperation {
  default String describe() {
    return "";
  }
}
