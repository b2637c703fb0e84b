/*
 * Writes results as a JavaScript callback call such as
 * cb({"data":[["v1","v2"]],"columnnames":["a","b"],"columntypes":["string","string"]}).
 * writeHeader must run first: it picks the operation, resolves columns and opens the data array.
 * Each writeRecord appends one array of escaped quoted values in column order. writeFooter closes
 * the array and lists column names and types, written last because wildcard records can add
 * columns while rows stream. With no callback name, the output opens with a bare parenthesis.
 */
package EvriRen;

import java.util.Hashtable;
import java.util.Vector;

public class JsonResultWriter extends BaseResultWriter implements ResultWriter {
	public static final String MIME_TYPE = "application/javascript";
	public DataNode document = null;
	private OperationInfo currentNode = null;
	private boolean containsWildcard = false;
	private Vector columns = new Vector();
	private Hashtable datatypes = new Hashtable();
	/**
	 * Set false after the first record so every later record is preceded by a comma; nothing shown
	 * resets it.
	 */
	private boolean firstline=true;
	
	@Override
	public void writeRecord(RequestSession pSession, DataNode pNode)
			throws ExchangeException {
		
		if(!firstline){
			output.append(",");
		}			
		output.append("[");

		// With a * output, names not seen before are appended, so earlier rows hold fewer values
		// than later ones.
		if (containsWildcard) {
			Vector v = pNode.getNames(null,false);
			for (int x = 0; x < v.size(); x++) {
				if (!columns.contains(v.get(x))) {
					columns.add(v.get(x));
				}
			}
		}
		

		for (int x = 0; x < columns.size(); x++) {
			if (x > 0)
				output.append(",");
		
				output.append("\"");
				output.append(escape(pNode.getValue((String) columns.get(x))));
				output.append("\"");

		}

		output.append("]");
		
		firstline=false;
		 	
		flush(pSession);
	}

	@Override
	public void writeHeader(RequestSession pSession) throws ExchangeException {
		if (document == null) {
			document = pSession.getDocument();
		}
		// The operation comes from the top scope when one is open, otherwise from the document's
		// _opname attribute; if neither resolves, currentNode stays null and no columns are
		// preset.
		if (pSession.state.scopes.size() > 0) {
			OperationScope scope =(OperationScope) pSession.state.scopes.peek();
			if (scope != null) {
				currentNode = scope.getOperation();
			}
		} else {
			String opName = document.getAttribute("_opname",false);
			if (opName != null) {
				currentNode = (OperationInfo) pSession.state.operations.get(opName);
			}
		}
		resolveColumns();
		
		output.append(callbackName(pSession));		
		output.append("({\"data\":[");
	}

	@Override
	public void writeFooter(RequestSession pSession) throws ExchangeException {
		
		output.append("],");

		output.append("\"columnnames\":[");
		for (int x = 0; x < columns.size(); x++) {
			if (x > 0)
				output.append(",");
			output.append("\"");
			output.append(escape(columns.get(x).toString()));
			output.append("\"");
		}
		
		output.append("],\"columntypes\":[");
		for (int x = 0; x < columns.size(); x++) {
			
			if (x > 0)	output.append(",");
			
			String type = "string";
			String column = (String)columns.get(x);
			if (datatypes.containsKey(column)) {
				type = (String) datatypes.get(column);
			} 
			output.append("\"");
			output.append(escape(type));
			output.append("\"");
		}
		output.append("]})");
		
		flush(pSession);
	}
	
	@Override
	public void writeError(RequestSession pSession,ExchangeException pError)
		throws ExchangeException
	{

		output.append(callbackName(pSession));		
		output.append("(");

		super.writeError(pSession, pError);

		output.append(")");
		
		flush(pSession);
	}

	private String callbackName(RequestSession pSession) throws ExchangeException {
		String callback = pSession.state.callback;
		if (callback == null || callback.length() == 0)
			return "";
		// Accepts dotted identifiers with optional numeric brackets, e.g. app.cb[0]; a name like
		// a-b is rejected with InvalidCallback.
		if (!callback.matches("[A-Za-z_$][\\w$]*(?:\\.[A-Za-z_$][\\w$]*|\\[\\d+\\])*"))
			throw new ExchangeException("InvalidCallback", "The callback name '" + escape(callback) + "' is not a valid JavaScript identifier.");
		return callback;
	}

	private void resolveColumns() throws ExchangeException {
		
		if (currentNode==null)
			return;
		
		Vector children = new Vector();

		// Declared outputs take precedence; fields are used only when there are no outputs.
		if (currentNode.outputs != null && currentNode.outputs.size() > 0) {
			children = currentNode.outputs;
		} 
		else if (currentNode.fields != null) {
			children = currentNode.fields;
		}

		for (int x = 0; x < children.size(); x++) {
			ColumnInfo column = (ColumnInfo) children.get(x);
			// Names are lower-cased, and datatypes is keyed by the same lower-cased names.
			String name = column.name.toLowerCase();
			if (name.equals("*")) {
				containsWildcard = true;
			} else {
				
				columns.add(name);
				
				if (column.type != null && column.type.length() > 0) {
					datatypes.put(name, column.type);
				}
			}
		}
		
		// Type attributes on the first child replace the column list, but types already known from
		// the operation are kept.
		if (document.getChildren().size() > 0) {

			DataNode node = (DataNode) document.getChildren()
						.elementAt(0);
			
			Vector columnsType = node.select("prov:*@type");
				
			if (columnsType.size() > 0) {
				columns.clear();
				for (int y = 0; y < columnsType.size(); y++) {
					
					String typePath = (String) columnsType.elementAt(y);
					// Strips the five-character prefix and suffix, so prov:name@type gives name.
					String columnPath = typePath.substring(5,typePath.length()-5);
					columns.add(columnPath);
					
					if (!datatypes.containsKey(columnPath)) {
						datatypes.put(columnPath, node.getValue(typePath));
					}
				}
			}
		}
	}
}
