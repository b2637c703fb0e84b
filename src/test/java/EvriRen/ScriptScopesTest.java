/*
 * Checks two script scopes. LogScope turns writes to the level names info, error and warning into
 * log lines "operation [level] message", matched without regard to case. SessionScope keeps
 * lower-cased attributes in the current HttpContext and filters names with wildcard patterns.
 * Without a context, SessionScope refuses reads and writes and lists nothing.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import org.junit.jupiter.api.Test;

class ScriptScopesTest {

	@Test
	void logScopeWritesEachLevelToTheContextLog() {
		ScriptContext context = new ScriptContext();
		LogScope scope = new LogScope(context);
		// No log writer is set yet, so the value is dropped and reads back as "".
		scope.setValue("INFO", "dropped");
		assertEquals("", scope.getValue("info", false));
		StringWriter out = new StringWriter();
		context.logWriter = new LogWriter(out);
		context.operation = new OperationInfo();
		context.operation.name = "op1";
		scope.setValue("Info", "started");
		scope.setValue("error", "failed");
		scope.setValue("warning", "slow");
		// A name other than the three levels is neither logged nor kept, so it reads back as null.
		scope.setValue("other", "ignored");
		assertEquals("failed", scope.getValue("ERROR", false));
		assertNull(scope.getValue("other", false));
		String n = System.lineSeparator();
		assertEquals("op1 [info] started" + n + "op1 [error] failed" + n + "op1 [warning] slow" + n, out.toString());
	}

	@Test
	void sessionScopeReadsAndWritesFilteredAttributes() throws Exception {
		HttpContext http = new HttpContext();
		// SessionScope finds its attributes through this holder; the finally block clears it so
		// later tests see no context.
		HttpContextHolder.set(http);
		try {
			SessionScope scope = new SessionScope();
			scope.setValue("UserName", "ann");
			scope.setValue("userid", "7");
			scope.setValue("theme", "dark");
			assertEquals("ann", scope.getValue("USERNAME", false));
			// Names are stored lower-cased whatever case was written.
			assertEquals("ann", http.getAttributes().get("username"));
			// "user*" matches "username" and "userid" but not "theme".
			assertEquals(2, scope.getNames("user*", false).size());
			// The child keeps only the names matching "*id"; any further pattern filters within
			// that subset, so "the*" finds nothing.
			SessionScope child = (SessionScope) scope.getChild("*id", false);
			assertEquals("[userid]", child.getNames(null, false).toString());
			assertEquals("[]", child.getNames("the*", false).toString());
		} finally {
			HttpContextHolder.set(null);
		}
	}

	@Test
	void sessionScopeRefusesWithoutAContext() {
		SessionScope scope = new SessionScope();
		ServiceException e = assertThrows(ServiceException.class, () -> scope.getValue("a", false));
		// Reads and writes without a context fail with the code "rsb:session", while getNames
		// returns an empty list.
		assertEquals("rsb:session", e.getCode());
		assertThrows(ServiceException.class, () -> scope.setValue("a", "b"));
		assertTrue(scope.getNames(null, false).isEmpty());
	}
}
