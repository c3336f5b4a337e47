/*
 * Runs SQL text against flat files described by metadata, as a JDBC Statement. Each execute call
 * first closes the previous result set, then takes its metadata either from an XML block embedded
 * in the SQL or from the connection, parses the SQL with JSqlParser and dispatches on the
 * statement kind. A SELECT builds result-set metadata from its single table and its select list,
 * then opens a FileDriverResultSet on the matching file or files. A TRUNCATE deletes the file and
 * may rewrite its header, and an INSERT is handed to a prepared statement of the connection.
 * statementMetadataServer is replaced on every execution, read by the select and truncate paths,
 * and closed in close().
 */
package com.torrimex.jdbc.driver.file;

import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.InternalColumn;
import com.torrimex.jdbc.driver.file.parser.MetadataColumnDesc;
import com.torrimex.jdbc.driver.file.parser.MetadataColumnVisitor;
import com.torrimex.jdbc.driver.file.parser.MetadataFromItemsVisitor;
import com.torrimex.jdbc.driver.file.parser.MetadataTableObject;
import com.torrimex.jdbc.driver.file.parser.MetadataValueObject;
import com.torrimex.jdbc.driver.file.resultset.FileDriverResultSet;
import com.torrimex.jdbc.driver.file.resultset.FileDriverResultSetColumn;
import com.torrimex.jdbc.driver.file.resultset.FileDriverResultSetMetaData;
import com.torrimex.jdbc.driver.file.resultset.FileDriverResultSetTable;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.truncate.Truncate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileDriverStatement
	extends FileDriverGenericStatement
	implements Statement
{

	private final Logger logger = LogManager.getLogger(getClass());
	
	/**
	 * Holds the result set of the last SELECT. It is reset to null at the start of each execution
	 * and after a TRUNCATE, so its being non-null is also what execute() reports.
	 */
	private ResultSet fileResultSet = null;
	/**
	 * Starts at 100; stored by setFetchSize and returned as is by getFetchSize.
	 */
	private int fetchSize = 100;
	private int maxRows = -1;
	/**
	 * ResultSet type constant given to the constructor and reported by getResultSetType.
	 */
	protected int isScrollable = ResultSet.TYPE_SCROLL_INSENSITIVE;

	/**
	 * connection is a field inherited from the base statement; the result-set type is stored as
	 * given, with no check against the ResultSet constants.
	 */
	protected FileDriverStatement(FileDriverConnection connection, int isScrollable)
	{
		this.connection = connection;
		this.isScrollable = isScrollable;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.sql.Statement#setMaxRows(int)
	 */
	@Override
	public void setMaxRows(int rows) throws SQLException
	{
		maxRows = rows;
	}

	@Override
	public void setFetchSize(int size) throws SQLException
	{
		fetchSize = size;
	}

	@Override
	public int getMaxRows() throws SQLException
	{
		return maxRows;
	}

	@Override
	public ResultSet getResultSet() throws SQLException
	{
		return fileResultSet;
	}

	@Override
	public int getUpdateCount() throws SQLException
	{
		// Always -1: no update count is kept, even after an INSERT or a TRUNCATE.
		return -1;
	}

	@Override
	public boolean getMoreResults() throws SQLException
	{
		// Each execution leaves at most one result, so there is never a further one.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.sql.Statement#getFetchDirection()
	 */
	@Override
	public int getFetchDirection() throws SQLException
	{
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.sql.Statement#getFetchSize()
	 */
	@Override
	public int getFetchSize() throws SQLException
	{
		return fetchSize;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.sql.Statement#getResultSetConcurrency()
	 */
	@Override
	public int getResultSetConcurrency() throws SQLException
	{
		return -1;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.sql.Statement#getResultSetType()
	 */
	@Override
	public int getResultSetType() throws SQLException
	{
		return isScrollable;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * java.sql.Statement#getConnection()
	 */
	@Override
	public Connection getConnection()
	{
		return this.connection;
	}

	/**
	 * Resolves a column reference to its metadata in up to three tries. With a table alias, only
	 * the table bearing that alias is searched. Without one, each table of the query is looked up
	 * in metServ by name, and the first that has the column wins. If neither finds it, the name is
	 * looked up among the internal columns, using the field-name prefix of the first table. A null
	 * from that last step is returned to the caller.
	 */
	private IMetadataColumn searchColumnInMetadata(
		MetadataServer metServ,
		String colName,
		String colAlias,
		final TreeMap<String, FileDriverResultSetTable> lstTables,
		final FileDriverResultSetMetaData resultSetMd)
		throws SQLException
	{
		// At least one of the column name and the table alias must be given.
		if (colAlias == null && colName == null)
		{
			connection.log(Messages.getString("FileDriverStatement.0")); //$NON-NLS-1$
			throw new SQLException(Messages.getString("FileDriverStatement.1")); //$NON-NLS-1$
		}

		// strip surrounding double quotes from the column name
		final AtomicReference<String> localColName = new AtomicReference<String>(colName);
		// For example "\"Amount\"" becomes Amount; a name quoted on one side only is kept as is.
		if (colName.startsWith("\"") && colName.endsWith("\""))
		{
			localColName.set(colName.substring(1, colName.length() - 1));
		}

		if (colAlias != null)
		{
			// Aliases are compared with exact, case-sensitive equals. If the aliased table lacks
			// the column, the search falls through to the internal columns, not to the other
			// tables.
			Optional<MetadataEnreg> opt = lstTables.values().stream()
				.filter(t -> t.getTableAlias().equals(colAlias))
				.map(t -> t.getMetaDataEnreg())
				.findFirst();

			if (opt.isPresent() && opt.get().getColumn(localColName.get()) != null)
				return opt.get().getColumn(localColName.get());
		}
		else
		{
			Optional<IMetadataColumn> opt = resultSetMd.getLstTables().values().stream()
				.map(t -> metServ.getFile(null, t.getTableName()))
				.map(m -> m.getMetadataEnreg().getColumn(localColName.get()))
				.filter(m -> m != null)
				.findFirst();

			if (opt.isPresent())
				return opt.get();
		}

		// use props.fieldNamePrefix
		String fileName = resultSetMd.getLstTables().firstKey();
		FileDriverResultSetTable fdrst = resultSetMd.getLstTables().get(fileName);
		MetadataFile metadataFile = fdrst.getMetaDataFile();

		return InternalColumn.getColumn(metadataFile.getPropertyFieldPrefix(), localColName.get());
	}

	/**
	 * Collects every column referenced by one select item, keyed by column name, so a repeated
	 * name yields one entry. A NULL literal yields a single "NULL" entry of type Types.NULL. Any
	 * column that cannot be resolved raises SQLException.
	 */
	private TreeMap<String, IMetadataColumn> getLstColumnsFromSelectExpression(MetadataServer metServ, SelectExpressionItem sel, final FileDriverResultSetMetaData resultSetMd)
		throws SQLException
	{
		final TreeMap<String, FileDriverResultSetTable> lstTables = resultSetMd.getLstTables();
		TreeMap<String, IMetadataColumn> ret = null;
		TreeMap<String, MetadataColumnDesc> lstColumns = null;
		String tabAlias = null;
		String colName = null;
		MetadataColumnDesc mdd = null;
		IMetadataColumn mc = null;

		ret = new TreeMap<String, IMetadataColumn>();
		if (sel.getExpression() instanceof NullValue)
		{
			mc = new MetadataColumn();
			((MetadataColumn) mc).setType(Types.NULL);
			ret.put("NULL", mc); //$NON-NLS-1$
		}
		else
		{
			// The visitor gathers every column referenced anywhere inside the expression, each
			// with the table alias it was written with.
			MetadataColumnVisitor metColV = new MetadataColumnVisitor();
			metColV.computeColListFromSelect(sel.getExpression());
			lstColumns = metColV.getLstColumns();
			Iterator<String> it = lstColumns.keySet().iterator();
			while (it.hasNext())
			{
				mdd = lstColumns.get(it.next());
				tabAlias = mdd.getColAlias();
				colName = mdd.getColName();
				// search column in the metadata of the specific table
				mc = searchColumnInMetadata(metServ, colName, tabAlias, lstTables, resultSetMd);
				// An unresolved column is rejected here, naming the column in the message.
				if (mc == null)
				{
					connection.log(Messages.getString("FileDriverStatement.6") + colName //$NON-NLS-1$
						+ Messages.getString("FileDriverStatement.7")); //$NON-NLS-1$
					throw new SQLException(Messages.getString("FileDriverStatement.8") + colName //$NON-NLS-1$
						+ Messages.getString("FileDriverStatement.9")); //$NON-NLS-1$
				}
				ret.put(colName, mc);
			}
		}

		return ret;
	}

	/**
	 * Maps each table of the FROM items to its metadata file and record, keyed by the metadata
	 * file id. Only one table is accepted: a second one, as in a join, raises SQLException, and so
	 * does a table name that metServ does not know.
	 */
	TreeMap<String, FileDriverResultSetTable> getLstTablesFromSQL(MetadataServer metServ, net.sf.jsqlparser.statement.Statement st) throws SQLException
	{
		TreeMap<String, FileDriverResultSetTable> tm = null;
		Select selectSt = (Select) st;
		MetadataFromItemsVisitor fromItemsVisitor = new MetadataFromItemsVisitor();
		ArrayList<MetadataTableObject> l = fromItemsVisitor.getTableList(selectSt);

		Iterator<MetadataTableObject> itF = l.iterator();
		if (itF != null)
		{
			if (l.size() > 1)
			{
				connection.log(Messages.getString("FileDriverStatement.10")); //$NON-NLS-1$
				throw new SQLException(Messages.getString("FileDriverStatement.11")); //$NON-NLS-1$
			}
			tm = new TreeMap<String, FileDriverResultSetTable>();
			while (itF.hasNext())
			{
				MetadataTableObject mfo = itF.next();
				MetadataServer.MetadataFileAndEnreg metFileAndEnreg = metServ.getFile(null, mfo.getTableName());
				MetadataFile metFile = metFileAndEnreg.getMetadataFile();
				if (metFile == null)
				{
					connection.log(Messages.getString("FileDriverStatement.12") + mfo.getTableName()); //$NON-NLS-1$
					throw new SQLException(Messages.getString("FileDriverStatement.13") + mfo.getTableName()); //$NON-NLS-1$
				}
				FileDriverResultSetTable fdrs = new FileDriverResultSetTable(metFile, metFileAndEnreg.getMetadataEnreg());

				fdrs.setSourceId(metFile.getId());
				fdrs.setTableAlias(mfo.getAliasName());
				fdrs.setTableName(mfo.getTableName());
				// Keyed by id, not by name, which is why the other methods reach this table
				// through firstKey.
				tm.put(metFile.getId(), fdrs);
			}
		}
		return tm;
	}

	/**
	 * Builds the result columns. A lone "*" expands to every column of the table's record, in
	 * metadata order. Otherwise there is one column per select item. Each item other than NULL
	 * must reference exactly one column.
	 */
	private FileDriverResultSetColumn[] verifySQLWithMetadata(MetadataServer metServ, net.sf.jsqlparser.statement.Statement st, final FileDriverResultSetMetaData resultSetMd) throws SQLException
	{
		FileDriverResultSetColumn[] ret = null;
		final TreeMap<String, FileDriverResultSetTable> lstTables = resultSetMd.getLstTables();
		IMetadataColumn mc = null;

		PlainSelect plainSelect = (PlainSelect) ((Select) st).getSelectBody();

		// Stays 0, so the array below holds exactly one entry per select item.
		int nbWhereColumns = 0;
		// For example "SELECT * FROM t" has one item whose text is "*" and expands; "SELECT t.*
		// FROM t" has the text "t.*" and does not.
		boolean allColumns = plainSelect.getSelectItems().size() == 1 && PlainSelect
			.getStringList(plainSelect.getSelectItems())
			.equals("*");

		int lenLstCols;
		if (allColumns)
			lenLstCols = lstTables.firstEntry().getValue().getMetaDataEnreg().getLstColumns().length;
		else
			lenLstCols = plainSelect.getSelectItems().size() + nbWhereColumns;

		ret = new FileDriverResultSetColumn[lenLstCols];

		if (!allColumns)
		{
			String alias = null;
			Expression exp = null;
			Iterator it = plainSelect.getSelectItems().iterator();
			int i = 0;
			while (it.hasNext())
			{
				SelectExpressionItem sel = (SelectExpressionItem) it.next();
				TreeMap<String, IMetadataColumn> lstColsAdd = getLstColumnsFromSelectExpression(metServ, sel, resultSetMd);
				FileDriverResultSetColumn col = new FileDriverResultSetColumn();
				col.setFather(resultSetMd);
				// For example SELECT a+b collects two columns and SELECT 1 collects none, so both
				// are rejected; SELECT UPPER(a) collects one and passes, as does NULL with its
				// single "NULL" entry.
				if (lstColsAdd.size() != 1)
				{
					connection.log(Messages.getString("FileDriverStatement.14")); //$NON-NLS-1$
					throw new SQLException(Messages.getString("FileDriverStatement.15")); //$NON-NLS-1$
				}
				exp = sel.getExpression();
				alias = sel.getAlias();
				if (alias != null)
				{
					col.setName(alias);
					col.setLabel(alias);
				}
				col.setSqlType(0);
				col.setColNum(i);
				col.setExpression(exp.toString());
				String columnName;
				if (!(exp instanceof NullValue))
				{
					if (exp instanceof Column)
					{
						// A plain column reference: the table name of the Column serves as the
						// alias for lookup.
						Column colObj = (Column) sel.getExpression();
						columnName = colObj.getColumnName();
						String columnAlias = colObj.getTable().getName();
						// search column in all metadata
						mc = searchColumnInMetadata(metServ, columnName, columnAlias, lstTables, resultSetMd);
					}
					else
					{
						// Any other expression is not computed: it reads the one column collected
						// from it, and is named by its text.
						mc = lstColsAdd.firstEntry().getValue();
						columnName = exp.toString();
					}

					// The type information comes from the column that was read. For a non-Column
					// expression it describes that column, not the value of the expression.
					col.setPrecision(mc.getPrecision());
					col.setScale(mc.getScale());
					col.setDisplaySize(mc.getDisplaySize());
					col.setType(mc.getType());
					col.setClassName(mc.getClassName());
				}
				else
				{
					columnName = "NULL"; //$NON-NLS-1$
					col.setType(Types.NULL);
				}
				// Without an alias, name and label are the column name, the expression text, or
				// NULL.
				if (alias == null)
				{
					col.setName(columnName);
					col.setLabel(columnName);
				}

				// The result column keeps the columns its expression reads, each keyed by name.
				col.setLstExpressionColumns(lstColsAdd);
				ret[i] = col;
				i++;
			}
		}
		else
		{
			// Every column of the table's record becomes one result column, numbered from 0 in
			// metadata order.
			IMetadataColumn[] lstCols = lstTables.firstEntry().getValue().getMetaDataEnreg().getLstColumns();
			for (int i = 0; i < lstCols.length; i++)
			{
				mc = lstCols[i];
				FileDriverResultSetColumn col = new FileDriverResultSetColumn();
				col.setName(mc.getName());
				col.setLabel(mc.getLabel());
				col.setFather(resultSetMd);
				col.setExpression(mc.getName());
				col.setPrecision(mc.getPrecision());
				col.setScale(mc.getScale());
				col.setDisplaySize(mc.getDisplaySize());
				col.setType(mc.getType());
				col.setColNum(i);
				col.setClassName(mc.getClassName());
				col.setSqlType(0);
				// Each column lists itself as its only source column, the same shape the explicit
				// branch produces.
				TreeMap<String, IMetadataColumn> lstColsAdd = new TreeMap<String, IMetadataColumn>();
				lstColsAdd.put(mc.getName(), mc);
				col.setLstExpressionColumns(lstColsAdd);
				ret[i] = col;
			}
		}

		return ret;
	}

	public void setMetadata(final String metadata) throws UnsupportedEncodingException, SQLException
	{
		this.connection.setMetadata(metadata);
	}

	/**
	 * Chooses the metadata for this execution and returns the SQL the parser will see. An XML
	 * block found by FileDriverPreparedStatement.getXmlPart is removed at the first match of
	 * xmlDefPattern and turned into a metadata server. Without such a block, the connection must
	 * already hold metadata, and that is used instead. Either way statementMetadataServer is
	 * replaced, and the later steps of the same execution read it.
	 */
	private String parseSQLForMetadata(String sql) throws SQLException
	{
		String newSQL = sql;
		String xmlPart = null;
		try
		{
			xmlPart = FileDriverPreparedStatement.getXmlPart(sql);
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding failure during extraction is only logged; the SQL then runs as if it had
			// no XML block.
			logger.warn("unsupported encoding", e); //$NON-NLS-1$
		}
		if (xmlPart != null)
		{
			newSQL = sql.replaceFirst(FileDriverPreparedStatement.xmlDefPattern, ""); //$NON-NLS-1$
			connection.log("FileDriverStatement::parseSQLForMetadata, XML=" + xmlPart); //$NON-NLS-1$
			statementMetadataServer = connection.getMetadataFromXml(xmlPart);
		}
		else
		{
			if (!connection.hasMedatada())
			{
				connection.log(Messages.getString("FileDriverStatement.16")); //$NON-NLS-1$
				throw new SQLException(Messages.getString("FileDriverStatement.17")); //$NON-NLS-1$
			}
			statementMetadataServer = connection.getMetadataServer();
		}
		return newSQL;
	}

	private int executeStatement(String query) throws SQLException
	{
		int ret = 0;
		// The result set of an earlier execution is closed and dropped first.
		if (fileResultSet != null)
		{
			fileResultSet.close();
			fileResultSet = null;
		}
		// Metadata is chosen before parsing because the XML block has to be removed first, or the
		// parser would see it.
		final String sql = parseSQLForMetadata(query);
		connection.log("FileDriverStatement::executeStatement, SQL=" + sql); //$NON-NLS-1$
		CCJSqlParserManager parserManager = new CCJSqlParserManager();
		try
		{
			net.sf.jsqlparser.statement.Statement st = parserManager.parse(new StringReader(sql));

			// The SELECT and TRUNCATE paths receive the cleaned SQL and parse it again themselves.
			if (st instanceof Select)
				executeSelect(sql);
			else if (st instanceof Truncate)
				executeTruncate(sql);
			else if (st instanceof Insert)
			{
				// The original query, XML block included, is handed to a prepared statement of the
				// connection, which try-with-resources closes. fileResultSet stays null, so
				// execute() returns false.
				try (PreparedStatement ps = connection.prepareStatement(query))
				{
					ps.executeUpdate();
				}
			}
			else
			{
				connection.log(Messages.getString("FileDriverStatement.18")); //$NON-NLS-1$
				throw new SQLException(Messages.getString("FileDriverStatement.19")); //$NON-NLS-1$
			}
		}
		catch (final JSQLParserException e)
		{
			// Parse errors are logged with the SQL and its stack trace, then rethrown as
			// SQLException with the cause kept.
			connection.log(Messages.getString("FileDriverStatement.20") + sql); //$NON-NLS-1$
			connection.log(FileDriver.getStackTrace(e));
			throw new SQLException(Messages.getString("FileDriverStatement.21") + sql, e); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * Copies into currentRow only the literal values, at the same index. Other positions keep
	 * whatever they already held.
	 */
	protected void constructCurrentRow()
	{
		// Values of any type other than LITERAL are skipped here, so their slots must be filled
		// elsewhere.
		for (int i = 0; i < statementLstValues.length; i++)
		{
			MetadataValueObject o = statementLstValues[i];
			if (o.getValueType() == MetadataValueObject.LITERAL)
				currentRow[i] = o.getValue();
		}
	}

	/**
	 * Empties a table by deleting its file, then, when header generation is on, recreating the
	 * file holding only the header. The metadata file comes from the statement's table name
	 * through getMetadataFileFromSQL, using statementMetadataServer. A missing file is not an
	 * error, because deleteIfExists does nothing in that case.
	 */
	private void executeTruncate(String sql) throws SQLException
	{
		CCJSqlParserManager parserManager = new CCJSqlParserManager();
		String fileStr = null;
		try
		{
			net.sf.jsqlparser.statement.Statement st = parserManager.parse(new StringReader(sql));
			if (st instanceof Truncate)
			{
				MetadataServer.MetadataFileAndEnreg mFileAndEnreg = getMetadataFileFromSQL(st, "Truncate", statementMetadataServer); //$NON-NLS-1$
				MetadataFile mFile = mFileAndEnreg.getMetadataFile();
				// Delimited files supply the separator used when writing the header.
				if (mFile.getType() == MetadataServer.FILE_TYPE_DELIMITED)
					headerFieldSeparator = mFile.getFieldSeparator();
				// Reads the options written in the SQL; generateHeader is tested only after this
				// call, so the call must come first.
				findOptionsInSQL(sql);
				fileStr = mFile.getFather().getPath() + File.separator + mFile.getPhysicalName();
				File f = new File(fileStr);
				Files.deleteIfExists(f.toPath());

				// The header is written into the file deleted just above, and the file is then
				// closed.
				if (this.generateHeader > 0)
				{
					generateHeader(mFileAndEnreg);
					closeFile();
				}
			}
		}
		catch (final SecurityException e)
		{
			// A SecurityException from the delete is wrapped with the path of the file concerned.
			connection.log(Messages.getString("FileDriverStatement.22") + fileStr); //$NON-NLS-1$
			connection.log(FileDriver.getStackTrace(e));
			throw new SQLException(Messages.getString("FileDriverStatement.23") + fileStr, e); //$NON-NLS-1$
		}
		catch (final JSQLParserException | IOException e)
		{
			connection.log(Messages.getString("FileDriverStatement.24") + sql); //$NON-NLS-1$
			connection.log(FileDriver.getStackTrace(e));
			throw new SQLException(Messages.getString("FileDriverStatement.25") + sql, e); //$NON-NLS-1$
		}
		// A TRUNCATE leaves no result set, so execute() returns false for it.
		this.fileResultSet = null;
	}

	/**
	 * Builds the result-set metadata: first the single table, then the columns checked against it.
	 * It then opens a FileDriverResultSet on the table's physical file. The name of that file may
	 * hold * and ? wildcards, in which case every matching file is read.
	 */
	private void executeSelect(String sql) throws SQLException
	{
		FileDriverResultSet resultSet = null;
		FileDriverResultSetMetaData resultSetMd = new FileDriverResultSetMetaData();
		TreeMap<String, FileDriverResultSetTable> lstTables = null;
		CCJSqlParserManager parserManager = new CCJSqlParserManager();

		try
		{
			net.sf.jsqlparser.statement.Statement st = parserManager.parse(new StringReader(sql));
			if (!(st instanceof Select))
			{
				connection.log(Messages.getString("FileDriverStatement.26")); //$NON-NLS-1$
				throw new SQLException(Messages.getString("FileDriverStatement.27")); //$NON-NLS-1$
			}

			lstTables = getLstTablesFromSQL(statementMetadataServer, st);

			resultSetMd.setLstTables(lstTables);
			resultSetMd.setColumns(verifySQLWithMetadata(statementMetadataServer, st, resultSetMd));

		}
		catch (final JSQLParserException e)
		{
			connection.log(Messages.getString("FileDriverStatement.28") + sql); //$NON-NLS-1$
			connection.log(FileDriver.getStackTrace(e));
			throw new SQLException(Messages.getString("FileDriverStatement.29") + sql, e); //$NON-NLS-1$
		}

		// Only one table can be present, so its first key identifies it.
		String fileName = resultSetMd.getLstTables().firstKey();
		FileDriverResultSetTable fdrst = resultSetMd.getLstTables().get(fileName);
		MetadataFile metadataFile = fdrst.getMetaDataFile();

		List<File> list = this.listFile(
			metadataFile.getFather().getPath() + File.separator + metadataFile.getPhysicalName());
		// Any value other than "2", null included, selects reader version 1.
		String readerVersion = connection.getFileReaderVersion();
		int fileReaderVersion = 1;
		if("2".equals(readerVersion)) {
			fileReaderVersion = 2;
		}

		// With no match, the result set is opened on the literal path, wildcards and all. With one
		// match it opens that file, and with several it gets no single file and takes the whole
		// list instead.
		if (list.isEmpty())
			resultSet = new FileDriverResultSet(this, resultSetMd, new File(
				metadataFile.getFather().getPath() + File.separator
					+ metadataFile.getPhysicalName()));
		else if (list.size() == 1)
			resultSet = new FileDriverResultSet(this, resultSetMd, list.get(0));
		else
		{
			resultSet = new FileDriverResultSet(this, resultSetMd, null);
			resultSet.setFiles(list);
		}
		resultSet.setReadLineModeVersion(fileReaderVersion);

		connection.log(Messages.getString("FileDriverStatement.30")); //$NON-NLS-1$
		// Assigned only after everything was built. If any step fails earlier, fileResultSet stays
		// null, because executeStatement cleared it.
		fileResultSet = resultSet;
	}

	/**
	 * Returns the result set left by the last SELECT, or null after a TRUNCATE or an INSERT.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException
	{
		executeStatement(sql);
		return fileResultSet;
	}

	/**
	 * Always returns 0, whatever rows the statement changed.
	 */
	@Override
	public int executeUpdate(String sql) throws SQLException
	{
		int ret = 0;
		executeStatement(sql);
		return ret;
	}

	/**
	 * Each of the three steps runs even if the one before it throws. Errors closing the metadata
	 * server or the result set are only logged, and the statement is always removed from its
	 * connection.
	 */
	@Override
	public void close()
	{
		try
		{
			// This is whichever server the last execution chose, which can be the connection's
			// own.
			if (this.statementMetadataServer != null)
				this.statementMetadataServer.close();
		}
		catch (Exception e)
		{
			logger.warn("StatementMetadataServer close error", e); //$NON-NLS-1$
		}
		finally
		{
			try
			{
				if (this.fileResultSet != null)
					this.fileResultSet.close();
			}
			catch (Exception e)
			{
				logger.warn("fileResultSet close error", e); //$NON-NLS-1$
			}
			finally
			{
				this.connection.removeStatement(this);
			}
		}
	}

	@Override
	public boolean execute(String sql) throws SQLException
	{
		// True only when a SELECT left a result set; TRUNCATE and INSERT give false.
		boolean ret = false;
		executeStatement(sql);
		if (fileResultSet != null)
			ret = true;
		return ret;
	}

	/**
	 * 
	 * @param filePath Path to the file, with possible wildcards * and ?
	 * @return the regular files of the parent folder matching the file name
	 */
	protected List<File> listFile(String filePath)
	{
		List<File> ret = new ArrayList<>();
		File file = new File(filePath);
		// Made absolute so that a bare file name still has a parent directory to list.
		file = file.getAbsoluteFile();
		File parent = file.getParentFile();
		final String exp = file.getName();
		// java.io.File equality follows the case rule of the platform's file system, so comparing
		// "a" with "A" tells whether names differ by case.
		boolean isFileSystemCaseSensitive = !new File("a").equals(new File("A")); //$NON-NLS-1$ //$NON-NLS-2$
		File[] folderFiles = parent.listFiles(new FileFilter()
		{

			// Built once per call from the file-name part alone. For example "sales_*.csv" becomes
			// "sales_(.*)\.csv", which matches "sales_1.csv" but not "sales.csv".
			final String includeRegexp = replaceWildCharsWithGroups(exp);

			@Override
			public boolean accept(File pathname)
			{
				if (isFileSystemCaseSensitive)
				{
					return pathname.getName().matches(includeRegexp);
				}
				else
				{
					// case-insensitive file system: compare lower-cased names
					return pathname.getName().toLowerCase().matches(includeRegexp.toLowerCase());
				}
			}
		});
		// listFiles gives null when the parent is not a directory or cannot be read, which leaves
		// the list empty. Matching directories are dropped, so only regular files are returned.
		if (folderFiles != null)
			for (File _file : folderFiles)
			{
				if (_file.isFile())
					ret.add(_file);
			}
		return ret;
	}

	/**
	 * Turns a file name with * and ? wildcards into a regular expression. Each * becomes a group
	 * matching any run of characters, each ? a group matching exactly one, regex metacharacters
	 * are escaped with a backslash, and all other characters are copied. For example "log?.txt"
	 * becomes "log(.)\.txt". The caller uses String.matches, so the pattern has to match the whole
	 * name.
	 */
	private static String replaceWildCharsWithGroups(String wild)
	{
		StringBuilder buffer = new StringBuilder();
		char[] chars = wild.toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			if (chars[i] == '*')
			{
				buffer.append("(.*)"); //$NON-NLS-1$
			}
			else if (chars[i] == '?')
			{
				buffer.append("(.)"); //$NON-NLS-1$
			}
			else if ("+()^$.{}[]|\\".indexOf(chars[i]) != -1) //$NON-NLS-1$
			{
				buffer.append('\\').append(chars[i]);
			}
			else
			{
				buffer.append(chars[i]);
			}
		}
		return buffer.toString();
	}

}
