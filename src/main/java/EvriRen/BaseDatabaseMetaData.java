/*
 * Answers JDBC metadata questions for a connection, using fixed capability flags and listings
 * built from TableSchema. Every listing goes through listing, which turns a comma-separated list
 * of column names into ColumnInfo entries and wraps the Object[] rows in a RowsResultSet. So each
 * row array must hold one value per name, in the same order. The table, column, procedure and
 * primary-key listings draw on schemas, which checks the catalog and schema first and then matches
 * the name pattern. Queries with nothing to report return a result set with no rows that still
 * carries the JDBC column layout. The URL, user name and read-only flag come from the wrapped
 * BaseConnection.
 */
package EvriRen;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The DatabaseMetaData of a BaseConnection: what the driver supports, and the listings of its
 * tables, columns and procedures.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {

  /**
   * These are the single catalog and the single schema that every listing reports; schemas
   * compares a caller's catalog with CATALOG case-insensitively.
   */
  static final String CATALOG = "Exchange";
  static final String SCHEMA = "Exchange";

  private final BaseConnection connection;

  public BaseDatabaseMetaData(BaseConnection connection) {
    this.connection = connection;
  }

  /** A listing: column names (a trailing '#' marks an integer column) and its rows. */
  private ResultSet listing(String names, List<Object[]> rows) {
    // Each name becomes a ColumnInfo of type "int" when it ends in '#', with the '#' removed.
    // "KEY_SEQ#" gives an int column KEY_SEQ, and "PK_NAME" gives a string column. Rows are passed
    // on as they are, so their length and order must follow the names.
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (String name : names.split(",")) {
      ColumnInfo c = new ColumnInfo();
      c.name = name.replace("#", "");
      c.dataType = name.endsWith("#") ? "int" : "string";
      columns.add(c);
    }
    return new RowsResultSet(null, "", columns, rows);
  }

  /**
   * Gives the same column layout as listing, with no rows.
   */
  private ResultSet empty(String names) {
    return listing(names, new ArrayList<Object[]>());
  }

  /** Whether a name matches a JDBC search pattern (% and _); a null pattern matches all. */
  private static boolean matches(String pattern, String name) {
    return pattern == null || ComparisonFilter.like(pattern, name);
  }

  /** The schemas of the tables or procedures whose names match a pattern, in the catalog and schema asked for. */
  private static List<TableSchema> schemas(String catalog, String schema, String pattern, boolean procedures)
      throws SQLException {
    List<TableSchema> list = new ArrayList<TableSchema>();
    // && binds tighter than ||, so the list stays empty when a non-null catalog differs from
    // CATALOG or a non-null schema pattern fails to match SCHEMA. A null skips that test. Because
    // the catalog check ignores case, "exchange" passes, while "Other" returns nothing.
    if (catalog != null && !catalog.equalsIgnoreCase(CATALOG) || schema != null && !matches(schema, SCHEMA)) return list;
    // The flag picks either the procedure names or the table names. Each name that matches the
    // pattern is looked up through TableSchema.find, so the result keeps the order of that array.
    for (String name : procedures ? TableSchema.PROCEDURES : TableSchema.TABLES) {
      if (matches(pattern, name)) list.add(TableSchema.find(name, procedures));
    }
    return list;
  }

  /**
   * Every table is reported as selectable and every procedure as callable.
   */
  public boolean allProceduresAreCallable() { return true; }
  public boolean allTablesAreSelectable() { return true; }
  /**
   * The URL comes from the wrapped connection's internal connection, and the user name is its
   * "User" property.
   */
  public String getURL() { return connection.internalConnection.url; }
  public String getUserName() { return connection.internalConnection.getProperty("User"); }
  public boolean isReadOnly() { return connection.isReadOnly(); }
  /**
   * The driver name repeats the product name that the subclass supplies.
   */
  public String getDriverName() throws SQLException { return getDatabaseProductName(); }
  /**
   * Nulls are reported as sorting low, which means at the low end whichever way a sort runs, not
   * at a fixed start or end.
   */
  public boolean nullsAreSortedHigh() { return false; }
  public boolean nullsAreSortedLow() { return true; }
  public boolean nullsAreSortedAtStart() { return false; }
  public boolean nullsAreSortedAtEnd() { return false; }
  public boolean usesLocalFiles() { return false; }
  public boolean usesLocalFilePerTable() { return false; }
  /**
   * Identifiers, quoted or not, are reported as stored in mixed case but treated without regard to
   * case.
   */
  public boolean supportsMixedCaseIdentifiers() { return false; }
  public boolean storesUpperCaseIdentifiers() { return false; }
  public boolean storesLowerCaseIdentifiers() { return false; }
  public boolean storesMixedCaseIdentifiers() { return true; }
  public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() { return true; }
  /**
   * Identifiers are quoted with double quotes, and a backslash is reported as the escape for
   * search patterns.
   */
  public String getIdentifierQuoteString() { return "\""; }
  /**
   * These strings are the extra keywords and the only scalar functions reported; system functions
   * and extra name characters report none.
   */
  public String getSQLKeywords() { return "LIMIT,OFFSET,EXEC"; }
  public String getNumericFunctions() { return "FLOOR,PI,SQRT"; }
  public String getStringFunctions() { return "TRIM"; }
  public String getSystemFunctions() { return ""; }
  public String getTimeDateFunctions() { return "DATEDIFF"; }
  public String getSearchStringEscape() { return "\\"; }
  public String getExtraNameCharacters() { return ""; }
  /**
   * The reported SQL support is narrow: no ALTER TABLE, conversions, correlation names, GROUP BY,
   * LIKE escapes, joins, subqueries or UNION. Column aliases and ORDER BY on columns outside the
   * select list are allowed.
   */
  public boolean supportsAlterTableWithAddColumn() { return false; }
  public boolean supportsAlterTableWithDropColumn() { return false; }
  public boolean supportsColumnAliasing() { return true; }
  public boolean nullPlusNonNullIsNull() { return true; }
  public boolean supportsConvert() { return false; }
  public boolean supportsConvert(int fromType, int toType) { return false; }
  public boolean supportsTableCorrelationNames() { return false; }
  public boolean supportsDifferentTableCorrelationNames() { return false; }
  public boolean supportsExpressionsInOrderBy() { return false; }
  public boolean supportsOrderByUnrelated() { return true; }
  public boolean supportsGroupBy() { return false; }
  public boolean supportsGroupByUnrelated() { return false; }
  public boolean supportsGroupByBeyondSelect() { return false; }
  public boolean supportsLikeEscapeClause() { return false; }
  public boolean supportsMultipleResultSets() { return false; }
  public boolean supportsMultipleTransactions() { return false; }
  public boolean supportsNonNullableColumns() { return true; }
  public boolean supportsMinimumSQLGrammar() { return true; }
  public boolean supportsCoreSQLGrammar() { return false; }
  public boolean supportsExtendedSQLGrammar() { return false; }
  public boolean supportsANSI92EntryLevelSQL() { return false; }
  public boolean supportsANSI92IntermediateSQL() { return false; }
  public boolean supportsANSI92FullSQL() { return false; }
  public boolean supportsIntegrityEnhancementFacility() { return false; }
  public boolean supportsOuterJoins() { return false; }
  public boolean supportsFullOuterJoins() { return false; }
  public boolean supportsLimitedOuterJoins() { return false; }
  public String getSchemaTerm() { return "schema"; }
  public String getProcedureTerm() { return "procedure"; }
  public String getCatalogTerm() { return "catalog"; }
  /**
   * Names are qualified as catalog.name with the catalog first, yet catalogs and schemas are
   * reported as usable in none of the statement kinds.
   */
  public boolean isCatalogAtStart() { return true; }
  public String getCatalogSeparator() { return "."; }
  public boolean supportsSchemasInDataManipulation() { return false; }
  public boolean supportsSchemasInProcedureCalls() { return false; }
  public boolean supportsSchemasInTableDefinitions() { return false; }
  public boolean supportsSchemasInIndexDefinitions() { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
  public boolean supportsCatalogsInDataManipulation() { return false; }
  public boolean supportsCatalogsInProcedureCalls() { return false; }
  public boolean supportsCatalogsInTableDefinitions() { return false; }
  public boolean supportsCatalogsInIndexDefinitions() { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
  public boolean supportsPositionedDelete() { return false; }
  public boolean supportsPositionedUpdate() { return false; }
  public boolean supportsSelectForUpdate() { return false; }
  public boolean supportsStoredProcedures() { return true; }
  public boolean supportsSubqueriesInComparisons() { return false; }
  public boolean supportsSubqueriesInExists() { return false; }
  public boolean supportsSubqueriesInIns() { return false; }
  public boolean supportsSubqueriesInQuantifieds() { return false; }
  public boolean supportsCorrelatedSubqueries() { return false; }
  public boolean supportsUnion() { return false; }
  public boolean supportsUnionAll() { return false; }
  /**
   * Cursors and statements are reported to stay open across commit and rollback.
   */
  public boolean supportsOpenCursorsAcrossCommit() { return true; }
  public boolean supportsOpenCursorsAcrossRollback() { return true; }
  public boolean supportsOpenStatementsAcrossCommit() { return true; }
  public boolean supportsOpenStatementsAcrossRollback() { return true; }
  /**
   * In JDBC a maximum of 0 means no limit or an unknown one; the only limits set here are one
   * ORDER BY column and one table per SELECT.
   */
  public int getMaxBinaryLiteralLength() { return 0; }
  public int getMaxCharLiteralLength() { return 0; }
  public int getMaxColumnNameLength() { return 0; }
  public int getMaxColumnsInGroupBy() { return 0; }
  public int getMaxColumnsInIndex() { return 0; }
  public int getMaxColumnsInOrderBy() { return 1; }
  public int getMaxColumnsInSelect() { return 0; }
  public int getMaxColumnsInTable() { return 0; }
  public int getMaxConnections() { return 0; }
  public int getMaxCursorNameLength() { return 0; }
  public int getMaxIndexLength() { return 0; }
  public int getMaxSchemaNameLength() { return 0; }
  public int getMaxProcedureNameLength() { return 0; }
  public int getMaxCatalogNameLength() { return 0; }
  public int getMaxRowSize() { return 0; }
  public boolean doesMaxRowSizeIncludeBlobs() { return false; }
  public int getMaxStatementLength() { return 0; }
  public int getMaxStatements() { return 0; }
  public int getMaxTableNameLength() { return 0; }
  public int getMaxTablesInSelect() { return 1; }
  public int getMaxUserNameLength() { return 0; }
  /**
   * There are no transactions: TRANSACTION_NONE is the default and the only level that
   * supportsTransactionIsolationLevel accepts.
   */
  public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
  public boolean supportsTransactions() { return false; }
  public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
  public boolean supportsDataManipulationTransactionsOnly() { return false; }
  public boolean dataDefinitionCausesTransactionCommit() { return false; }
  public boolean dataDefinitionIgnoredInTransactions() { return false; }

  /**
   * Each procedure that passes schemas gives one row. The three reserved columns are null, REMARKS
   * comes from its description, PROCEDURE_TYPE is procedureReturnsResult, and SPECIFIC_NAME
   * repeats the name.
   */
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableSchema p : schemas(catalog, schemaPattern, procedureNamePattern, true)) {
      rows.add(new Object[] {CATALOG, SCHEMA, p.name, null, null, null, p.metadata.description, procedureReturnsResult, p.name});
    }
    return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE#,"
        + "SPECIFIC_NAME", rows);
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
      String columnNamePattern) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableSchema p : schemas(catalog, schemaPattern, procedureNamePattern, true)) {
      int position = 0;
      for (ResultRow r : p.rows) {
        String type = r.get("info:type");
        // Rows whose info:type is "summary" are skipped. Rows of type "input" become
        // procedureColumnIn, and any other type becomes procedureColumnResult. Because position
        // rises only for rows that are listed, ORDINAL_POSITION numbers only the matching
        // parameters: with parameters a, b, c and pattern "c", c gets 1.
        if (type.equals("summary") || !matches(columnNamePattern, r.get("info:name"))) continue;
        // SqlTypeMapper turns the info:datatype text into a java.sql.Types code and that code into
        // TYPE_NAME. Precision, length and octet length are a fixed 2000, scale is 0 and radix 10.
        // Every parameter is procedureNullable, and IS_NULLABLE is "NO" only when info:required is
        // exactly "true".
        int sqlType = SqlTypeMapper.jdbcType(r.get("info:datatype"));
        rows.add(new Object[] {CATALOG, SCHEMA, p.name, r.get("info:name"),
            type.equals("input") ? procedureColumnIn : procedureColumnResult, sqlType, SqlTypeMapper.typeName(sqlType), 2000,
            2000, 0, 10, procedureNullable, r.get("info:description"), r.get("info:default"), null, null, 2000,
            ++position, "true".equals(r.get("info:required")) ? "NO" : "YES", p.name});
      }
    }
    return listing("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE#,DATA_TYPE#,TYPE_NAME,PRECISION#,"
        + "LENGTH#,SCALE#,RADIX#,NULLABLE#,REMARKS,COLUMN_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,CHAR_OCTET_LENGTH#,"
        + "ORDINAL_POSITION#,IS_NULLABLE,SPECIFIC_NAME", rows);
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    // A null types array lists tables. Otherwise "TABLE" must be among the types in that exact
    // case, so {"VIEW"} or {"table"} gives a listing with no rows.
    boolean tables = types == null || java.util.Arrays.asList(types).contains("TABLE");
    for (TableSchema t : tables ? schemas(catalog, schemaPattern, tableNamePattern, false) : new ArrayList<TableSchema>()) {
      // Each table row has TABLE_TYPE "TABLE" and REMARKS from its description, and the type and
      // self-reference columns are null.
      rows.add(new Object[] {CATALOG, SCHEMA, t.name, "TABLE", t.metadata.description, null, null, null, null, null});
    }
    return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
        + "SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
  }

  /**
   * The schema and catalog listings ignore any filter and return one row each: SCHEMA under
   * CATALOG, and CATALOG.
   */
  public ResultSet getSchemas() { return getSchemas(null, null); }

  public ResultSet getCatalogs() {
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(new Object[] {CATALOG});
    return listing("TABLE_CAT", rows);
  }

  /**
   * TABLE is the only table type, the same type that getTables writes.
   */
  public ResultSet getTableTypes() {
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(new Object[] {"TABLE"});
    return listing("TABLE_TYPE", rows);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableSchema t : schemas(catalog, schemaPattern, tableNamePattern, false)) {
      int position = 0;
      // position counts every column before the pattern test, so ORDINAL_POSITION is the column's
      // place in the whole table: with columns Id and Name and pattern "Name", Name gets 2.
      for (Object o : t.metadata.columns) {
        ColumnInfo c = (ColumnInfo) o;
        position++;
        if (!matches(columnNamePattern, c.name)) continue;
        int sqlType = SqlTypeMapper.jdbcType(c.dataType);
        // A column whose isKey is "true" is reported as columnNoNulls with IS_NULLABLE "NO", and
        // every other column as columnNullable. IS_GENERATEDCOLUMN is "YES" when isReadOnly is
        // "true", and IS_AUTOINCREMENT is always "NO". Sizes are a fixed 2000 and the radix is 10.
        boolean key = "true".equals(c.isKey);
        rows.add(new Object[] {CATALOG, SCHEMA, t.name, c.name, sqlType, SqlTypeMapper.typeName(sqlType), 2000, null, 0, 10,
            key ? columnNoNulls : columnNullable, c.description, null, null, null, 2000, position, key ? "NO" : "YES",
            null, null, null, null, "NO", "true".equals(c.isReadOnly) ? "YES" : "NO"});
      }
    }
    return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,"
        + "DECIMAL_DIGITS#,NUM_PREC_RADIX#,NULLABLE#,REMARKS,COLUMN_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,"
        + "CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
        + "SOURCE_DATA_TYPE#,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
  }

  /**
   * Column and table privileges, best row identifiers and version columns always return empty
   * listings. So do the foreign key, index, user type, supertype, attribute, client info, function
   * and pseudo-column queries below.
   */
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) {
    return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) {
    return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
  }

  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) {
    return empty("SCOPE#,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS#,PSEUDO_COLUMN#");
  }

  public ResultSet getVersionColumns(String catalog, String schema, String table) {
    return empty("SCOPE#,COLUMN_NAME,DATA_TYPE#,TYPE_NAME,COLUMN_SIZE#,BUFFER_LENGTH#,DECIMAL_DIGITS#,PSEUDO_COLUMN#");
  }

  /**
   * The table argument goes through schemas as a pattern, as in the other listings. Each column
   * whose isKey is "true" gives one row, each with KEY_SEQ 1 and a null PK_NAME.
   */
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableSchema t : schemas(catalog, schema, table, false)) {
      for (Object o : t.metadata.columns) {
        if ("true".equals(((ColumnInfo) o).isKey)) rows.add(new Object[] {CATALOG, SCHEMA, t.name, ((ColumnInfo) o).name, 1, null});
      }
    }
    return listing("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ#,PK_NAME", rows);
  }

  /**
   * This is the column layout shared by the three foreign-key listings, all of which return it
   * with no rows.
   */
  private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,"
      + "FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ#,UPDATE_RULE#,DELETE_RULE#,FK_NAME,PK_NAME,DEFERRABILITY#";

  public ResultSet getImportedKeys(String catalog, String schema, String table) { return empty(KEY_COLUMNS); }
  public ResultSet getExportedKeys(String catalog, String schema, String table) { return empty(KEY_COLUMNS); }
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
      String foreignCatalog, String foreignSchema, String foreignTable) {
    return empty(KEY_COLUMNS);
  }

  public ResultSet getTypeInfo() {
    List<Object[]> rows = new ArrayList<Object[]>();
    // Ten SQL types are listed, each with precision 2000, nullable and searchable, with radix 10.
    // Only VARCHAR has the quote as its literal prefix and suffix and is marked case-sensitive.
    int[] types = {Types.BOOLEAN, Types.INTEGER, Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.TIMESTAMP,
        Types.DATE, Types.TIME, Types.VARBINARY, Types.VARCHAR};
    for (int t : types) {
      boolean text = t == Types.VARCHAR;
      rows.add(new Object[] {SqlTypeMapper.typeName(t), t, 2000, text ? "'" : null, text ? "'" : null, null,
          typeNullable, text, typeSearchable, false, false, false, null, 0, 0, null, null, 10});
    }
    return listing("TYPE_NAME,DATA_TYPE#,PRECISION#,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE#,"
        + "CASE_SENSITIVE,SEARCHABLE#,UNSIGNED_ATTRIBUTE,FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,"
        + "MINIMUM_SCALE#,MAXIMUM_SCALE#,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,NUM_PREC_RADIX#", rows);
  }

  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) {
    return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,INDEX_QUALIFIER,INDEX_NAME,TYPE#,ORDINAL_POSITION#,"
        + "COLUMN_NAME,ASC_OR_DESC,CARDINALITY#,PAGES#,FILTER_CONDITION");
  }

  /**
   * Result sets may be forward-only or scroll-insensitive, and read-only is the only concurrency.
   * Changes made through this connection or by others are never reported as visible or detected.
   */
  public boolean supportsResultSetType(int type) {
    return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
  }
  public boolean supportsResultSetConcurrency(int type, int concurrency) {
    return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
  }
  public boolean ownUpdatesAreVisible(int type) { return false; }
  public boolean ownDeletesAreVisible(int type) { return false; }
  public boolean ownInsertsAreVisible(int type) { return false; }
  public boolean othersUpdatesAreVisible(int type) { return false; }
  public boolean othersDeletesAreVisible(int type) { return false; }
  public boolean othersInsertsAreVisible(int type) { return false; }
  public boolean updatesAreDetected(int type) { return false; }
  public boolean deletesAreDetected(int type) { return false; }
  public boolean insertsAreDetected(int type) { return false; }
  /**
   * Batch updates, named parameters and generated keys are reported as supported; savepoints,
   * multiple open results and statement pooling are not.
   */
  public boolean supportsBatchUpdates() { return true; }
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) {
    return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE#,REMARKS,BASE_TYPE#");
  }
  public Connection getConnection() { return connection; }
  public boolean supportsSavepoints() { return false; }
  public boolean supportsNamedParameters() { return true; }
  public boolean supportsMultipleOpenResults() { return false; }
  public boolean supportsGetGeneratedKeys() { return true; }
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) {
    return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
  }
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) {
    return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME");
  }
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
      String attributeNamePattern) {
    return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE#,ATTR_TYPE_NAME,ATTR_SIZE#,DECIMAL_DIGITS#,"
        + "NUM_PREC_RADIX#,NULLABLE#,REMARKS,ATTR_DEF,SQL_DATA_TYPE#,SQL_DATETIME_SUB#,CHAR_OCTET_LENGTH#,"
        + "ORDINAL_POSITION#,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE#");
  }
  /**
   * Every holdability is accepted, and the default keeps cursors open across commit.
   */
  public boolean supportsResultSetHoldability(int holdability) { return true; }
  public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public int getDatabaseMajorVersion() throws SQLException { return version(0); }
  public int getDatabaseMinorVersion() throws SQLException { return version(1); }

  private int version(int part) throws SQLException {
    // Splits the subclass's product version on dots and parses the part asked for, so "2.5.1"
    // gives major 2 and minor 5. A version with no dot has no part 1, and asking for it throws
    // ArrayIndexOutOfBoundsException. A part that is not a number throws NumberFormatException.
    return Integer.parseInt(getDatabaseProductVersion().split("\\.")[part]);
  }

  /**
   * JDBC 4.1 is reported, along with SQL-standard SQLSTATE codes, and row IDs are unsupported.
   */
  public int getJDBCMajorVersion() { return 4; }
  public int getJDBCMinorVersion() { return 1; }
  public int getSQLStateType() { return sqlStateSQL; }
  public boolean locatorsUpdateCopy() { return false; }
  public boolean supportsStatementPooling() { return false; }
  public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }

  /**
   * The catalog and pattern are ignored, and the single SCHEMA row under CATALOG is always
   * returned.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern) {
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(new Object[] {SCHEMA, CATALOG});
    return listing("TABLE_SCHEM,TABLE_CATALOG", rows);
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() { return true; }
  public boolean autoCommitFailureClosesAllResultSets() { return false; }
  public ResultSet getClientInfoProperties() { return empty("NAME,MAX_LEN#,DEFAULT_VALUE,DESCRIPTION"); }
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) {
    return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE#,SPECIFIC_NAME");
  }
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
      String columnNamePattern) {
    return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE#,DATA_TYPE#,TYPE_NAME,"
        + "PRECISION#,LENGTH#,SCALE#,RADIX#,NULLABLE#,REMARKS,CHAR_OCTET_LENGTH#,ORDINAL_POSITION#,IS_NULLABLE,"
        + "SPECIFIC_NAME");
  }
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern) {
    return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE#,COLUMN_SIZE#,DECIMAL_DIGITS#,"
        + "NUM_PREC_RADIX#,COLUMN_USAGE,REMARKS,CHAR_OCTET_LENGTH#,IS_NULLABLE");
  }
  public boolean generatedKeyAlwaysReturned() { return false; }
  /**
   * Unwraps only to a type that this object already is, returning it cast; any other type throws
   * SqlException, and isWrapperFor gives the matching answer.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw new SqlException("Not a wrapper for " + iface.getName() + ".");
  }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
