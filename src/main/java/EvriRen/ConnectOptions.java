package EvriRen;

/**
 * Options of one ProtocolClient.connect call; the files set none, so it carries none.
 */
class ConnectOptions {
}
