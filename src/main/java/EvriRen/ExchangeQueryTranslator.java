/*
 * Translates keyed placeholders into request fragments built from a parsed query, a parameter list
 * and a column schema. The fragments are either EWS restriction and sort XML, or plain delimited
 * text for insert/update field lists and for folder and change-key values. translate asks
 * buildOperation first and falls back to the base translator when it gets an empty string.
 * buildOperation picks the relevant clause by key and hands its filter tree or field list to a
 * recursive appender; each appender writes into a shared StringBuilder and returns whether it
 * wrote anything. Schema rows supply each column's field URI, index and data type, and function
 * calls in filters are validated against a fixed list and rendered as text.
 */
package EvriRen;

import java.util.List;

public class ExchangeQueryTranslator extends BaseTranslator {
	/**
	 * Keys matched case-insensitively in buildOperation; each one selects which clause of the
	 * query is rendered and in what format.
	 */
	public static String ADD_KEY = "EXCHANGE_Add";
	public static String DELETE_KEY = "EXCHANGE_Delete";
	public static String FILTER_KEY = "EXCHANGE_Filter";
	public static String UPDATE_KEY = "EXCHANGE_Update";
	public static String ORDER_KEY = "EXCHANGE_Order";
	
	/**
	 * These three keys are handled by buildOperation but, unlike the five above, are not added to
	 * getFunctionNames.
	 */
	public static String PARENT_FOLDER_ID_KEY = "EXCHANGE_ParentFolderId";
	public static String ITEM_CHANGE_KEY_KEY = "EXCHANGE_ItemChangeKey";
	public static String FOLDER_CHANGE_KEY_KEY = "EXCHANGE_FolderChangeKey";
	
	@Override
	public List<String> getFunctionNames() {
		// The five exchange keys are appended to whatever list the base class returns, so that
		// list must accept add.
		List<String> retval = super.getFunctionNames();
		
		retval.add(ADD_KEY);
		retval.add(DELETE_KEY);
		retval.add(FILTER_KEY);
		retval.add(UPDATE_KEY);
		retval.add(ORDER_KEY);
		
		return retval;
	}
	
	@Override
	public String translate(String key, QueryContext context) throws ExchangeException {
		// An empty result means the key is not an exchange key or its clause produced nothing; in
		// both cases the base translator is asked. For example, ADD_KEY with no add clause yields
		// "" and goes to super.
		String retval = buildOperation(key, context);
		if (retval == null || retval.length() <= 0){
			retval = super.translate(key, context);
		}
		return retval;
	}
	
