package EvriRen;

/** A token of SQL text: a word, a quoted name, a string or number literal, a parameter marker or a symbol. */
public class Token {

  static final int WORD = 0, NAME = 1, STRING = 2, NUMBER = 3, PARAM = 4, SYMBOL = 5, END = 6;

  public final String text;
  final int type;

  Token(int type, String text) {
    this.type = type;
    this.text = text;
  }

  /** A token equals a String when it is that keyword or symbol, without regard to case. */
  @Override
  public boolean equals(Object o) {
    if (o instanceof String) return (type == WORD || type == SYMBOL) && text.equalsIgnoreCase((String) o);
    return o instanceof Token && ((Token) o).type == type && ((Token) o).text.equals(text);
  }

  @Override
  public int hashCode() {
    return text.toUpperCase().hashCode();
  }
}
