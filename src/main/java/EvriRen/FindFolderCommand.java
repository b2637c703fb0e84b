/*
 * Sends one Exchange Web Services FindFolder SOAP request and writes the response as result rows.
 * execute fills requestTemplate from the input parameters: parent folder ids, server version,
 * filter restriction, additional properties and a paging view from buildIndexedPagingView. It then
 * posts the request. If the response lacks NoError, it throws the server's ResponseCode and
 * MessageText. Otherwise it writes one row of root-folder paging attributes, then a row for each
 * folder, using the caller's fieldname and fieldotherxpath pairs. Any failure, including SOAP
 * faults, is logged and rethrown as WrappedException.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class FindFolderCommand implements ExchangeCommand
{
	private InputParameters m_context;
  	
  /**
   * Base XPath of the response message; the error fields and rootFolderPath are both built from
   * it.
   */
  private static String responseMessagePath = "/Envelope/Body/FindFolderResponse/ResponseMessages/FindFolderResponseMessage";
  private static String rootFolderPath = responseMessagePath + "/RootFolder";
  
  /**
   * Placeholders match the array order passed at format time: {0} server version, {1} traversal,
   * {2} base shape, {3} additional properties, {7} parent folder ids and {8} the impersonation
   * header inside soap:Header.
   */
  private static String requestTemplate =
    "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n"
    + "  xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n"
    + "  xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\">\r\n"
    + "  <soap:Header>\r\n"
    + "    <t:RequestServerVersion Version=\"{0}\" />\r\n"
    + "{8}"
    + "  </soap:Header>\r\n"
    + "  <soap:Body>\r\n"
    + "    <m:FindFolder Traversal=\"{1}\" >\r\n"
    + "      <m:FolderShape>\r\n"
    + "        <t:BaseShape>{2}</t:BaseShape>\r\n"
    + "{3}"
    + "      </m:FolderShape>\r\n"
    + "{4}" // IndexedPageFolderView
    + "{5}" // Optional Restriction
    + "{6}" // SortOrder
    + "      <m:ParentFolderIds>\r\n"
    + "{7}"
    + "      </m:ParentFolderIds>\r\n"
    + "    </m:FindFolder>\r\n"
    + "  </soap:Body>\r\n"
    + "</soap:Envelope>";
    
	/**
	 * Looked up by plain text search in the raw response, not through the mapper.
	 */
	private static String includesLastItemTag = "IncludesLastItemInRange"; 
	
	/**
	 * Used only when a filter is given, so an empty filter adds no Restriction element at all.
	 */
	private static String restrictionTemplate = 
		"      <m:Restriction>{0}</m:Restriction>\r\n";
	
	/**
	 * Wraps the FieldURI list only when it is non-empty; otherwise {3} stays empty.
	 */
	private static String additionalPropertiesTemplate = 
		"        <t:AdditionalProperties>\r\n{0}        </t:AdditionalProperties>\r\n";
  	
	public void execute( InputParameters context )
	throws ServiceException 
	{ 

		
		m_context = context;
		InputParameters inputParams = m_context;
		SoapRequest soapRequest = new SoapRequest();
		ResponseMapper mapper = new ResponseMapper(inputParams);
		mapper.setPrefix("ews");
		Hashtable xPathFieldDefinition = new Hashtable();
		
		// Configure the SOAP request from the input parameters
		ExchangeUtils.configureConnection(inputParams, soapRequest);
		
		// Ensure the platform HTTP client is enabled when required
		if (StringUtils.usePlatformHttpClient()) 
		{
			StringUtils.initPlatform(inputParams, null);
			soapRequest.config("UsePlatformHTTPClient=true");
		}
		
		String traversal = StringUtils.valueOrDefault(m_context.getValue("traversal"),"Shallow");
		
		// The base shape is always IdOnly; any extra columns arrive only through the
		// AdditionalProperties block.
		String shape = "IdOnly";
		
		// -- BEGIN build server request parameters ----------------------- 
    
		String folderName = m_context.getValue("foldername").toLowerCase();
		
		// Folders can be identified by either parentfoldername or parentfolderid
		String parentFolders = "";
		
		String parentFolderName = m_context.getValue("parentfoldername");
		String parentFolderId = m_context.getValue("parentfolderid");
		
		String parentFolderIds = "";
    
		// A parent folder id takes precedence over a parent folder name. When neither is given,
		// "*" is passed with the name flag.
		if (!StringUtils.isNullOrEmpty(parentFolderId))
    		parentFolders = ExchangeUtils.buildFolderIds(parentFolderId, false);
		else if (!StringUtils.isNullOrEmpty(parentFolderName))
    		parentFolders = ExchangeUtils.buildFolderIds(parentFolderName.toLowerCase(), true);
		else
			parentFolders = ExchangeUtils.buildFolderIds("*", true);		
		
		String platform;
		// A missing platform, or the value Exchange_Online, uses ExchangeUtils.serverVersion; any
		// other value is sent as the version as given.
		if (StringUtils.valueOrDefault(m_context.getValue("platform"), "Exchange_Online").equals("Exchange_Online"))
			platform = ExchangeUtils.serverVersion;
		else
			platform = m_context.getValue("platform");
		 
		String filter = m_context.getValue("filter");
		
		String sortOrder = m_context.getValue("sortorder");		
		String sortProperties = "";
		String restriction = "";
		
		// The sort order is inserted verbatim at {6}, so it must already be request XML. If it is
		// missing, nothing is inserted.
		sortOrder = StringUtils.valueOrDefault(m_context.getValue("sortorder"),"");
		String startDate = "";
		
		// If ImpersonationUser/ImpersonationType is specified, build the impersonation header
		String impersonation = "";
		// The impersonation header goes into {8}, inside soap:Header.
		impersonation = ExchangeUtils.buildImpersonation(m_context.getValue("ImpersonationUser"), m_context.getValue("ImpersonationType"));
		
		// Server request paging attributes/criteria
		// MaxEntriesReturned: specifies the maximum number of
		// entries for the server to return in a single request
		int pageSize = StringUtils.parseInt(m_context.getValue("pagesize"), -1);
		int limit =  StringUtils.parseInt(m_context.getValue("limit"), -1);
		
		// nextpage is used as the server paging offset
		int nextpage = StringUtils.parseInt(m_context.getValue("nextpage"),0);
		
		// Build the additional FieldURI properties
		String fieldUri = ExchangeUtils.buildFieldUris(m_context);
		
		if (! StringUtils.isNullOrEmpty(fieldUri))
			fieldUri = StringUtils.format(additionalPropertiesTemplate, new String[]{fieldUri});

		// Filter is also passed onto the soap request
		if (! StringUtils.isNullOrEmpty(filter))
			restriction = StringUtils.format(restrictionTemplate, new String[]{filter});		
		
		// -- BEGIN make server request -----------------------------------
		String indexedPageFolderView = buildIndexedPagingView(nextpage, limit > 0 && (pageSize <= 0 || limit < pageSize) ? limit : pageSize);
		
		// Now generate the root request
		String xml = StringUtils.format(requestTemplate,
			new String[] {
            	platform,
              		traversal,
              		shape,
              		fieldUri,
              		indexedPageFolderView,
              		restriction,
              		sortOrder,
              		parentFolders,
              		impersonation
              	}
    	);

	  soapRequest.setRequestBody(xml);
  	
		String response = null;
    
		int offset = -1;
		int totalInView = 0;
		
		try
		{
			int execute = 0;
			
			// Execute the SOAP request
			soapRequest.post(soapRequest.getUrl());
			
			// The status check below is a substring test on this whole text, not an XPath lookup.
			response = StringUtils.toText(soapRequest.getResponse());

			// load NoError status code
			int noError = response.indexOf("NoError");
			// This ServiceException is thrown inside the try, so the catch below also logs it and
			// rethrows it wrapped. The get(0) calls expect the mapper to have produced at least
			// one row.
			if (noError < 0)
			{
				xPathFieldDefinition.put(responseMessagePath + "/ResponseCode", "ResponseCode");
				xPathFieldDefinition.put(responseMessagePath + "/MessageText", "MessageText");
				
				// The prefix is cleared only on this branch, which always throws, so the success
				// mapping below keeps the ews prefix.
				mapper.setPrefix("");
				mapper.mapColumns(xPathFieldDefinition, responseMessagePath, false);
				mapper.parse(response);
				ArrayList excResponseNodeSetList;
				
				excResponseNodeSetList = mapper.getRows();
				
				throw new ServiceException("ExchangeError [" + ((ResultRow)excResponseNodeSetList.get(0)).get("ResponseCode") + "]",
						((ResultRow)excResponseNodeSetList.get(0)).get("MessageText"));
			}
			else
			{
				ExchangeUtils.logRequestResponse(m_context, soapRequest);
				
				if (response.indexOf("<t:Message>") > 0)
				{
					offset = response.indexOf(includesLastItemTag);
					if (offset > 0)
					{
						String temp = response.substring(offset+includesLastItemTag.length() + 2); // skip the ="
						StringUtils.parseBoolean(temp.substring(0, temp.indexOf("\"")), false);
					}
				}
			}
			
			
			//Map results
			
		    xPathFieldDefinition.put(rootFolderPath + "@TotalItemsInView", "TotalItemsInView");
		    // The TotalItemsInView, IncludesLastItemInRange and IndexedPagingOffset attributes of
		    // RootFolder are written as their own row, before any folder rows.
		    xPathFieldDefinition.put(rootFolderPath + "@IncludesLastItemInRange", "IncludesLastItemInRange");
		    xPathFieldDefinition.put(rootFolderPath + "@IndexedPagingOffset", "IndexedPagingOffset");
		    mapper.mapColumns(xPathFieldDefinition, rootFolderPath, false);

		    mapper.parse(response);
		    mapper.writeRows();
		    
		    int fieldCount = m_context.getCount("fieldname");
		    
		    xPathFieldDefinition = new Hashtable();
		    Hashtable xPathIndexDefinition = new Hashtable();
		    // A fresh table and mapper keep the root-folder columns out of the per-folder rows.
		    mapper = new ResponseMapper(m_context);
		    String fieldName;
		    String xpath;
		    String definitionIndex;
		    String key;
		      
		    for (int i = 0; i < fieldCount; i++)
		    {
		      fieldName = m_context.getIndexedValue("fieldname", i);
		      
		      definitionIndex = m_context.getIndexedValue("fieldindex", i);
		      key = "";
		      
		      xpath = m_context.getIndexedValue("fieldotherxpath", i);
		      // key is always empty here, so any {key} placeholder is simply removed from the
		      // XPath.
		      xpath = xpath.replace("{key}", key);
		      // For a name such as Foo_Aggregate, "_Aggregate" is stripped from the XPath, not
		      // from the column name. The entry goes into the aggregate table under the column
		      // ews:Foo_Aggregate.
		      if (fieldName.indexOf("_Aggregate") > -1)
		      {
		    	  xpath = xpath.replace("_Aggregate", "");
		    	  xPathIndexDefinition.put(rootFolderPath + xpath, "ews:" + fieldName);
		      }
		      else
		          xPathFieldDefinition.put(rootFolderPath + xpath, "ews:" + fieldName);
		    }

		    mapper.setAggregatePaths(xPathIndexDefinition);
		    mapper.mapColumns(xPathFieldDefinition, responseMessagePath, false);

		    // Rows repeat on the element path that ExchangeUtils derives from the lowercased
		    // folder name.
		    mapper.setRowPath(rootFolderPath + ExchangeUtils.itemPathFor(folderName));
		    mapper.parse(response);
		    mapper.writeRows();
		}
		catch (Exception e)
		{
			// The response is read again here because the exception may have come before response
			// was assigned.
			String faultResponse = StringUtils.toText(soapRequest.getResponse());
			
			// Load SOAP Fault
			if (!StringUtils.isNullOrEmpty(faultResponse) && (faultResponse.indexOf("<s:Fault>") > -1))
			{
				xPathFieldDefinition.put(ExchangeUtils.faultXPath + "/faultcode", "ResponseCode");
				xPathFieldDefinition.put(ExchangeUtils.faultXPath + "/faultstring", "MessageText");
				
 				mapper.setPrefix("");
				mapper.mapColumns(xPathFieldDefinition, ExchangeUtils.faultXPath, false);
				mapper.parse(faultResponse);
 
				ArrayList excResponseNodeSetList;
				
				excResponseNodeSetList = mapper.getRows();
				e = new ServiceException("ExchangeError [" + ((ResultRow)excResponseNodeSetList.get(0)).get("ResponseCode") + "]",
						((ResultRow)excResponseNodeSetList.get(0)).get("MessageText"));
			}
			
			ExchangeUtils.logRequestError(m_context, soapRequest, e);
			// Callers therefore see every failure of execute as a WrappedException, after it has
			// been logged.
			throw new WrappedException(e);
		}
	}
  
	// Build the indexed paging criteria from the offset and page size
	private String buildIndexedPagingView(int offset, int pageSize)
	throws ServiceException {
    
		String xml = "";
		String maxEntries = "";
		
		if (pageSize > 0)
			maxEntries = "MaxEntriesReturned=\"" + pageSize + "\" ";
		
		String indexedView =
			"      <m:IndexedPageFolderView {0}"  
			+ "BasePoint=\"Beginning\" Offset=\"" + offset + "\"/>\r\n";
		xml = StringUtils.format(indexedView, new String[] {maxEntries});
    
		return xml;
	}

  	/**
  	 * Delegates to the protected buildInfo, so a subclass can change the description by overriding
  	 * that method.
  	 */
  	public String getInfo(){
  		return buildInfo();
  	}
  
  	/**
  	 * Returns the rsb:info XML listing this command's inputs and outputs, with the provider header
  	 * and connection fields taken from ExchangeUtils.
  	 */
  	protected String buildInfo() {
		return  
			new StringBuilder()				
						
			.append("<rsb:info desc='Finds the specified Items on an Exchange Instance.'>")

		.append(DocBuilder.buildHeader(ExchangeUtils.providerName))
		.append(ExchangeUtils.connectionFields)
		.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.'" +
				" default='60' />")
		.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM "+
	            "certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. " +
	            "If not specified any valid certificate will be accepted.' def='TRUSTED'/>")
		.append("<input name=traversal  \t\t        desc='Defines whether the search finds items in folders or the folders' dumpsters. This attribute is required.' default='Shallow'/>")
      	.append("<input name=select                desc='The columns to be selected.'/>")
      	.append("<input name=foldername            desc='The folder to search for items.'/>")
      	.append("<input name=platform              desc='The Exchange platform to use for the request.'/>")
      	.append("<input name=limit                 desc='The maximum number of results for the service to return per request. Default -1 means get all.' default='-1' />")
     	.append("<input name=filter                desc='The filter to send with the request. Used to limit the results to specific conditions.'/>")
      	.append("<input name=fieldname#            desc='The names of the columns to be returned.'/>")   
      	.append("<input name=fieldotherxpath#      desc='The XPath of the column for the request/response.'/>")
      	.append("<input name=fieldotherindex#      desc='The index used to distinguished IndexedFields.'/>")
     	.append("<input name=fielduri#             desc='The Exchange-specific URI for the column.'/>")
      	.append("<output name=itemid               desc='The ID of the item.' />")
      	.append("<output name=itemchangekey        desc='The ChangeKey of the item.' />")
      	.append("<output name=nextpage             desc='The next page token of current result page.' />")
      	.append("<output name=*                    desc='Entities may be returned with many values.'/>")
      	.append("</rsb:info>")
      	.toString();
	}
   
}