	private String buildOperation(String key, QueryContext context) throws ExchangeException {
		//Add entries to the items clause (normally called for INSERT)
		List<ResultRow> schema = (List<ResultRow>)context.schema; 
		if (schema == null) {
			throw new ExchangeException("Exchange error", "Schema is null");
		}
		
		// ADD output has the form "name1,name2|value1,value2", produced by appendFieldsAndValues.
		if (key.equalsIgnoreCase(ADD_KEY)) {
			StringBuilder str = new StringBuilder();
			
			if (context.query != null && context.query.getAddClause() != null &&
				context.query.getAddClause().fields != null) {
				appendFieldsAndValues(str, context.params, schema, (List<QueryField>)context.query.getAddClause().fields);
			}
			
			return str.toString();
		}
		//This is the where clause, or part of it.
		else if (key.equalsIgnoreCase(FILTER_KEY)) {
			// FILTER output is EWS restriction XML; fields handled elsewhere (ParentFolderId,
			// ImpersonationUser) are left out of it.
			StringBuilder str = new StringBuilder();
			
			if (context.query != null && context.query.getFilterClause() != null &&
				context.query.getFilterClause().condition != null) 
			{
				appendFilterCondition(context.query.getFilterClause().condition, str, context.params, schema, 
							(List<QueryField>)context.query.getFilterClause().fields);
			}
			
			return str.toString();
		}
		else if (key.equalsIgnoreCase(UPDATE_KEY)) {
			StringBuilder str = new StringBuilder();
			
			if (context.query != null && context.query.getUpdateClause() != null &&
				context.query.getUpdateClause().fields != null) {
				appendFieldsAndValues(str, context.params, schema, (List<QueryField>)context.query.getUpdateClause().fields);
			}
			
			return str.toString();
		}
		else if (key.equalsIgnoreCase(ORDER_KEY)) {
			StringBuilder str = new StringBuilder();
			
			if (context.query.getFilterClause() != null &&
					context.query.getFilterClause().orderBy != null) {
				// More than one ORDER BY entry throws; an empty orderBy list leaves the result "",
				// which sends translate to the base class.
				if (context.query.getFilterClause().orderBy.size() > 1) {
					throw new ExchangeException("OperationException", "Only " +
							"single ORDER BY clauses are supported");
				}
				else if (context.query.getFilterClause().orderBy.size() > 0) {
					SortOrder so = context.query.getFilterClause().orderBy.get(0);
					str.append("<m:SortOrder>");
					
					// Any direction other than Asc, including a null direction, sorts Descending.
					String sortDirection = "Descending";
					if (so.direction == SortDirection.Asc) {
						sortDirection = "Ascending";
					}
					
					str.append("<t:FieldOrder Order=\"" + sortDirection + "\">");
					
					//Look up the field
					//TODO: Need to check and see if this is the full column name (ColumnName)
					//-- or if it is the EWS column name (ewsColName). 
					String colName = so.column.name;
					String fieldIndex = "";
					String fieldURI = "";
					// The first schema row whose ColumnName matches wins; if none matches,
					// fieldURI stays "" and an element with an empty FieldURI attribute is still
					// written.
					for (ResultRow column : schema) {
						if (column.get("ColumnName") != null && 
							TextUtil.matches(
									column.get("ColumnName"), colName)) {
							fieldURI = column.get("other:fieldURI");
							fieldIndex = column.get("other:fieldindex");
							
							break;
						}
					}
					
					// A column with an index is addressed through IndexedFieldURI carrying both
					// attributes; otherwise a plain FieldURI element is used.
					if (StringUtil.isNullOrEmpty(fieldIndex)) {
						str.append("<t:FieldURI FieldURI=\"" + fieldURI + "\" />");
					}
					else {
						str.append("<t:IndexedFieldURI FieldURI=\"" + fieldURI + "\" " +
							"FieldIndex=\"" + fieldIndex + "\" />");
					}
					
					str.append("</t:FieldOrder>");
					str.append("</m:SortOrder>");
				}
			}
			
			return str.toString();
		}
		else if (key.equalsIgnoreCase(PARENT_FOLDER_ID_KEY)) {
			StringBuilder str = new StringBuilder();
			
			//Test if the application uses a WHERE clause or if it uses the ITEMS clause
			if (context.query != null && context.query.getFilterClause() != null &&
				context.query.getFilterClause().condition != null) {
				appendParentFolderCondition(context.query.getFilterClause().condition, str, context.params, 
						schema, (List<QueryField>)context.query.getFilterClause().fields);
			}
			else if (context.query != null && context.query.getUpdateClause() != null &&
					context.query.getUpdateClause().condition != null) {
					appendParentFolderCondition(context.query.getUpdateClause().condition, str, context.params, 
							schema, (List<QueryField>)context.query.getUpdateClause().fields);
				}
			else if (context.query != null && context.query.getDeleteClause() != null &&
					context.query.getDeleteClause().condition != null) {
					appendParentFolderCondition(context.query.getDeleteClause().condition, str, context.params, 
							schema, (List<QueryField>)context.query.getDeleteClause().fields);
				}
			else if (context.query != null && context.query.getAddClause() != null &&
					context.query.getAddClause().fields != null) {
				appendParentFolderFilter(str, context.params, 
						schema, (List<QueryField>)context.query.getAddClause().fields);
			}
			
			return str.toString();
		}
		else if (key.equalsIgnoreCase(ITEM_CHANGE_KEY_KEY)) {
			StringBuilder str = new StringBuilder();
			
			// The item change key is read from the update condition first, then the delete
			// condition; filter and add clauses are never consulted, so a query with only a filter
			// yields "".
			if (context.query != null && context.query.getUpdateClause() != null &&
				context.query.getUpdateClause().condition != null) {
				appendChangeKeyCondition("ITEM", context.query.getUpdateClause().condition, str, context.params, 
						schema, (List<QueryField>)context.query.getUpdateClause().fields);
			}
			else if (context.query != null && context.query.getDeleteClause() != null &&
					context.query.getDeleteClause().condition != null) {
					appendChangeKeyCondition("ITEM", context.query.getDeleteClause().condition, str, context.params, 
							schema, (List<QueryField>)context.query.getDeleteClause().fields);
				}
			
			return str.toString();
		}
		else if (key.equalsIgnoreCase(FOLDER_CHANGE_KEY_KEY)) {
			StringBuilder str = new StringBuilder();
			
			// Same lookup as the item key, but matching the folderchangekey column.
			if (context.query != null && context.query.getUpdateClause() != null &&
				context.query.getUpdateClause().condition != null) {
				appendChangeKeyCondition("FOLDER", context.query.getUpdateClause().condition, str, context.params, 
						schema, (List<QueryField>)context.query.getUpdateClause().fields);
			}
			else if (context.query != null && context.query.getDeleteClause() != null &&
					context.query.getDeleteClause().condition != null) {
					appendChangeKeyCondition("FOLDER", context.query.getDeleteClause().condition, str, context.params, 
							schema, (List<QueryField>)context.query.getDeleteClause().fields);
				}
			
			return str.toString();
		}
			
		// Unknown keys give "" so that translate falls back to the base class.
		return "";
	}
	
