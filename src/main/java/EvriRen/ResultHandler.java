package EvriRen;

/**
 * Receives each row that an operation run through InputParameters.invoke pushes.
 */
public interface ResultHandler {
  void handleResult(ResultRow row) throws ServiceException;
}
