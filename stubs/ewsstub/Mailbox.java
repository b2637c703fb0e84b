package ewsstub;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stands in for the mailbox store behind an Exchange server: folders, items (kept as the
 * elements the client sent), attachments and out-of-office settings, with ids and change keys.
 */
public final class Mailbox {

  /** A folder or an item: its properties as elements, its place and its version. */
  static final class Entry {
    final String id;
    final boolean folder;
    Element el;
    String parent;
    String distinguished;
    int version = 1;
    boolean softDeleted;
    final List<Attachment> attachments = new ArrayList<Attachment>();

    Entry(String id, boolean folder, Element el, String parent) {
      this.id = id;
      this.folder = folder;
      this.el = el;
      this.parent = parent;
    }

    String changeKey() {
      return Base64.getUrlEncoder().withoutPadding().encodeToString(
          (Integer.toHexString(id.hashCode()) + "/" + version).getBytes(StandardCharsets.UTF_8));
    }

    String kind() {
      return Xml.local(el);
    }
  }

  /** A file attachment of an item. */
  static final class Attachment {
    final String id, name, contentType, lastModified;
    final byte[] content;
    final Entry item;

    Attachment(String id, Entry item, String name, String contentType, byte[] content) {
      this.id = id;
      this.item = item;
      this.name = name;
      this.contentType = contentType;
      this.content = content;
      this.lastModified = now();
    }
  }

  final Document doc;
  final String address;
  final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
  final Map<String, Attachment> attachments = new HashMap<String, Attachment>();
  final Map<String, String> distinguished = new HashMap<String, String>();
  final Map<String, String[]> oof = new HashMap<String, String[]>();
  private final String salt = Long.toHexString(new Random().nextLong());
  private int counter;

  Mailbox(String address) {
    this.address = address;
    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    addDistinguished("root", null, "Root", null);
    addDistinguished("msgfolderroot", "root", "Top of Information Store", null);
    addDistinguished("inbox", "msgfolderroot", "Inbox", "IPF.Note");
    addDistinguished("drafts", "msgfolderroot", "Drafts", "IPF.Note");
    addDistinguished("sentitems", "msgfolderroot", "Sent Items", "IPF.Note");
    addDistinguished("deleteditems", "msgfolderroot", "Deleted Items", "IPF.Note");
    addDistinguished("outbox", "msgfolderroot", "Outbox", "IPF.Note");
    addDistinguished("junkemail", "msgfolderroot", "Junk Email", "IPF.Note");
    addDistinguished("calendar", "msgfolderroot", "Calendar", "IPF.Appointment");
    addDistinguished("contacts", "msgfolderroot", "Contacts", "IPF.Contact");
    addDistinguished("tasks", "msgfolderroot", "Tasks", "IPF.Task");
    setOofSettings(address, "Disabled", "All", null, null, "", "");
  }

  private void addDistinguished(String name, String parent, String displayName, String folderClass) {
    Element el = doc.createElement("Folder");
    if (folderClass != null)
      Xml.child(el, "FolderClass", folderClass);
    Xml.child(el, "DisplayName", displayName);
    Entry e = add(el, true, parent == null ? null : distinguished.get(parent));
    e.distinguished = name;
    distinguished.put(name, e.id);
  }

  static String now() {
    return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
  }

  String newId(String kind) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(
        (kind + ":" + salt + ":" + (++counter)).getBytes(StandardCharsets.UTF_8));
  }

  /** Adds a folder or an item (the element is taken into this mailbox's document). */
  Entry add(Element el, boolean folder, String parent) {
    Element own = (Element) doc.importNode(el, true);
    Entry e = new Entry(newId(folder ? "folder" : "item"), folder, own, parent);
    entries.put(e.id, e);
    return e;
  }

  /** The entry of an id, if it is live (not soft-deleted) and of the kind asked for. */
  Entry find(String id, boolean folder) {
    Entry e = id == null ? null : entries.get(id);
    return e == null || e.folder != folder || e.softDeleted ? null : e;
  }

  Entry folderByName(String name) {
    return find(distinguished.get(name), true);
  }

  List<Entry> children(Entry folder, boolean folders, boolean deep, boolean softDeleted) {
    List<Entry> out = new ArrayList<Entry>();
    for (Entry e : entries.values()) {
      if (!folder.id.equals(e.parent))
        continue;
      if (e.folder == folders && e.softDeleted == softDeleted)
        out.add(e);
      if (deep && e.folder && !e.softDeleted)
        out.addAll(children(e, folders, true, softDeleted));
    }
    return out;
  }

  /** Removes an entry, with its subfolders, items and attachments. */
  void remove(Entry e) {
    for (Entry c : new ArrayList<Entry>(entries.values()))
      if (e.id.equals(c.parent))
        remove(c);
    for (Attachment a : e.attachments)
      attachments.remove(a.id);
    entries.remove(e.id);
  }

  /**
   * Adds a file attachment to an item, since no operation the client sends creates one. Returns
   * the attachment id.
   */
  public synchronized String addAttachment(String itemId, String name, String contentType, byte[] content) {
    Entry item = find(itemId, false);
    if (item == null)
      throw new IllegalArgumentException("No item " + itemId);
    Attachment a = new Attachment(newId("attachment"), item, name, contentType, content);
    item.attachments.add(a);
    item.version++;
    attachments.put(a.id, a);
    return a.id;
  }

  /**
   * Sets the out-of-office settings of a mailbox address (state Disabled, Enabled or Scheduled;
   * audience None, Known or All; times as xs:dateTime or null).
   */
  public synchronized void setOofSettings(String mailbox, String state, String externalAudience,
      String startTime, String endTime, String internalReply, String externalReply) {
    String start = startTime == null ? now() : startTime;
    String end = endTime == null ? Instant.parse(start).plus(1, ChronoUnit.DAYS).toString() : endTime;
    oof.put(mailbox.toLowerCase(), new String[] {state, externalAudience, start, end, internalReply, externalReply});
  }
}
