package EvriRen;

/**
 * An EWS operation whose entry is execute(InputParameters).
 */
public interface ExchangeCommand extends ExchangeOperation {
  void execute(InputParameters context) throws ServiceException;
}
