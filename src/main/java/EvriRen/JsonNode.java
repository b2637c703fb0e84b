package EvriRen;

import com.google.gson.JsonElement;

/**
 * A node of a {@link JsonDocument}: an object, an array or a value.
 */
public class JsonNode {
	final JsonElement element;

	JsonNode(JsonElement element) {
		this.element = element;
	}

	/** The members of an object or the elements of an array; 0 for a value. */
	public int getChildCount() {
		if (element.isJsonObject()) {
			return element.getAsJsonObject().size();
		}
		return element.isJsonArray() ? element.getAsJsonArray().size() : 0;
	}

	/** The node's JSON text: a string value comes quoted and escaped. */
	public String getText() {
		return element.toString();
	}
}
