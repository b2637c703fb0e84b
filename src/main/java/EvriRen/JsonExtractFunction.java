package EvriRen;

import java.util.Hashtable;

public class JsonExtractFunction extends ScalarFunction implements Evaluable {
	/** Lock used while filling the path cache */
	private static final String CACHE_LOCK = "";

	/**
	* Cache used to relate relative XPath statements to their absolute equivalents.
	*/
	private static Hashtable<String, String> pathCache = new Hashtable<String, String>();

	/**
	 * Used to describe the scalar function
	 * @return Describes scalar function
	 */
	public String describe() {
		return "<rsb:info title='JSON_EXTRACT(json, jsonpath)' " +
				"desc='Selects any value in a JSON array or object. The path to the array is specified in the jsonpath " +
				"argument.  Return value is numeric or null.'>" +
				"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
				"<input name='json' desc='The JSON document to extract.' required='true'/>" +
				"<input name='jsonpath' desc='The XPath used to select the nodes. The JSONPath must be a string constant. The values of the nodes selected will be returned " +
				"in a token-separated list.' required='true'/>" +
				"<output desc='Selects any value in a JSON array or object. Return value is numeric or null.' " +
				"xsi:type='string'/>" +
				"</rsb:info>";
	}

	/**
	 * The function evaluation routine.
	 * @param  args  (required): args[0]: json object
	 *                           arg[1]: json path for selection
	 * @return value of selection
	 * @throws  ExchangeException
	 */
	@Override
	public String evaluate(String[] args) throws ExchangeException {
		String jsondoc;
		String returnValue;
		if (args.length < 2)
			throw ErrorFactory.create("JSON_EXTRACT", "You must set at least two parameters.");
		if (args[0] == null)
			return null;
		jsondoc = args[0];
		String path = args[1];

		boolean relativePath = false;
		if (!path.startsWith("/")) {
			relativePath = true;
		}

		// Retrieve or setup a cache of relative-to-absolute XPath statement pairs.
		if (!pathCache.containsKey(path)) {
			synchronized (CACHE_LOCK) {
				if (!pathCache.containsKey(path)) {
					String cachePath = path;
					String testPath = cachePath;
					if (cachePath.startsWith("$"))
				    {  // Drop the leading root marker.
				        testPath = path.substring(1);
				    }		    
				    else if (cachePath.startsWith("x."))
				        testPath = path.substring(1);
				    if (testPath.startsWith(".["))
				        testPath = testPath.substring(1);  // Drop the dot before a leading bracket.

				    // Map the dotted path to an absolute path under the /json root.
				    String absolutePath = testPath.replace('.', '/').replace("[", "/[");
				    absolutePath = "/json" + absolutePath;
				    pathCache.put(cachePath, absolutePath);
				}
			}
		}

		String absolutePath = pathCache.get(path);

		JsonDocument doc = new JsonDocument(null, new Object());
		doc.setJsonInput(true);
		doc.load(jsondoc);
		doc.setRelativePaths(relativePath);

		JsonNode selection = doc.findNode(absolutePath);
		if (selection == null) {
			return null;
		}
		else {
			// Nodes with children return the whole selected subtree.
			if (selection.getChildCount() > 0) {
				doc.select(absolutePath);
				returnValue = doc.serializeSelection();
			}
			else {
				returnValue = selection.getText();
				if (returnValue != null && returnValue.startsWith("\"") && returnValue.endsWith("\"")) {
					returnValue = StringUtil.unescape(returnValue.substring(1, returnValue.length() - 1));
				}
				else {
					returnValue = StringUtil.unescape(returnValue);
				}
			}
		}

		return returnValue;
}
}
