package EvriRen;

import java.io.IOException;

/**
 * A column definition of the MySQL client/server protocol, for a result column or a statement's
 * parameter. The type name is the driver's and has no field on the wire.
 */
class ColumnDescriptor {

  private final String schema;
  private final String name;
  private final String orgName;
  private final String table;
  private final int charset;
  private final int length;
  private final int type;
  private final int flags;
  private final int decimals;

  ColumnDescriptor(String schema, String name, String orgName, String typeName, String table,
      int charset, int length, int type, int flags, int decimals) {
    this.schema = schema;
    this.name = name;
    this.orgName = orgName;
    this.table = table;
    this.charset = charset;
    this.length = length;
    this.type = type;
    this.flags = flags;
    this.decimals = decimals;
  }

  void write(PacketWriter w) throws IOException {
    w.text("def").text(schema).text(table).text(table).text(name).text(orgName).length(0x0c);
    w.number(charset, 2).number(length, 4).number(type, 1).number(flags, 2).number(decimals, 1).number(0, 2);
    w.end();
  }
}
