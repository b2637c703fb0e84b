package EvriRen;

/** Raises the driver's coded errors as SQLExceptions. */
public class Errors {

  /** Always throws: the message, formatted with the arguments when there are any. */
  public static void raise(String code, String message, Object[] args) throws SqlException {
    throw new SqlException(Messages.localize(null, message, args));
  }
}
