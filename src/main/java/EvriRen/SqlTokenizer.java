/*
 * Turns SQL text into a token list once, in the constructor, then serves it through a cursor.
 * current() reads the token at the position, next() advances the cursor and peek() looks one token
 * ahead. The list always ends with an END token and the cursor never moves past it, so reading
 * beyond the text keeps returning END.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.List;

/** Splits SQL text into tokens and walks them: current() is the token at hand, next() moves on. */
public class SqlTokenizer {

  private final List<Token> tokens = new ArrayList<Token>();
  private int position;
  /**
   * Counts the '?' markers seen so far, so each one becomes a PARAM token named by its 1-based
   * order.
   */
  private int markers;

  public SqlTokenizer(String sql) throws SqlException {
    int i = 0;
    int n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '\'' || c == '"' || c == '[' || c == '`') {
        char close = c == '[' ? ']' : c;
        StringBuilder b = new StringBuilder();
        int j = i + 1;
        while (true) {
          if (j >= n) throw new SqlException("Syntax error: unclosed " + (c == '\'' ? "string" : "name") + " at position " + i + ".");
          char d = sql.charAt(j++);
          if (d == close) {
            // A doubled closing quote stands for one quote character, so 'it''s' yields the STRING
            // it's; inside brackets the first ']' always ends the name.
            if (j < n && sql.charAt(j) == close && close != ']') {
              j++;
            } else {
              break;
            }
          }
          b.append(d);
        }
        tokens.add(new Token(c == '\'' ? Token.STRING : Token.NAME, b.toString()));
        i = j;
      } else if (Character.isDigit(c) || (c == '-' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)) && afterOperator())) {
        int j = i + 1;
        while (j < n && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) j++;
        tokens.add(new Token(Token.NUMBER, sql.substring(i, j)));
        i = j;
      } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#') {
        int j = i + 1;
        while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || "_@#$.".indexOf(sql.charAt(j)) >= 0)) j++;
        String word = sql.substring(i, j);
        // A name like @id becomes a PARAM, but one starting with @@ stays a WORD.
        tokens.add(new Token(c == '@' && !word.startsWith("@@") ? Token.PARAM : Token.WORD, word));
        i = j;
      } else if (c == '?') {
        tokens.add(new Token(Token.PARAM, String.valueOf(++markers)));
        i++;
      } else {
        // Two-character operators are tried first; any other character must be one of the listed
        // single symbols, or the text is rejected.
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        String symbol = two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=") || two.equals("==")
            ? two : String.valueOf(c);
        if ("=<>!(),*;{}.".indexOf(symbol.charAt(0)) < 0) {
          throw new SqlException("Syntax error: unexpected character [" + c + "] at position " + i + ".");
        }
        tokens.add(new Token(Token.SYMBOL, symbol));
        i += symbol.length();
      }
    }
    tokens.add(new Token(Token.END, ""));
  }

  private boolean afterOperator() {
    if (tokens.isEmpty()) return true;
    Token last = tokens.get(tokens.size() - 1);
    return last.type == Token.SYMBOL && !last.text.equals(")") || last.type == Token.WORD;
  }

  public Token current() {
    return tokens.get(position);
  }

  public Token next() {
    if (position < tokens.size() - 1) position++;
    return current();
  }

  /** The token after the current one. */
  Token peek() {
    return tokens.get(Math.min(position + 1, tokens.size() - 1));
  }
}
