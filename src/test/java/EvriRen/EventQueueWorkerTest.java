/*
 * Runs an EventQueueWorker on its own thread over a queue of three events and checks the results
 * that come back. Each event's callback must fire in queue order. A script that throws and a
 * script name with no entry must both give the callback null. Only the thrown exception may be
 * reported, through the script named "logger". The worker must empty the queue and end by itself.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class EventQueueWorkerTest {

	@Test
	void runsEventsInOrderLogsFailuresAndStopsAfterEmptyPolls() throws Exception {
		EventSession session = new EventSession();
		session.context = new ScriptContext();
		session.scripts.put("greet", request -> {
			request.setOutput("greeting", "hello " + request.getValue("who"));
			request.pushOutput();
		});
		session.scripts.put("boom", request -> {
			throw new ExchangeException("E", "boom failed");
		});
		final Vector<String> logged = new Vector<String>();
		session.scripts.put("logger", request -> logged.add(request.getValue("type") + ": " + request.getValue("message")));
		final Vector<Object> results = new Vector<Object>();
		// A null rows argument means the event failed; otherwise the callback records the
		// "greeting" value of the first ResultRow that the greet script pushed.
		EventCallback callback = rows -> results.add(rows == null ? "failed" : ((ResultRow) rows.get(0)).get("greeting"));
		Vector queue = new Vector();
		EventMessage data = new EventMessage();
		data.set("who", "ann");
		queue.add(new QueuedEvent("greet", "call", data, callback));
		queue.add(new QueuedEvent("boom", "call", new EventMessage(), callback));
		// No script is registered as "missing", so the callback gets null; the log holds one entry
		// after the run, so this case adds nothing to it.
		queue.add(new QueuedEvent("missing", "log", new EventMessage(), callback));
		Thread t = new Thread(new EventQueueWorker(session, queue, "logger"));
		t.start();
		// The join waits at most ten seconds, and the next assertion fails if the worker has not
		// stopped within that time.
		t.join(10000);
		assertFalse(t.isAlive());
		assertEquals("[hello ann, failed, failed]", results.toString());
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).startsWith("error: Exception caused when trying to execute the event boom.\nEvriRen.ExchangeException: boom failed"), logged.get(0));
		assertTrue(queue.isEmpty());
	}
}
