package EvriRen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The context an operation runs in. Inputs are looked up without regard to case and read as null
 * when absent; setting "name#" appends to the list "name", read 0-based. A context made from a
 * parent falls back to the parent's inputs, services and column lists. Output rows are built with
 * setOutput and pushed; a pushed row goes to the handler of a nested run, or else is kept in
 * getResults().
 */
public class InputParameters {
  private final InputParameters parent;
  private final Hashtable<String, ArrayList<String>> inputs = new Hashtable<String, ArrayList<String>>();
  private final Hashtable<String, Object> services = new Hashtable<String, Object>();
  private final Hashtable<String, ResultRow[]> columns = new Hashtable<String, ResultRow[]>();
  private final ArrayList<ResultRow> results = new ArrayList<ResultRow>();
  private ResultRow output = new ResultRow();
  private ResultHandler handler;
  private ResultCallback callback;

  public InputParameters() {
    this(null);
  }

  public InputParameters(InputParameters parent) {
    this.parent = parent;
  }

  /**
   * Sets an input; a name ending in "#" appends a value to the list of that name.
   */
  public void set(String name, String value) {
    if (name.endsWith("#")) {
      String key = name.substring(0, name.length() - 1).toLowerCase();
      if (!inputs.containsKey(key))
        inputs.put(key, new ArrayList<String>());
      inputs.get(key).add(value);
    }
    else {
      ArrayList<String> values = new ArrayList<String>();
      values.add(value);
      inputs.put(name.toLowerCase(), values);
    }
  }

  private ArrayList<String> values(String name) {
    ArrayList<String> values = inputs.get(name.toLowerCase());
    if (values == null && parent != null)
      return parent.values(name);
    return values;
  }

  public String getValue(String name) {
    ArrayList<String> values = values(name);
    return values == null || values.isEmpty() ? null : values.get(0);
  }

  public int getCount(String name) {
    ArrayList<String> values = values(name);
    return values == null ? 0 : values.size();
  }

  /**
   * The i-th (0-based) value of a list; "" past its end or for a null value.
   */
  public String getIndexedValue(String name, int i) {
    ArrayList<String> values = values(name);
    if (values == null || i >= values.size() || values.get(i) == null)
      return "";
    return values.get(i);
  }

  public void setOutput(String name, String value) {
    output.set(name, value);
  }

  /**
   * Pushes the output row built so far and starts a new one.
   */
  public void pushOutput() throws ServiceException {
    ResultRow row = output;
    output = new ResultRow();
    pushRow(row);
  }

  /**
   * Pushes the output row with an item title and description.
   */
  public void pushItem(String title, String description) throws ServiceException {
    setOutput(ExchangeUtils.itemTitleKey, title);
    setOutput(ExchangeUtils.itemDescriptionKey, description);
    pushOutput();
  }

  /**
   * Hands a row to the handler of this run, or keeps it when there is none.
   */
  public void pushRow(ResultRow row) throws ServiceException {
    try {
      if (handler != null)
        handler.handleResult(row);
      else if (callback != null)
        callback.onResult(row);
      else
        results.add(row);
    }
    catch (ServiceException e) {
      throw e;
    }
    catch (ExchangeException e) {
      throw new WrappedException(e);
    }
  }

  public ArrayList<ResultRow> getResults() {
    return results;
  }

  public ResultRow newRow() {
    return new ResultRow();
  }

  public void setService(String name, Object service) {
    services.put(name, service);
  }

  public Object getService(String name) {
    Object service = services.get(name);
    if (service == null && parent != null)
      return parent.getService(name);
    return service;
  }

  /**
   * Sets the column rows of a table (ColumnName, other:XPath, other:FieldURI ...).
   */
  public void setColumns(String table, ResultRow[] rows) {
    columns.put(table.toLowerCase(), rows);
  }

  /**
   * The column rows of the table named by the request row's "query:table".
   */
  public ResultRow[] getColumns(Object kind, ResponseMessage request) {
    ResultRow[] rows = columns.get(request.get("query:table").toLowerCase());
    if (rows == null && parent != null)
      return parent.getColumns(kind, request);
    return rows == null ? new ResultRow[0] : rows;
  }

  /**
   * Runs a command with the given context, handing each row it pushes to the handler.
   */
  public void invoke(ExchangeCommand command, InputParameters params, ResultHandler handler) throws ServiceException {
    params.handler = handler;
    command.execute(params);
  }

  /**
   * Runs an operation by the entry it has with the given context, handing each row it pushes to
   * the callback.
   */
  public void execute(ExchangeOperation operation, InputParameters params, ResultCallback callback)
      throws ExchangeException {
    params.callback = callback;
    run(operation, params);
  }

  /**
   * Runs an operation by its entry: execute, updateItem or run, taking this kind of context.
   */
  public static void run(ExchangeOperation operation, InputParameters context) throws ExchangeException {
    if (operation instanceof ExchangeCommand) {
      ((ExchangeCommand)operation).execute(context);
      return;
    }
    for (Method m : operation.getClass().getMethods()) {
      if ((m.getName().equals("execute") || m.getName().equals("updateItem") || m.getName().equals("run"))
          && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(context)) {
        try {
          m.invoke(operation, context);
          return;
        }
        catch (InvocationTargetException e) {
          if (e.getCause() instanceof ExchangeException)
            throw (ExchangeException)e.getCause();
          if (e.getCause() instanceof RuntimeException)
            throw (RuntimeException)e.getCause();
          if (e.getCause() instanceof Error)
            throw (Error)e.getCause();
          throw new WrappedException((Exception)e.getCause());
        }
        catch (IllegalAccessException e) {
          throw new WrappedException(e);
        }
      }
    }
    throw new ExchangeException("operation", "The operation " + operation.getClass().getSimpleName()
        + " has no entry for this context.");
  }
}
