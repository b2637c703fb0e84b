package EvriRen;

/**
 * Receives each row that an operation run through InputParameters.execute pushes.
 */
public interface ResultCallback {
  void onResult(ResponseMessage row) throws ExchangeException;
}