	/**
	 * Builds a comma-joined name list and a comma-joined value list separated by a pipe. Example:
	 * Subject with literal Hi and Importance bound to parameter p = High gives
	 * "Subject,Importance|Hi,High".
	 */
	private void appendFieldsAndValues(
			StringBuilder str,
			List<ParamValue> paramValues,
			List<ResultRow> schema,
			List<QueryField> fields) throws ExchangeException {
		
		//fieldnames and values
		String fieldNames = "";
		String values = "";
		
		for (QueryField field : fields) {
				
			//Ignore functions
			if (field instanceof FunctionCall) {
				// Function-call fields add neither a name nor a value, so the two lists stay
				// aligned position by position.
				continue;
			}
		
			String fieldName = field.name;
			// A parameter starts as "" and is replaced only when a matching parameter with a
			// non-null value exists.
			String value = field.value.isParameter() ? "" : field.value.text;
			
			//Check for variable references
			if (field.value.isParameter() == true && paramValues != null) {
				ParamValue paramValue = ParamLookup.find(paramValues, field.value.text);
				if (paramValue != null && paramValue.value != null) {
					value = paramValue.value + "";
				}
			}
			
			//TODO: Need to handle resource indices with brackets eg. AccountMemoField[0], etc.
			//may not be an issue with Exchange - not sure
			
			//Employ workaround for blank values
			if (StringUtil.isNullOrEmpty(value)) {
				// Empty or unresolved values become a single space, so three fields with an empty
				// middle value give "a, ,b" rather than "a,,b".
				value = " ";
			}
			
			//Add entry to Items clause
			if (!fieldNames.equals("")) {
				fieldNames += ",";
			}

			fieldNames += fieldName;
			
			if (!values.equals("")) {
				values += ",";
			}
			
			//Get data type for this column
			String fieldDataType = fieldDataType(field, schema);
			
			// Only date and time columns are reformatted; values of any other or unknown type pass
			// through unchanged.
			value = formatValue(value, fieldDataType);
				
			values += value;
		}
		
		str.append(fieldNames);
		// The pipe is the single separator between the name list and the value list.
		str.append("|");
		str.append(values);
	}
	
	private boolean appendParentFolderFilter(StringBuilder str,
			List<ParamValue> paramValues,
			List<ResultRow> schema,
			List<QueryField> fields) throws ExchangeException {
		// A null filter tells appendParentFolderCondition to scan the field list instead of a
		// filter tree.
		return appendParentFolderCondition(null, str, paramValues, schema, fields);
	}
	
	//Look for the ParentFolderId field
	private boolean appendParentFolderCondition(FilterExpression filter, 
			StringBuilder str,
			List<ParamValue> paramValues,
			List<ResultRow> schema,
			List<QueryField> fields) throws ExchangeException {
		// Returns whether a ParentFolderId value was appended to str.
		boolean retval = false;
		
		//Check for null filter - indicates this is called from the ITEM list (eg. an insert or update),
		//and not from the WHERE clause
		if (filter == null) {
			// The break means only the first ParentFolderId field is used; the name comparison
			// ignores case.
			for (QueryField field : fields) {
				//Ignore functions
				if (field instanceof FunctionCall) {
					continue;
				}
			
				String fieldName = field.name;
				
				// Unresolved parameters become "", which is then appended as an empty value.
				String value = field.value.isParameter() ? resolveParameterValue(field.value, paramValues) : field.value.text;
				
				if (field.name.toLowerCase().equals("parentfolderid")) {
					//Add entry to WHERE clause
					if (!StringUtil.isNullOrEmpty(str.toString())) {
						str.append(",");
					}

					str.append(value);
					
					retval = true;
					
					break;
				}
			}
		}
		else if (filter instanceof CompositeFilter) {
			CompositeFilter cmpFilter = (CompositeFilter)filter;
			
			StringBuilder tempLeft = new StringBuilder();
			// Both subtrees are always visited and write straight into str, so every equality test
			// on ParentFolderId anywhere in the tree is collected whatever the logical operator.
			// The result is true if either side appended.
			boolean leftSuccess = appendParentFolderCondition(cmpFilter.left, str, paramValues, schema, fields);
			
			StringBuilder tempRight = new StringBuilder();
			boolean rightSuccess = appendParentFolderCondition(cmpFilter.right, str, paramValues, schema, fields);
			
			//Build statements
			StringBuilder finalBranch = null;
			if (leftSuccess) {
				finalBranch = str;
			}
			if (rightSuccess) {
				finalBranch = str;
			}
			
			if (finalBranch != null) {
				retval = true;
			}
		}
		else {
			// Any filter that is not composite is cast to ComparisonFilter; a different subclass
			// would throw ClassCastException here.
			ComparisonFilter cmpFilter = (ComparisonFilter)filter;
			
			String operator = cmpFilter.operator.toUpperCase();
			
			//Only an equality test on ParentFolderId is used
			if (!cmpFilter.column.name.toLowerCase().equals("parentfolderid")) {
				retval = false;
			}
			else {
				// Only = or == on ParentFolderId contributes a value; any other operator on that
				// column is ignored and reports false.
				if (operator.equals("=") || operator.equals("==")) {
					//Add entry to WHERE clause
					if (!StringUtil.isNullOrEmpty(str.toString())) {
						str.append(",");
					}

					str.append(cmpFilter.value.isParameter() ? resolveParameterValue(cmpFilter.value, paramValues) : cmpFilter.value.text);
					
					retval = true;
				}
				else {
					retval = false;
				}
			}
			
		}
		
		return retval;
	}
	
