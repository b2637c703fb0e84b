package EvriRen;

/** Reading helpers over a SqlTokenizer. */
public class SqlReader {

  /** Moves to the next token and returns its text. */
  public static String nextToken(SqlTokenizer tokenizer) {
    return tokenizer.next().text;
  }
}
