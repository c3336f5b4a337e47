package com.torrimex.jdbc.driver.file;

import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer.MetadataFileAndEnreg;
import com.torrimex.jdbc.driver.file.parser.MetadataValueObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.truncate.Truncate;

/**
 * Common part of the file driver statements: the metadata they work on, the values of an INSERT,
 * the statement options read from SQL comments, the header written by TRUNCATE, and the
 * java.sql.Statement methods the driver does not support.
 */
public abstract class FileDriverGenericStatement implements Statement {

	/** Size of the buffer of the shared writers opened by statements. */
	static final int WRITER_BUFFER_SIZE = 8192;

	/** A SQL comment: its text is in group 1 or 2. */
	private static final Pattern COMMENT = Pattern.compile("/\\*(.*?)\\*/|--([^\\r\\n]*)", Pattern.DOTALL);
	/** One {@code name=value} option inside a comment. */
	private static final Pattern OPTION = Pattern.compile("(\\w+)\\s*=\\s*([^\\s,;]+)");

	protected FileDriverConnection connection;
	protected MetadataServer statementMetadataServer;
	protected MetadataValueObject[] statementLstValues;
	/** Statement option: above 0, TRUNCATE writes a header line. */
	protected int generateHeader = 0;
	/** One value per column of the INSERT, in the INSERT's order. */
	protected Object[] currentRow;
	/** Separator of the header names; null joins them with nothing. */
	protected String headerFieldSeparator;
	/** The shared writer this statement holds open, or null, and its path. */
	protected OutputStreamWriter writer;
	protected String writerPath;

	/** Fills currentRow with the literal values of statementLstValues. */
	protected abstract void constructCurrentRow();

	/**
	 * Finds the file or record named by an INSERT or TRUNCATE; kind is "Insert" or "Truncate".
	 * Raises SQLException when the metadata has no such table.
	 */
	public static MetadataFileAndEnreg getMetadataFileFromSQL(net.sf.jsqlparser.statement.Statement st, String kind, MetadataServer metServ) throws SQLException {
		Table table = st instanceof Insert ? ((Insert) st).getTable() : ((Truncate) st).getTable();
		MetadataFileAndEnreg ret = metServ.getFile(null, table.getName());
		if (ret.getMetadataFile() == null)
			throw new SQLException(kind + Messages.getString("FileDriverGenericStatement.0") + table.getName()); //$NON-NLS-1$
		return ret;
	}

	/**
	 * The VALUES of an INSERT: strings, numbers (as BigDecimal), dates and times are literals;
	 * {@code ?} is a parameter; any other expression is a literal holding its SQL text.
	 */
	public static MetadataValueObject[] getLstValues(net.sf.jsqlparser.statement.Statement st) throws SQLException {
		if (!(((Insert) st).getItemsList() instanceof ExpressionList))
			throw new SQLException(Messages.getString("FileDriverGenericStatement.1")); //$NON-NLS-1$
		List<Expression> exps = ((ExpressionList) ((Insert) st).getItemsList()).getExpressions();
		MetadataValueObject[] ret = new MetadataValueObject[exps.size()];
		for (int i = 0; i < ret.length; i++) {
			Expression e = exps.get(i);
			Object v;
			if (e instanceof JdbcParameter) {
				ret[i] = new MetadataValueObject(MetadataValueObject.PARAMETER, null);
				continue;
			} else if (e instanceof NullValue) {
				ret[i] = new MetadataValueObject(MetadataValueObject.NULL, null);
				continue;
			} else if (e instanceof StringValue)
				v = ((StringValue) e).getNotExcapedValue();
			else if (e instanceof LongValue || e instanceof DoubleValue)
				v = new BigDecimal(e.toString());
			else if (e instanceof DateValue)
				v = ((DateValue) e).getValue();
			else if (e instanceof TimestampValue)
				v = ((TimestampValue) e).getValue();
			else if (e instanceof TimeValue)
				v = ((TimeValue) e).getValue();
			else
				v = e.toString();
			ret[i] = new MetadataValueObject(MetadataValueObject.LITERAL, v);
		}
		return ret;
	}

	/**
	 * Reads the {@code name=value} options written in the comments of the SQL text (block or
	 * line comments), e.g. generateHeader=1; an option not written takes its default (0). Other
	 * names are ignored.
	 */
	protected void findOptionsInSQL(String sql) throws SQLException {
		generateHeader = 0;
		Matcher c = COMMENT.matcher(sql);
		while (c.find()) {
			Matcher o = OPTION.matcher(c.group(1) != null ? c.group(1) : c.group(2));
			while (o.find()) {
				if ("generateHeader".equals(o.group(1))) { //$NON-NLS-1$
					try {
						generateHeader = Integer.parseInt(o.group(2));
					} catch (NumberFormatException e) {
						throw new SQLException(Messages.getString("FileDriverGenericStatement.2") + o.group(2), e); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/** Opens (once) the shared writer of the file, in append mode and the file's charset. */
	protected OutputStreamWriter openFile(MetadataFile mFile) throws IOException {
		if (writer == null) {
			writerPath = connection.getFilePath(mFile);
			writer = connection.openWriter(writerPath, true, mFile.getCharsetName(), WRITER_BUFFER_SIZE);
		}
		return writer;
	}

	/** The file's line separator, else the platform's. */
	static String lineSeparator(MetadataFile mFile) {
		return mFile.getLineSeparator() != null ? mFile.getLineSeparator() : MetadataServer.DEFAULT_LINE_SEPARATOR;
	}

	/**
	 * Writes the header line: the physical names of the record's fields joined by
	 * headerFieldSeparator, then the line separator.
	 */
	protected void generateHeader(MetadataFileAndEnreg mfe) throws SQLException, IOException {
		StringBuilder sb = new StringBuilder();
		for (IMetadataColumn col : mfe.getMetadataEnreg().getLstColumns()) {
			if (sb.length() > 0 && headerFieldSeparator != null)
				sb.append(headerFieldSeparator);
			sb.append(col.getName());
		}
		OutputStreamWriter w = openFile(mfe.getMetadataFile());
		w.write(sb.append(lineSeparator(mfe.getMetadataFile())).toString());
		w.flush();
	}

	/** Releases the shared writer this statement holds, if any. */
	protected void closeFile() throws SQLException, IOException {
		if (writer != null) {
			writer = null;
			connection.closeWriter(writerPath);
		}
	}

	/** The exception of the Statement features this driver has not. */
	static SQLFeatureNotSupportedException notSupported() {
		return new SQLFeatureNotSupportedException(Messages.getString("FileDriverGenericStatement.3")); //$NON-NLS-1$
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return 0;
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return 0;
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return false;
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return false;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notSupported();
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		throw notSupported();
	}

	@Override
	public void cancel() throws SQLException {
		throw notSupported();
	}

	@Override
	public void clearBatch() throws SQLException {
		throw notSupported();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		throw notSupported();
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw notSupported();
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		throw notSupported();
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw notSupported();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		throw notSupported();
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw notSupported();
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		throw notSupported();
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw notSupported();
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		throw notSupported();
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		throw notSupported();
	}

	@Override
	public boolean isClosed() throws SQLException {
		throw notSupported();
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		throw notSupported();
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		throw notSupported();
	}
}
