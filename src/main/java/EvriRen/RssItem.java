package EvriRen;

import java.util.Vector;

/**
 * RssItem is a wrapper class around the <item> tags in a RSS file. <br>
 * The getXml method will return the item as xml.
 * <br>
 * Usage to create an item from scratch:<br>
 * <code>RssItem item = new RssItem("My Title", "My Description");<br>
 * String xml = item.getXml();<br>
 *
 */
public class RssItem extends RssElement {

    /**
     * Empty item without title or description.
     */
    public RssItem() {
        // All three elements start as empty strings.
        this("", "", "");
    }

    /**
     * RssItem constructor
     *
     * @param title
     *            String
     * @param description
     *            String
     */
    public RssItem(String title, String description) {
        this(title, description, "");
    }

    /**
     * RssItem constructor
     *
     * @param title
     *            String
     * @param description
     *            String
     * @param link
     *            String
     */
    public RssItem(String title, String description, String link) {
        // Marked dirty so the first getXml builds markup from the elements instead of returning
        // the empty cached string.
        super("item", "");
        super.dirty = true;
        this.setTitle(title);
        this.setDescription(description);
        this.setLink(link);
    }

    /**
     * Rebuilds the item tag with its namespace declarations, then copies the inner text raw from
     * the reader between e.start and e.end.
     */
    RssItem(XmlAttributeReader r, XmlNode e, boolean validateXml) {
        super(r, e, validateXml);
        // The full item stream, including its namespace declarations,
        // is kept in the xml variable.

        StringBuffer b = new StringBuffer("<item");
        Vector spaces = e.namespaces;
        for (int i = 0; i < spaces.size(); i++) {
            XmlNamespace space = (XmlNamespace) spaces.elementAt(i);
            // An empty prefix is the default namespace. Prefix "dc" with uri u gives xmlns:dc="u".
            if (space.getPrefix().length() > 0) {
                b.append(" xmlns:" + space.getPrefix() + "=\"" + space.getUri() + "\"");
            } else {
                b.append(" xmlns=\"" + space.getUri() + "\"");
            }
        }
        b.append(">" + r.getText(e.start, e.end) + "</item>");
        xml = b.toString();
    }

    // Some members to store item specific settings

    private String xml = "";
    /**
     * Written after the element in writeTo, followed by CRLF, and only when non-empty.
     */
    private String trailingText = "";
    /**
     * Remembered flag used whenever a guid is written. It defaults to true.
     */
    private boolean isPermaLink = true;

    /**
     * Returns the item as xml. If the item was changed, the xml is generated again.
     *
     * @throws ProtocolException
     * @return xml String
     */
    public String getXml() throws ProtocolException {
        // Only a dirty item is regenerated. dirty is not cleared here, so every call rebuilds
        // until parse resets it.
        if (super.dirty) {
            StringBuffer b = new StringBuffer();
            this.writeTo(b);
            xml = b.toString();
        }
        return xml;
    }

    /**
     * Parses the RssItem from Xml.
     *
     * @param xml
     *            String that contains the item.
     * @throws ProtocolException
     */
    public void parse(String xml) throws ProtocolException {
        // clear any previous item
        reset();

        // prepare the parser
        XmlAttributeReader p = new XmlAttributeReader(this, new Object());
        // Validate the xml
        p.parse(xml, true);
        // add the first element - which is item
        XmlNode e = p.root;
        // The root is loaded without validation; child elements below are built with validation
        // on.
        load(p, e, false);
        // add any child items to this item
        e = e.firstChild();
        while (e != null) {
            RssElement child = new RssElement(p, e, true);
            if (child != null) {
                this.add(child);
            }
            e = e.nextSibling();
        }
        // update the xml field
        this.xml = xml;
        // After parse, getXml returns the input string verbatim until something changes.
        super.dirty = false;
    }

