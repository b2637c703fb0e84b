/*
 * Represents the root connector element of a script. The constructor requires the element to have
 * no parent and copies each recognised attribute into properties, or into language for "lang"
 * attributes; any other attribute aborts construction. The connector cannot be executed itself. As
 * child elements are attached, those bound to a ScriptOperation are added to operations and given
 * the connector's language when one was set.
 */
package EvriRen;

import java.util.Enumeration;
import java.util.Hashtable;

public class RsbConnector extends ScriptOperation implements ScriptExecutable, ChildElementHandler
{

	private XmlElement element;
	public Hashtable properties;

	public RsbConnector(XmlElement element)
		throws ScriptElementException
	{
		properties = new Hashtable();
		this.element = element;
		// Only a root element is accepted; a nested connector is rejected before any attribute is
		// read.
		if (this.element.getParent() != null)
			throw new ScriptElementException("rsb:connector", "rsb:connector should be the root CXMLElement.", this.element);
		for (Enumeration attributes = this.element.attributes.elements(); attributes.hasMoreElements();)
		{
			XmlAttribute attribute = (XmlAttribute)attributes.nextElement();
			String name = attribute.getName();
			String value = attribute.getValue();
			// Only "version" is matched case-insensitively. The others are case-sensitive, and
			// several match by prefix: both "desc" and "description" store under "description",
			// and "key" or "keywords" under "keywords". A later attribute mapping to the same key
			// overwrites the earlier value.
			if (name.equalsIgnoreCase("version"))
				properties.put("version", value);
			else
			if (name.startsWith("lang"))
				language = value;
			else
			if (name.equals("company"))
				properties.put("company", value);
			else
			if (name.startsWith("copy"))
				properties.put("copyright", value);
			else
			if (name.startsWith("trade"))
				properties.put("trademark", value);
			else
			if (name.equals("title"))
				properties.put("title", value);
			else
			if (name.startsWith("key"))
				properties.put("keywords", value);
			else
			if (name.startsWith("desc"))
				properties.put("description", value);
			else
			if (name.equals("url"))
				properties.put("url", value);
			else
				throw new ScriptElementException("rsb:connector", "Unknown attribute \"" + name + "\".", this.element);
		}
	}

	@Override
	public void execute(ScriptRequest rq)
		throws ExchangeException
	{
		throw new ExchangeException("rsb:script_connector", "RSSBus connectors cannot be executed by themselves, execute the operation inside.");
	}

	@Override
	public void attach(XmlElement element)
		throws ScriptElementException
	{
		// Children not bound to a ScriptOperation are ignored.
		if (element.boundObject instanceof ScriptOperation)
		{
			ScriptOperation operation = (ScriptOperation)element.boundObject;
			operations.addElement(operation);
			// The connector's language overwrites the operation's own value at attach time, but
			// only when the connector declared one.
			if (language != null)
				operation.language = language;
		}
	}
}
