/*
 * Answers Exchange Web Services SOAP operations against an in-memory Mailbox. run checks the
 * operation and its attributes against the ALLOWED table, then hands the request to a handler that
 * builds the response XML as a string. Handlers with several targets go through each, which gives
 * every target its own Success or Error response message, while a Fault aborts the whole request.
 * Entries are rendered with computed ids, counts and attachments before being cut to the requested
 * shape. send, update and delete change the shared Mailbox entries in place.
 */
package ewsstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ewsstub.Mailbox.Attachment;
import ewsstub.Mailbox.Entry;

/**
 * Stands in for the operations of an Exchange Web Services server: each one reads its request
 * element, checks it as the schema would, does the work on the mailbox and writes the response.
 */
final class Operations {

  /** A request the server refuses as a whole: a SOAP fault. */
  static final class Fault extends Exception {
    final String code;

    Fault(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  /** One response message that fails: ResponseClass="Error" with a response code. */
  static final class Failure extends Exception {
    final String code;

    Failure(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  private interface Step {
    String run(Element target) throws Failure, Fault;
  }

  private static final String NOT_FOUND = "The specified object was not found in the store.";
  private static final String[] KINDS = {"Message", "CalendarItem", "Contact", "Task"};
  private static final String[] CLASSES = {"IPM.Note", "IPM.Appointment", "IPM.Contact", "IPM.Task"};

  /**
   * Attributes each operation takes ('!' marks a required one), then the values of each. GetFolder,
   * CreateFolder and UpdateFolder also take the attributes the driver puts on them.
   */
  private static final Map<String, String> ALLOWED = new HashMap<String, String>();
  static {
    String[] table = {
      "FindItem", "!Traversal", "FindFolder", "!Traversal", "GetItem", "", "GetFolder", "Traversal",
      "CreateItem", "MessageDisposition SendMeetingInvitations",
      "UpdateItem", "!ConflictResolution MessageDisposition SendMeetingInvitationsOrCancellations SuppressReadReceipts",
      "DeleteItem", "!DeleteType SendMeetingCancellations AffectedTaskOccurrences SuppressReadReceipts",
      "SendItem", "!SaveItemToFolder", "CreateFolder", "MessageDisposition SendMeetingInvitations", "UpdateFolder", "ConflictResolution", "DeleteFolder", "!DeleteType",
      "GetAttachment", "", "GetUserOofSettingsRequest", "",
      "@Traversal", "Shallow Deep SoftDeleted Associated",
      "@MessageDisposition", "SaveOnly SendOnly SendAndSaveCopy",
      "@SendMeetingInvitations", "SendToNone SendOnlyToAll SendToAllAndSaveCopy",
      "@SendMeetingCancellations", "SendToNone SendOnlyToAll SendToAllAndSaveCopy",
      "@SendMeetingInvitationsOrCancellations", "SendToNone SendOnlyToAll SendOnlyToChanged SendToAllAndSaveCopy SendToChangedAndSaveCopy",
      "@ConflictResolution", "NeverOverwrite AutoResolve AlwaysOverwrite",
      "@DeleteType", "HardDelete SoftDelete MoveToDeletedItems",
      "@AffectedTaskOccurrences", "AllOccurrences SpecifiedOccurrenceOnly",
      "@SaveItemToFolder", "true false", "@SuppressReadReceipts", "true false"};
    for (int i = 0; i < table.length; i += 2)
      ALLOWED.put(table[i], " " + table[i + 1] + " ");
  }

  private final Mailbox box;

  Operations(Mailbox box) {
    this.box = box;
  }

  /** Runs the operation of a Body's first element and returns the response element's text. */
  String run(Element op) throws Fault {
    String name = Xml.local(op);
    String allowed = ALLOWED.get(name);
    if (allowed == null || !Xml.MESSAGES.equals(op.getNamespaceURI()))
      throw new Fault("ErrorInvalidRequest", "The request is invalid: unknown operation " + name + ".");
    for (int i = 0; i < op.getAttributes().getLength(); i++) {
      Node a = op.getAttributes().item(i);
      String values = ALLOWED.get("@" + a.getNodeName());
      if (a.getNodeName().startsWith("xmlns"))
        continue;
      if (!allowed.contains(" " + a.getNodeName() + " ") && !allowed.contains("!" + a.getNodeName() + " "))
        throw schema("The '" + a.getNodeName() + "' attribute is not declared.");
      if (!values.contains(" " + a.getNodeValue() + " "))
        throw schema("The '" + a.getNodeName() + "' attribute is invalid - The value '" + a.getNodeValue() + "' is invalid according to its datatype.");
    }
    for (String req : allowed.split(" "))
      if (req.startsWith("!") && !op.hasAttribute(req.substring(1)))
        throw schema("The required attribute '" + req.substring(1) + "' is missing.");
    if (name.equals("FindItem") || name.equals("FindFolder"))
      return find(op, name.equals("FindFolder"));
    if (name.equals("GetItem"))
      return each(name, ids(op, "ItemIds"), t -> "<m:Items>" + show(item(t), Xml.first(op, "ItemShape")) + "</m:Items>");
    if (name.equals("GetFolder"))
      return each(name, ids(op, "FolderIds"), t -> "<m:Folders>" + show(folder(t), Xml.first(op, "FolderShape")) + "</m:Folders>");
    if (name.equals("CreateItem"))
      return createItems(op);
    if (name.equals("UpdateItem") || name.equals("UpdateFolder"))
      return update(op, name.equals("UpdateFolder"));
    if (name.equals("DeleteItem") || name.equals("DeleteFolder"))
      return delete(op, name.equals("DeleteFolder"));
    if (name.equals("SendItem"))
      return sendItems(op);
    if (name.equals("CreateFolder"))
      return createFolders(op);
    if (name.equals("GetAttachment"))
      return each(name, ids(op, "AttachmentIds"), t -> attachment(t.getAttribute("Id")));
    return oof(op);
  }

  static Fault schema(String message) {
    return new Fault("ErrorSchemaValidation", "The request failed schema validation: " + message);
  }

  private static List<Element> ids(Element op, String container) throws Fault {
    List<Element> ids = Xml.elements(Xml.first(op, container));
    if (ids.isEmpty())
      throw schema("The element '" + container + "' has incomplete content.");
    return ids;
  }

  private static String respond(String op, String messages) {
    return "<m:" + op + "Response xmlns:m=\"" + Xml.MESSAGES + "\" xmlns:t=\"" + Xml.TYPES
        + "\"><m:ResponseMessages>" + messages + "</m:ResponseMessages></m:" + op + "Response>";
  }

  private static String ok(String op, String content) {
    return "<m:" + op + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>"
        + content + "</m:" + op + "ResponseMessage>";
  }

  private static String error(String op, Failure f) {
    return "<m:" + op + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + Xml.esc(f.getMessage())
        + "</m:MessageText><m:ResponseCode>" + f.code + "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:"
        + op + "ResponseMessage>";
  }

  /** One response message per target, each a success or its own error. */
  private static String each(String op, List<Element> targets, Step step) throws Fault {
    StringBuilder sb = new StringBuilder();
    for (Element t : targets) {
      try {
        sb.append(ok(op, step.run(t)));
      } catch (Failure f) {
        sb.append(error(op, f));
      }
    }
    return respond(op, sb.toString());
  }

  private Entry item(Element id) throws Failure {
    Entry e = box.find(id.getAttribute("Id"), false);
    if (e == null)
      throw new Failure("ErrorItemNotFound", NOT_FOUND);
    return e;
  }

  private Entry folder(Element id) throws Failure, Fault {
    String name = id.getAttribute("Id");
    Entry e;
    if (Xml.local(id).equals("DistinguishedFolderId")) {
      if (!name.matches("[a-z]+"))
        throw schema("The 'Id' attribute is invalid - The value '" + name + "' is invalid according to its datatype.");
      e = box.folderByName(name);
    } else
      e = box.find(name, true);
    if (e == null)
      throw new Failure("ErrorFolderNotFound", "The specified folder could not be found in the store.");
    return e;
  }

  private Entry parentOf(Element op, String container) throws Failure, Fault {
    Element id = Xml.firstElement(Xml.first(op, container));
    if (id == null)
      throw schema("The element '" + container + "' has incomplete content.");
    return folder(id);
  }

  /** An entry with its computed properties (ids, counts, attachments) in front of its own. */
  Element render(Entry e) {
    Element r = (Element) e.el.cloneNode(true);
    Element id = box.doc.createElement(e.folder ? "FolderId" : "ItemId");
    id.setAttribute("Id", e.id);
    id.setAttribute("ChangeKey", e.changeKey());
    Entry parent = box.entries.get(e.parent);
    if (parent != null) {
      Element p = box.doc.createElement("ParentFolderId");
      p.setAttribute("Id", parent.id);
      p.setAttribute("ChangeKey", parent.changeKey());
      r.insertBefore(p, r.getFirstChild());
    }
    r.insertBefore(id, r.getFirstChild());
    if (e.folder) {
      int unread = 0;
      List<Entry> items = box.children(e, false, false, false);
      for (Entry i : items)
        unread += "false".equals(Xml.text(i.el, "IsRead")) ? 1 : 0;
      Xml.child(r, "TotalCount", "" + items.size());
      Xml.child(r, "ChildFolderCount", "" + box.children(e, true, false, false).size());
      Xml.child(r, "UnreadCount", "" + unread);
      return r;
    }
    StringBuilder size = new StringBuilder();
    Xml.write(size, e.el);
    Xml.child(r, "HasAttachments", "" + !e.attachments.isEmpty());
    if (!e.attachments.isEmpty()) {
      Element list = Xml.child(r, "Attachments", null);
      for (Attachment a : e.attachments) {
        Element f = box.doc.createElement("FileAttachment");
        list.appendChild(f);
        ((Element) f.appendChild(box.doc.createElement("AttachmentId"))).setAttribute("Id", a.id);
        Xml.child(f, "Name", a.name);
        Xml.child(f, "ContentType", a.contentType);
        Xml.child(f, "Size", "" + a.content.length);
        size.append(new String(a.content, StandardCharsets.ISO_8859_1));
      }
    }
    // Size here is the length of the item's serialized XML plus the raw bytes of its attachments,
    // not the stored size that a real EWS server reports.
    Xml.child(r, "Size", "" + size.length());
    if (e.kind().equals("Message"))
      for (String d : new String[] {"To", "Cc"}) {
        List<String> names = new ArrayList<String>();
        for (Element m : Xml.elements(Xml.first(r, d + "Recipients")))
          names.add(Xml.text(m, "Name") != null ? Xml.text(m, "Name") : String.valueOf(Xml.text(m, "EmailAddress")));
        Xml.child(r, "Display" + d, String.join("; ", names));
      }
    if (e.kind().equals("CalendarItem") && Xml.first(r, "IsRecurring") == null)
      Xml.child(r, "IsRecurring", "" + (Xml.first(r, "Recurrence") != null));
    return r;
  }

  /** Writes an entry in the shape asked for: its id and the additional properties, or all. */
  private String show(Entry e, Element shape) {
    Element full = render(e);
    Element out = full;
    String base = Xml.text(shape, "BaseShape");
    if (!"AllProperties".equals(base) && !"Default".equals(base)) {
      out = (Element) full.cloneNode(false);
      out.appendChild(Xml.first(full, e.folder ? "FolderId" : "ItemId").cloneNode(true));
      for (Element ref : Xml.elements(Xml.first(shape, "AdditionalProperties"))) {
        String uri = ref.getAttribute("FieldURI"), index = ref.getAttribute("FieldIndex");
        Element f = ref.hasAttribute("FieldURI") ? Query.field(full, uri, index) : null;
        if (f == null)
          continue;
        if (index.isEmpty()) {
          if (Xml.first(out, Xml.local(f)) == null)
            out.appendChild(f.cloneNode(true));
          continue;
        }
        String base2 = uri.substring(uri.indexOf(':') + 1).split(":")[0];
        Element c = Query.container(out, base2);
        if (c == null)
          c = (Element) out.appendChild(Query.container(full, base2).cloneNode(false));
        Element entry = uri.split(":").length > 2 ? (Element) f.getParentNode() : f;
        Element have = Query.field(out, uri.split(":")[0] + ":" + base2, index);
        if (have == null)
          have = (Element) c.appendChild(entry.cloneNode(false));
        if (entry != f)
          have.appendChild(f.cloneNode(true));
        else
          have.setTextContent(f.getTextContent());
      }
    }
    Element body = Xml.first(out, "Body");
    String type = Xml.text(shape, "BodyType");
    if (body != null && type != null && !type.equals("Best") && !type.equalsIgnoreCase(body.getAttribute("BodyType"))) {
      String text = body.getTextContent();
      // Converts to Text only by deleting anything between angle brackets, leaving entities as
      // they are. A real EWS server converts the HTML to readable text.
      body.setTextContent(type.equals("Text") ? text.replaceAll("<[^>]*>", "") : "<html><body>" + Xml.esc(text) + "</body></html>");
      body.setAttribute("BodyType", type);
    }
    if ("true".equals(Xml.text(shape, "IncludeMimeContent")) && e.kind().equals("Message"))
      out.insertBefore(mime(full), out.getFirstChild());
    StringBuilder sb = new StringBuilder();
    Xml.write(sb, out);
    return sb.toString();
  }

  /**
   * Builds MIME from only From, To, Cc, Subject, Date and a text/plain body, and leaves out
   * attachments and all other headers. A real EWS server returns the message's stored MIME
   * content.
   */
  private Element mime(Element full) {
    StringBuilder m = new StringBuilder();
    String[][] headers = {{"From", "From"}, {"To", "ToRecipients"}, {"Cc", "CcRecipients"}, {"Subject", "Subject"},
        {"Date", "DateTimeSent"}};
    for (String[] h : headers) {
      Element f = Xml.first(full, h[1]);
      List<String> v = new ArrayList<String>();
      emails(f, v);
      if (f != null)
        m.append(h[0]).append(": ").append(v.isEmpty() ? f.getTextContent().trim() : String.join(", ", v)).append("\r\n");
    }
    m.append("MIME-Version: 1.0\r\nContent-Type: text/plain; charset=\"utf-8\"\r\n\r\n");
    m.append(Xml.text(full, "Body") == null ? "" : Xml.text(full, "Body"));
    Element c = box.doc.createElement("MimeContent");
    c.setAttribute("CharacterSet", "UTF-8");
    c.setTextContent(Base64.getEncoder().encodeToString(m.toString().getBytes(StandardCharsets.UTF_8)));
    return c;
  }

  private static void emails(Element f, List<String> out) {
    for (Element c : Xml.elements(f))
      if (Xml.local(c).equals("EmailAddress"))
        out.add(c.getTextContent().trim());
      else
        emails(c, out);
  }

  /** FindItem and FindFolder: the restriction, the order and the page of the view. */
  private String find(Element op, boolean folders) throws Fault {
    String name = folders ? "FindFolder" : "FindItem";
    String traversal = op.getAttribute("Traversal");
    List<Element> rendered = new ArrayList<Element>();
    Map<Element, Entry> of = new HashMap<Element, Entry>();
    try {
      List<Element> parents = ids(op, "ParentFolderIds");
      for (Element p : parents)
        for (Entry e : box.children(folder(p), folders, traversal.equals("Deep"), traversal.equals("SoftDeleted"))) {
          // Associated traversal yields no entries at all in this stub. A real EWS server returns
          // the folder's associated items.
          if (traversal.equals("Associated"))
            continue;
          Element r = render(e);
          rendered.add(r);
          of.put(r, e);
        }
    } catch (Failure f) {
      return respond(name, error(name, f));
    }
    Element restriction = Xml.firstElement(Xml.first(op, "Restriction"));
    Element calendar = Xml.first(op, "CalendarView");
    List<Element> hits = new ArrayList<Element>();
    for (Element r : rendered) {
      if (restriction != null && !Query.matches(restriction, r))
        continue;
      String start = Xml.text(r, "Start"), end = Xml.text(r, "End");
      if (calendar != null && (start == null || end == null || Query.compare(start, calendar.getAttribute("EndDate")) >= 0
          || Query.compare(end, calendar.getAttribute("StartDate")) <= 0))
        continue;
      hits.add(r);
    }
    Element sort = Xml.first(op, "SortOrder");
    if (calendar != null)
{
      sort = box.doc.createElement("SortOrder");
      Element by = (Element) sort.appendChild(box.doc.createElement("FieldOrder"));
      by.setAttribute("Order", "Ascending");
      ((Element) by.appendChild(box.doc.createElement("FieldURI"))).setAttribute("FieldURI", "calendar:Start");
    }
    if (sort != null)
      Query.sort(hits, sort);
    Element view = calendar != null ? calendar : Xml.first(op, folders ? "IndexedPageFolderView" : "IndexedPageItemView");
    int total = hits.size();
    int max = view != null && view.hasAttribute("MaxEntriesReturned") ? Integer.parseInt(view.getAttribute("MaxEntriesReturned")) : total;
    int offset = view != null && view.hasAttribute("Offset") ? Integer.parseInt(view.getAttribute("Offset")) : 0;
    boolean begin = view == null || !"End".equals(view.getAttribute("BasePoint"));
    int from = Math.min(total, begin ? offset : Math.max(0, total - offset - max));
    int to = Math.min(total, begin ? offset + max : total - offset);
    Element shape = Xml.first(op, folders ? "FolderShape" : "ItemShape");
    StringBuilder sb = new StringBuilder("<m:RootFolder");
    if (calendar == null)
      sb.append(" IndexedPagingOffset=\"").append(begin ? to : total - from).append('"');
    sb.append(" TotalItemsInView=\"").append(total).append("\" IncludesLastItemInRange=\"")
        .append(begin ? to >= total : from <= 0).append("\"><t:").append(folders ? "Folders>" : "Items>");
    for (Element r : hits.subList(from, Math.max(from, to)))
      sb.append(show(of.get(r), shape));
    sb.append("</t:").append(folders ? "Folders>" : "Items>").append("</m:RootFolder>");
    return respond(name, ok(name, sb.toString()));
  }

  /** Stores a sent element as this mailbox keeps it: no blank text, dates in UTC. */
  private static void clean(Element el) {
    for (Node c = el.getFirstChild(); c != null; ) {
      Node next = c.getNextSibling();
      if (c.getNodeType() == Node.ELEMENT_NODE)
        clean((Element) c);
      else if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty() && Xml.elements(el).size() > 0)
        el.removeChild(c);
      c = next;
    }
    String text = el.getTextContent();
    Long t = Xml.elements(el).isEmpty() && text.indexOf('T') > 0 ? Query.instant(text.trim()) : null;
    if (t != null)
      el.setTextContent(java.time.Instant.ofEpochMilli(t).toString());
  }

  private String createItems(Element op) throws Fault {
    String disposition = op.getAttribute("MessageDisposition");
    List<Element> items = Xml.elements(Xml.first(op, "Items"));
    if (items.isEmpty())
      throw schema("The element 'Items' has incomplete content.");
    final Element saved = Xml.first(op, "SavedItemFolderId");
    for (Element el : items)
      if (kind(el) < 0)
        throw schema("The element '" + Xml.local(el) + "' is not expected in 'Items'.");
    return each("CreateItem", items, el -> {
      int k = kind(el);
      if (k == 0 && disposition.isEmpty())
        throw new Failure("ErrorMessageDispositionRequired", "This operation requires a MessageDisposition.");
      Entry dest = saved != null ? parentOf(op, "SavedItemFolderId")
          : box.folderByName(k == 0 ? (disposition.equals("SaveOnly") ? "drafts" : "sentitems") : "calendar contacts tasks".split(" ")[k - 1]);
      Entry e = box.add(el, false, dest.id);
      clean(e.el);
      String now = Mailbox.now();
      if (Xml.first(e.el, "ItemClass") == null)
        e.el.insertBefore(box.doc.createElement("ItemClass"), e.el.getFirstChild()).setTextContent(CLASSES[k]);
      for (String f : new String[] {"DateTimeReceived", "DateTimeCreated", "LastModifiedTime"})
        Xml.child(e.el, f, now);
      if (k == 0) {
        if (Xml.first(e.el, "IsRead") == null)
          Xml.child(e.el, "IsRead", "false");
        Xml.child(e.el, "IsDraft", "true");
        try {
          if (!disposition.equals("SaveOnly"))
            send(e, disposition.equals("SendOnly") ? null : dest);
        } catch (Failure f) {
          box.remove(e);
          throw f;
        }
      }
      return box.entries.containsKey(e.id) ? "<m:Items><t:" + e.kind() + "><t:ItemId Id=\"" + e.id + "\" ChangeKey=\""
          + e.changeKey() + "\"/></t:" + e.kind() + "></m:Items>" : "<m:Items/>";
    });
  }

  private static int kind(Element el) {
    for (int i = 0; i < KINDS.length; i++)
      if (KINDS[i].equals(Xml.local(el)))
        return i;
    return -1;
  }

  /** Sends a message: it leaves its folder, reaches this mailbox's inbox if addressed to it, and is kept in a folder or not. */
  private void send(Entry e, Entry keep) throws Failure {
    boolean self = false, any = false;
    for (String f : new String[] {"ToRecipients", "CcRecipients", "BccRecipients"})
      for (Element m : Xml.elements(Xml.first(e.el, f))) {
        String a = Xml.text(m, "EmailAddress");
        if (a == null || !a.contains("@"))
          throw new Failure("ErrorInvalidRecipients", "At least one recipient isn't valid.");
        any = true;
        self |= a.equalsIgnoreCase(box.address);
      }
    if (!any)
      throw new Failure("ErrorInvalidRecipients", "At least one recipient isn't valid.");
    Xml.child(e.el, "IsDraft", "false");
    Xml.child(e.el, "DateTimeSent", Mailbox.now());
    if (Xml.first(e.el, "From") == null)
      Xml.child(e.el, "From", null).appendChild(box.doc.createElement("Mailbox")).appendChild(box.doc.createElement("EmailAddress"))
          .setTextContent(box.address);
    if (self) {
      Entry copy = box.add(e.el, false, box.distinguished.get("inbox"));
      Xml.child(copy.el, "IsRead", "false");
      Xml.child(copy.el, "DateTimeReceived", Mailbox.now());
    }
    if (keep == null) {
      box.remove(e);
      return;
    }
    e.parent = keep.id;
    e.version++;
  }

  private String sendItems(Element op) throws Fault {
    boolean save = op.getAttribute("SaveItemToFolder").equals("true");
    if (!save && Xml.first(op, "SavedItemFolderId") != null)
      return respond("SendItem", error("SendItem", new Failure("ErrorInvalidSendItemSaveSettings",
          "SavedItemFolderId is specified but SaveItemToFolder is false.")));
    return each("SendItem", ids(op, "ItemIds"), id -> {
      Entry e = item(id);
      if (!e.kind().equals("Message"))
        throw new Failure("ErrorInvalidItemForOperationSendItem", "The item is not valid for the SendItem operation.");
      if (id.hasAttribute("ChangeKey") && !id.getAttribute("ChangeKey").equals(e.changeKey()))
        throw new Failure("ErrorStaleObject", "The change key passed in the request does not match the current change key for the item.");
      send(e, !save ? null : Xml.first(op, "SavedItemFolderId") != null ? parentOf(op, "SavedItemFolderId") : box.folderByName("sentitems"));
      return "";
    });
  }

  private String createFolders(Element op) throws Fault {
    List<Element> folders = Xml.elements(Xml.first(op, "Folders"));
    if (folders.isEmpty())
      throw schema("The element 'Folders' has incomplete content.");
    for (Element f : folders)
      if (!Xml.local(f).matches("Folder|CalendarFolder|ContactsFolder|TasksFolder"))
        throw schema("The element '" + Xml.local(f) + "' is not expected in 'Folders'.");
    return each("CreateFolder", folders, f -> {
      Entry parent = parentOf(op, "ParentFolderId");
      String name = Xml.text(f, "DisplayName");
      if (name == null || name.isEmpty())
        throw new Failure("ErrorInvalidFolderId", "A folder must have a display name.");
      unique(parent, name, null);
      Element el = box.doc.createElement("Folder");
      String k = Xml.local(f);
      Xml.child(el, "FolderClass", Xml.text(f, "FolderClass") != null ? Xml.text(f, "FolderClass")
          : k.equals("CalendarFolder") ? "IPF.Appointment" : k.equals("ContactsFolder") ? "IPF.Contact" : k.equals("TasksFolder") ? "IPF.Task" : "IPF.Note");
      Xml.child(el, "DisplayName", name);
      Entry e = box.add(el, true, parent.id);
      return "<m:Folders><t:Folder><t:FolderId Id=\"" + e.id + "\" ChangeKey=\"" + e.changeKey() + "\"/></t:Folder></m:Folders>";
    });
  }

  private void unique(Entry parent, String name, Entry self) throws Failure {
    for (Entry s : box.children(parent, true, false, false))
      if (s != self && name.equalsIgnoreCase(Xml.text(s.el, "DisplayName")))
        throw new Failure("ErrorFolderExists", "A folder with the specified name already exists.");
  }

  /** UpdateItem and UpdateFolder: Set, Append and Delete of fields on each change. */
  private String update(Element op, boolean folders) throws Fault {
    String name = folders ? "UpdateFolder" : "UpdateItem";
    String resolution = op.getAttribute("ConflictResolution");
    String disposition = op.getAttribute("MessageDisposition");
    return each(name, ids(op, folders ? "FolderChanges" : "ItemChanges"), change -> {
      Element id = Xml.firstElement(change);
      Entry e = folders ? folder(id) : item(id);
      if (!folders && !resolution.equals("AlwaysOverwrite") && id.hasAttribute("ChangeKey")
          && !id.getAttribute("ChangeKey").equals(e.changeKey()))
        throw new Failure("ErrorIrresolvableConflict", "The send or update operation could not be performed because the change key passed in the request does not match the current change key for the item.");
      if (!folders && e.kind().equals("CalendarItem") && !op.hasAttribute("SendMeetingInvitationsOrCancellations"))
        throw new Failure("ErrorSendMeetingInvitationsOrCancellationsRequired", "SendMeetingInvitationsOrCancellations attribute is required for Calendar items.");
      Element before = (Element) e.el.cloneNode(true);
      try {
        for (Element u : Xml.elements(Xml.first(change, "Updates")))
          apply(e, u);
        if (!folders) {
          Xml.child(e.el, "LastModifiedTime", Mailbox.now());
          if (e.kind().equals("Message") && disposition.startsWith("Send"))
            send(e, disposition.equals("SendOnly") ? null : box.folderByName("sentitems"));
        } else if (e.distinguished == null)
          unique(box.entries.get(e.parent), Xml.text(e.el, "DisplayName"), e);
      } catch (Failure f) {
        e.el = before;
        throw f;
      }
      e.version++;
      String tag = folders ? "Folder" : e.kind();
      String ids = "<t:" + (folders ? "FolderId" : "ItemId") + " Id=\"" + e.id + "\" ChangeKey=\"" + e.changeKey() + "\"/>";
      return (folders ? "<m:Folders>" : "<m:Items>") + "<t:" + tag + ">" + ids + "</t:" + tag + ">" + (folders ? "</m:Folders>" : "</m:Items>")
          + (folders ? "" : "<m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>");
    });
  }

  private void apply(Entry e, Element u) throws Failure, Fault {
    String how = Xml.local(u);
    Element ref = Query.fieldRef(u);
    if (ref == null || !how.matches("(Set|Append|Delete)(Item|Folder)Field"))
      throw schema("The element '" + how + "' is not valid in 'Updates'.");
    String uri = ref.getAttribute("FieldURI"), index = ref.getAttribute("FieldIndex");
    String base = uri.substring(uri.indexOf(':') + 1).split(":")[0];
    if (how.startsWith("Delete")) {
      Element f = Query.field(e.el, uri, index);
      if (f != null)
        f.getParentNode().removeChild(f);
      return;
    }
    List<Element> parts = Xml.elements(u);
    Element holder = parts.get(parts.size() - 1);
    List<Element> props = holder == ref ? new ArrayList<Element>() : Xml.elements(holder);
    if (props.size() != 1 || !Xml.local(props.get(0)).toLowerCase().startsWith(base.toLowerCase()))
      throw new Failure("ErrorIncorrectUpdatePropertyCount", "An object within a change description must contain one and only one property to modify.");
    Element value = (Element) box.doc.importNode(props.get(0), true);
    clean(value);
    Element old = Xml.first(e.el, Xml.local(value));
    if (old == null)
      e.el.appendChild(value);
    else if (how.startsWith("Append") || !index.isEmpty()) {
      for (Element part : Xml.elements(value)) {
        Element same = index.isEmpty() ? null : Query.field(e.el, uri.split(":")[0] + ":" + base, part.getAttribute("Key"));
        if (same == null)
          old.appendChild(part);
        else if (uri.split(":").length > 2)
          for (Element sub : Xml.elements(part))
            Xml.child(same, Xml.local(sub), sub.getTextContent());
        else
          old.replaceChild(part, same);
      }
    } else
      e.el.replaceChild(value, old);
  }

  private String delete(Element op, boolean folders) throws Fault {
    String type = op.getAttribute("DeleteType");
    return each(folders ? "DeleteFolder" : "DeleteItem", ids(op, folders ? "FolderIds" : "ItemIds"), id -> {
      Entry e = folders ? folder(id) : item(id);
      if (e.distinguished != null)
        throw new Failure("ErrorDeleteDistinguishedFolder", "Distinguished folders cannot be deleted.");
      if (e.kind().equals("CalendarItem") && !op.hasAttribute("SendMeetingCancellations"))
        throw new Failure("ErrorSendMeetingCancellationsRequired", "SendMeetingCancellations attribute is required for Calendar items.");
      if (e.kind().equals("Task") && !op.hasAttribute("AffectedTaskOccurrences"))
        throw new Failure("ErrorAffectedTaskOccurrencesRequired", "AffectedTaskOccurrences attribute is required for Task items.");
      if (type.equals("HardDelete"))
        box.remove(e);
      else if (type.equals("SoftDelete"))
        e.softDeleted = true;
      else {
        e.parent = box.distinguished.get("deleteditems");
        e.version++;
      }
      return "";
    });
  }

  private String attachment(String id) throws Failure {
    Attachment a = box.attachments.get(id);
    if (a == null)
      throw new Failure("ErrorItemNotFound", NOT_FOUND);
    return "<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"" + a.id + "\" RootItemId=\"" + a.item.id
        + "\" RootItemChangeKey=\"" + a.item.changeKey() + "\"/><t:Name>" + Xml.esc(a.name) + "</t:Name><t:ContentType>"
        + Xml.esc(a.contentType) + "</t:ContentType><t:Size>" + a.content.length + "</t:Size><t:LastModifiedTime>"
        + a.lastModified + "</t:LastModifiedTime><t:IsInline>false</t:IsInline><t:IsContactPhoto>false</t:IsContactPhoto><t:Content>"
        + Base64.getEncoder().encodeToString(a.content) + "</t:Content></t:FileAttachment></m:Attachments>";
  }

  private String oof(Element op) throws Fault {
    String address = Xml.text(op, "Mailbox/Address");
    if (address == null)
      throw schema("The element 'GetUserOofSettingsRequest' has incomplete content.");
    String[] s = box.oof.get(address.toLowerCase());
    String head = "<m:GetUserOofSettingsResponse xmlns:m=\"" + Xml.MESSAGES + "\" xmlns:t=\"" + Xml.TYPES + "\">";
    if (s == null)
      return head + "<m:ResponseMessage ResponseClass=\"Error\"><m:MessageText>No mailbox with such guid.</m:MessageText>"
          + "<m:ResponseCode>ErrorMailRecipientNotFound</m:ResponseCode></m:ResponseMessage></m:GetUserOofSettingsResponse>";
    return head + "<m:ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode></m:ResponseMessage>"
        + "<t:OofSettings><t:OofState>" + s[0] + "</t:OofState><t:ExternalAudience>" + s[1] + "</t:ExternalAudience>"
        + "<t:Duration><t:StartTime>" + s[2] + "</t:StartTime><t:EndTime>" + s[3] + "</t:EndTime></t:Duration>"
        + "<t:InternalReply><t:Message>" + Xml.esc(s[4]) + "</t:Message></t:InternalReply>"
        + "<t:ExternalReply><t:Message>" + Xml.esc(s[5]) + "</t:Message></t:ExternalReply></t:OofSettings>"
        + "<m:AllowExternalOof>All</m:AllowExternalOof></m:GetUserOofSettingsResponse>";
  }
}
