package EvriRen;

import java.util.ArrayList;

/**
 * Base of the operations that turn a SQL statement into a nested EWS operation: the nested
 * operation's inputs (params, a context over the caller's), the caller's kept rows, column
 * matching, the item path of a table and the change-key lookups through GetItem and GetFolder.
 */
public abstract class ExchangeOperationBase {
  protected RequestParams params;
  protected ArrayList<ResultRow> results;
  protected ArrayList<ResultRow> outputs;
  private InputParameters caller;

  /**
   * Readies params over the caller's inputs.
   */
  protected void initialize(InputParameters context) {
    caller = context;
    params = new RequestParams(context);
    // The nested operation runs as the connection ("_connection"): a caller's input such as a
    // procedure's User does not replace the connection's own.
    Object language = context.getService("language.service");
    if (language != null) {
      ResultRow owner = ((LanguageService) language).getObject("_connection");
      for (String key : owner.getKeys("*")) params.set(key, owner.get(key));
    }
    results = outputs = context.getResults();
  }

  /**
   * The position of a name in a list, compared without regard to case, or -1.
   */
  protected int indexOf(String[] names, String name) {
    for (int i = 0; i < names.length; i++) {
      if (TextUtil.matches(names[i].trim(), name))
        return i;
    }
    return -1;
  }

  /**
   * The item path of a table, such as /Items/Message.
   */
  protected String getFolderXPath(String table) {
    return ExchangeUtils.itemPathFor(table);
  }

  /**
   * The item's current change key, read with GetItem.
   */
  protected String lookupChangeKey(String table, String itemId) throws ServiceException {
    RequestParams lookup = new RequestParams(caller);
    lookup.set("foldername", table);
    lookup.set("itemid", itemId);
    lookup.set("select", "ItemChangeKey");
    lookup.set("fieldname#", "ItemChangeKey");
    lookup.set("fielduri#", "");
    lookup.set("fieldindex#", "");
    lookup.set("fieldotherxpath#", ExchangeUtils.itemPathFor(table) + "/ItemId@ChangeKey");
    final String[] key = new String[1];
    caller.invoke(new GetItemService(), lookup, row -> key[0] = row.get("ews:ItemChangeKey"));
    return key[0];
  }

  /**
   * The folder's current change key, read with GetFolder.
   */
  protected String getFolderChangeKey(String table, String folderId) throws ServiceException {
    RequestParams lookup = new RequestParams(caller);
    lookup.set("folderid", folderId);
    lookup.set("fieldotherxpath", "/Folders/Folder/FolderId@ChangeKey");
    final String[] key = new String[1];
    caller.invoke(new GetFolderOperation(), lookup, row -> key[0] = row.get("ews:FolderChangeKey"));
    return key[0];
  }
}
