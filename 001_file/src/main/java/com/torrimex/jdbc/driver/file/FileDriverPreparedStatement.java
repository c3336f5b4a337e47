/*
 * Prepared INSERT that appends one formatted line per execution to a delimited or positional file.
 * prepareSQL (or init, which the raw subclass calls directly) must run first: it matches the
 * INSERT's columns to the record and sorts its values into literals and parameter slots, leaving
 * cols, params and currentRow null until then. The setters fill parameter slots through setParam,
 * and executeUpdate re-applies the literals, lays the values out in the record's full column
 * order, formats the line and writes it through the writer from openFile. close releases that
 * writer. getXmlPart is a standalone helper that pulls an embedded server definition out of a
 * text.
 */
package com.torrimex.jdbc.driver.file;

import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer.MetadataFileAndEnreg;
import com.torrimex.jdbc.driver.file.parser.MetadataValueObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.insert.Insert;

/**
 * Prepared INSERT into a delimited or positional file: each executeUpdate appends one line, built
 * from the literals of the VALUES and the parameters set, to the file's shared writer.
 */
public class FileDriverPreparedStatement extends FileDriverGenericStatement implements PreparedStatement {

	/** One {@code <server …>…</server>} element, with an optional {@code <?xml …?>} prolog. */
	public static final String xmlDefPattern = "(?s)(<\\?xml.*?\\?>\\s*)?<server[\\s>].*?</server>"; //$NON-NLS-1$
	/**
	 * (?s) lets .*? span line breaks, and the lazy match stops at the first </server>; [\s>] keeps
	 * a longer tag name such as <serverX from matching.
	 */
	private static final Pattern XML_DEF = Pattern.compile(xmlDefPattern);

	/** The XML metadata embedded in the text, or null when it holds none. */
	public static String getXmlPart(String text) throws UnsupportedEncodingException {
		// find takes the first match anywhere in the text: in "abc <server a='1'>x</server> def"
		// group() is "<server a='1'>x</server>", with the prolog included when one precedes it.
		Matcher m = XML_DEF.matcher(text);
		return m.find() ? m.group() : null;
	}

	/**
	 * Set by init; executeUpdate reads the file's format from it and the record's full column
	 * list, which decides the field order of each line.
	 */
	protected MetadataFileAndEnreg mfe;
	/** The INSERT's columns, in its order (null for a name the record does not hold). */
	protected IMetadataColumn[] cols;
	/** Index in currentRow of each parameter, in order. */
	private int[] params;
	/**
	 * Only stored and returned by their getters; inserting uses neither.
	 */
	private int maxRows = 0;
	private int fetchSize = 0;

	/**
	 * Only stores the connection; prepareSQL or init must follow before any setter or
	 * executeUpdate.
	 */
	public FileDriverPreparedStatement(FileDriverConnection connection) throws SQLException {
		this.connection = connection;
	}