	/**
	 * Recursively renders a filter tree as EWS restriction XML into str. It returns true only when
	 * something was written, which lets a parent drop subtrees that produced nothing.
	 */
	private boolean appendFilterCondition(FilterExpression filter, 
			StringBuilder str,
			List<ParamValue> paramValues,
			List<ResultRow> schema,
			List<QueryField> fields) throws ExchangeException {
		boolean retval = false;
		
		if (filter instanceof CompositeFilter) {
			CompositeFilter cmpFilter = (CompositeFilter)filter;
			StringBuilder tempLeft = new StringBuilder();
			// Each side renders into its own builder so the wrapping element can be chosen after
			// it is known which sides produced output.
			boolean leftSuccess = appendFilterCondition(cmpFilter.left, tempLeft, paramValues, schema, fields);
			StringBuilder tempRight = new StringBuilder();
			boolean rightSuccess = appendFilterCondition(cmpFilter.right, tempRight, paramValues, schema, fields);
			
			//Build statements
			if (leftSuccess && rightSuccess) {
				// When both sides produced output they are wrapped in the element for the logical
				// operator. For example, a = 1 and b = 2 gives <t:And>, the left element, the
				// right element, then </t:And>.
				switch (cmpFilter.logicalOperator) {
					case And:
						str.append("<t:And>");
					break;
					case Or:
						str.append("<t:Or>");
					break;
					case Not:
						str.append("<t:Not>");
					break;
				}
				
				str.append(tempLeft.toString());
				
				str.append(tempRight.toString());
				
				switch (cmpFilter.logicalOperator) {
					case And:
						str.append("</t:And>");
					break;
					case Or:
						str.append("</t:Or>");
					break;
					case Not:
						str.append("</t:Not>");
					break;
				}
				
				retval = true;
			}
			else {
				//Only one condition is true
				StringBuilder finalBranch = null;
				if (leftSuccess) {
					finalBranch = tempLeft;
				}
				if (rightSuccess) {
					finalBranch = tempRight;
				}
				
				if (finalBranch != null) {
					str.append(finalBranch.toString());
					retval = true;
				}
			}
			
		}
		else {
			ComparisonFilter cmpFilter = (ComparisonFilter)filter;
			// Upper-casing lets "in" and "like" match; symbol operators are mapped to EWS element
			// names.
			String operator = cmpFilter.operator.toUpperCase();
			String valueField = "";
			boolean useLike = false;
			
			//Check for support for this operator + convert to DAL operator name
			if (operator.equals("=") || operator.equals("==")) {
				operator = "IsEqualTo";
			}
			else if (operator.equals("<>") || operator.equals("!=")) {
				operator = "IsNotEqualTo";
			}
			else {
				//Try converting operator names
				if (operator.equals("<")) {
					operator = "IsLessThan";
				}
				else if (operator.equals("<=")) {
					operator = "IsLessThanOrEqualTo";
				}
				else if (operator.equals(">")) {
					operator = "IsGreaterThan";
				}
				else if (operator.equals(">=")) {
					operator = "IsGreaterThanOrEqualTo";
				}
				else if (operator.equals("IN")) {
					//Keep the same operator name
				}
				else if (operator.equals("LIKE")) {
					useLike = true;
				}
				else {
					// Any operator not listed above throws before the field lookup.
					throw new ExchangeException("ExchangeQueryItem", "Unsupported operator in filter criteria: [" + operator + "]");
				}
			}
			
			//Get field name from a function call
			if (!(cmpFilter.function instanceof FunctionCall)) {
				valueField = "";
			}
			else {
				StringBuilder funcStr = new StringBuilder();
				valueField = appendFunctionCall(funcStr, 
					cmpFilter.function, schema, paramValues);
			}
			
			//Look up the field
			String fieldName = cmpFilter.column.name;
			// A column referenced by alias is mapped back to its field name. The first matching
			// alias wins; with no match, the column name is used as given.
			for (QueryField qryField : fields) {
				if (qryField.alias.equals(fieldName)) {
					fieldName = qryField.name;
					
					break;
				}
			}
			
			String fieldNameValidation = fieldName.toLowerCase();
			// ImpersonationUser and ParentFolderId report false, so they are excluded from the
			// restriction; ParentFolderId is emitted through PARENT_FOLDER_ID_KEY instead.
			if (fieldNameValidation.equals("impersonationuser")) {
				retval = false;
			}
			//Ignore ParentFolderId here because it has been handled in a separate method
			else if (fieldNameValidation.equals("parentfolderid")) {
				retval = false;
			}
			else 
			{
				String fieldURI = "";
				String fieldIndex = "";
				String fieldDataType = "";
				
				// The lookup uses the lower-cased name. The data type comes from
				// other:DataSourceDataType, or else from systemdatatype, and is lower-cased so it
				// compares equal to the edm.* names used below.
				for (ResultRow column : schema) {
					if (column.get("ColumnName") != null && 
						TextUtil.matches(column.get("ColumnName"), fieldNameValidation)) {
						String dataType = column.get("other:DataSourceDataType");
						//If we cannot get data type from DAL then use system types
						if (StringUtil.isNullOrEmpty(dataType)) {
							dataType = DataTypes.fromSystemType(column.get("systemdatatype"));
						}
						fieldDataType = dataType.toLowerCase();
						
						fieldURI = column.get("other:fieldURI");
						fieldIndex = column.get("other:fieldIndex");
						
						break;
					}
				}
				
				//Check for variables in the condition value
				String value = cmpFilter.value.text;
				// An unresolved parameter becomes "".
				if (cmpFilter.value.isParameter() == true) {
					value = resolveParameterValue(cmpFilter.value, paramValues);
				}
				
				//Check if a recognized field name
				if (StringUtil.isNullOrEmpty(fieldURI) || fieldDataType.equals("") ||
					fieldDataType.equals("aggregate")) {
					//If a valid field URI is not found, then determine if a function call is being made instead
					//TODO: Function calls only seem to work directly on a field
					if (!valueField.equals("")) {
						//Quote the value for the ':' operator
						boolean addApostrophe = false;
						
						if (operator.equals(":")) {
							addApostrophe = true;
						}
						else if (operator.equals("LIKE")) {
							operator = "Contains";
						}
							
						String dataType = functionReturnType(cmpFilter.function, schema);
						
						if (!addApostrophe) {
							// Function output is plain concatenated text. For example,
							// length(Subject) > 5 gives "length(Subject)IsGreaterThan5", because
							// length returns edm.int and its value is left unformatted. A LIKE
							// becomes "Contains".
							str.append(valueField + operator + formatValue(value, dataType));
						}
						else {
							str.append(valueField + operator + "\"" + formatValue(value, dataType) + "\"");
						}
						
						retval = true;
					}
					else {
						retval = false;
					}
				}
				else {
					// The lower-cased name is only used to tell buildItemIdOrClause whether the
					// column is itemid.
					String fieldNameTrimmed = fieldName.toLowerCase();
					String preparedValue = formatValue(value, fieldDataType);
					
					StringBuilder statement = new StringBuilder();
					
					if (useLike) {
						if (operator.toUpperCase().equals("LIKE")) {
							operator = "Contains";
							
							String containmentMode = "";
							String containmentComparison = "Exact";
							
							//TODO: Need to add support for other comparison modes (IgnoreCase, IgnoreCaseAndNonSpacingCharacters, IgnoreNonSpacingCharacters)
							if (preparedValue.startsWith("%") && preparedValue.substring(1).endsWith("%")) {
								containmentMode = "Substring";
								preparedValue = preparedValue.substring(1);
								preparedValue = preparedValue.substring(0, preparedValue.length() - 1);
							}
							else if (preparedValue.endsWith("%")) {
								containmentMode = "Prefixed";
								preparedValue = preparedValue.substring(0, preparedValue.length() - 1);
							}
							else if (preparedValue.startsWith("%")) {
								throw new ExchangeException("Exchange Error", StringUtil.format("Unsupported comparision: {0}", 
										new String[] { preparedValue }));
							}
							else {
								containmentMode = "FullString";
							}
							
							// ContainmentComparison is always Exact here.
							statement.append("<t:" + operator + " ContainmentMode=\"" + 
									containmentMode + "\" ContainmentComparison=\"" +
									containmentComparison + "\" >");

							if (StringUtil.isNullOrEmpty(fieldIndex)) {
								statement.append("<t:FieldURI FieldURI=\"" + fieldURI + "\" />");
							}
							else {
								statement.append("<t:IndexedFieldURI FieldURI=\"" + fieldURI + "\" " +
									"FieldIndex=\"" + fieldIndex + "\" />");
							}

							// Only the constant value is XML-escaped; fieldURI and fieldIndex come
							// from the schema and are inserted as they are.
							statement.append("<t:Constant Value=\"" + escapeXmlAttribute(preparedValue) + "\" />");
							
							statement.append("</t:" + operator + ">");
						}
					}
					else {
						//Handle various operators using special syntax
						if (operator.equals("IN")) {
							// For the itemid column, buildItemIdOrClause returns "", yet this
							// branch still reports true.
							statement.append(buildItemIdOrClause(fieldNameTrimmed, preparedValue, fieldIndex, fieldURI));
						}
						else {
							//TODO: Handle HibernateQBE method InsensitiveStringField (EQ)
							statement.append("<t:" + operator + ">");
				
							if (StringUtil.isNullOrEmpty(fieldIndex)) {
								statement.append("<t:FieldURI FieldURI=\"" + fieldURI + "\" />");
							}
							else {
								statement.append("<t:IndexedFieldURI FieldURI=\"" + fieldURI + "\" " +
									"FieldIndex=\"" + fieldIndex + "\" />");
							}
							
							// Result shape for a = test: <t:IsEqualTo>, the field element, then
							// <t:FieldURIOrConstant><t:Constant
							// Value="..."/></t:FieldURIOrConstant>, then </t:IsEqualTo>.
							statement.append("<t:FieldURIOrConstant><t:Constant Value=\"" + escapeXmlAttribute(preparedValue) + "\" /></t:FieldURIOrConstant>");
							
							statement.append("</t:" + operator + ">");
						}
					}
					
					str.append(statement.toString());
					
					retval = true;
				}
			}
		}
		
		return retval;
	}
	
