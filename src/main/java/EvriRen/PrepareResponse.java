/*
 * Holds a prepared statement's handle, result columns and parameters, and writes them as a header
 * packet followed by the parameter and column descriptors.
 */
package EvriRen;

import java.io.IOException;

/** The reply to COM_STMT_PREPARE: the statement's handle, its result columns and its parameters. */
class PrepareResponse {

  private final int handle;
  private final ColumnDescriptor[] columns;
  private final ColumnDescriptor[] params;

  PrepareResponse(int handle, ColumnDescriptor[] columns, ColumnDescriptor[] params) {
    this.handle = handle;
    this.columns = columns;
    this.params = params;
  }

  void write(PacketWriter w) throws IOException {
    w.number(0, 1).number(handle, 4).number(columns.length, 2).number(params.length, 2).number(0, 1)
        .number(0, 2).end();
    // Parameters are written before columns, and each group is closed by an EOF only when it is
    // non-empty.
    for (ColumnDescriptor[] defs : new ColumnDescriptor[][] {params, columns}) {
      for (ColumnDescriptor d : defs) d.write(w);
      if (defs.length > 0) w.eof();
    }
  }
}
