/*
 * Gives every result set of the driver the answers that do not depend on its rows: fixed cursor
 * properties, wrapper support, routing of by-label getters, and a refusal for each feature the
 * files lack. Each routed label getter asks the subclass's findColumn for the index and hands it
 * to the by-index getter of the same type, so overriding one by-index getter also serves its label
 * form. The by-index getters without an override, the calendar, map and class variants, the
 * national-character and large-object accessors, positioning, row state and updates all throw
 * through refused. No fields are kept here.
 */
package com.torrimex.jdbc.driver.file.resultset;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The parts of a result set that are alike for every result set of the driver: a forward-only,
 * read-only cursor. Getters by label go through findColumn to the getter by index; what the files
 * cannot offer (updates, scrolling, large objects) is refused with
 * {@link SQLFeatureNotSupportedException}. A subclass supplies next, close, wasNull, getMetaData,
 * findColumn, getString(int), getInt(int) and getObject(int), and overrides the other getters it
 * answers.
 */
public abstract class AbstractResultSet implements ResultSet {

	/**
	 * Returns the exception rather than throwing it, so each refusing method reads throw
	 * refused(...) and the compiler accepts that in place of a return value. The message is only
	 * the method name, for example getBlob, which tells the caller which JDBC call was refused.
	 */
	private static SQLFeatureNotSupportedException refused(String method) {
		return new SQLFeatureNotSupportedException(method);
	}


	/**
	 * No warnings are ever recorded in this class, so every call answers null, the JDBC value for
	 * an empty warning chain.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException { return null; }
	@Override
	public void clearWarnings() throws SQLException {
		// No warnings are kept, so there is nothing to clear.
	}

	/**
	 * FETCH_FORWARD is accepted without effect because it is already the only direction, while
	 * FETCH_REVERSE or FETCH_UNKNOWN reaches the refusal. For example,
	 * setFetchDirection(ResultSet.FETCH_REVERSE) throws SQLFeatureNotSupportedException with the
	 * message setFetchDirection.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		if (direction != FETCH_FORWARD) {
			throw refused("setFetchDirection");
		}
	}

	/**
	 * Fixed, and the only value that setFetchDirection lets through.
	 */
	@Override
	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
	@Override
	public void setFetchSize(int rows) throws SQLException {
		// The fetch size is a hint; rows are held in memory or read on demand.
	}

	/**
	 * Zero means no hint under JDBC. Since setFetchSize stores nothing, a size set earlier is not
	 * reported back: setFetchSize(100) followed by getFetchSize() gives 0.
	 */
	@Override
	public int getFetchSize() throws SQLException { return 0; }
	/**
	 * Matches the refusal of every positioning method below except next, which the subclass
	 * supplies.
	 */
	@Override
	public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
	/**
	 * Matches the refusal of every update, insert and delete method further down.
	 */
	@Override
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	/**
	 * No reference to a creating statement is held here, so null comes back until a subclass
	 * overrides this method.
	 */
	@Override
	public Statement getStatement() throws SQLException { return null; }
	/**
	 * A fixed report; nothing in this class closes the cursor on a commit or reacts to one.
	 */
	@Override
	public int getHoldability() throws SQLException { return CLOSE_CURSORS_AT_COMMIT; }

