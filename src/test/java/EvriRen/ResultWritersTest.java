/*
 * Exercises the JSON result writer, the debug request handler and WrappedServiceException. Each
 * JSON test builds a RequestSession over a StringWriter, supplies columns either from a pushed
 * OperationScope or from an operation named by the document, then drives writeHeader, writeRecord
 * and writeFooter in that order and compares the whole output. The same tests check escaping, the
 * optional callback wrapper and the refusal of a callback that is not a plain name. The debug test
 * shows that nothing is logged until the mode is "debug", and how write failures surface.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import org.junit.jupiter.api.Test;

class ResultWritersTest {

	/**
	 * Builds a column from a name and a type; the type may be null, as in the case-lookup test.
	 */
	private static ColumnInfo column(String name, String type) {
		ColumnInfo c = new ColumnInfo();
		c.name = name;
		c.type = type;
		return c;
	}

	@Test
	void jsonResultWriterWritesJsonpWithEscapedValues() throws Exception {
		StringWriter out = new StringWriter();
		RequestSession session = new RequestSession(new DataNode(), out);
		// A callback name makes the writer wrap the JSON object in "app.cb(" and ")"; without one
		// the output starts with a bare "(".
		session.state.callback = "app.cb";
		OperationInfo op = new OperationInfo();
		op.outputs.add(column("Name", "string"));
		op.outputs.add(column("Size", "int"));
		// With an OperationScope on the stack, the columns come from that operation's declared
		// outputs, in declaration order.
		session.state.scopes.push(new OperationScope(op));
		JsonResultWriter writer = new JsonResultWriter();
		writer.writeHeader(session);
		DataNode row = new DataNode();
		// The row keys are lower-case while the outputs were declared "Name" and "Size", so the
		// lookup ignores case; the names are written lower-cased in "columnnames".
		row.setValue("name", "say \"hi\"\n");
		row.setValue("size", "3");
		writer.writeRecord(session, row);
		// An empty row still gives one entry per column, written as "".
		writer.writeRecord(session, new DataNode());
		writer.writeFooter(session);
		// The quote and newline in the value come out as \" and \n, and the types follow the
		// column order.
		assertEquals("app.cb({\"data\":[[\"say \\\"hi\\\"\\n\",\"3\"],[\"\",\"\"]],"
				+ "\"columnnames\":[\"name\",\"size\"],\"columntypes\":[\"string\",\"int\"]})", out.toString());
	}

	@Test
	void jsonResultWriterFindsAnOutputInTheCaseItWasDeclared() throws Exception {
		StringWriter out = new StringWriter();
		RequestSession session = new RequestSession(new DataNode(), out);
		OperationInfo op = new OperationInfo();
		op.outputs.add(column("Subject", null));
		session.state.scopes.push(new OperationScope(op));
		JsonResultWriter writer = new JsonResultWriter();
		writer.writeHeader(session);
		DataNode row = new DataNode();
		row.setValue("Subject", "Hello");
		writer.writeRecord(session, row);
		// No footer is written, so the output ends after the first record's array.
		assertEquals("({\"data\":[[\"Hello\"]", out.toString());
	}

	@Test
	void jsonResultWriterTakesProviderColumnsAndWildcards() throws Exception {
		DataNode document = new DataNode();
		// With no scope pushed, the "_opname" attribute selects the operation from
		// session.state.operations.
		document.setAttribute("_opname", "list");
		DataNode first = new DataNode();
		// The document's first child supplies the column "id" and, through the "@type" suffix, its
		// type "int".
		first.setValue("prov:id@type", "int");
		document.getChildren().add(first);
		StringWriter out = new StringWriter();
		RequestSession session = new RequestSession(document, out);
		OperationInfo op = new OperationInfo();
		// The "*" field lets row values that are not declared, here "extra", become columns; such
		// a column is typed "string".
		op.fields.add(column("*", null));
		session.state.operations.put("list", op);
		JsonResultWriter writer = new JsonResultWriter();
		writer.writeHeader(session);
		DataNode row = new DataNode();
		row.setValue("id", "1");
		row.setValue("extra", "x");
		writer.writeRecord(session, row);
		writer.writeFooter(session);
		assertEquals("({\"data\":[[\"1\",\"x\"]],\"columnnames\":[\"id\",\"extra\"],\"columntypes\":[\"int\",\"string\"]})", out.toString());
	}

	@Test
	void jsonResultWriterWritesErrorsAndRefusesBadCallbacks() throws Exception {
		StringWriter out = new StringWriter();
		RequestSession session = new RequestSession(new DataNode(), out);
		session.state.callback = "cb";
		new JsonResultWriter().writeError(session, new ExchangeException("E1", "bad \"x\""));
		assertEquals("cb({\"error\":{\"code\":\"E1\",\"message\":\"bad \\\"x\\\"\"}})", out.toString());
		// A callback with parentheses is refused at writeHeader with the code "InvalidCallback",
		// before anything is written.
		session.state.callback = "alert(1)";
		ExchangeException e = assertThrows(ExchangeException.class, () -> new JsonResultWriter().writeHeader(session));
		assertEquals("InvalidCallback", e.getCode());
	}

	@Test
	void jsonResultWriterWritesNoCallbackNameWhenNoneIsSet() throws Exception {
		StringWriter out = new StringWriter();
		RequestSession session = new RequestSession(new DataNode(), out);
		session.state.callback = null;
		new JsonResultWriter().writeError(session, new ExchangeException("E1", "bad"));
		assertEquals("({\"error\":{\"code\":\"E1\",\"message\":\"bad\"}})", out.toString());
	}

	@Test
	void debugRequestHandlerLogsTablesInDebugModeOnly() {
		StringWriter log = new StringWriter();
		AdapterContext context = new AdapterContext(log);
		// One input row of two values is logged tab-separated under an "input (1 rows)" line, as
		// the expected text below shows.
		context.getInputTable().rows.add(new String[] { "a", "1" });
		new DebugRequestHandler().handle(context);
		assertEquals("", log.toString());
		context.settings.mode = "debug";
		new DebugRequestHandler().handle(context);
		String n = System.lineSeparator();
		assertEquals("input (1 rows)" + n + "a\t1" + n + "output (0 rows)" + n + "result (0 rows)" + n, log.toString());
		// An unconnected PipedWriter fails on every write, so the debug log cannot be written.
		// handle still returns normally, while a direct logTable call raises ExchangeException.
		AdapterContext failing = new AdapterContext(new java.io.PipedWriter());
		failing.settings.mode = "debug";
		new DebugRequestHandler().handle(failing);
		assertThrows(ExchangeException.class, () -> failing.logTable(failing.getInputTable()));
	}

	@Test
	void wrappedServiceExceptionKeepsCodeAndSkipsApiCauses() {
		IllegalStateException root = new IllegalStateException("root");
		// The outer ApiException gives the code 7 and the message. The cause skips both the
		// ApiException and the RecordException inside it and lands on the root exception; with no
		// inner cause it is null.
		WrappedServiceException e = new WrappedServiceException(new ApiException(new RecordException(root, 5, "inner"), 7, "outer"));
		assertEquals(7, e.getCode());
		assertEquals("outer", e.getMessage());
		assertSame(root, e.getCause());
		assertNull(new WrappedServiceException(new ApiException(3, "alone")).getCause());
	}
}