	/** Reads the columns and values of the INSERT into the file or record mfe. */
	public void prepareSQL(String sql, Insert ins, MetadataServer metServ, MetadataFileAndEnreg mfe) throws SQLException {
		statementMetadataServer = metServ;
		List<IMetadataColumn> l = new ArrayList<IMetadataColumn>();
		for (Column c : ins.getColumns()) {
			String name = c.getColumnName();
			// Strips the double quotes of a quoted identifier, so "Name" is looked up as Name.
			if (name.startsWith("\"") && name.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
				name = name.substring(1, name.length() - 1);
			l.add(mfe.getMetadataEnreg().getColumn(name));
		}
		// getLstValues raises SQLException when the VALUES are not an expression list.
		init(mfe, l, getLstValues(ins));
	}

	void init(MetadataFileAndEnreg mfe, List<IMetadataColumn> cols, MetadataValueObject[] values) throws SQLException {
		// Each INSERT column needs exactly one value: INSERT (A,B) VALUES (?) fails here.
		if (cols.size() != values.length)
			throw new SQLException(Messages.getString("FileDriverPreparedStatement.0")); //$NON-NLS-1$
		this.mfe = mfe;
		this.cols = cols.toArray(new IMetadataColumn[0]);
		statementLstValues = values;
		currentRow = new Object[values.length];
		// For values [LITERAL, PARAMETER, NULL, PARAMETER], params becomes [1, 3]: parameter 1
		// fills currentRow[1] and parameter 2 fills currentRow[3]; copyOf trims the array to the n
		// found.
		params = new int[values.length];
		int n = 0;
		for (int i = 0; i < values.length; i++)
			if (values[i].getValueType() == MetadataValueObject.PARAMETER)
				params[n++] = i;
		params = Arrays.copyOf(params, n);
	}

	@Override
	protected void constructCurrentRow() {
		// Only literal slots are rewritten, so parameter values survive across executions until
		// set again or cleared, and NULL slots keep the null they start with.
		for (int i = 0; i < statementLstValues.length; i++)
			if (statementLstValues[i].getValueType() == MetadataValueObject.LITERAL)
				currentRow[i] = statementLstValues[i].getValue();
	}

	/** Sets the value of the 1-based parameter i. */
	protected void setParam(int i, Object v) throws SQLException {
		// With no ? in the VALUES, params is empty and every setter fails here.
		if (i < 1 || i > params.length)
			throw new SQLException(Messages.getString("FileDriverPreparedStatement.1") + i); //$NON-NLS-1$
		currentRow[params[i - 1]] = v;
	}

	/** Appends one line holding the current values to the file. */
	@Override
	public int executeUpdate() throws SQLException {
		// Literals are re-applied on each execution.
		constructCurrentRow();
		MetadataFile f = mfe.getMetadataFile();
		IMetadataColumn[] all = mfe.getMetadataEnreg().getLstColumns();
		List<IMetadataColumn> allList = Arrays.asList(all);
		// row follows the record's order; record columns missing from the INSERT stay null and
		// become empty or padded fields. For record [A,B,C] and INSERT (C,A) VALUES ('x','y'), row
		// is ['y', null, 'x'].
		Object[] row = new Object[all.length];
		for (int k = 0; k < cols.length; k++) {
			int j = allList.indexOf(cols[k]);
			if (j >= 0)
				row[j] = currentRow[k];
		}
		// Any file type other than positional is written as delimited.
		String line = f.getType() == MetadataServer.FILE_TYPE_POSITIONAL ? positional(f, all, row) : delimited(f, all, row);
		try {
			// openFile opens the append writer once per statement; flushing after each line puts
			// it in the file before the method returns.
			OutputStreamWriter w = openFile(f);
			w.write(line);
			w.flush();
		} catch (IOException e) {
			throw new SQLException(Messages.getString("FileDriverPreparedStatement.2") + connection.getFilePath(f), e); //$NON-NLS-1$
		}
		// One line is written per call, so the count is always 1.
		return 1;
	}

	/**
	 * Decides which columns get decimal formatting and, in positional files, right alignment with
	 * numeric padding.
	 */
	private static boolean isNumeric(IMetadataColumn col) {
		switch (col.getType()) {
		case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT:
		case Types.TINYINT: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return true;
		default:
			return false;
		}
	}

	/** The text of a value: numbers and dates with the field's formats, null as empty. */
	private static String text(MetadataFile f, IMetadataColumn col, Object v) {
		// A null value becomes an empty field, or a field of padding only in positional files.
		if (v == null)
			return ""; //$NON-NLS-1$
		if (v instanceof byte[])
			return new String((byte[]) v, Charset.forName(f.getCharsetName()));
		// sql Date, Time and Timestamp are java.util.Date subclasses, so they use the column's
		// date format when it has one; otherwise, and for Booolean values, toString applies.
		if (v instanceof java.util.Date && col.getDateFormat() != null)
			return col.getDateFormat().format(v);
		if (v instanceof Number && isNumeric(col) && col.getDecimalFormat() != null)
			return col.getDecimalFormat().format(v);
		return v.toString();
	}

	/**
	 * Fields in the record's order joined by the field separator. A string goes between string
	 * delimiters when the file encloses all of them, or when it holds the separator, the delimiter
	 * or a line break; a delimiter (and the escape char) inside is escaped, else doubled.
	 */
	private static String delimited(MetadataFile f, IMetadataColumn[] all, Object[] row) {
		String sep = f.getFieldSeparator();
		String delim = f.getStringDelimiter();
		String esc = f.getEscapeChar();
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < all.length; j++) {
			if (j > 0)
				sb.append(sep);
			String s = text(f, all[j], row[j]);
			// Null values are never enclosed, even when the file encloses all VARCHAR fields. With
			// separator ";", delimiter " and no escape char, a"b;c is written as "a""b;c"; with
			// escape char \ it becomes "a\"b;c".
			if (delim != null && row[j] != null && (f.isAddDelimiterToAll() && all[j].getType() == Types.VARCHAR
				|| s.contains(sep) || s.contains(delim) || s.contains("\n") || s.contains("\r"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// The escape char is doubled before delimiters are escaped, so the escapes added
				// for delimiters are not doubled again.
				s = esc != null ? s.replace(esc, esc + esc).replace(delim, esc + delim) : s.replace(delim, delim + delim);
				s = delim + s + delim;
			}
			sb.append(s);
		}
		return sb.append(lineSeparator(f)).toString();
	}

	/**
	 * Each value at its position, cut or padded to its physical size: strings left-aligned with
	 * the connection's stringPadChar, numbers right-aligned with the file's numericPaddingChar
	 * (else the connection's numericPadChar), a minus sign before padding other than spaces. With
	 * a line size, the line is padded to it and has no separator.
	 */
	private String positional(MetadataFile f, IMetadataColumn[] all, Object[] row) {
		// The file's numeric padding wins over the connection default.
		String numPad = f.getNumericPaddingChar() != null ? f.getNumericPaddingChar() : connection.numericPadChar;
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < all.length; j++) {
			int size = all[j].getPhysicalSize();
			// Start positions are 1-based in the metadata; the builder is 0-based.
			int start = all[j].getStartPosition() - 1;
			String s = text(f, all[j], row[j]);
			// A longer value keeps its first size characters; after this, size - s.length() is
			// never negative, so the repeat calls below get a valid count.
			if (s.length() > size)
				s = s.substring(0, size);
			// With pad "0" and size 6, "-42" becomes "-" + "000" + "42" = "-00042"; the next line
			// then adds nothing. With space padding it becomes "   -42" instead.
			if (isNumeric(all[j]) && s.startsWith("-") && !numPad.equals(" ")) //$NON-NLS-1$ //$NON-NLS-2$
				s = "-" + numPad.repeat(size - s.length()) + s.substring(1); //$NON-NLS-1$
			s = isNumeric(all[j]) ? numPad.repeat(size - s.length()) + s : s + connection.stringPadChar.repeat(size - s.length());
			// Fills any gap before the field's end with stringPadChar, then overwrites its slot;
			// for start 5 and size 3 on an empty builder, 8 pad chars are added and indexes 4 to 7
			// replaced. An overlapping later field overwrites an earlier one.
			while (sb.length() < start + size)
				sb.append(connection.stringPadChar);
			sb.replace(start, start + size, s);
		}
		// Fixed-size records: the line is padded to the line size and written with no separator.
		if (f.getLineSize() > 0) {
			while (sb.length() < f.getLineSize())
				sb.append(connection.stringPadChar);
			return sb.toString();
		}
		return sb.append(lineSeparator(f)).toString();
	}

	/** Releases the shared writer. */
	@Override
	public void close() throws SQLException {
		try {
			// Only releases the writer; the statement keeps its columns and parameter values.
			closeFile();
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public void setNull(int i, int sqlType) throws SQLException {
		// The SQL type is not used; the null is written as an empty field.
		setParam(i, null);
	}

	@Override
	public void setNull(int i, int sqlType, String typeName) throws SQLException {
		setParam(i, null);
	}

	@Override
	public void setBoolean(int i, boolean x) throws SQLException {
		// Kept as a Boolean, so it is written as true or false.
		setParam(i, x);
	}

	@Override
	public void setByte(int i, byte x) throws SQLException {
		// Integer types are stored as BigDecimal so the column's decimal format applies to them.
		setParam(i, BigDecimal.valueOf(x));
	}

	@Override
	public void setShort(int i, short x) throws SQLException {
		setParam(i, BigDecimal.valueOf(x));
	}

	@Override
	public void setInt(int i, int x) throws SQLException {
		setParam(i, BigDecimal.valueOf(x));
	}

	@Override
	public void setLong(int i, long x) throws SQLException {
		setParam(i, BigDecimal.valueOf(x));
	}

	@Override
	public void setFloat(int i, float x) throws SQLException {
		// Float.toString keeps the short form: 0.1f becomes BigDecimal 0.1, not the float's full
		// binary expansion.
		setParam(i, new BigDecimal(Float.toString(x)));
	}

	@Override
	public void setDouble(int i, double x) throws SQLException {
		// valueOf goes through Double.toString, so 0.1 stays 0.1.
		setParam(i, BigDecimal.valueOf(x));
	}

	@Override
	public void setBigDecimal(int i, BigDecimal x) throws SQLException {
		setParam(i, x);
	}

	@Override
	public void setString(int i, String x) throws SQLException {
		setParam(i, x);
	}

	@Override
	public void setNString(int i, String x) throws SQLException {
		setParam(i, x);
	}

	@Override
	public void setBytes(int i, byte[] x) throws SQLException {
		// When written to a line, the bytes are decoded with the file's charset.
		setParam(i, x);
	}

	@Override
	public void setDate(int i, Date x) throws SQLException {
		setParam(i, x);
	}

	@Override
	public void setTime(int i, Time x) throws SQLException {
		setParam(i, x);
	}

	@Override
	public void setTimestamp(int i, Timestamp x) throws SQLException {
		setParam(i, x);
	}

	@Override
	public void setObject(int i, Object x) throws SQLException {
		setParam(i, x);
	}

	@Override
	public void setObject(int i, Object x, int targetSqlType) throws SQLException {
		// The target type is not used; the value is stored as given.
		setParam(i, x);
	}

	@Override
	public void clearParameters() throws SQLException {
		// Only parameter slots are cleared; literal slots are refilled by the next executeUpdate.
		for (int p : params)
			currentRow[p] = null;
	}

	@Override
	public boolean execute() throws SQLException {
		// Runs the insert; false tells the caller there is no result set.
		executeUpdate();
		return false;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return null;
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		return null;
	}

	@Override
	public int getUpdateCount() throws SQLException {
		// -1 means no update count is available here; the count is only returned by executeUpdate.
		return -1;
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return false;
	}

	@Override
	public int getMaxRows() throws SQLException {
		return maxRows;
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		maxRows = max;
	}

	@Override
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		fetchSize = rows;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		// Fixed values, since this statement never produces a result set.
		return ResultSet.FETCH_FORWARD;
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public int getResultSetType() throws SQLException {
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	// Not supported by this driver.

	@Override
	public ResultSet executeQuery() throws SQLException {
		// The SQL is fixed at prepare time, so the variants taking SQL text fail as well.
		throw notSupported();
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		throw notSupported();
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		throw notSupported();
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		throw notSupported();
	}

	@Override
	public void addBatch() throws SQLException {
		throw notSupported();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw notSupported();
	}

	/**
	 * Only the Calendar forms fail; the plain setDate, setTime and setTimestamp work.
	 */
	@Override
	public void setDate(int i, Date x, Calendar cal) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setTime(int i, Time x, Calendar cal) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setObject(int i, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		throw notSupported();
	}

	/**
	 * Stream and reader values are not accepted; setBytes or setString carry such content.
	 */
	@Override
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setAsciiStream(int i, InputStream x, long length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setAsciiStream(int i, InputStream x) throws SQLException {
		throw notSupported();
	}

	@Override
	@Deprecated
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBinaryStream(int i, InputStream x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setCharacterStream(int i, Reader reader, int length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setCharacterStream(int i, Reader reader, long length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setCharacterStream(int i, Reader reader) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setNCharacterStream(int i, Reader value, long length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setNCharacterStream(int i, Reader value) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setRef(int i, Ref x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBlob(int i, Blob x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBlob(int i, InputStream inputStream, long length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setBlob(int i, InputStream inputStream) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setClob(int i, Clob x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setClob(int i, Reader reader, long length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setClob(int i, Reader reader) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setNClob(int i, NClob value) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setNClob(int i, Reader reader, long length) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setNClob(int i, Reader reader) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setArray(int i, Array x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setURL(int i, URL x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setRowId(int i, RowId x) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setSQLXML(int i, SQLXML xmlObject) throws SQLException {
		throw notSupported();
	}
}