	/**
	 * There is no wrapped delegate, so unwrapping succeeds only for a type this object already is.
	 * unwrap(ResultSet.class) returns this, while unwrap(java.sql.Connection.class) throws a plain
	 * SQLException with the message not a wrapper for java.sql.Connection, not the feature
	 * refusal.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("not a wrapper for " + iface.getName());
	}

	/**
	 * Uses the same isInstance test as unwrap, so this is true exactly when unwrap with the same
	 * iface would return instead of throwing.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	// By label: the column index of the label, then the getter by index.
	@Override
	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	/**
	 * findColumn runs first, so an unknown label fails with the subclass's lookup error. Only a
	 * known label goes on to getBoolean(int), which throws the refusal unless the subclass
	 * overrides it.
	 */
	@Override
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	@Override
	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	@Override
	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	/**
	 * Reaches getInt(int), which the subclass must define because this class does not, so this
	 * label form never ends in a default refusal.
	 */
	@Override
	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	@Override
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	@Override
	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	@Override
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	/**
	 * The scale passes through unchanged. Both the scaled and the unscaled by-index forms are
	 * refused below until a subclass overrides them.
	 */
	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
	@Override
	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
	/**
	 * Only this calendar-free form routes by index. getDate(String, Calendar) further down is
	 * refused outright, even on a subclass that overrides getDate(int), and getTime and
	 * getTimestamp by label follow the same split.
	 */
	@Override
	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	@Override
	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
	/**
	 * Routes to getUnicodeStream(int), which is refused below. The ASCII, binary and character
	 * stream label forms around it route the same way.
	 */
	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }
	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
	/**
	 * Ends in the subclass's getObject(int). The label forms taking a Map or a Class do not route
	 * here and are refused in this class.
	 */
	@Override
	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
	/**
	 * Unlike the overload with a scale, this calls getBigDecimal(int) with no scale argument.
	 */
	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }

	// Getters by index that a subclass answers when it holds such values.
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException { throw refused("getBoolean"); }
	/**
	 * Defaults such as this one refuse instead of converting a value from getString or getInt.
	 * Reading a numeric column as a byte therefore fails rather than being narrowed, unless the
	 * subclass overrides this method.
	 */
	@Override
	public byte getByte(int columnIndex) throws SQLException { throw refused("getByte"); }
	@Override
	public short getShort(int columnIndex) throws SQLException { throw refused("getShort"); }
	/**
	 * A subclass that overrides this also enables getLong(String), which reaches it through
	 * findColumn; the same holds for each by-index default in this group.
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException { throw refused("getLong"); }
	@Override
	public float getFloat(int columnIndex) throws SQLException { throw refused("getFloat"); }
	@Override
	public double getDouble(int columnIndex) throws SQLException { throw refused("getDouble"); }
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw refused("getBigDecimal"); }
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException { throw refused("getBytes"); }
	@Override
	public Date getDate(int columnIndex) throws SQLException { throw refused("getDate"); }
	@Override
	public Time getTime(int columnIndex) throws SQLException { throw refused("getTime"); }
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException { throw refused("getTimestamp"); }
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException { throw refused("getAsciiStream"); }
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw refused("getUnicodeStream"); }
	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException { throw refused("getBinaryStream"); }
	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException { throw refused("getCharacterStream"); }
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { throw refused("getBigDecimal"); }
	/**
	 * No row counter is kept in this class, so the current row number cannot be reported.
	 */
	@Override
	public int getRow() throws SQLException { throw refused("getRow"); }

	// Types the flat files do not hold.
	@Override
	public String getCursorName() throws SQLException { throw refused("getCursorName"); }
	/**
	 * Type maps are not applied: any call with a map, even an empty one, is refused instead of
	 * falling back to getObject(int).
	 */
	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw refused("getObject"); }
	/**
	 * Ref, Blob, Clob and Array values are refused by index here and by label just below.
	 */
	@Override
	public Ref getRef(int columnIndex) throws SQLException { throw refused("getRef"); }
	@Override
	public Blob getBlob(int columnIndex) throws SQLException { throw refused("getBlob"); }
	@Override
	public Clob getClob(int columnIndex) throws SQLException { throw refused("getClob"); }
	@Override
	public Array getArray(int columnIndex) throws SQLException { throw refused("getArray"); }
	/**
	 * Unlike the routed label getters above, the refused label forms from here on never call
	 * findColumn. An unknown label therefore still gets the feature refusal rather than a lookup
	 * error.
	 */
	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw refused("getObject"); }
	@Override
	public Ref getRef(String columnLabel) throws SQLException { throw refused("getRef"); }
	@Override
	public Blob getBlob(String columnLabel) throws SQLException { throw refused("getBlob"); }
	@Override
	public Clob getClob(String columnLabel) throws SQLException { throw refused("getClob"); }
	@Override
	public Array getArray(String columnLabel) throws SQLException { throw refused("getArray"); }
	/**
	 * Refused instead of ignoring the calendar and delegating to getDate(int), so a read that asks
	 * for a zone adjustment cannot return an unadjusted value. The time and timestamp forms below
	 * do the same.
	 */
	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw refused("getDate"); }
	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw refused("getDate"); }
	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw refused("getTime"); }
	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw refused("getTime"); }
	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw refused("getTimestamp"); }
	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw refused("getTimestamp"); }
	/**
	 * URL values are refused by index and by label; a column holding URL text is still readable
	 * through getString.
	 */
	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException { throw refused("getURL"); }
	@Override
	public java.net.URL getURL(String columnLabel) throws SQLException { throw refused("getURL"); }
	/**
	 * No row identifiers are offered, so both RowId getters are refused.
	 */
	@Override
	public RowId getRowId(int columnIndex) throws SQLException { throw refused("getRowId"); }
	@Override
	public RowId getRowId(String columnLabel) throws SQLException { throw refused("getRowId"); }
	@Override
	public NClob getNClob(int columnIndex) throws SQLException { throw refused("getNClob"); }
	@Override
	public NClob getNClob(String columnLabel) throws SQLException { throw refused("getNClob"); }
	/**
	 * XML values are refused; XML stored as text comes back only through getString.
	 */
	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw refused("getSQLXML"); }
	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw refused("getSQLXML"); }
	/**
	 * National-character text is not offered. Text columns are read through getString, which the
	 * subclass supplies.
	 */
	@Override
	public String getNString(int columnIndex) throws SQLException { throw refused("getNString"); }
	@Override
	public String getNString(String columnLabel) throws SQLException { throw refused("getNString"); }
	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException { throw refused("getNCharacterStream"); }
	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException { throw refused("getNCharacterStream"); }
	/**
	 * Refused for every target class, so getObject(1, String.class) fails even where getString(1)
	 * would succeed.
	 */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw refused("getObject"); }
	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw refused("getObject"); }

	// Forward-only, read-only cursor.
	@Override
	public boolean isBeforeFirst() throws SQLException { throw refused("isBeforeFirst"); }
	/**
	 * Position queries are refused along with movement, so a reader loops on next() alone and
	 * stops when it returns false.
	 */
	@Override
	public boolean isAfterLast() throws SQLException { throw refused("isAfterLast"); }
	@Override
	public boolean isFirst() throws SQLException { throw refused("isFirst"); }
	@Override
	public boolean isLast() throws SQLException { throw refused("isLast"); }
	/**
	 * Rewinding is refused, so reading the rows again means running the query again through a new
	 * result set.
	 */
	@Override
	public void beforeFirst() throws SQLException { throw refused("beforeFirst"); }
	@Override
	public void afterLast() throws SQLException { throw refused("afterLast"); }
	@Override
	public boolean first() throws SQLException { throw refused("first"); }
	@Override
	public boolean last() throws SQLException { throw refused("last"); }
	/**
	 * Refused for every argument, including absolute(1) right after the first next(), where the
	 * cursor would not have to move.
	 */
	@Override
	public boolean absolute(int row) throws SQLException { throw refused("absolute"); }
	@Override
	public boolean relative(int rows) throws SQLException { throw refused("relative"); }
	@Override
	public boolean previous() throws SQLException { throw refused("previous"); }
	/**
	 * Row-state queries are refused as well; nothing in this class tracks whether a row was
	 * changed.
	 */
	@Override
	public boolean rowUpdated() throws SQLException { throw refused("rowUpdated"); }
	@Override
	public boolean rowInserted() throws SQLException { throw refused("rowInserted"); }
	@Override
	public boolean rowDeleted() throws SQLException { throw refused("rowDeleted"); }
	@Override
	public void insertRow() throws SQLException { throw refused("insertRow"); }
	@Override
	public void deleteRow() throws SQLException { throw refused("deleteRow"); }
	/**
	 * Refused, so a row already read cannot be reloaded from its file in place.
	 */
	@Override
	public void refreshRow() throws SQLException { throw refused("refreshRow"); }
	@Override
	public void cancelRowUpdates() throws SQLException { throw refused("cancelRowUpdates"); }
	@Override
	public void moveToInsertRow() throws SQLException { throw refused("moveToInsertRow"); }
	@Override
	public void moveToCurrentRow() throws SQLException { throw refused("moveToCurrentRow"); }
	@Override
	public boolean isClosed() throws SQLException { throw refused("isClosed"); }

	// Read-only: no update.
	@Override
	public void updateNull(int columnIndex) throws SQLException { throw refused("updateNull"); }
	/**
	 * Every update method is refused, by index or by label and with an int, a long or no length.
	 * None of them calls findColumn, so no column lookup happens first.
	 */
	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw refused("updateBoolean"); }
	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException { throw refused("updateByte"); }
	@Override
	public void updateShort(int columnIndex, short x) throws SQLException { throw refused("updateShort"); }
	@Override
	public void updateInt(int columnIndex, int x) throws SQLException { throw refused("updateInt"); }
	@Override
	public void updateLong(int columnIndex, long x) throws SQLException { throw refused("updateLong"); }
	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException { throw refused("updateFloat"); }
	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException { throw refused("updateDouble"); }
	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw refused("updateBigDecimal"); }
	@Override
	public void updateString(int columnIndex, String x) throws SQLException { throw refused("updateString"); }
	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw refused("updateBytes"); }
	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException { throw refused("updateDate"); }
	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException { throw refused("updateTime"); }
	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw refused("updateTimestamp"); }
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw refused("updateAsciiStream"); }
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw refused("updateBinaryStream"); }
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw refused("updateCharacterStream"); }
	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw refused("updateObject"); }
	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException { throw refused("updateObject"); }
	@Override
	public void updateNull(String columnLabel) throws SQLException { throw refused("updateNull"); }
	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw refused("updateBoolean"); }
	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException { throw refused("updateByte"); }
	@Override
	public void updateShort(String columnLabel, short x) throws SQLException { throw refused("updateShort"); }
	@Override
	public void updateInt(String columnLabel, int x) throws SQLException { throw refused("updateInt"); }
	@Override
	public void updateLong(String columnLabel, long x) throws SQLException { throw refused("updateLong"); }
	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException { throw refused("updateFloat"); }
	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException { throw refused("updateDouble"); }
	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw refused("updateBigDecimal"); }
	@Override
	public void updateString(String columnLabel, String x) throws SQLException { throw refused("updateString"); }
	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw refused("updateBytes"); }
	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException { throw refused("updateDate"); }
	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException { throw refused("updateTime"); }
	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw refused("updateTimestamp"); }
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw refused("updateAsciiStream"); }
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw refused("updateBinaryStream"); }
	@Override
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw refused("updateCharacterStream"); }
	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw refused("updateObject"); }
	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException { throw refused("updateObject"); }
	/**
	 * Refused together with insertRow, deleteRow, refreshRow and the cancel and move methods, so
	 * nothing in this class writes a change back through a result set.
	 */
	@Override
	public void updateRow() throws SQLException { throw refused("updateRow"); }
	/**
	 * Locator-type updates are refused like the simple ones, for both index and label.
	 */
	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw refused("updateRef"); }
	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw refused("updateRef"); }
	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw refused("updateBlob"); }
	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw refused("updateBlob"); }
	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw refused("updateClob"); }
	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw refused("updateClob"); }
	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException { throw refused("updateArray"); }
	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException { throw refused("updateArray"); }
	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw refused("updateRowId"); }
	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw refused("updateRowId"); }
	@Override
	public void updateNString(int columnIndex, String x) throws SQLException { throw refused("updateNString"); }
	@Override
	public void updateNString(String columnLabel, String x) throws SQLException { throw refused("updateNString"); }
	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException { throw refused("updateNClob"); }
	@Override
	public void updateNClob(String columnLabel, NClob x) throws SQLException { throw refused("updateNClob"); }
	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw refused("updateSQLXML"); }
	@Override
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw refused("updateSQLXML"); }
	/**
	 * The long-length and no-length stream overloads from here on are refused the same way as the
	 * int-length ones above, by index and by label alike.
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw refused("updateNCharacterStream"); }
	@Override
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw refused("updateNCharacterStream"); }
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw refused("updateAsciiStream"); }
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw refused("updateBinaryStream"); }
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw refused("updateCharacterStream"); }
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw refused("updateAsciiStream"); }
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw refused("updateBinaryStream"); }
	@Override
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw refused("updateCharacterStream"); }
	/**
	 * Stream-fed large-object updates are refused whether or not a length is given.
	 */
	@Override
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw refused("updateBlob"); }
	@Override
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw refused("updateBlob"); }
	@Override
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw refused("updateClob"); }
	@Override
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw refused("updateClob"); }
	@Override
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw refused("updateNClob"); }
	@Override
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw refused("updateNClob"); }
	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw refused("updateNCharacterStream"); }
	@Override
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw refused("updateNCharacterStream"); }
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw refused("updateAsciiStream"); }
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw refused("updateBinaryStream"); }
	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw refused("updateCharacterStream"); }
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw refused("updateAsciiStream"); }
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw refused("updateBinaryStream"); }
	@Override
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw refused("updateCharacterStream"); }
	@Override
	public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw refused("updateBlob"); }
	@Override
	public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw refused("updateBlob"); }
	@Override
	public void updateClob(int columnIndex, Reader x) throws SQLException { throw refused("updateClob"); }
	@Override
	public void updateClob(String columnLabel, Reader x) throws SQLException { throw refused("updateClob"); }
	@Override
	public void updateNClob(int columnIndex, Reader x) throws SQLException { throw refused("updateNClob"); }
	@Override
	public void updateNClob(String columnLabel, Reader x) throws SQLException { throw refused("updateNClob"); }
}