    /**
     * Returns the Author value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getAuthor() throws ProtocolException {
        return getValue("author");
    }

    /**
     * Returns the Category value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getCategory() throws ProtocolException {
        return getValue("category");
    }

    /**
     * Returns the domain attribute of the category.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getCategoryDomain() throws ProtocolException {
        // "name@attr" addresses an attribute: this is the domain attribute of category.
        return getValue("category@domain");
    }

    /**
     * Returns the Comments value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getComments() throws ProtocolException {
        return getValue("comments");
    }

    /**
     * Returns the Description value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getDescription() throws ProtocolException {
        return getValue("description");
    }

    /**
     * Returns the Enclosure Length for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getEnclosureLength() throws ProtocolException {
        return getValue("enclosure@length");
    }

    /**
     * Returns the Enclosure Type for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getEnclosureType() throws ProtocolException {
        return getValue("enclosure@type");
    }

    /**
     * Returns the Enclosure URL for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getEnclosureUrl() throws ProtocolException {
        return getValue("enclosure@url");
    }

    /**
     * Returns the GUID value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getGuid() throws ProtocolException {
        return getValue("guid");
    }

    /**
     * Returns the PermaLink value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public boolean isPermaLinkGuid() throws ProtocolException {
        // A non-empty stored attribute wins, and only exactly "true" counts as true. The result is
        // cached, so later setGuid calls reuse it. An empty attribute returns the cached flag.
        if (this.getValue("guid@isPermaLink").length() > 0) {
            isPermaLink = this.getValue("guid@isPermaLink").equals("true");
        }
        return isPermaLink;
    }

    /**
     * Gets the link for the item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getLink() throws ProtocolException {
        return getValue("link");
    }

    /**
     * Returns the PubDate value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getPubDate() throws ProtocolException {
        return getValue("pubDate");
    }

    /**
     * Returns the Source value for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getSource() throws ProtocolException {
        return getValue("source");
    }

    /**
     * Returns the Source URL for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getSourceUrl() throws ProtocolException {
        return getValue("source@url");
    }

    /**
     * Returns the Title for this RSS item.
     *
     * @throws ProtocolException
     * @return String
     */
    public String getTitle() throws ProtocolException {
        return getValue("title");
    }

    /**
     * Sets the Author for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setAuthor(String value) throws ProtocolException {
        setValue("author", value);
    }

    /**
     * Sets the Category for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setCategory(String value) throws ProtocolException {
        setValue("category", value);
    }

    /**
     * Sets the Category domain attribute for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setCategoryDomain(String value) throws ProtocolException {
        setValue("category@domain", value);
    }

    /**
     * Sets the Comments for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setComments(String value) throws ProtocolException {
        setValue("comments", value);
    }

    /**
     * Sets the Description for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setDescription(String value) throws ProtocolException {
        setValue("description", value);
    }

    /**
     * Sets the Enclosure Length for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setEnclosureLength(String value) throws ProtocolException {
        setValue("enclosure@length", value);
    }

    /**
     * Sets the Enclosure Type for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setEnclosureType(String value) throws ProtocolException {
        setValue("enclosure@type", value);
    }

    /**
     * Sets the Enclosure URL for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setEnclosureUrl(String value) throws ProtocolException {
        setValue("enclosure@url", value);
    }

    /**
     * Sets the Guid value for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setGuid(String value) throws ProtocolException {
        setValue("guid", value);
        // An empty guid clears isPermaLink; otherwise the remembered flag is written.
        if (value.length() == 0) {
            setValue("guid@isPermaLink", "");
        } else {
            setValue("guid@isPermaLink", isPermaLink ? "true" : "false");
        }
    }

    /**
     * Sets the PermaLink value for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setPermaLink(boolean value) throws ProtocolException {
        isPermaLink = value;
        // Without a guid only the flag is stored. setPermaLink(false) then setGuid("x") writes
        // isPermaLink="false".
        if (this.getGuid().length() > 0) {
            setValue("guid@isPermaLink", isPermaLink ? "true" : "false");
        }
    }

    /**
     * Sets the link for the item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setLink(String value) throws ProtocolException {
        setValue("link", value);
    }

    /**
     * Sets the PubDate value for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setPubDate(String value) throws ProtocolException {
        setValue("pubDate", value);
    }

    /**
     * Sets the Source for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setSource(String value) throws ProtocolException {
        setValue("source", value);
    }

    /**
     * Sets the Source Url value for this RSS item.
     *
     * @throws ProtocolException
     * @param link
     *            String
     */
    public void setSourceUrl(String link) throws ProtocolException {
        setValue("source@url", link);
    }

    /**
     * Sets the Title value for this RSS item.
     *
     * @throws ProtocolException
     * @param value
     *            String
     */
    public void setTitle(String value) throws ProtocolException {
        setValue("title", value);
    }

    /**
     * Stores additional text that is written behind the item elements.
     *
     * @param trailingText
     *            The text to append.
     */
    public void setTrailingText(String trailingText) {
        this.trailingText = trailingText;
        // Trailing text bypasses setValue, so dirty must be set here for getXml to rebuild.
        super.dirty = true;
    }

    /**
     * Creates a copy of this RssItem.
     */
    @Override
    public Object clone() {
        // Cloneable children are cloned and others are shared. The cached xml and isPermaLink flag
        // are not copied.
        RssItem other = new RssItem();
        for (int i = 0; i < this.size(); i++) {
            if (this.elementAt(i) instanceof Cloneable) {
                other.add(((RssElement) this.elementAt(i)).clone());
            } else {
                other.add(this.elementAt(i));
            }
        }
        // Also leaves the copy dirty, so its xml is regenerated on first use.
        other.setTrailingText(this.trailingText);
        return other;
    }

    @Override
    public void writeTo(StringBuffer sb) {
        super.writeTo(sb);
        if (trailingText.length() > 0) {
            sb.append(trailingText + "\r\n");
        }
    }
}// ----------RssItem