	//This code pulls out references to ItemChangeKey or FolderChangeKey from a WHERE clause
	private boolean appendChangeKeyCondition(String type, FilterExpression filter, 
			StringBuilder str,
			List<ParamValue> paramValues,
			List<ResultRow> schema,
			List<QueryField> fields) throws ExchangeException {
		// Unlike the parent-folder version, no comma is inserted, so several matching equalities
		// are concatenated directly into str.
		boolean retval = false;
		
		// Any type other than "ITEM" selects the folderchangekey column.
		String compareFieldName = type.equals("ITEM") ? "itemchangekey" : "folderchangekey"; 
		
		if (filter instanceof CompositeFilter) {
			CompositeFilter cmpFilter = (CompositeFilter)filter;
			StringBuilder tempLeft = new StringBuilder();
			// Both subtrees are always visited and write into str directly; the result is true if
			// either side appended.
			boolean leftSuccess = appendChangeKeyCondition(type, cmpFilter.left, str, paramValues, schema, fields);
			
			StringBuilder tempRight = new StringBuilder();
			boolean rightSuccess = appendChangeKeyCondition(type, cmpFilter.right, str, paramValues, schema, fields);
			
			//Build statements
			StringBuilder finalBranch = null;
			if (leftSuccess) {
				finalBranch = str;
			}
			if (rightSuccess) {
				finalBranch = str;
			}
			
			if (finalBranch != null) {
				retval = true;
			}
		}
		else {
			ComparisonFilter cmpFilter = (ComparisonFilter)filter;
			
			String operator = cmpFilter.operator.toUpperCase();
			
			//Only an equality test on the change key field is used
			if (!cmpFilter.column.name.toLowerCase().equals(compareFieldName)) {
				retval = false;
			}
			else {
				// Only an = or == test on the change-key column contributes a value.
				if (operator.equals("=") || operator.equals("==")) {
					//Add entry to WHERE clause
					str.append(cmpFilter.value.isParameter() ? resolveParameterValue(cmpFilter.value, paramValues) : cmpFilter.value.text);
					
					retval = true;
				}
				else {
					retval = false;
				}
			}
		}
		
		return retval;
	}

