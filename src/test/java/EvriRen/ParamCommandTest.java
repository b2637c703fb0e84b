/*
 * Prepares an INSERT with two placeholders on a ServerStatement over an internal connection. It
 * checks that invoke refuses calls whose type array or value array does not fit, using the
 * QueryException messages.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** A prepared statement's server side refuses parameters that do not fit it. */
class ParamCommandTest {

  @Test
  void invokeRefusesAWrongNumberOfParametersOrTypes() throws Exception {
    String sql = "INSERT INTO Inbox (Subject, Importance) VALUES (?, ?)";
    // The factory's result is cast to BaseConnection so that prepareStatement can use it.
    BaseConnection c = (BaseConnection) StatementFactory.createConnection(new InternalConnection("test"));
    ServerStatement s = new ServerStatement(null);
    s.prepare(new SqlCommand(sql, new PreparedQuery(StatementFactory.prepareStatement(sql, c))), 45);
    // The parameter count comes from the two ? marks in the SQL.
    assertEquals(2, s.getParamCount());

    // One type entry with two values is reported as a type error with code 3. Two types with one
    // value give the count message instead.
    QueryException e = assertThrows(QueryException.class,
        () -> s.invoke(new int[] {253}, new Object[] {"a", "b"}, 45, 0));
    assertEquals(3, e.code);
    assertEquals("The type of the parameters specified is not valid.", e.getMessage());
    e = assertThrows(QueryException.class, () -> s.invoke(new int[] {253, 253}, new Object[] {"a"}, 45, 0));
    assertEquals("The number of parameters specified is not valid.", e.getMessage());
  }
}
