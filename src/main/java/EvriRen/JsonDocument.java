package EvriRen;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * A JSON text loaded as a tree whose root is named {@code json}, with nodes found by paths such as
 * {@code /json/a/b/[0]} (an object member by name, an array element by {@code [index]}).
 */
public class JsonDocument {
	private boolean jsonInput;
	private boolean relativePaths;
	private JsonNode root;
	private JsonNode selection;

	/** The owner and lock arguments of the callers are not needed by this tree. */
	public JsonDocument(Object owner, Object lock) {
	}

	/** Whether load reads JSON text (true) or takes the text as one string value. */
	public void setJsonInput(boolean jsonInput) {
		this.jsonInput = jsonInput;
	}

	public void load(String text) throws ExchangeException {
		try {
			root = new JsonNode(jsonInput ? JsonParser.parseString(text) : new JsonPrimitive(text));
		} catch (JsonParseException e) {
			throw new ExchangeException("json", "The JSON text is not valid: " + e.getMessage());
		}
		selection = root;
	}

	/** Whether a path that does not start with '/' is read from the selected node. */
	public void setRelativePaths(boolean relativePaths) {
		this.relativePaths = relativePaths;
	}

	/** The node at the path, or null when there is none. */
	public JsonNode findNode(String path) {
		JsonNode node = relativePaths && !path.startsWith("/") ? selection : null;
		for (String step : path.split("/")) {
			if (step.isEmpty()) {
				continue;
			}
			if (node == null) {
				if (!step.equals("json")) {
					return null;
				}
				node = root;
				continue;
			}
			JsonElement e = node.element;
			if (step.startsWith("[") && step.endsWith("]") && e.isJsonArray()) {
				int i;
				try {
					i = Integer.parseInt(step.substring(1, step.length() - 1));
				} catch (NumberFormatException ex) {
					return null;
				}
				if (i < 0 || i >= e.getAsJsonArray().size()) {
					return null;
				}
				node = new JsonNode(e.getAsJsonArray().get(i));
			} else if (e.isJsonObject() && e.getAsJsonObject().has(step)) {
				node = new JsonNode(e.getAsJsonObject().get(step));
			} else {
				return null;
			}
		}
		return node;
	}

	public void select(String path) {
		selection = findNode(path);
	}

	/** The selected node as JSON text. */
	public String serializeSelection() {
		return selection == null ? null : selection.getText();
	}
}