	/**
	 * Format the filter side of an IN clause into an apporpriate syntax for EWS
	 */
	private String buildItemIdOrClause(String fieldNameTrimmed, String preparedValue, String fieldIndex, String fieldURI) {
		// A comma list becomes right-nested Or elements. For example, "(a,b,c)" gives Or(IsEqualTo
		// a, Or(IsEqualTo b, IsEqualTo c)); a single value gives one bare IsEqualTo. For the
		// itemid column the result is "".
		StringBuilder statement = new StringBuilder();

		//TODO: Add support for AID fields here (String type) by adding apostrophes

		//TODO: Add a check for the ID column and throw an error if more than 20 selected columns
		if (!fieldNameTrimmed.equals("itemid")) {
			// Parentheses are removed wherever they appear in the value, not just at its ends.
			String newVal = preparedValue.replace("(", "");
			newVal = newVal.replace(")", "");

			String[] valueParts = StringUtil.split(newVal, true, ",");

			for (int valCnt = 0; valCnt < valueParts.length; valCnt++) {
				if (valCnt < valueParts.length - 1) {
					// An Or is opened before every value except the last, so n values open n-1 Or
					// elements.
					statement.append("<t:Or>");
				}

				statement.append("<t:IsEqualTo>");

				if (StringUtil.isNullOrEmpty(fieldIndex)) {
					statement.append("<t:FieldURI FieldURI=\"" + fieldURI + "\" />");
				}
				else {
					statement.append("<t:IndexedFieldURI FieldURI=\"" + fieldURI + "\" " +
						"FieldIndex=\"" + fieldIndex + "\" />");
				}

				// Need to remove any apostrophes from the user's given args
				statement.append("<t:FieldURIOrConstant><t:Constant Value=\"" + 
						escapeXmlAttribute(valueParts[valCnt].replace("\'", "")) + "\" /></t:FieldURIOrConstant>");

				statement.append("</t:IsEqualTo>");
			}

			// Closes the n-1 Or elements opened above, keeping the XML balanced.
			for (int valCnt = 0; valCnt < valueParts.length-1; valCnt++) {
				statement.append("</t:Or>");
			}
		}
		
		return statement.toString();
	}

