/*
 * Answers JDBC column metadata for a result set from the array in columns, plus a map of the
 * tables it reads. Every per-column getter goes through col, which turns the 1-based JDBC index
 * into an array slot and rejects anything outside 1..length with an SQLException. Until setColumns
 * is called, the count is 0 and every indexed call fails. Most flags are fixed answers: read-only,
 * not searchable, nullability unknown, empty schema and catalog. The table name comes from the
 * lowest key of the map.
 */
package com.torrimex.jdbc.driver.file.resultset;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.TreeMap;

/**
 * Description of the columns of a result set, answered from its {@link FileDriverResultSetColumn}s,
 * and the tables it reads, keyed by metadata file id.
 */
public class FileDriverResultSetMetaData implements ResultSetMetaData {

	/**
	 * Starts as an empty array, so getColumnCount gives 0 and indexed calls fail through col
	 * rather than on null; package-private, so code in this package can also replace it directly.
	 */
	FileDriverResultSetColumn[] columns = new FileDriverResultSetColumn[0];

	/**
	 * A TreeMap keeps its keys sorted, which decides the table getTableName reports: the lowest
	 * key, not the first one added.
	 */
	private TreeMap<String, FileDriverResultSetTable> lstTables = new TreeMap<String, FileDriverResultSetTable>();

	public FileDriverResultSetColumn[] getColumns() {
		return columns;
	}

	public void setColumns(FileDriverResultSetColumn[] columns) {
		this.columns = columns;
	}

	public TreeMap<String, FileDriverResultSetTable> getLstTables() {
		return lstTables;
	}

	public void setLstTables(TreeMap<String, FileDriverResultSetTable> lstTables) {
		this.lstTables = lstTables;
	}

	/**
	 * The 1-based index of the first column whose name or label is columnName, ignoring case as
	 * JDBC asks.
	 */
	public int getColumnId(String columnName) throws SQLException {
		// Linear scan in column order, so the first column whose name or label matches wins; e.g.
		// with NAME (label N) and AGE, "age" gives 2 and "n" gives 1.
		for (int i = 0; i < columns.length; i++) {
			if (columnName.equalsIgnoreCase(columns[i].getName()) || columnName.equalsIgnoreCase(columns[i].getLabel())) {
				return i + 1;
			}
		}
		// The requested name is appended to the bundle text, so the error shows which column was
		// asked for.
		throw new SQLException(Messages.getString("FileDriverResultSetMetaData.0") + columnName);
	}

	private FileDriverResultSetColumn col(int column) throws SQLException {
		// Rejects 0 and columns.length + 1 alike with an SQLException, before the array access
		// could throw ArrayIndexOutOfBoundsException.
		if (column < 1 || column > columns.length) {
			throw new SQLException(Messages.getString("FileDriverResultSetMetaData.1") + column);
		}
		// JDBC index 1 is array slot 0.
		return columns[column - 1];
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columns.length;
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return col(column).getName();
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return col(column).getLabel();
	}

	/** The java.sql.Types value of the column (its {@code type}). */
	@Override
	public int getColumnType(int column) throws SQLException {
		return col(column).getType();
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		// Maps the int code to its JDBCType name, e.g. Types.VARCHAR (12) gives "VARCHAR";
		// JDBCType.valueOf throws IllegalArgumentException for a code with no JDBCType, and that
		// is not turned into an SQLException here.
		return JDBCType.valueOf(getColumnType(column)).getName();
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		return col(column).getClassName();
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return col(column).getPrecision();
	}

	@Override
	public int getScale(int column) throws SQLException {
		return col(column).getScale();
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		return col(column).getDisplaySize();
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		int type = getColumnType(column);
		// Only these four types report signed; SMALLINT, DOUBLE and every other type give false.
		return type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER || type == Types.BIGINT;
	}

	@Override
	public String getTableName(int column) throws SQLException {
		// Called only for its range check, so a bad index still throws even though the answer does
		// not depend on the column.
		col(column);
		// Every column reports the same table; with an empty map the answer is "".
		return lstTables.isEmpty() ? "" : lstTables.firstEntry().getValue().getTableName();
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		return "";
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		return "";
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// columnNullableUnknown is the constant inherited from ResultSetMetaData.
		return columnNullableUnknown;
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Succeeds only for types this object itself is, such as ResultSetMetaData or this class;
		// there is no inner object to delegate to.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("not a wrapper for " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
