/*
 * Wraps one Atom entry element and reads its links, edit URL, etag and data properties lazily from
 * the XML tree, caching each in a field. getLinks walks the entry's link children once, keeping
 * only links whose rel carries the schema prefix and filling editUrl and etag along the way;
 * getEtag and getEditUrl start that walk on demand. getProperties flattens nested property
 * elements into EntityProperty objects named by slash-joined paths, and toAtomXml sorts those and
 * rebuilds the nesting through writePropertyPath when writing the entry out as bytes. setSource
 * clears every cache, while setNodeValue clears only the properties.
 */
package EvriRen;

import java.util.Vector;

/**
 * Represents an Atom entry element.
 */
class AtomEntry
    extends AtomBase
{
    /**
     * Cached flattened properties; null means not yet collected, so the next getProperties call
     * rebuilds the list.
     */
    private Vector properties = null;
    /**
     * Cached links; null means the link children have not been scanned yet, while an empty vector
     * means they were scanned and none were kept.
     */
    private Vector links = null;
    /**
     * editUrl and etag are filled as side effects of getLinks. setSource resets them with the
     * links, so they are read again from the new source.
     */
    private String editUrl = null;
    private String etag = null;
    /**
     * Joined in collectProperties with a main path and the property path, so baseUri +
     * "/properties/" + "Address/City" becomes a property's URI.
     */
    private String baseUri = null;

    /**
     * Default constructor.
     */
    AtomEntry()
    {
    }

    /**
     * Creates a new instance of an AtomEntry object.
     *
     * @param contextNode  The context XML node.
     *
     * @param entryNode    The first entry XML node.
     *
     * @param baseUri      The base URI prepended to the URI of each property.
     */
    AtomEntry( XmlElement contextNode,
               XmlElement entryNode,
               int contentType,
               String serviceUrl,
               String baseUri)
    {
        super( contextNode, entryNode, contentType, serviceUrl);

        this.baseUri = baseUri;
    }

    public String getEtag()
    {
        // An empty string marks the etag as looked up, so later calls return it without scanning
        // again, even when no link carried one.
        if ( this.etag == null)
        {
            this.etag = "";
            getLinks();
        }

        return this.etag;
    }

    public void setEtag( String value)
    {
        // A non-empty value stored here survives a later link scan, because getLinks only assigns
        // etag while it is empty.
        this.etag = value;
    }

    public String getEditUrl()
    {
        if ( this.editUrl == null)
        {
            // As in getEtag, "" means looked up; when the entry has no edit link, "" is returned
            // from then on.
            this.editUrl = "";
            getLinks();
        }

        return this.editUrl;
    }

    /**
     * Sets the source value and resets the cached properties, links, edit URL and etag.
     *
     * @param value  The value to set.
     */
    @Override
    public void setSource(String value)
    {
        super.setSource(value);

        this.properties = null;
        this.links = null;
        this.editUrl = null;
        this.etag = null;
    }

    /**
     * Gets a displayable name for a part
     *
     * A part is identified by a zero-based integer:<br/>
     * 0 = display name<br/>
     * 1 = name<br/>
     * 2 = email address<br/>
     *
     * @param part  The part identifier.
     *
     * @return  A displayable name.
     */
    public String describePart( int part)
    {
        if ( part == 0)
        {
            String result = "";
            String name = getAuthorName();
            String email = getAuthorEmail();

            if ( !StringUtil.isNullOrEmpty( name))
            {
                result += name;
            }

            if ( !StringUtil.isNullOrEmpty( email))
            {
                result += " <";
                result += email;
                result += ">";
            }

            return result;
        }
        else if ( part == 1)
        {
            return getAuthorName();
        }
        else if ( part == 2)
        {
            return getAuthorEmail();
        }
        else
        {
            return "";
        }
    }

    /**
     * Sets the value of a part.
     * See describePart() about identifying different parts.
     *
     * @param part   The part to set.
     * @param value  The new value.
     */
    public void setPart(int part, String value)
    {
        if (part == 0)
        {
            int nameEnd = value.indexOf(" <");
            int emailEnd = value.indexOf(">");
            if (nameEnd != -1 && emailEnd != -1)
            {
                setAuthorName(value.substring(0, nameEnd));
                setAuthorEmail(value.substring(nameEnd + 2, emailEnd));
            }
            else
            {
                setAuthorName(value);
                setAuthorEmail("");
            }
        }
        else if (part == 1)
        {
            setAuthorName(value);
        }
        else if (part == 2)
        {
            setAuthorEmail(value);
        }
    }

    /**
     * Gets a collection containing the links
     * on this entry.
     */
    public Vector getLinks()
    {
        AtomLink l;

        // Only the first call scans; later calls return the cached vector until setSource clears
        // it.
        if (this.links == null)
        {
            this.links = new Vector();

            if (entryNode != null)
            {
                XmlElement elem = entryNode.getFirstChild();
                String rel, href;

                while (elem != null)
                {
                    // Only direct children are examined, matched by local name so any namespace
                    // prefix is accepted.
                    if (StringUtil.areEqual("link", elem.getLocalName()))
                    {
                        rel = getAttribute(elem, "rel");
                        href = getAttribute(elem, "href");

                        if (rel != null)
                        {
                            // Only links whose rel starts with this schema prefix go into the
                            // returned vector, as AtomLink(title, href, rel); edit and edit-media
                            // links set the edit URL and etag instead and are never added.
                            if (rel.startsWith("http://schemas.microsoft.com"))
                            {
                                l = new AtomLink( getAttribute(elem, "title"),
                                                  href, rel);
                                links.add(l);
                            }
                            else if (rel.equals("edit"))
                            {
                                // Each edit link overwrites editUrl, so the last one in document
                                // order wins. An etag is taken only while etag is still empty, so
                                // the first non-empty etag on an edit or edit-media link wins, and
                                // one set earlier through setEtag is kept.
                                editUrl = href;

                                if (!StringUtil.isNullOrEmpty( getAttribute(elem, "etag")) &&
                                    StringUtil.isNullOrEmpty(etag))
                                {
                                    etag = getAttribute(elem, "etag");
                                }
                            }
                            else if (rel.equals("edit-media"))
                            {
                                if (!StringUtil.isNullOrEmpty( getAttribute(elem, "etag")) &&
                                    StringUtil.isNullOrEmpty(etag))
                                {
                                    etag = getAttribute(elem, "etag");
                                }
                            }
                        }
                    }

                    elem = elem.getNextSibling();
                }
            }
        }

        return this.links;
    }

    /**
     * Gets the raw XML data representing this entry.
     *
     * @param namespaces   A collection of namespaces.
     *
     * @param includeLinks  Determines whether or not links should be included
     *                      on the XML representation.
     *
     * @return The serialized entry data as an array of bytes.
     */
    public byte[] toAtomXml(Vector namespaces, boolean includeLinks)
    {
        XmlWriter xw = new XmlWriter(null, new Object());
        xw.setIndent(" ");

        int i;
        XmlNamespace ns;

        String atomPrefix = "";
        String dataPrefix = "";
        String metaPrefix = "";
        String attName;

        // With no namespaces supplied, the Atom namespace becomes the default with an empty prefix
        // and the two data-service namespaces get prefixes d and m. An empty vector passed in is
        // filled in place, so the caller sees these entries afterwards.
        if (namespaces == null || namespaces.size() <= 0)
        {
            if (namespaces == null)
            {
                namespaces = new Vector();
            }

            // Create namespaces.
            namespaces.add(new XmlNamespace("http://www.w3.org/2005/Atom", ""));
            namespaces.add(new XmlNamespace("http://schemas.microsoft.com/ado/2007/08/dataservices", "d"));
            namespaces.add(new XmlNamespace("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "m"));
        }

        // Write document definition.
        xw.writeStartDocument("1.0", true, true);

        // Write document element.
        if (StringUtil.isNullOrEmpty( entryNode.getNamespaceUri()))
        {
            // The root is written in the Atom namespace when it has none; this changes entryNode
            // itself, not only the output.
            entryNode.setNamespaceUri("http://www.w3.org/2005/Atom");
        }
        xw.writeStartElement(entryNode.getQualifiedName(), entryNode.getNamespaceUri());

        // Each namespace is declared as an xmlns attribute, and the prefixes of the Atom, data and
        // metadata URIs are remembered for element names below; if a URI appears twice, the later
        // prefix wins.
        for (i = 0; i < namespaces.size(); i++)
        {
            ns = (XmlNamespace)namespaces.get(i);

            attName = "xmlns";

            if (!StringUtil.isNullOrEmpty( ns.getPrefix()))
            {
                attName += ":" + ns.getPrefix();
            }

            xw.writeAttribute(attName, "", ns.getUri());

            if (StringUtil.areEqual(ns.getUri(), "http://www.w3.org/2005/Atom"))
            {
                atomPrefix = ns.getPrefix();
            }
            else if (StringUtil.areEqual(ns.getUri(),
                                    "http://schemas.microsoft.com/ado/2007/08/dataservices"))
            {
                dataPrefix = ns.getPrefix();
            }
            else if (StringUtil.areEqual(ns.getUri(),
                                    "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata"))
            {
                metaPrefix = ns.getPrefix();
            }
        }

        // A non-empty prefix gains a colon, so "d" makes property elements "d:Name", while an
        // empty prefix leaves names unprefixed.
        if (!StringUtil.isNullOrEmpty( atomPrefix))
        {
            atomPrefix += ":";
        }

        if (!StringUtil.isNullOrEmpty( dataPrefix))
        {
            dataPrefix += ":";
        }

        if (!StringUtil.isNullOrEmpty( metaPrefix))
        {
            metaPrefix += ":";
        }

        // Add id.
        String id = this.getId();
        if ( !StringUtil.isNullOrEmpty( id))
        {
            xw.writeElementString(atomPrefix + "id", "http://www.w3.org/2005/Atom", id);
        }

        // Add title.
        xw.writeStartElement(atomPrefix + "title", "http://www.w3.org/2005/Atom");
        xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "text");
        // The title is written even when empty, unlike id, summary and category, which are skipped
        // when empty.
        xw.writeString(this.getTitle());
        xw.writeEndElement();

        // Add summary if available.
        String summary = this.getSummary();

        if ( !StringUtil.isNullOrEmpty( summary))
        {
            xw.writeStartElement(atomPrefix + "summary", "http://www.w3.org/2005/Atom");
            xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "text");
            xw.writeString(summary);
            xw.writeEndElement();
        }

        // Add author.
        String email = getAuthorEmail();

        xw.writeStartElement(atomPrefix + "author", "http://www.w3.org/2005/Atom");
        xw.writeElementString(atomPrefix + "name", "http://www.w3.org/2005/Atom", getAuthorName());

        if ( !StringUtil.isNullOrEmpty( email))
        {
            xw.writeElementString(atomPrefix + "email", "http://www.w3.org/2005/Atom", email);
        }

        xw.writeEndElement();

        if (includeLinks)
        {
            // Add links.
            AtomLink link;
            Vector links = getLinks();

            // Only the links kept by getLinks are written, each with a fixed entry type; the edit
            // URL and etag are not written back.
            for (i = 0; i < links.size(); i++)
            {
                link = (AtomLink)links.get(i);

                xw.writeStartElement(atomPrefix + "link", "http://www.w3.org/2005/Atom");
                xw.writeAttribute("rel", "http://www.w3.org/2005/Atom", link.getRel());
                xw.writeAttribute("title", "http://www.w3.org/2005/Atom", link.getTitle());
                xw.writeAttribute("href", "http://www.w3.org/2005/Atom", link.getHref());
                xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/atom+xml;type=entry");
                xw.writeEndElement();
            }
        }

        // Add category.
        String category = this.getCategory();

        if ( !StringUtil.isNullOrEmpty( category))
        {
            xw.writeStartElement(atomPrefix + "category", "http://www.w3.org/2005/Atom");
            xw.writeAttribute("term", "http://www.w3.org/2005/Atom", category);
            xw.writeAttribute("scheme", "http://www.w3.org/2005/Atom", "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme");
            xw.writeEndElement();
        }

        // Add content.
        EntityProperty p;
        Vector properties;
        Vector openPath = new Vector();

        // The content and properties wrappers are written even when there are no properties,
        // giving an empty properties element.
        xw.writeStartElement(atomPrefix + "content", "http://www.w3.org/2005/Atom");
        xw.writeAttribute("type", "http://www.w3.org/2005/Atom", "application/xml");

        xw.writeStartElement(metaPrefix + "properties", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

        properties = getProperties();

        if (properties.size() > 0)
        {
            // Sorting makes names that share leading path segments adjacent, so writePropertyPath
            // keeps shared parent elements open instead of repeating them. This reorders the
            // cached vector that getProperties returns.
            sortProperties(properties);

            for (i = 0; i < properties.size(); i++)
            {
                p = (EntityProperty)properties.get(i);

                // Leaves the property's own element open as the last entry of openPath, so the
                // type and null attributes and the value below land on it; the next call or the
                // closing loop ends it.
                writePropertyPath(xw, dataPrefix, p.getName(), openPath);

                // Save main property.

                if ( !StringUtil.isNullOrEmpty( p.getType()))
                {
                    xw.writeAttribute(metaPrefix + "type", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", p.getType());
                }

                if ( p.isNull())
                {
                    xw.writeAttribute(metaPrefix + "null", "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "true");
                }
                else
                {
                    xw.writeString(p.getValue());
                }
            }

            // Close any open elements.

            while (openPath.size() > 0)
            {
                // Closes the elements still open from the last property, innermost first, keeping
                // openPath in step.
                xw.writeEndElement();
                openPath.removeElementAt(openPath.size() - 1);
            }
        }

        // Closes properties; the next call closes content and the one after it closes the entry
        // element.
        xw.writeEndElement();

        // Close main elements.

        xw.writeEndElement();

        xw.writeEndElement();

        return xw.toByteArray();
    }

    private void writePropertyPath(XmlWriter xw, String dataPrefix,
                                   String propertyName, Vector openPath)
    {
        // A name that isNullOrEmpty reports as empty fails with ParseException2 code 906 before
        // anything is written.
        if (StringUtil.isNullOrEmpty( propertyName))
        {
            throw new ParseException2(906, "Name cannot be empty.");
        }

        int i, shared = 0;
        String[] elements =  ParamUtil.split(propertyName, "/");

        // Determine number of equal elements.

        for (i = 0; i < openPath.size(); i++)
        {
            // Counts the leading segments that match the open path. With openPath [Address, City]
            // and name "Address/Zip", shared is 1, so City is closed and Zip is opened, leaving
            // [Address, Zip]; a following "Name" shares nothing and closes both. A repeated name
            // shares every segment, so nothing opens and its value goes into the still-open
            // element.
            if (i >= elements.length ||
                !StringUtil.areEqual(elements[i], (String)openPath.get(i)))
            {
                break;
            }

            shared++;
        }

        // Close unequal elements.

        while (openPath.size() > shared)
        {
            xw.writeEndElement();
            openPath.removeElementAt(openPath.size() - 1);
        }

        // Open new elements.

        for (i = shared; i < elements.length; i++)
        {
            xw.writeStartElement(dataPrefix + elements[i], "http://schemas.microsoft.com/ado/2007/08/dataservices");

            openPath.add(elements[i]);
        }
    }

    /**
     * Bubble sort by name with String.compareTo, so ordering is case-sensitive by character code.
     * Each pass walks from the end moving a smaller name one slot forward; swapping only on
     * strictly smaller keeps equal names in their order, and a pass with no swaps ends the sort.
     * For [b, a/x, a] the first pass gives [a, b, a/x] and the second gives [a, a/x, b].
     */
    private void sortProperties(Vector properties)
    {
        if (properties == null || properties.size() <= 1)
        {
            return;
        }

        int i, j;
        boolean changed;

        Object o;

        for (i = 0; i < properties.size() - 1; i++)
        {
            changed = false;

            for (j = properties.size() - 1; j > i; j--)
            {
                if ( ((EntityProperty)properties.get(j)).getName().compareTo(
                    ((EntityProperty)properties.get(j - 1)).getName()) < 0)
                {
                    o = properties.get(j);
                    properties.removeElementAt(j);
                    properties.insertElementAt(o, j - 1);
                    changed = true;
                }
            }

            if (!changed)
            {
                break;
            }
        }
    }

    /**
     * Resets properties every time a node is changed.
     *
     * @param xPath   The XPath of the node being changed.
     * @param value   The value assigned to the node.
     */
    @Override
    public void setNodeValue(String xPath, String value)
    {
        super.setNodeValue(xPath, value);

        // Only properties are cleared; links, editUrl and etag stay cached.
        this.properties = null;
    }

    /**
     * Gets a collection of properties belonging
     * to this entry.
     */
    public Vector getProperties()
    {
        // With no entry element the cache stays null and null is returned.
        if (this.properties == null && entryNode != null)
        {
            this.properties = new Vector();

            if (entryNode != null)
            {
                XmlElement elem;

                elem = entryNode.getFirstChild();

                while (elem != null)
                {
                    if (StringUtil.areEqual("content", elem.getLocalName()) &&
                        getContentType() == 3)
                    {
                        // A content child is used only when getContentType() returns 3; otherwise
                        // a properties child directly under the entry is used. The loop stops at
                        // the first match, and a content element without a properties child yields
                        // no properties.
                        collectProperties(elem.getChild("properties"), "", "/content/properties/");
                        break;
                    }
                    else if (StringUtil.areEqual("properties", elem.getLocalName()))
                    {
                        collectProperties(elem, "", "/properties/");
                        break;
                    }

                    elem = elem.getNextSibling();
                }
            }
        }

        return (this.properties);
    }

    private void collectProperties(XmlElement elem, String path, String mainPath)
    {
        if (elem == null)
        {
            return;
        }

        // The top level passes "", which stays empty; deeper paths get one trailing slash, so
        // "Address" becomes "Address/" before child names are added.
        if (!StringUtil.isNullOrEmpty( path) && !path.endsWith("/"))
        {
            path += "/";
        }

        EntityProperty p;
        XmlElement cn;

        cn = elem.getFirstChild();

        while (cn != null)
        {
            // Elements with children are recursed into and only leaves become properties: for
            // <Address><City>X</City></Address> under content, the property is named
            // "Address/City", valued "X", with URI baseUri + "/content/properties/Address/City".
            if (cn.getChildCount() > 0)
            {
                collectProperties(cn, path + cn.getLocalName(), mainPath);
            }
            else
            {
                p = new EntityProperty();

                p.setName(path + cn.getLocalName());
                p.setType(getAttribute(cn, "type"));
                p.setNull(StringUtil.areEqual( getAttribute(cn, "null"),"true"));
                p.setValue(cn.getText());
                p.setAttributes(getAttributesText(cn));
                p.setUri(this.baseUri + mainPath + path + cn.getLocalName());

                properties.add(p);
            }

            cn = cn.getNextSibling();
        }
    }

    /* Get the value of an attribute
       */
    private String getAttribute( XmlElement elem, String name)
    {
        // A missing attribute gives "" rather than null, so callers can test emptiness without a
        // null check.
        XmlAttribute attribute = findAttribute( elem.attributes, name);

        if ( attribute == null)
        {
            return "";
        }

        return attribute.getValue();
    }

    private String getAttributesText( XmlElement elem)
    {
        String text = "";

        for ( int i = 0; i < elem.attributes.size(); i++)
        {
            XmlAttribute attribute = (XmlAttribute) elem.attributes.elementAt( i);
            // Each attribute becomes name="value" followed by a space, and the final trim drops
            // the last space, so two attributes give a="1" b="2".
            text += attribute.getName() + "=\"" + attribute.getValue() + "\" ";
        }

        return text.trim();
    }
}