	/*
     * Formats an OData function call as name(arg, ...), resolving nested function calls,
     * fields and parameter values.
     */
	private static String appendFunctionCall(StringBuilder str, FunctionCall func, List<ResultRow> schema, 
			List<ParamValue> paramValues) throws ExchangeException {
		// The name is validated before anything is written, so an unrecognised function throws
		// without leaving partial output in str. Every name that passes validation has an entry in
		// functionArgTypes, so argTypes is never empty here.
		validateFunctionName(func.name);
		
		//TODO: Need to validate nested function return types if appropriate
		
		String functionName = func.name;
		String[] argTypes = functionArgTypes(func, schema);
	
		boolean isStringFunction = false;
		
		String functionNameStr = functionName.toLowerCase();
		
		str.append(functionNameStr + "(");
		
		//Prepare parameter list
		for (int argCnt = 0; argCnt < func.args.size(); argCnt++) {
			// More arguments than argTypes lists throws; fewer arguments are accepted.
			if (argCnt >= argTypes.length) {
				throw new ExchangeException("500", "The function " + func.name + " has too many inputs. Please input a maximum of " + argTypes.length + " inputs.");
			}
			
			if (argCnt > 0) {
				str.append(", ");
			}
			

			// Only literal arguments whose expected type is edm.string are wrapped in single
			// quotes. For example, substring(Subject, 1, 3) leaves 1 and 3 unquoted.
			isStringFunction = argTypes[argCnt].equals("edm.string");
			
			//Check for nested function call
			if (func.args.elementAt(argCnt) instanceof FunctionCall) {
				StringBuilder nestedStr = new StringBuilder();
				
				//Recursively call this method to add in nested function call
				appendFunctionCall(nestedStr, (FunctionCall)func.args.elementAt(argCnt), schema, paramValues);
				
				//Add the string returned from the nested function call
				str.append(nestedStr);
			}
			else if (func.args.elementAt(argCnt) instanceof QueryField) {
				QueryField qryFld = (QueryField)func.args.elementAt(argCnt);
				// Field arguments are rendered as schema names, with their first dot turned into a
				// slash.
				String field = resolveFieldUri(qryFld, schema);
				
				str.append(field);
			}
			else if (func.args.elementAt(argCnt) instanceof ValueExpression) {
				ValueExpression valExpr = (ValueExpression)func.args.elementAt(argCnt);
				String value = "";
				
				//Check for variables in the condition value
				if (valExpr.isParameter()) {
					value = resolveParameterValue(valExpr, paramValues);
				}
				else {
					value = valExpr.text;
				}
				
				// Argument kinds other than function, field or value add only the separator.
				if (isStringFunction == false) {
					str.append(formatValue(value, argTypes[argCnt]));
				}
				else {
					str.append("'" + formatValue(value, argTypes[argCnt]) + "'");
				}
			}
			
		}
		
		str.append(")");
		
		return str.toString();
	}

	/**
	 * Validate a function by name. Fail if an unsupported or unrecognized function call exists.
	 * Examples: substring, endswith, startswith, isof
	 */
	private static void validateFunctionName(String fName) throws ExchangeException {
		// Matching ignores case; the lower-cased name is used only for this check.
		fName = fName.toLowerCase();
		
		if (!(fName.equals("substring") || fName.equals("endswith") || fName.equals("startswith") || fName.equals("isof") ||
			  fName.equals("length") || fName.equals("indexof") || 
			  fName.equals("day") || fName.equals("hour") || fName.equals("minute") || fName.equals("month") || fName.equals("second") || fName.equals("year") ||
			  fName.equals("replace") || fName.equals("substringof") || fName.equals("tolower") || fName.equals("toupper") || fName.equals("trim") || fName.equals("concat") ||	
			  fName.equals("round") || fName.equals("floor") || fName.equals("ceiling"))) {
			
			throw new ExchangeException("500",
					"The function " + fName + " is not a recognized OData function.");
		}
	}

	
	/**
	 * Maps a field to its schema name, preferring other:int_ColumnName over ewsColName. Only the
	 * first dot becomes a slash, so "Body.Text" gives "Body/Text". A field with no matching column
	 * is returned with its own name.
	 */
	private static String resolveFieldUri(QueryField qryFld, List<ResultRow> schema) throws ExchangeException {
		String fieldName = qryFld.name;
		
		for (ResultRow column : schema) {
			if (column.get("ColumnName") != null && 
				TextUtil.matches(column.get("ColumnName"), fieldName)) {
					fieldName = column.get("other:int_ColumnName");
					if (StringUtil.isNullOrEmpty(fieldName)) {
						fieldName = column.get("ewsColName");
					}
					
					//TODO: Need to account for indexed fields here eg. "AccountMemoField[0]" -> 

					if (fieldName.indexOf(".") > -1) {
						fieldName = fieldName.substring(0, fieldName.indexOf(".")) + "/" + 
							fieldName.substring(fieldName.indexOf(".") + 1, fieldName.length());
					}
					
					break;
			}
		}
		
		return fieldName;
	}
	
	/**
	 * Returns "" when the expression is not a parameter, no parameters were given, the name is
	 * unknown, or the bound value is null. Otherwise it returns the bound value's string form.
	 */
	private static String resolveParameterValue(ValueExpression valExpr, List<ParamValue> paramValues) throws ExchangeException {
		String value;
		
		value = "";
		
		//Check for variables in the condition value
		if (valExpr.isParameter() == true && paramValues != null) {
			ParamValue paramValue = ParamLookup.find(paramValues, valExpr.text);
			if (paramValue != null && paramValue.value != null) {
				value = paramValue.value + "";
			}
		}
		
		return value;
	}
	
