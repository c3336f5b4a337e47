/*
 * Answers JDBC metadata queries for a file connection from its MetadataServer tree. Each directory
 * becomes a schema, and each file, together with every record nested in it, becomes a table named
 * by its logical name. tables walks directories, files and records recursively and filters them
 * with the LIKE matcher; getTables and getColumns then turn the matches into row arrays. Results
 * come back as ListResultSet, an in-memory forward-only result set whose column types are inferred
 * from the row values. A non-empty catalog argument yields no rows, the constant methods report
 * names, versions and capabilities, and the remaining catalog queries throw
 * SQLFeatureNotSupportedException.
 */
package com.torrimex.jdbc.driver.file;

import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataDirectory;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer;
import com.torrimex.jdbc.driver.file.resultset.AbstractResultSet;
import com.torrimex.jdbc.driver.file.resultset.FileDriverResultSetColumn;
import com.torrimex.jdbc.driver.file.resultset.FileDriverResultSetMetaData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Description of a file connection. getTables lists every file and record of the connection's
 * metadata as a table, with its directory name as schema; getColumns lists their fields.
 */
public class FileDriverDatabaseMetaData implements DatabaseMetaData {

	/**
	 * The ten labels of JDBC getTables, in order; each row array built in getTables supplies its
	 * values positionally against this list.
	 */
	private static final String[] TABLE_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
			"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" };

	/**
	 * The 24 labels of JDBC getColumns; the row arrays in getColumns must keep exactly this order
	 * and length.
	 */
	private static final String[] COLUMN_COLUMNS = { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE",
			"TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS",
			"COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE",
			"SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" };

	/**
	 * The metadata tree is fetched from the connection again on each query, not cached here.
	 */
	private final FileDriverConnection connection;

	public FileDriverDatabaseMetaData(FileDriverConnection connection) throws SQLException {
		this.connection = connection;
	}

	/** The SQL LIKE pattern (%, _, escape \) as a regular expression; null matches everything. */
	private static boolean like(String pattern, String value) {
		// A null pattern means no filter, as DatabaseMetaData defines; a null value never matches
		// a non-null pattern.
		if (pattern == null) {
			return true;
		}
		StringBuilder re = new StringBuilder();
		// Each character is quoted on its own, so regex metacharacters in names such as '.' or '$'
		// match literally. For example, "ord\_%" becomes a quoted o, r, d and '_' followed by
		// ".*", which matches "ord_x" but not "orders".
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A backslash escapes the next character. A trailing backslash with nothing after it
			// falls through to the last branch and is matched literally.
			if (c == '\\' && i + 1 < pattern.length()) {
				re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			} else if (c == '%') {
				re.append(".*");
			} else if (c == '_') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(c)));
			}
		}
		// String.matches needs the whole value to match, so "ord%" matches "orders" but not
		// "reorders"; matching is case-sensitive.
		return value != null && value.matches(re.toString());
	}

	/** A table of the metadata: a file, or a record of a file. */
	private static final class Table {
		/**
		 * Directory path name, reported as TABLE_SCHEM.
		 */
		final String schema;
		final MetadataFile file;
		/**
		 * The record this row describes; for a top-level table it is the file itself, while file
		 * always holds the file that owns the record.
		 */
		final MetadataEnreg enreg;

		Table(String schema, MetadataFile file, MetadataEnreg enreg) {
			this.schema = schema;
			this.file = file;
			this.enreg = enreg;
		}
	}

	/** The files and records matching the patterns, by schema then name. */
	private List<Table> tables(String catalog, String schemaPattern, String tableNamePattern) {
		List<Table> ret = new ArrayList<Table>();
		MetadataServer server = connection.getMetadataServer();
		// null and "" both mean no catalog filter, while any other catalog matches nothing. A
		// missing server or directory list gives an empty list rather than an error.
		if (server == null || server.getLstDirectories() == null || (catalog != null && !catalog.isEmpty())) {
			return ret;
		}
		for (MetadataDirectory dir : server.getLstDirectories()) {
			// The schema pattern is tested on the directory, so a directory that fails it
			// contributes no tables, nested records included.
			if (like(schemaPattern, dir.getPathName()) && dir.getLstFiles() != null) {
				for (MetadataFile file : dir.getLstFiles()) {
					// The file is passed twice: once as the owner kept in each Table, and once as
					// the first record to test, so the file itself can be a table.
					addTables(ret, dir.getPathName(), file, file, tableNamePattern);
				}
			}
		}
		// Sorting by schema, then logical name, gives the getTables ordering, since every row has
		// the type TABLE and no catalog. Records from different files in one directory are
		// interleaved by name, and equal pairs keep their walk order because List.sort is stable.
		ret.sort(Comparator.comparing((Table t) -> t.schema).thenComparing(t -> t.enreg.getLogicalName()));
		return ret;
	}

	/**
	 * Depth-first walk: a record is tested before its children. Children are visited whether or
	 * not the parent matched, so the pattern "line%" finds nested records under a file named
	 * "orders".
	 */
	private static void addTables(List<Table> ret, String schema, MetadataFile file, MetadataEnreg enreg, String pattern) {
		if (like(pattern, enreg.getLogicalName())) {
			ret.add(new Table(schema, file, enreg));
		}
		for (MetadataEnreg child : enreg.getLstEnreg()) {
			addTables(ret, schema, file, child, pattern);
		}
	}

	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// A null types array means all types. Otherwise only a request that names exactly "TABLE",
		// the sole type getTableTypes reports, yields rows, so {"VIEW"} gives an empty result.
		if (types == null || List.of(types).contains("TABLE")) {
			for (Table t : tables(catalog, schemaPattern, tableNamePattern)) {
				// TABLE_CAT stays null because there are no catalogs. REMARKS carries the physical
				// name of the owning file, so every record of one file shows the same remark.
				rows.add(new Object[] { null, t.schema, t.enreg.getLogicalName(), "TABLE", t.file.getPhysicalName(), null, null,
						null, null, null });
			}
		}
		// Even with no rows the result set has all ten columns, each typed VARCHAR because no
		// value is an Integer.
		return new ListResultSet(TABLE_COLUMNS, rows);
	}

	/**
	 * The fields of the matching tables in their order in the record. COLUMN_NAME is the physical
	 * name, REMARKS the logical name.
	 */
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Table t : tables(catalog, schemaPattern, tableNamePattern)) {
			// A record without a column array contributes no rows; the loop guard checks for null
			// before reading the length.
			IMetadataColumn[] cols = t.enreg.getLstColumns();
			// i counts every column of the record, matched or not. ORDINAL_POSITION (i + 1)
			// therefore stays the field's 1-based place in the record even when the name pattern
			// skips some fields.
			for (int i = 0; cols != null && i < cols.length; i++) {
				IMetadataColumn c = cols[i];
				if (like(columnNamePattern, c.getName())) {
					// A column with a non-empty expression is reported as generated; a null or ""
					// expression counts as a plain stored field.
					boolean computed = c.getExpression() != null && !c.getExpression().isEmpty();
					// TYPE_NAME is the JDBCType name derived from the same type value as
					// DATA_TYPE, and valueOf throws IllegalArgumentException for a value JDBCType
					// does not define. COLUMN_SIZE and CHAR_OCTET_LENGTH both take the display
					// size, and a negative scale leaves DECIMAL_DIGITS null. IS_NULLABLE is "",
					// the JDBC value for unknown, matching columnNullableUnknown.
					rows.add(new Object[] { null, t.schema, t.enreg.getLogicalName(), c.getName(), c.getType(),
							JDBCType.valueOf(c.getType()).getName(), c.getDisplaySize(), null, c.getScale() < 0 ? null : c.getScale(), 10,
							columnNullableUnknown, c.getLabel(), null, null, null, c.getDisplaySize(), i + 1, "", null, null, null, null,
							"NO", computed ? "YES" : "NO" });
				}
			}
		}
		// NUM_PREC_RADIX, NULLABLE and ORDINAL_POSITION always hold Integer, so whenever any row
		// exists ListResultSet types those columns INTEGER; the other columns follow the value
		// types the metadata getters return.
		return new ListResultSet(COLUMN_COLUMNS, rows);
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		// Null catalog and pattern: every directory, unfiltered.
		return getSchemas(null, null);
	}

	/** The directory names, ordered by name. */
	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		MetadataServer server = connection.getMetadataServer();
		// Same rule as tables: a non-empty catalog gives no rows, and a missing server or
		// directory list gives an empty result.
		if (server != null && server.getLstDirectories() != null && (catalog == null || catalog.isEmpty())) {
			for (MetadataDirectory dir : server.getLstDirectories()) {
				if (like(schemaPattern, dir.getPathName())) {
					// TABLE_CATALOG is null because directories belong to no catalog.
					rows.add(new Object[] { dir.getPathName(), null });
				}
			}
		}
		// Sorted after filtering by the TABLE_SCHEM string; the cast relies on each row holding
		// that name in slot 0.
		rows.sort(Comparator.comparing((Object[] r) -> (String) r[0]));
		return new ListResultSet(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, rows);
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		// An empty list with only the TABLE_CAT column, so callers see zero catalogs instead of an
		// error; the column is VARCHAR because there is no row to infer from.
		return new ListResultSet(new String[] { "TABLE_CAT" }, new ArrayList<Object[]>());
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// The only type getTables ever emits.
		rows.add(new Object[] { "TABLE" });
		return new ListResultSet(new String[] { "TABLE_TYPE" }, rows);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be returned; the connection is not searched, so unwrapping
		// to Connection throws.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("not a wrapper for " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	// Names, versions and limits (0: no known limit).
	@Override
	public String getURL() throws SQLException { return FileDriver.URL_PREFIX; }
	/**
	 * getURL gives only the driver prefix, not the URL the connection was opened with, and no user
	 * is known, hence null here.
	 */
	@Override
	public String getUserName() throws SQLException { return null; }
	@Override
	public String getDatabaseProductName() throws SQLException { return FileDriver.PRODUCT_NAME; }
	/**
	 * Product and driver versions are both built from the driver constants, for example 1 and 0
	 * give "1.0".
	 */
	@Override
	public String getDatabaseProductVersion() throws SQLException { return FileDriver.MAJOR_VERSION + "." + FileDriver.MINOR_VERSION; }
	@Override
	public String getDriverName() throws SQLException { return FileDriver.DRIVER_NAME; }
	@Override
	public String getDriverVersion() throws SQLException { return FileDriver.MAJOR_VERSION + "." + FileDriver.MINOR_VERSION; }
	@Override
	public int getDriverMajorVersion() { return FileDriver.MAJOR_VERSION; }
	@Override
	public int getDriverMinorVersion() { return FileDriver.MINOR_VERSION; }
	@Override
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	/**
	 * These empty strings advertise no extra keywords and no functions to tools.
	 */
	@Override
	public String getSQLKeywords() throws SQLException { return ""; }
	@Override
	public String getNumericFunctions() throws SQLException { return ""; }
	@Override
	public String getStringFunctions() throws SQLException { return ""; }
	@Override
	public String getSystemFunctions() throws SQLException { return ""; }
	@Override
	public String getTimeDateFunctions() throws SQLException { return ""; }
	/**
	 * Backslash, the same escape the private like matcher honours in schema, table and column
	 * patterns.
	 */
	@Override
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	@Override
	public String getExtraNameCharacters() throws SQLException { return ""; }
	/**
	 * Schemas are the metadata directories, hence the term.
	 */
	@Override
	public String getSchemaTerm() throws SQLException { return "directory"; }
	@Override
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	@Override
	public String getCatalogTerm() throws SQLException { return "catalog"; }
	@Override
	public String getCatalogSeparator() throws SQLException { return "."; }
	@Override
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	@Override
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	@Override
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	@Override
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	@Override
	public int getMaxConnections() throws SQLException { return 0; }
	@Override
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxIndexLength() throws SQLException { return 0; }
	@Override
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxRowSize() throws SQLException { return 0; }
	@Override
	public int getMaxStatementLength() throws SQLException { return 0; }
	@Override
	public int getMaxStatements() throws SQLException { return 0; }
	@Override
	public int getMaxTableNameLength() throws SQLException { return 0; }
	@Override
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	@Override
	public int getMaxUserNameLength() throws SQLException { return 0; }
	/**
	 * TRANSACTION_NONE, the only level supportsTransactionIsolationLevel accepts.
	 */
	@Override
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_NONE; }
	/**
	 * The connection given to the constructor.
	 */
	@Override
	public Connection getConnection() throws SQLException { return connection; }
	/**
	 * CLOSE_CURSORS_AT_COMMIT, the only holdability supportsResultSetHoldability accepts.
	 */
	@Override
	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override
	public int getDatabaseMajorVersion() throws SQLException { return FileDriver.MAJOR_VERSION; }
	@Override
	public int getDatabaseMinorVersion() throws SQLException { return FileDriver.MINOR_VERSION; }
	/**
	 * Together with the minor version this reports JDBC 4.2.
	 */
	@Override
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	@Override
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	/**
	 * SQLSTATE values are described as following the SQL standard convention rather than X/Open.
	 */
	@Override
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }

	// Features: a forward-only, read-only access to local files, without transactions, keys, indexes or procedures.
	@Override
	public boolean allProceduresAreCallable() throws SQLException { return false; }
	@Override
	public boolean allTablesAreSelectable() throws SQLException { return true; }
	@Override
	public boolean isReadOnly() throws SQLException { return false; }
	/**
	 * All four null-ordering answers are false, so no sort position for nulls is promised.
	 */
	@Override
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	@Override
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	@Override
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	@Override
	public boolean usesLocalFiles() throws SQLException { return true; }
	@Override
	public boolean usesLocalFilePerTable() throws SQLException { return true; }
	/**
	 * Mixed-case names are reported as supported while none of the stores-case answers is true;
	 * getTables returns names exactly as the metadata holds them, and pattern matching is
	 * case-sensitive.
	 */
	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return true; }
	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	@Override
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
	@Override
	public boolean supportsConvert() throws SQLException { return false; }
	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	@Override
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	@Override
	public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	@Override
	public boolean supportsGroupBy() throws SQLException { return false; }
	@Override
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	/**
	 * This describes LIKE in queries; the metadata patterns here do honour a backslash escape.
	 */
	@Override
	public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	@Override
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	@Override
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	@Override
	public boolean supportsNonNullableColumns() throws SQLException { return false; }
	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	@Override
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	@Override
	public boolean supportsOuterJoins() throws SQLException { return false; }
	@Override
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	@Override
	public boolean isCatalogAtStart() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	@Override
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	@Override
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	@Override
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	@Override
	public boolean supportsStoredProcedures() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	@Override
	public boolean supportsUnion() throws SQLException { return false; }
	@Override
	public boolean supportsUnionAll() throws SQLException { return false; }
	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	@Override
	public boolean supportsTransactions() throws SQLException { return false; }
	/**
	 * Only TRANSACTION_NONE, matching getDefaultTransactionIsolation.
	 */
	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	/**
	 * Only forward-only result sets are reported; ListResultSet's next likewise only moves ahead.
	 */
	@Override
	public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }
	/**
	 * Forward-only and read-only together are the one combination reported.
	 */
	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	@Override
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	@Override
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	@Override
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	@Override
	public boolean supportsBatchUpdates() throws SQLException { return false; }
	@Override
	public boolean supportsSavepoints() throws SQLException { return false; }
	@Override
	public boolean supportsNamedParameters() throws SQLException { return false; }
	@Override
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	@Override
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	@Override
	public boolean supportsStatementPooling() throws SQLException { return false; }
	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	// Descriptions of what the files do not have.
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getProcedures"); }
	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getProcedureColumns"); }
	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getColumnPrivileges"); }
	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getTablePrivileges"); }
	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw new SQLFeatureNotSupportedException("getBestRowIdentifier"); }
	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException("getVersionColumns"); }
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException("getPrimaryKeys"); }
	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException("getImportedKeys"); }
	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException("getExportedKeys"); }
	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw new SQLFeatureNotSupportedException("getCrossReference"); }
	/**
	 * With getTypeInfo refused, type names are available only through the TYPE_NAME column of
	 * getColumns.
	 */
	@Override
	public ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException("getTypeInfo"); }
	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw new SQLFeatureNotSupportedException("getIndexInfo"); }
	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw new SQLFeatureNotSupportedException("getUDTs"); }
	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTypes"); }
	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTables"); }
	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getAttributes"); }
	@Override
	public ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfoProperties"); }
	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctions"); }
	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctionColumns"); }
	@Override
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException("getPseudoColumns"); }

	/**
	 * A read-only result set over rows held in memory; integers and strings as the
	 * DatabaseMetaData result sets need.
	 */
	static final class ListResultSet extends AbstractResultSet {
		/**
		 * Built once by the constructor and returned as is by getMetaData; findColumn resolves
		 * labels through it.
		 */
		private final FileDriverResultSetMetaData metaData = new FileDriverResultSetMetaData();
		/**
		 * Held by reference, not copied; each array needs at least one slot per column name,
		 * because the constructor reads r[i] for every name.
		 */
		private final List<Object[]> rows;
		/**
		 * Cursor position: -1 before the first row and rows.size() after the last, never beyond.
		 */
		private int row = -1;
		private boolean closed = false;
		/**
		 * Whether the last value read through getObject, directly or via getString or getInt, was
		 * null; wasNull returns it.
		 */
		private boolean lastNull = false;

		/**
		 * Each column is typed INTEGER if any row holds an Integer at that position, otherwise
		 * VARCHAR. For example, getTableTypes's single "TABLE" row gives VARCHAR, and an empty row
		 * list makes every column VARCHAR. Name and label are always the same string.
		 */
		ListResultSet(String[] names, List<Object[]> rows) {
			FileDriverResultSetColumn[] cols = new FileDriverResultSetColumn[names.length];
			for (int i = 0; i < names.length; i++) {
				cols[i] = new FileDriverResultSetColumn();
				cols[i].setName(names[i]);
				cols[i].setLabel(names[i]);
				boolean number = false;
				for (Object[] r : rows) {
					number |= r[i] instanceof Integer;
				}
				cols[i].setType(number ? Types.INTEGER : Types.VARCHAR);
				cols[i].setClassName(number ? Integer.class.getName() : String.class.getName());
			}
			metaData.setColumns(cols);
			this.rows = rows;
		}

		@Override
		public boolean next() throws SQLException {
			// A closed result set throws rather than returning false.
			if (closed) {
				throw new SQLException(Messages.getString("FileDriverDatabaseMetaData.0"));
			}
			// The bound stops row at rows.size(), so further calls after the end keep returning
			// false. With two rows, calls return true, true, false, false while row goes 0, 1, 2,
			// 2.
			if (row < rows.size()) {
				row++;
			}
			return row < rows.size();
		}

		@Override
		public void close() throws SQLException {
			// The rows are not cleared; only later reads are blocked.
			closed = true;
		}

		@Override
		public boolean isClosed() throws SQLException {
			return closed;
		}

		@Override
		public boolean wasNull() throws SQLException {
			return lastNull;
		}

		@Override
		public Object getObject(int columnIndex) throws SQLException {
			// Reading before the first next, after the end or after close throws; getString and
			// getInt go through here and share this check.
			if (closed || row < 0 || row >= rows.size()) {
				throw new SQLException(Messages.getString("FileDriverDatabaseMetaData.1"));
			}
			// Indexes are 1-based; 0 or anything above the column count throws, with the index
			// appended to the message.
			if (columnIndex < 1 || columnIndex > metaData.getColumnCount()) {
				throw new SQLException(Messages.getString("FileDriverDatabaseMetaData.2") + columnIndex);
			}
			// Values are returned exactly as stored in the row, without conversion.
			Object v = rows.get(row)[columnIndex - 1];
			lastNull = v == null;
			return v;
		}

		@Override
		public String getString(int columnIndex) throws SQLException {
			Object v = getObject(columnIndex);
			// A null stays null rather than becoming the text "null"; an Integer turns into its
			// decimal text.
			return v == null ? null : v.toString();
		}

		@Override
		public int getInt(int columnIndex) throws SQLException {
			Object v = getObject(columnIndex);
			// SQL NULL reads as 0 and wasNull tells it apart. Numbers convert directly, and other
			// values are parsed from their text, so a non-numeric string makes parseInt throw
			// NumberFormatException.
			return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
		}

		@Override
		public ResultSetMetaData getMetaData() throws SQLException {
			return metaData;
		}

		@Override
		public int findColumn(String columnLabel) throws SQLException {
			// Looks the label up in the column metadata built by the constructor, whose labels are
			// the names the result set was created with, such as those in TABLE_COLUMNS or
			// COLUMN_COLUMNS.
			return metaData.getColumnId(columnLabel);
		}
	}
}
