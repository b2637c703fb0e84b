package ewsstub;

/** Stands in for a server's NTLM authentication (placeholder). */
final class Ntlm {
  Ntlm(String user, String password) {
  }

  byte[] answer(String connection, byte[] message) {
    return null;
  }

  boolean verified(String connection) {
    return false;
  }
}
