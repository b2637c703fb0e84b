/*
 * Sends an Exchange Web Services UpdateFolder SOAP request built from the request parameters, then
 * maps the returned folder Id and ChangeKey to output rows. execute fills requestTemplate with the
 * server version, the conflict-resolution attribute, the folder id and change key, the update list
 * and the impersonation header, and posts it. The update list comes from buildFieldUpdates, which
 * walks the indexed field parameters. A response without NoError, or any thrown failure, ends as a
 * logged WrappedException, carrying the server's code and text where it can parse them. describe
 * returns an rsb:info block listing the inputs and outputs.
 */
package EvriRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExchangeUpdateFolder implements ExchangeOperation
{
	/**
	 * Assigned at the start of execute and read by buildFieldUpdates, so the update list can only
	 * be built after execute has stored the parameters.
	 */
	private RequestParams context;	

	private static String responsePath="/Envelope/Body/UpdateFolderResponse/ResponseMessages/UpdateFolderResponseMessage";
	/**
	 * The {0} slot takes the item type for the folder name; a type X gives responsePath +
	 * "/Folders/X/FolderId", whose Id and ChangeKey attributes become the output columns.
	 */
	private static String itemIdPath=responsePath+"/Folders/{0}/FolderId";

	private static String[] physicalAddressFields = new String[]{"contacts:PhysicalAddress"};


	/**
	 * Request template 
	 * 0=versionstring
	 * 1=conflict resolution
	 * 2=folderid
	 * 3=changekey
	 * 4=setfolderfields
	 * 5=impersonation 
	 */
	private static String requestTemplate = 
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
		"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n"+
		"               xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n"+
		"               xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\r\n"+
		"               xmlns:t=\"http://schemas.microsoft.com/exchange/services/2006/types\"\r\n"+
		"               xmlns:m=\"http://schemas.microsoft.com/exchange/services/2006/messages\">\r\n" +
		"  <soap:Header>\r\n" +
		"    <t:RequestServerVersion Version=\"{0}\" />\r\n"+
		"{5}"+
		"  </soap:Header>\r\n" +
		"  <soap:Body>\r\n" +
		"    <m:UpdateFolder {1}>\r\n" +
		"      <m:FolderChanges>\r\n" +
		"        <t:FolderChange>\r\n"+
		"          <t:FolderId Id=\"{2}\" ChangeKey=\"{3}\"/>\r\n"+
		"          <t:Updates>\r\n"+
		"{4}"+
		"          </t:Updates>\r\n"+
		"        </t:FolderChange>\r\n"+
		"      </m:FolderChanges>\r\n" +
		"    </m:UpdateFolder>\r\n" +
		"  </soap:Body>\r\n" +
		"</soap:Envelope>\r\n";
	
	public void execute (RequestParams pContext)
		throws ExchangeException
	{					 
		context = pContext;		

		SoapRequest client = new SoapRequest();		
		ResponseReader resp = new ResponseReader(context);

		// The ews prefix is used for success parsing; the error branches switch to an empty prefix
		// before mapping ResponseCode and MessageText.
		resp.setPrefix("ews");		
		Hashtable pathnodes = new Hashtable();

		ExchangeUtil.configureConnection(context, client);
		if (StringUtil.usePlatformHttpClient()){	
			StringUtil.initPlatform(pContext, null);
			client.config("UsePlatformHTTPClient=true");}

		String folderName = context.getValue("foldername");
		String parentName = context.getValue("parentfoldername");
		String folderId = context.getValue("folderid");
		String changeKey = context.getValue("folderchangekey");
		// A platform of Exchange_Online, which is also the fallback when platform has no value,
		// sends ExchangeUtil.serverVersion; any other platform value is sent as the
		// RequestServerVersion as given.
		String version = StringUtil.valueOrDefault(context.getValue("platform"), "Exchange_Online").equals("Exchange_Online")?ExchangeUtil.serverVersion:context.getValue("platform");
		String impersonation = ExchangeUtil.buildImpersonation(context.getValue("ImpersonationUser"),context.getValue("ImpersonationType"));
		// Fills the {4} slot and reads field parameters through context, which must already be
		// assigned above.
		String changelist = buildFieldUpdates(folderName);
		String conflictresolution = conflictResolution(folderName);

		//PUT REQUEST
		client.setRequestBody(StringUtil.format(requestTemplate,
			new String []
			{
				version,
				conflictresolution,
				folderId,
				changeKey,
				changelist,
				impersonation
			}
		));	
		//DO REQUEST
		String rspResultData = "";	
		
		try {	 
			client.post(client.getUrl());
			
			rspResultData = StringUtil.toText(client.getResponse());

			// A response whose text lacks NoError anywhere counts as failure, and the first parsed
			// row supplies code and text. The ExchangeException thrown here is caught by the catch
			// below, logged there and rethrown wrapped.
			if (rspResultData.indexOf("NoError")<0){
				pathnodes.put(responsePath+"/ResponseCode","ResponseCode"); 
				pathnodes.put(responsePath+"/MessageText","MessageText"); 
				resp.setPrefix(""); 
				resp.mapColumns(pathnodes, responsePath, false); 
				resp.parse(rspResultData);	
				ArrayList errors = resp.getRows();
				throw new ExchangeException("ExchangeError ["+((ResponseMessage)errors.get(0)).get("ResponseCode")+"]",((ResponseMessage)errors.get(0)).get("MessageText"));
			}
			else{
				
				// The request and response are logged only on this success path; failures go
				// through logRequestError instead.
				ExchangeUtil.logRequestResponse(context, client);
				
				String path=StringUtil.format(itemIdPath,new String[]{ExchangeUtil.itemTypeFor(folderName)});

				pathnodes.put(path+"@Id","FolderId"); 
				pathnodes.put(path+"@ChangeKey","ChangeKey"); 
				// Rows are rooted at the folder path, so writeRows emits one FolderId and
				// ChangeKey pair per matching folder element.
				resp.mapColumns(pathnodes, path, false); 
				
				resp.parse(rspResultData);		
				resp.writeRows();		 	

			}
		} catch(Exception ex) {
			
			// The response is read again so that a SOAP fault body replaces the exception with one
			// built from faultcode and faultstring. Otherwise the original exception is kept,
			// including the one raised for a missing NoError.
			rspResultData = StringUtil.toText(client.getResponse());
			
			if (!StringUtil.isNullOrEmpty(rspResultData)){
				if (rspResultData.indexOf("<s:Fault>")>-1){
					pathnodes.put(ExchangeUtil.faultXPath+"/faultcode","ResponseCode"); 
					pathnodes.put(ExchangeUtil.faultXPath+"/faultstring","MessageText"); 
					resp.setPrefix(""); 
					resp.mapColumns(pathnodes, ExchangeUtil.faultXPath, false); 
					resp.parse(rspResultData);	
					ArrayList errors = resp.getRows();
					ex = new ExchangeException("ExchangeError ["+((ResponseMessage)errors.get(0)).get("ResponseCode")+"]",((ResponseMessage)errors.get(0)).get("MessageText"));
				}
			}
			
			ExchangeUtil.logRequestError(context, client, ex);
			// After logging, every failure leaves execute as a WrappedException around the chosen
			// exception.
			throw new WrappedException(ex);
		}				
	}

	/**
	 * Builds one SetFolderField per field parameter. Each holds a FieldURI or IndexedFieldURI and
	 * the new value at a path under the item type of pTypeName. It returns the unformatted XML
	 * text.
	 */
	private String buildFieldUpdates(String pTypeName) throws ExchangeException{

		XmlBuilder fieldUpdateNodes = new XmlBuilder();
		fieldUpdateNodes.setFormatted(false);
		String fieldprefix;
		String xmlpath;
		String otherindex;
		String otheruri;
		String othervalue;
		String othername;
		String propertyName;

		String elqName;
		String elqPrefix;
		String rootPrefix=ExchangeUtil.itemTypeFor(pTypeName);
		
		// Index i runs from 0 to count(fieldname) minus one and names t:SetFolderField[i]. It
		// still advances past skipped recurrence fields, so those indexes produce no node.
		for (int fieldsWritten=0; fieldsWritten<context.getCount("fieldname");fieldsWritten++){

			fieldprefix="t:SetFolderField["+fieldsWritten+"]";
			elqName="";
			elqPrefix="";

			otherindex = context.getIndexedValue("fieldotherindex", fieldsWritten);
			xmlpath = context.getIndexedValue("fieldotherxpath", fieldsWritten);
			otheruri = context.getIndexedValue("fieldotheruri", fieldsWritten);
			othervalue = context.getIndexedValue("fieldvalue", fieldsWritten);
			othername = context.getIndexedValue("fieldname", fieldsWritten);

			//recurrence fields are skipped
			if (ExchangeUtil.recurrenceFieldNames.indexOf(othername)>=0){
				continue;
			}

			//Indexed Fields
			if (StringUtil.isNullOrEmpty(otherindex))
				fieldUpdateNodes.add(fieldprefix+"/t:FieldURI@FieldURI", otheruri);         
			else{
				// With an index, the field is addressed by IndexedFieldURI carrying both FieldURI
				// and FieldIndex; without one, by FieldURI alone.
				fieldUpdateNodes.add(fieldprefix+"/t:IndexedFieldURI@FieldURI", otheruri);   
				fieldUpdateNodes.add(fieldprefix+"/t:IndexedFieldURI@FieldIndex", otherindex);
			}

			// By default the value sits in the root item element, e.g. t:SetFolderField[0]/X for
			// item type X. An _Aggregate name appends itself, and a non-empty xpath replaces the
			// whole path through trimItemPath.
			propertyName=fieldprefix+"/"+rootPrefix;

			//aggregate fields append their own name
			if(othername.indexOf("_Aggregate")>-1)
				propertyName+="/"+othername;
			
			//use the xpath
			if (!StringUtil.isNullOrEmpty(xmlpath))
				propertyName=fieldprefix +"/"+ ExchangeUtil.trimItemPath(rootPrefix, xmlpath,otherindex);

			// propertyName always starts with fieldprefix, so it is never empty and taking its
			// last character cannot go out of range. One trailing slash is dropped so qualifyPath
			// does not leave a dangling prefix.
			if(propertyName.substring(propertyName.length()-1).equals("/"))
				propertyName = propertyName.substring(0, propertyName.length()-1);

			// Prefixes every segment after the first with t:, e.g. t:SetFolderField[0]/X/Y becomes
			// t:SetFolderField[0]/t:X/t:Y.
			propertyName = qualifyPath("t",rootPrefix,propertyName);

			//keyed node: remember the path before the key marker
			if (propertyName.indexOf("{key}")>-1){
				// The text before {key} is kept as the element that later receives the Key
				// attribute; the marker itself is removed from the value path.
				elqPrefix= propertyName.substring(0,propertyName.indexOf("{key}"));
				propertyName = propertyName.replace("{key}","");
			}
			//sort out recurrence value
			else if (propertyName.indexOf("{rec_type}")>-1)
				propertyName = propertyName.replace("{rec_type}",ExchangeUtil.getRecurrenceType());
			else if (propertyName.indexOf("{rec_dur}")>-1)
				propertyName = propertyName.replace("{rec_dur}",ExchangeUtil.getRecurrenceDuration());
			
			// The value is written before any Key attribute, at the fully resolved path.
			fieldUpdateNodes.add(propertyName, othervalue);
			
			// add key
			if (!StringUtil.isNullOrEmpty(otherindex))
				if (!StringUtil.isNullOrEmpty(elqPrefix))
					fieldUpdateNodes.add(elqPrefix+"@Key", otherindex);
				else
					fieldUpdateNodes.add(propertyName+"@Key", otherindex);
		}
		
		return fieldUpdateNodes.toString();

	}

	/**
	 * Replaces every slash with "/" + prefix + ":", so a/b/c with t gives a/t:b/t:c. The first
	 * segment gets no prefix because no slash precedes it.
	 */
	private String qualifyPath(String pPrefix, String pRootNode, String pPath){
		String prefix1 = "/"+pPrefix+":";
		pPath = pPath.replace("/",prefix1);
		return pPath;
	}

	/**
	 * Keeps the text after the first underscore, e.g. t with contacts_Name gives t:Name. A name
	 * without an underscore is kept whole, because indexOf returns -1 and the substring starts at
	 * 0.
	 */
	private String prefixFieldName(String pPrefix, String pFieldName){
		return pPrefix+":"+pFieldName.substring(pFieldName.indexOf("_")+1);
	}    

	/**
	 * Gives the {1} slot the AlwaysOverwrite attribute for any folder type.
	 */
	private String conflictResolution(String pFolderType){
		return "ConflictResolution=\"AlwaysOverwrite\"";
	}

	@Override
	public String describe() {
		return buildDescription();
	}

	/**
	 * Assembles the description in order: the provider header, the shared connection fields from
	 * ExchangeUtil, the operation's inputs, then its outputs, closing the rsb:info element.
	 */
	protected String buildDescription(){
		StringBuilder strbDescription = new StringBuilder();
		strbDescription.append("<rsb:info desc='Updates the specified Item on an Exchange Instance.'>");
		strbDescription.append(DescriptionFormatter.buildHeader(ExchangeUtil.providerName));
		strbDescription.append(ExchangeUtil.allConnectionFields);
		strbDescription.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		strbDescription.append("<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>");

		strbDescription.append("<input name=folderid                desc='The ID of the item to be updated.' />");
		strbDescription.append("<input name=folderchangekey         desc='The ChangeKey of the item to be updated.' />");
		strbDescription.append("<input name=foldername            desc='The folder where the item to be updated is contained.'/>");
		strbDescription.append("<input name=platform              desc='The Exchange platform to use for the request.'/>");
		strbDescription.append("<input name=fieldname#            desc='The names of the columns to be updated.'/>");
		strbDescription.append("<input name=fieldvalue#           desc='The value of the columns to be updated.'/>");
		strbDescription.append("<input name=fieldotherxpath#      desc='The XPath of the column for the request/response.'/>");
		strbDescription.append("<input name=fieldotherindex#      desc='The index used to distinguished IndexedFields.'/>");
		strbDescription.append("<input name=fielduri#             desc='The Exchange-specific URI for the column.'/>");

		strbDescription.append("<output name=folderid               desc='The ID of the item.' />");
		strbDescription.append("<output name=folderchangekey        desc='The ChangeKey of the item.' />");
		strbDescription.append("<output name=*                    desc='Entities may be returned with many values.'/>");
		strbDescription.append("</rsb:info>");
		return strbDescription.toString();
	}    

}
