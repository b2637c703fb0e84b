package EvriRen;

import java.io.IOException;

/**
 * Base of the JSON-style result writers: text is built in output and flushed to the session's
 * response; errors are written as {"error":{"code":...,"message":...}}.
 */
abstract class BaseResultWriter implements ResultWriter {
	protected final StringBuilder output = new StringBuilder();

	/** Escapes text for a JSON string; null gives "". */
	protected String escape(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	protected void flush(RequestSession session) throws ExchangeException {
		try {
			session.response.write(output.toString());
			session.response.flush();
			output.setLength(0);
		} catch (IOException e) {
			throw new ExchangeException("write", e.getMessage());
		}
	}

	public void writeError(RequestSession session, ExchangeException error) throws ExchangeException {
		output.append("{\"error\":{\"code\":\"").append(escape(error.getCode())).append("\",\"message\":\"")
				.append(escape(error.getMessage())).append("\"}}");
	}
}
