package EvriRen;

/** Receives the messages of a script or schema one by one. */
public interface MessageHandler {

  void handleMessage(ResponseMessage message) throws ExchangeException;
}