	/**
	 * Returns "" when no column matches, which makes formatValue leave the value unchanged.
	 */
	private static String fieldDataType(QueryField qryField, List<ResultRow> schema) throws ExchangeException {
		String dataType = "";
		
		for (ResultRow column : schema) {
			//Save the name of the field to be modified
			if (column.get("ColumnName") != null && 
				TextUtil.matches(column.get("ColumnName"), qryField.name)) {
					dataType = column.get("other:DataSourceDataType");
					//If we cannot get data type from DAL then use types from ResultRow
					if (StringUtil.isNullOrEmpty(dataType)) {
						dataType = DataTypes.fromSystemType(column.get("systemdatatype"));
					}
					dataType = dataType.toLowerCase();
					break;
			}
		}
		
		return dataType;
	}

	/**
	 * Each entry gives the expected type of the argument at that position, and the array length is
	 * the maximum argument count. A name not listed here gives an empty array.
	 */
	private static String[] functionArgTypes(FunctionCall func, List<ResultRow> schema) throws ExchangeException {
		String[] dataTypes = new String[0];
		String funcName = func.name.toLowerCase();
		
		if (funcName.equals("length") || funcName.equals("tolower") ||
			funcName.equals("toupper") || funcName.equals("trim")) {
			dataTypes = new String[] { "edm.string" };
		}
		else if (funcName.equals("substringof")) {
			dataTypes = new String[] { "edm.string", "edm.string" };
			//TODO: Not sure if there are any arg types to validate here
		}
		else if (funcName.equals("startswith")) {
			dataTypes = new String[] { "edm.string", "edm.string" };
			//TODO: Not sure if there are any arg types to validate here
		}
		else if (funcName.equals("indexof")) {
			dataTypes = new String[] { "edm.string", "edm.string" };
			//TODO: Not sure if there are any arg types to validate here
		}
		else if (funcName.equals("endswith")) {
			dataTypes = new String[] { "edm.string", "edm.string" };
		}
		else if (funcName.equals("replace")) {
			dataTypes = new String[] { "edm.string", "edm.string", "edm.string" };
			
			//TODO: Not sure if there are any arg types to validate here
		}
		else if (funcName.equals("substring")) {
			dataTypes = new String[] { "edm.string", "edm.int", "edm.int" };
			//TODO: Not sure if there are any arg types to validate here
		}
		else if (funcName.equals("concat")) {
			dataTypes = new String[] { "edm.string", "edm.int" };
		}
		else if (funcName.equals("day") || funcName.equals("hour") ||
				 funcName.equals("minute") || funcName.equals("month") ||
				 funcName.equals("second") || funcName.equals("year")) {
				dataTypes = new String[] { "edm.datetime" };
			}
		else if (funcName.equals("round") || funcName.equals("floor") ||
				 funcName.equals("ceiling")) {
			dataTypes = new String[] { "edm.double" };
		}
		else if (funcName.equals("isof")) {
			dataTypes = new String[] { "expression", "type" };
			//TODO: Validate numeric or string data type here
		}
		
		return dataTypes;
	}
	
	/**
	 * The default is edm.string. For round, floor and ceiling, a first-argument field of type
	 * edm.double or edm.decimal keeps its type; anything else, including a literal first argument,
	 * becomes edm.double.
	 */
	private static String functionReturnType(FunctionCall func, List<ResultRow> schema) throws ExchangeException {
		String funcName = func.name.toLowerCase();
		String dataType = "edm.string";
				
		if (funcName.equals("substringof") ||
			funcName.equals("endswith") || funcName.equals("startswith") ||
			funcName.equals("isof")) {
			dataType = "edm.boolean";
		}
		else if (funcName.equals("length") || funcName.equals("indexof") ||
			funcName.equals("day") || funcName.equals("hour") ||
			funcName.equals("minute") || funcName.equals("month") ||
			funcName.equals("second") || funcName.equals("year")) {
			dataType = "edm.int";
		}
		else if (funcName.equals("replace") || funcName.equals("substring") ||
			funcName.equals("tolower") || funcName.equals("toupper") ||
			funcName.equals("trim") || funcName.equals("concat")) {
			dataType = "edm.string";
		}
		else if (funcName.equals("round") || funcName.equals("floor") ||
				 funcName.equals("ceiling")) {
			//Get the data type from the first argument if it is a field
			if (func.args.size() > 0 && func.args.elementAt(0) instanceof QueryField) {
				QueryField qryField = (QueryField)func.args.elementAt(0);
				dataType = fieldDataType(qryField, schema);
			}
			
			if (!(dataType.equals("edm.double") || dataType.equals("edm.decimal"))) {
				dataType = "edm.double";
			}
		}
		
		return dataType;
	}
	
	/**
	 * Only edm.datetime and edm.time values are reformatted with the patterns below; every other
	 * type, including "", is returned unchanged.
	 */
	private static String formatValue(String value, String dataType) throws ExchangeException {
		if (dataType.equals("edm.datetime")) {
			value = StringUtil.formatDate(value, "", "yyyy-MM-ddTHH:mm:sszzz");
		}
		else if (dataType.equals("edm.time")) {
			value = StringUtil.formatDate(value, "", "HH:mm:sszzz");
		}
		
		return value;
	}
	
	/**
	 * Replaces the five XML special characters with entity references, so a value such as a"b&c
	 * can sit inside a double-quoted attribute. A null input is returned as null.
	 */
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
