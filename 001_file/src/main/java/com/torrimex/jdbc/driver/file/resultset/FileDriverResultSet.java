package com.torrimex.jdbc.driver.file.resultset;

import com.torrimex.jdbc.driver.InputStreamResultSet;
import com.torrimex.jdbc.driver.file.FileDriver;
import com.torrimex.jdbc.driver.file.FileDriverConnection;
import com.torrimex.jdbc.driver.file.FileDriverStatement;
import com.torrimex.jdbc.driver.file.fileManagment.IInputStreamSet;
import com.torrimex.jdbc.driver.file.fileManagment.ILineContext;
import com.torrimex.jdbc.driver.file.fileManagment.IReadContext;
import com.torrimex.jdbc.driver.file.fileManagment.ITorrimexReader;
import com.torrimex.jdbc.driver.file.fileManagment.TorrimexBufferedReaderI;
import com.torrimex.jdbc.driver.file.fileManagment.TransformInputStreamWithScript;
import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFilter;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.FileColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.FileContentColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.FileNumberColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.InternalColumn;
import com.torrimex.jdbc.driver.file.tools.DelimitedLineParser;
import com.torrimex.jdbc.driver.file.tools.Pointer;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileDriverResultSet extends AbstractResultSet implements InputStreamResultSet {

	protected static final int DELIMITED_SEARCH_DEB = 1;

	protected static final int DELIMITED_SEARCH_END = 2;

	/**
	 * Fetch size of the result set
	 */
	protected int fetchSize = 100;

	/**
	 * JDBC connection
	 */
	protected FileDriverConnection connection = null;

	/**
	 * result set meta data
	 */
	protected FileDriverResultSetMetaData fResultSetMetadata;

	// Table Meta Data
	protected MetadataFile metadataFile;

	/**
	 * Array of arrays of rcord data. Outer array for each fetch size, inner
	 * arrays for the column values
	 */
	protected String[][] rowArrayValues = null;

	/**
	 * current row of the fetch
	 */
	protected String[] currentRowValues = null;

	/**
	 * starting line position within the file of each rows in the fetch
	 */
	protected int[] rowPositions = null;
	/**
	 * raw line of each row in the fetch, for the bad line file
	 */
	String[] rowLines = null;
	/**
	 * starting line position within the file of the current row
	 */
	int currentRowPosition;

	/**
	 * Backs wasNull(). Each getter resets it, and it is set only when the value read was blank or
	 * converted to null.
	 */
	Boolean previousNull = false;

	/**
	 * statement of the result set
	 */
	protected FileDriverStatement statement;

	/**
	 * indicator if the result set is scrollable or not
	 */
	protected int isScrollable = ResultSet.TYPE_FORWARD_ONLY;

	/**
	 * buffer containing the current line. Used to store the current line for a
	 * further error message
	 */
	Pointer<String> currentLine = new Pointer<String>();

	/**
	 * index of the current row in the file
	 */
	protected int currentRowInFile;

	/**
	 * index of the current row in the fetch
	 */
	protected int currentRowInFetch;

	/**
	 * size of the current fetch (-1 before the first fetch)
	 */
	protected int currentResultSetSize;

	/**
	 * charset of the file
	 */
	String readerCharSetName = "";

	/**
	 * buffer size of the file
	 */
	int readerBufferSize = 8192;

	/**
	 * index of the last row in the file.
	 */
	// Used for the isLast method to be sure the file has totally readed.
	int lastRow = -10;

	/**
	 * index of the first row of the fetch
	 */
	int firstRowInFetch = -1;

	/**
	 * name of the table
	 */
	protected String tableName;

	/**
	 * {@link Writer} to write lines with errors
	 */
	private Writer fileWriter = null;

	/**
	 * {@link Writer} to write informations about fields with errrors
	 */
	private Writer rejectFileWriter = null;

	/**
	 * metadata of the record of the table
	 */
	protected MetadataEnreg metadataEnreg;

	/**
	 * Logger
	 */
	private final Logger logger = LogManager.getLogger(FileDriverResultSet.class.getName());

	/**
	 * Write the line of the current row in bad line file
	 * 
	 * @param position
	 *            : position of the line in the file
	 * 
	 * @see #writeBadLine(int, String)
	 */
	private void writeCurrentRowInBadFile(final int position) {
		writeBadLine(position, rowLines[currentRowInFetch]);
	}

	/**
	 * How many missing fields error has we encountered
	 */
	private int recordErrorCount = 0;

	/**
	 * last line we've processed
	 */
	private int lastBadLinePosition = -1;

	/**
	 * write the line at given <b>position</b> to the {@link #fileWriter}
	 *
	 * @param position
	 *            : position of the line in the file
	 * @param line
	 *            : text of the line
	 */
	private void writeBadLine(final int position, final String line) {
		// if this line has already be log in the rejects we do not do
		// anything
		if (lastBadLinePosition != position) {
			// Several errors on the same line write that line only once. Only the last written
			// position is remembered, so this relies on the errors of one line arriving together.
			try {
				// The writer is opened on the first bad line, truncating any existing file, at the
				// path built from the input file current at that moment.
				if (fileWriter == null) {
					final String tmp = getRejectRecordFilePath();
					fileWriter = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(tmp, false), readerCharSetName),
							readerBufferSize);
				}

				// The header precedes the first record only, and every later record starts with a
				// newline, so the file never ends with a line break. Example: bad lines at
				// positions 4 and 9 give the header, then "5\t<|DATA|>...<|DATA|>", then a newline
				// and "10\t<|DATA|>...<|DATA|>".
				if (recordErrorCount > 0) {
					fileWriter.write("\n");
				} else {
					fileWriter.write("LINE_POSITION" + '\t' + "LINE_DATA" + '\n');
				}

				fileWriter.write(String.format("%s\t<|DATA|>%s<|DATA|>", position + 1, line));
				fileWriter.flush();

				lastBadLinePosition = position;
			} catch (final IOException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failed to write badLine", e);
				}
			}

			// The count rises even when the write failed, so a later record gets a newline prefix
			// instead of a header.
			recordErrorCount++;
		}
	}

	/**
	 * format the field errors file name path
	 * 
	 * @param fileName
	 *            :the name of the errors field File
	 * @return the path of the errors field file
	 */
	private String formatRejectFieldFilePath(final String fileName) {
		// Field reject file name of the source file name (sourceFileName +
		// '.log.bad')
		return metadataFile.getFather().getPath() + File.separator + fileName + ".log.bad";
	}

	/**
	 * get the field errors file name path
	 * 
	 * @return the path of the errors field file
	 */
	private String getRejectFieldFilePath() {
		String fileName = null;

		// input is set before metadataFile
		try {
			fileName = input.getFile().getName();
		} catch (final IOException e) {
			logger.error(Messages.getString("FileDriverResultSet.40"), e);
		}

		// Field reject files sit in the folder given by the file metadata's father path, named
		// after the current input file plus ".log.bad".
		return formatRejectFieldFilePath(fileName);
	}

	/**
	 * format the records errors file name path
	 * 
	 * @param fileName
	 *            :the name of the errors record File
	 * @return the path of the errors record file
	 */
	private String formatRejectRecordFilePath(final String fileName) {
		// Record reject file name of the source file name (sourceFileName +
		// '.line.bad')
		return metadataFile.getFather().getPath() + File.separator + fileName + ".line.bad";
	}

	/**
	 * get the records errors file name path
	 * 
	 * @return the path of the errors record file
	 */
	private String getRejectRecordFilePath() {
		String fileName = null;

		// input is set before metadataFile
		try {
			fileName = input.getFile().getName();
		} catch (final IOException e) {
			logger.error(Messages.getString("FileDriverResultSet.40"), e);
		}

		// Record reject files sit in the same folder, named after the current input file plus
		// ".line.bad".
		return formatRejectRecordFilePath(fileName);
	}

	/**
	 * close the {@link #rejectFileWriter}
	 */
	private void closeStreams() {
		try {
			// Only the field reject writer is closed here. It is called before that writer is
			// switched to another file.
			rejectFileWriter.close();
		} catch (final IOException e) {
			logger.error(Messages.getString("FileDriverResultSet.41"), e);
		}
	}

	/**
	 * How many field errors we have encountered
	 */
	private int fieldErrorCount = 0;

	/**
	 * Line position, field position and error code of the last rejected field
	 */
	private int lastBadFieldLinePosition = -1;
	private int lastBadFieldPosition = -1;
	private FileDriver.FD_CODE_MSG lastErrorCode = null;

	private String lastFilename = null;

	/**
	 * Write the field error informations (line, column, field data) in
	 * {@link #rejectFileWriter} bad line file
	 * 
	 * @param position
	 *            of the line in the file
	 * @param fieldNumber
	 *            of the field in the line
	 * @param fieldName
	 *            of the field
	 * @param error
	 *            : {@link FileDriver.FD_CODE_MSG} of the error on the field
	 * @param fieldData
	 *            : data of the field
	 */
	private void writeRejectField(final int position, final int fieldNumber, final String fieldName,
			final FileDriver.FD_CODE_MSG error, final String fieldData, final boolean warning) {
		
		// if this line with this error code and with this fields position has
		// already be log in the rejects we do not do anything
		if (lastBadFieldLinePosition != position || lastBadFieldPosition != fieldNumber || lastErrorCode != error) {
			// The path is worked out on each call from the current input file, so with several
			// inputs every source file gets its own .log.bad file.
			final String fileName = getRejectFieldFilePath();

			try {
				// On a change of file, the previous writer is closed, the new file is truncated
				// and the count is reset, so the new file gets its own header.
				if (!fileName.equals(lastFilename)) {
					lastFilename = fileName;
					fieldErrorCount = 0;
					if (rejectFileWriter != null) {
						closeStreams();
					}
					rejectFileWriter = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(lastFilename, false), readerCharSetName),
							readerBufferSize);

				}

				if (fieldErrorCount > 0) {
					rejectFileWriter.write("\n");
				} else {
					rejectFileWriter.write(
							"LINE_POSITION\tRECORD_NAME\tERROR_CODE\tSEVERITY\tFIELD_POSITION\tFIELD_NAME\tFIELD_DATA\n");
				}

				String recordName;
				if (metadataEnreg != null) {
					recordName = metadataEnreg.getLogicalName();
				} else {
					recordName = metadataFile.getLogicalName();
				}

				// A field number of -1 marks a record-level error, and the position, name and data
				// columns are left empty. W marks a warning, R a reject.
				if (fieldNumber != -1) {
					rejectFileWriter.write(String.format("%s\t%s\t%s\t%s\t%s\t%s\t<|DATA|>%s<|DATA|>", position + 1,
							recordName, error.toString(), warning ? "W" : "R", fieldNumber, fieldName, fieldData));
				} else {
					rejectFileWriter.write(String.format("%s\t%s\t%s\t%s\t\t\t", position + 1, recordName,
							error.toString(), warning ? "W" : "R"));
				}
				rejectFileWriter.flush();

				// Line, field and error code are remembered together, so a repeated report of the
				// same error on the same field is written only once.
				lastBadFieldLinePosition = position;
				lastBadFieldPosition = fieldNumber;
				lastErrorCode = error;
			} catch (final IOException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failed to write rejected field", e);
				}
			}

			fieldErrorCount++;
		}
	}

	public List<MetadataFilter> getFilters() {
		return metadataEnreg.getFilters();
	}

	@Override
	public void setInputStream(final InputStream inputStream) throws SQLException {
		// A plain stream is wrapped as a single input.
		setInput(new MonoFileInputStreamSet(inputStream, this));
	}

	public void setFile(final File file) {
		setInput(new MonoFileInputStreamSet(file, this));
	}

	public void setFiles(final List<File> files) {
		// Several files are read one after another as one result set.
		setInput(new MultiFileInputStreamSet(files, this));
	}

	public void setInput(final IInputStreamSet isl) {
		setReader(isl);
	}

	public File getFile() throws IOException {
		return input.getFile();
	}

	public IInputStreamSet getInput() {
		return input;
	}

	public IReadContext getContext() throws IOException {
		return input.getContext();
	}

	public void setMultiSource(final boolean multiSource) {
		this.multiSource = multiSource;
	}

	/**
	 * Builds the line reader for one input stream and applies the file's layout settings:
	 * separator, fixed line size, filters, delimiters, header lines and trailing lines to skip.
	 */
	static TorrimexBufferedReaderI initBufferReader(final MetadataFile metadataFile, final InputStream inputStream,
			final int readerBufferSize, final int readLineModeVersion) throws IOException {
		InputStream is = null;
		// A reading script transforms the raw bytes before charset decoding. The language
		// "disable" turns it off while the script stays in the metadata.
		if (metadataFile.getReadingScript() != null && !(metadataFile.getLanguageScript() != null
				&& metadataFile.getLanguageScript().equals("disable"))) {
			is = TransformInputStreamWithScript.transform(inputStream, metadataFile.getReadingScript(),
					metadataFile.getLanguageScript());
		} else {
			is = inputStream;
		}

		final TorrimexBufferedReaderI bufferedReader = new TorrimexBufferedReaderI(
				new InputStreamReader(is, metadataFile.getCharsetName()), readerBufferSize);
		bufferedReader.setReadLineModeVersion(readLineModeVersion);
		bufferedReader.setLineSeparator(metadataFile.getLineSeparator());
		bufferedReader.setLineSize(metadataFile.getLineSize());
		bufferedReader.setFilterSet(metadataFile.setFilterSet(bufferedReader));
		bufferedReader.setStringDelimiter(metadataFile.getStringDelimiter());
		bufferedReader.setEscapeChar(metadataFile.getEscapeChar());
		bufferedReader.setLineTransformLanguage(metadataFile.getLineTransformationLanguage());
		bufferedReader.setLineTransformScript(metadataFile.getLineTransformationScript());
		bufferedReader.setLineToSkipBefore(metadataFile.getHeaderSize());
		bufferedReader.setLastLinePosition(metadataFile.getLastLineToSkip());
		bufferedReader
				.setMaxLasLineToBuffer(metadataFile.searchMaxLastRowPosition(metadataFile, metadataFile.getLastLineToSkip()));
		return bufferedReader;
	}

	/**
	 * Initializes the {@link #fResultSetMetadata}, the {@link #statement} and
	 * the associated environement (table, columns, connection, fileParser), the
	 * current row, the current fetch and the size of the fetch
	 * 
	 * @param st
	 *            :the statement
	 * @param rsmd
	 *            :the result set metadata
	 * @throws SQLException
	 */
	public FileDriverResultSet(final FileDriverStatement st, final FileDriverResultSetMetaData rsmd, final File file)
			throws SQLException {
		fResultSetMetadata = rsmd;
		statement = st;
		if (file != null) {
			setFile(file);
		}

		// If the statement's fetch size cannot be read, the failure is logged and the default of
		// 100 is kept.
		try {
			fetchSize = statement.getFetchSize();
		} catch (final SQLException e) {
			logger.error("failed to get fetchsize", e);
		}
		// Only the first table of the result set metadata is read.
		final String fileName = fResultSetMetadata.getLstTables().firstKey();
		final FileDriverResultSetTable fdrst = fResultSetMetadata.getLstTables().get(fileName);
		metadataEnreg = fdrst.getMetaDataEnreg();
		metadataFile = fdrst.getMetaDataFile();
		final String metaStringDelimiter = metadataFile.getStringDelimiter();
		final String metaFieldSeparator = metadataFile.getFieldSeparator();
		final String metaEscapeChar = metadataFile.getEscapeChar();
		// Positional files have no field separator and so no field parser.
		if (metaFieldSeparator != null) {
			fieldParser = new DelimitedLineParser(metaFieldSeparator, metaStringDelimiter, metaEscapeChar);
		}
		readerCharSetName = metadataFile.getCharsetName();
		connection = (FileDriverConnection) statement.getConnection();
		currentRowInFetch = 0;
		// -1 keeps isBeforeFirst true until the first fetch, and the -1 batch size forces that
		// first fetch.
		currentRowInFile = -1;
		currentResultSetSize = -1;
		connection.log(Messages.getString("FileDriverResultSet.0"));
		// Column kinds decide the read mode. A file-content column is both raw and internal, and
		// raw columns cannot be mixed with data columns. The flags are fields declared further
		// down, but their initializers run before this constructor body, so these assignments are
		// kept.
		for (int i = 1; i <= fResultSetMetadata.getColumns().length; i++) {
			final IMetadataColumn col = getMetadataColumn(i);
			if (col instanceof FileContentColumn) {
				hasRawField = true;
				hasInternalField = true;
			} else if (col instanceof InternalColumn) {
				hasInternalField = true;
			} else {
				hasDatafield = true;
			}
		}
		
		if (hasDatafield && hasRawField) {
			throw new SQLException(Messages.getString("FileDriverResultSet.1"));
		}
	}
	
	/**
	 * do we have regular columns ?
	 */
	boolean hasDatafield = false;
	
	/**
	 * do we have internal columns ?
	 */
	boolean hasInternalField = false;
	
	/**
	 * does raw column is present
	 */
	boolean hasRawField = false;

	/**
	 * do we skip the current line ?
	 */
	boolean skipLine = false;

	/**
	 * Parser to know where are the separators and delimiter to know where
	 * strings start and end.
	 */
	DelimitedLineParser fieldParser;

	/**
	 * read the line in delimited mode
	 * 
	 * @param numLine
	 *            : index number in the file of the line
	 * @return double array (first dimension one line, second dimension one
	 *         field)
	 * @throws SQLException
	 * @throws IOException 
	 */
	public String[][] readDelimited(final int numLine) throws SQLException, IOException {

		String[] fieldValues = new String[fResultSetMetadata.getColumns().length];
		final IMetadataColumn[] metLstColumns = metadataEnreg.getLstColumns();
		String[] readData = new String[metLstColumns.length];
		int i = 0;
		skipLine = false;

		// One parser for each line read: the current line, and the line of each ancestor level used.
		final Map<Pointer<String>, DelimitedLineParser> parsers = new IdentityHashMap<>();
        for (i = 0; i < metLstColumns.length; i++) {
            final IMetadataColumn metCol = metLstColumns[i];

			// try to search expression column, if found read it else read it
			// from the file
			ILineContext context = null;
			Pointer<String> line = currentLine;
			// A column with an ancestor level takes its value, or its fields, from the ancestor's
			// line rather than the current one.
			if (metCol.getAncestorLevel() > 0) {
				context = getReader().getAncestorContext(metCol.getAncestorLevel());
				line = context.getLine();
			} else {
				context = getReader().getAncestorContext(0);
			}
			final String exprValue = getExpressionvalue(context, metCol);
			if (exprValue != null) {
				readData[i] = exprValue;
			} else {
				// Each line is split only once, and only when a column actually needs its data; its
				// fields go in order to the columns that read that line. Columns filled from an
				// expression consume no field.
				DelimitedLineParser parser = parsers.get(line);
				if (parser == null) {
					parser = line == currentLine ? fieldParser : new DelimitedLineParser(metadataFile.getFieldSeparator(),
							metadataFile.getStringDelimiter(), metadataFile.getEscapeChar());
					parser.newParserMode = fieldParser.newParserMode;
					parser.parse(line);
					parsers.put(line, parser);
				}
				if (parser.hasNext()) {
		            final DelimitedLineParser.Field field = parser.next();
		            // Set field value
					readData[i] = field.getData();

                    // Check limit number of field
                    if (i == metadataEnreg.getLastColumn().getIndex() && fieldParser.hasNext()) {
                        checkOnError(null, numLine, metadataFile.getTrailingFieldsBehaviour(), FileDriver.FD_CODE_MSG.FD_010_012);
                    }

                    // if String consist of missing String delimiter
                    if (field.isMissingStringDelimiter()) {
                        checkOnError(metCol.getName(), numLine, metadataFile.getFieldErrorBehaviour(),
                                FileDriver.FD_CODE_MSG.FD_010_002);
                    }

                } else {
					// MissingField ?
					readData[i] = "";
					// A missing field reads as an empty string unless the wrong-number-of-fields
					// behaviour raises an error.
					checkOnError(metCol.getName(), numLine, metadataFile.getWrongNumberFieldBehaviour(),
							FileDriver.FD_CODE_MSG.FD_010_005);
				}
			}
		}

		// Fill queried array
		for (int j = 0; j < fResultSetMetadata.getColumns().length; j++) {
			final FileDriverResultSetColumn col = fResultSetMetadata.getColumns()[j];
			final IMetadataColumn mc = col.getLstExpressionColumns().firstEntry().getValue();
			final int index = mc.getIndex();

			// Columns of type Types.NULL always come back as null, whatever the file holds.
			if (mc.getType() == Types.NULL) {
				fieldValues[j] = null;
			} else if (index < readData.length && j < fieldValues.length) {
				fieldValues[j] = readData[index];
			}
		}

		// result[0] holds the selected columns in query order, or null when an error behaviour
		// asked to skip the line. result[1] holds every declared column in file order.
		final String[][] result = new String[2][];
		if (skipLine) {
			result[0] = null;
		} else {
			result[0] = fieldValues;
		}
		result[1] = readData;

		return result;
	}

	/**
	 * check on field error
	 * 
	 * @param name
	 *            : name of the column
	 * @param numLine
	 *            : index of the line in the file
	 * @param errorBehaviour
	 *            : behaviour of the error
	 * @param columnMsg
	 *            : {@link FileDriver.FD_CODE_MSG} of the error on the field
	 * @param str
	 *            : values for the replacement of the error message
	 * @throws SQLException
	 *             : if the errorBehaviour as a raiseError, a {@link SQLException}
	 *             will be issued
	 */
	public void checkOnError(final String name, final int numLine, final MetadataFile.ErrorBehaviour errorBehaviour,
			final FileDriver.FD_CODE_MSG columnMsg, final String... str) throws SQLException {
		// A record-level error goes to both reject files: the whole line goes to the .line.bad
		// file, and a warning entry with no field position (-1) goes to the .log.bad file.
		if (errorBehaviour.isRedirectToBadFile()) {
			writeBadLine(numLine, currentLine.value);
			writeRejectField(numLine, -1, null, columnMsg, null,true);
		}
		if (errorBehaviour.isRaiseError()) {
			if (name != null) {
				// Line numbers in messages are 1-based; numLine is 0-based.
				throw new SQLException(
						"Line: " + (numLine + 1) + " Column '" + name + "' " + columnMsg.getMessage(currentLine.value, str));
			}

			throw new SQLException("Line: " + (numLine + 1) + " " + columnMsg.getMessage(currentLine.value, str));
		}

		// skipLine is assigned, not combined, so the last error behaviour checked on a line
		// decides whether that line is skipped. A raised error never reaches this point.
		skipLine = errorBehaviour.isSkipLine();
	}
	
	/**
	 * check on field error
	 * 
	 * @param fieldNumber : field number for the log
	 * @param fieldName : column name for the log
	 * @param error : {@link FileDriver.FD_CODE_MSG} of the error on the field
	 * @param data : the value which had produce the error
	 * @param str : parameter for the message for the error code
	 * @throws SQLException
	 */
	void checkOnFieldError(final int fieldNumber, final String fieldName, final FileDriver.FD_CODE_MSG error,
			final String data, final String... str) throws SQLException {
		checkOnFieldError(fieldNumber, fieldName, error, data, false, str);
	}

	void checkOnFieldError(final int fieldNumber, final String fieldName, final FileDriver.FD_CODE_MSG error,
			final String data,boolean warning, final String... str) throws SQLException {
		// Field-level errors come from the column getters rather than from parsing, so they are
		// reported against currentRowPosition, the row last served by next(). The field entry is
		// written before the line itself.
		MetadataFile.ErrorBehaviour errorBehaviour = metadataFile.getFieldErrorBehaviour();
		if (errorBehaviour.isRedirectToBadFile()) {
			writeRejectField(currentRowPosition, fieldNumber, fieldName, error, data,warning);
			writeCurrentRowInBadFile(currentRowPosition);
		}
		if (errorBehaviour.isRaiseError()) {
			throw new SQLException(
					"Line: " + (currentRowPosition + 1) + " Column '" + fieldName + "' " + error.getMessage(data, str));
		}
	}

	/**
	 * check on error without message parameters
	 * 
	 * @param name : name of the column
	 * @param numLine : index of the line in the file
	 * @param errorBehaviour : behaviour of the error
	 * @param columnMsg : {@link FileDriver.FD_CODE_MSG} of the error
	 * @throws SQLException
	 * @see #checkOnError(String, int, MetadataFile.ErrorBehaviour, FileDriver.FD_CODE_MSG, String...)
	 */
	public void checkOnError(final String name, final int numLine, final MetadataFile.ErrorBehaviour errorBehaviour,
			final FileDriver.FD_CODE_MSG columnMsg) throws SQLException {
		checkOnError(name, numLine, errorBehaviour, columnMsg, new String[0]);
	}

	/**
	 * Reads the line in positional mode
	 * 
	 * @param numLine
	 *            : index of the line in the file
	 * @return the string array of the line splited in fields, or null when the line is skipped
	 * @throws SQLException
	 */
	public String[] readPositional(final int numLine) throws SQLException {

		String[] values = new String[fResultSetMetadata.columns.length];
		skipLine = false;

		try {
			final int lastPosition = currentLine.value.length() - 1;
			final IMetadataColumn lastCol = metadataEnreg.getLastColumn();
			// Start positions are 1-based, so a line holding every column has length start + size
			// - 1. Example: a last column starting at 11 with size 5 spans characters 11 to 15 and
			// expects a 15-character line. A 14-character line reports missing fields and a
			// 16-character line reports trailing data.
			final int size = lastCol.getStartPosition() + lastCol.getPhysicalSize();

			if (size - 1 > currentLine.value.length()) {
				checkOnError(null, numLine, metadataFile.getWrongNumberFieldBehaviour(),
						FileDriver.FD_CODE_MSG.FD_010_005);
			} else if (size - 1 < currentLine.value.length()) {
				checkOnError(null, numLine, metadataFile.getTrailingFieldsBehaviour(),
						FileDriver.FD_CODE_MSG.FD_010_012);
			}

			// Lines of zero or one character leave every value null.
			if (lastPosition > 0) {
                for (int j = 0; j < fResultSetMetadata.columns.length; j++) {
                    final FileDriverResultSetColumn col = fResultSetMetadata.columns[j];
                    final IMetadataColumn metCol = col.getLstExpressionColumns().firstEntry().getValue();
                    // Internal columns are not cut from the line and stay null in the row.
                    if (!(metCol instanceof InternalColumn)) {
                        values[j] = readPositional(metCol);
                    }
                }
            }
		} catch (final SQLException e) {
			// SQLExceptions raised by the error behaviours pass through unchanged. Anything else
			// is wrapped with the 0-based line number.
			throw e;
		} catch (final Exception e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.2") + numLine, e);
		}

		// null when an error behaviour asked to skip the line, as readDelimited does
		return skipLine ? null : values;

	}

	/**
	 * get the value of an expression column (uuid(), localposition(), id(),
	 * timestamp())
	 * 
	 * @param context
	 *            : line context, the current one is used when null
	 * @param metCol
	 *            : metadata of the column
	 * @return the value of the expression, null if the column has no known
	 *         expression
	 * @throws IOException 
	 */
	private String getExpressionvalue(ILineContext context, final IMetadataColumn metCol) throws IOException {
		if (metCol.getExpression() != null) {
			if(context == null){
				context = getReader().getAncestorContext(0);
			}
			// Expressions are matched after trimming and ignoring case. Any other expression
			// returns null, and the value is then read from the line.
			if (metCol.getExpression().trim().equalsIgnoreCase("uuid()")) {
				return context.getUUID();
			} else if (metCol.getExpression().trim().equalsIgnoreCase("localposition()")) {
				return String.valueOf(context.getLocalPosition());
			} else if (metCol.getExpression().trim().equalsIgnoreCase("id()")) {
				// id() returns the context's time-stamp position, not a generated identifier.
				return String.valueOf(context.getTimeStampPosition());
			} else if (metCol.getExpression().trim().equalsIgnoreCase("timestamp()")) {
				// timestamp() is the start time of the read. It is formatted with the column's
				// date format for DATE and TIMESTAMP columns, and given as the raw millisecond
				// count otherwise. The cast requires the reader to be an IReadContext too.
				if (metCol.getType() == Types.DATE || metCol.getType() == Types.TIMESTAMP) {
					return metCol.getDateFormat().format(new Date(((IReadContext)getReader()).startTimeStamp()));
				} else {
					return String.valueOf(((IReadContext)getReader()).startTimeStamp());
				}
			}
		}
		return null;
	}

	/**
	 * read the positional metCol
	 * 
	 * @param metCol : metadata for the column
	 * @return the String value of the column
	 * @throws IOException 
	 */
	private String readPositional(final IMetadataColumn metCol) throws IOException {
        if (metCol.getType() == Types.NULL) {
            return null;
        }

        ILineContext context = null;
        Pointer<String> line = currentLine;
        // A column with an ancestor level is cut from the ancestor's line rather than the current
        // one.
        if (metCol.getAncestorLevel() > 0) {
            context = getReader().getAncestorContext(metCol.getAncestorLevel());
            line = context.getLine();
        }

        final String exprValue = getExpressionvalue(context, metCol);
		if (exprValue != null) {
			return exprValue;
		} else {
			if (line.value != null) {
				final int lastPosition = line.value.length();

				// The 1-based start becomes a 0-based index, and the end is clipped to the line
				// length. Example: start 5 and size 3 on "abcdef" give indexes 4 to 7, clipped to
				// 6, so "ef". A column starting past the end reads as null.
				final int start = metCol.getStartPosition() - 1;

				if (start < lastPosition) {
					int end = (metCol.getStartPosition() + metCol.getPhysicalSize()) - 1;
					end = end > lastPosition ? lastPosition : end;
					return  line.value.substring(start, end);
				}
			}
			return null;
		}

	}

	/**
	 * does we need to purge previous bad files from previous runs?
	 */
	boolean needToPurgeBadFiles = true;

	boolean rawIsAlreadyReaded;
	boolean inputFirst = false;

	@Override
	public boolean next() throws SQLException {
		// close() drops the input, so a closed result set has nothing left to read.
		if (input == null) {
			throw new SQLException(Messages.getString("FileDriverResultSet.42"));
		}
		// doNext answers 1 for a row, 0 at the end and 2 for a line dropped by a skip-line error
		// behaviour, so only 1 and 0 ever reach the caller.
		int i;
		do {
			i = doNext();
		} while (i == 2);
		return i == 1;

	}

	boolean hasNext = false;

	/**
	 * Go to the next row and updates the index the current row, the current
	 * fetch data. If the fetch reaches the FETCH LIMIT or the EOF then updates
	 * the fetch data, the current row in the fetch and the index of the current
	 * row in the file.
	 * 
	 * @return 1 if a row is available, 0 at the end of the data, 2 if the row
	 *         has to be skipped
	 * @throws SQLException
	 */
	private int doNext() throws SQLException {

		// With a file-content column, each input file is one row. next() then only advances the
		// input set: it never reads lines, parses fields or purges reject files.
		if (hasRawField) {
			try {
				if (input.isNotStart()) {
					boolean advanced = input.next();
					if (advanced) {
						return 1;
					} else {
						return 0;
					}
				} else {

					if (!input.hasNext()) {
						return 0;
					} else {
						if (input.next()) {
							return 1;
						} else {
							return 0;
						}
					}
				}
			} catch (IOException e) {
				throw new SQLException(e);
			}
		}

		// Delete the reject files left by previous runs
		if (needToPurgeBadFiles) {
			if (metadataFile.getFieldErrorBehaviour().isRedirectToBadFile()) {
				purgeRejectFieldFiles();
			}
			if (metadataFile.getWrongNumberFieldBehaviour().isRedirectToBadFile()) {
				purgeRejectRecordFiles();
			}
			needToPurgeBadFiles = false;
		}

		try {
			// Load a new fetch on the first call or when the current fetch is
			// exhausted
			if (currentRowInFetch == currentResultSetSize - 1 || currentResultSetSize == -1) {

				// Handling First go in the all result set
				if (currentResultSetSize == -1) {
					currentRowInFile = 0;
				}

				// A fetch size of 0 leaves the choice to the driver, which reads 100 rows at a time.
				if (fetchSize <= 0) {
					fetchSize = 100;
				}
				rowArrayValues = new String[fetchSize][];
				rowPositions = new int[fetchSize];
				rowLines = new String[fetchSize];

				boolean finishFile = false;
				// Slot i of a batch always maps to absolute row firstRowInFetch + i, because
				// currentRowInFile goes up once per line read, skipped lines included. isLast and
				// getRow depend on that alignment.
				for (int i = 0; i < fetchSize && !finishFile; i++) {
					// Thread.interrupted() clears the flag. The catch below sets it again before
					// wrapping the exception, so callers still see the interrupt.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
					
					// Handling first line. Set first row in fetch value
					if (i == 0) {
						firstRowInFetch = currentRowInFile;
					}

                    // The input set is advanced before reading when the previous read ended a file
                    // while more input remained, or when isNotStart() holds. The next file's lines
                    // then continue the same row numbering.
                    if (hasNext || input.isNotStart()) {
                        input.next();
                        hasNext = false;
                    }
					
					currentLine.value = getReader().readLine();
					// A null line with more input still pending only ends this batch. lastRow is
					// recorded only when no input remains, so a read over several files goes on
					// with the next file in a later batch.
					if(currentLine.value == null && input.hasNext()){
						hasNext = true;
					} else {
						hasNext = false;
					}
					int position = getReader().getCurrentLinePosition();


                    if (currentLine.value != null) {
	
						String[] lstSelectValues;

						if (metadataFile.getType() == MetadataServer.FILE_TYPE_DELIMITED) {
                            lstSelectValues = readDelimited(position)[0];
                        } else {
                            lstSelectValues = readPositional(position);
                        }
                        // A skipped line stores null here. next() loops past it through the return
                        // value 2, while its slot still counts toward the row numbering.
                        rowArrayValues[i] = lstSelectValues;
                        rowPositions[i] = position;
                        rowLines[i] = currentLine.value;
                        currentRowInFile++;
                    } else {
						finishFile = true;
						if( !hasNext){
							lastRow = currentRowInFile;
						}
					}
				}

				currentRowValues = rowArrayValues[0];
				currentRowPosition = rowPositions[0];
				currentRowInFetch = 0;
				// The size is always fetchSize, even for a batch cut short by the end of the data.
				// The empty slots past the data are met either by isLast or as null rows that are
				// skipped.
				currentResultSetSize = fetchSize;
			} else {
				// Pre-increment: the index moves to the next slot before that slot is read.
				currentRowValues = rowArrayValues[++currentRowInFetch];
				currentRowPosition = rowPositions[currentRowInFetch];
			}
			// The wasNull state of the previous row must not carry over to the new one.
			previousNull = false;
			if (isLast()) {
				return 0;
			} else if (currentRowValues != null) {
				return 1;
			} else {
				return 2;
			}
		} catch (final IOException e) {
			throw new SQLException(e);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SQLException(e);
		}
	}

	/**
	 * Does the delete of the file in parameter
	 * 
	 * @param toDelete
	 *            : file to delete
	 */
	private void deleteFile(final File toDelete) {
		try {
			if (toDelete.exists()) {
				Files.delete(toDelete.toPath());
			}
		} catch (Exception e) {
            // A failed delete is only logged, so reading goes on.
            logger.error("Failed to delete {}", toDelete.toPath(), e);
        }
	}

	/**
	 * Does the delete of the field error files (file ended with "log.bad")
	 * associated with the different source file in case of multi file
	 */
	private void purgeRejectFieldFiles() {
		/** if several files are used, one reject file per source file */
		if (input instanceof MultiFileInputStreamSet) {
			// With several inputs, each source file has its own reject file named after it.
			for (final File f : ((MultiFileInputStreamSet) input).getFiles()) {
				final File toDelete = new File(formatRejectFieldFilePath(f.getName()));
				deleteFile(toDelete);
			}
		} else {
			deleteFile(new File(getRejectFieldFilePath()));
		}
	}

	/**
	 * Does the delete of the record error files (file ended with "line.bad")
	 * associated with the different source file in case of multi file
	 */
	private void purgeRejectRecordFiles() {
		/** if several files are used, one reject file per source file */
		if (input instanceof MultiFileInputStreamSet) {
			for (final File f : ((MultiFileInputStreamSet) input).getFiles()) {
				final File toDelete = new File(formatRejectRecordFilePath(f.getName()));
				deleteFile(toDelete);
			}
		} else {
			deleteFile(new File(getRejectRecordFilePath()));
		}
	}

	/**
	 * Close the {@link #input}, {@link #fileWriter}, {@link #rejectFileWriter}
	 * and release {@link #rowArrayValues}
	 */
	@Override
	public void close() throws SQLException {
		try {

			if (input != null) {
				input.close();
				input = null;
			}

			if (fileWriter != null) {
				fileWriter.close();
				fileWriter = null;
			}

			if (rejectFileWriter != null) {
				rejectFileWriter.close();
				rejectFileWriter = null;
			}
		} catch (final IOException e) {
			throw new SQLException(e);
		} finally {
			// The batch buffer is dropped even when closing a stream fails.
			rowArrayValues = null;
		}
	}

	/**
	 * Indicates whether the last column read had a null value
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return previousNull;
	}

	/**
	 * Gets the STRING value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public String getString(final int columnIndex) throws SQLException {
		String value = null;
		
		IMetadataColumn metCol = getMetadataColumn(columnIndex);
		
		try {
			// Internal columns (file properties, file content, file number) are answered from the
			// file, never from the row.
			value = getInternalString(metCol);
            if (value != null) {
			    return value;
            }
		} catch (Exception e) {
		    throw new SQLException(e);
        }
	
		try {
			previousNull = false;

				value = currentRowValues[columnIndex - 1];
				
				if (value != null) {
					// Right trim is on by default and left trim is off by default.
					if(!metadataFile.isDisableRightTrimOnString()){
						value = FileDriver.rtrim(value);
					}
					if(metadataFile.isEnableLeftTrimOnString()){
						value = FileDriver.ltrim(value);
					}
				}
			
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.3") + columnIndex
					+ Messages.getString("FileDriverResultSet.4"));
		}

		// The size check runs on the trimmed value. Under ignoreError the entry is written as a
		// warning.
		if (value != null && metadataFile.getFieldErrorBehaviour().hasCheckSize() && value.length() > metCol.getDisplaySize()) {
			checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex), FileDriver.FD_CODE_MSG.FD_010_006,
					value, metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.ignoreError, String.valueOf(value.length()),
					String.valueOf(metCol.getDisplaySize()));
			// A value cleared by setToEmptyValue then passes through the empty-string rules below,
			// so it may still come back as null or as the string default.
			if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.ignoreError) {
				// Nothing to do
			} else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull) {
				value = null;
			} else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue) {
				value = "";
			}
		}
		if (value !=null && value.isEmpty()) {
			// Empty-as-null takes precedence over the string default value.
			if (metadataFile.isEmptyStringAsNull()) {
				previousNull = true;
				return null;
			} 
			if (metadataFile.getStringDefaultValue() != null) {
				return metadataFile.getStringDefaultValue();
			}
		}

		return value;
	}

	/**
	 * Gets the BOOLEAN value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public boolean getBoolean(final int columnIndex) throws SQLException {
		final IMetadataColumn metCol = getMetadataColumn(columnIndex);

		try {

			final Boolean value = getInternalBoolean(metCol);
            if (value != null) {
                return value;
            }
		} catch (final Exception e) {
			throw new SQLException(e);
		}

		boolean ret = false;
		previousNull = false;
		try {
			final String str = Objects.toString(currentRowValues[columnIndex - 1], "").trim();
			// A null or blank value reads as false with wasNull true.
			if (str.equals("")) {
				previousNull = true;
				return ret;
			}
			try {
				// Boolean.parseBoolean never throws: any text other than "true", in any case,
				// gives false.
				ret = Boolean.parseBoolean(str);
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "boolean");
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.5") + columnIndex
					+ Messages.getString("FileDriverResultSet.6"));
		}

		return ret;
	}

	/**
	 * Gets the BYTE value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public byte getByte(final int columnIndex) throws SQLException {

		// Unlike getShort, getInt and getLong, there is no numeric default and no error-mode
		// fallback here. A blank gives 0 with wasNull true, and a bad value gives 0.
		byte ret = 0;
		previousNull = false;
		try {
			final IMetadataColumn metCol = fResultSetMetadata.columns[columnIndex - 1].lstExpressionColumns
					.firstEntry().getValue();

			String str = currentRowValues[columnIndex - 1];

			// trim if decimalFormat is not use
			if (metCol.getConverter() == null && str != null) {
				str = str.trim();
			}

			if (str == null || str.isEmpty()) {
				previousNull = true;
				return ret;
			}
			try {
				if (metCol.getConverter() != null) {
					final BigDecimal parsed = metCol.getConverter().parse(str, getReader().getEncoding(), metCol);
					if (parsed != null) {
						ret = parsed.byteValue();
					} else {
						previousNull = true;
					}
				} else {
					ret = Byte.parseByte(str.trim());
				}
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "byte");
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.7") + columnIndex
					+ Messages.getString("FileDriverResultSet.8"));
		}

		return ret;
	}

	/**
	 * Gets the SHORT value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public short getShort(final int columnIndex) throws SQLException {
		short ret = 0;
		previousNull = false;
		try {
			final IMetadataColumn metCol = fResultSetMetadata.columns[columnIndex - 1].lstExpressionColumns
					.firstEntry().getValue();

			String str = currentRowValues[columnIndex - 1];

			// trim if decimalFormat is not use
			if (metCol.getConverter() == null && str != null) {
				str = str.trim();
			}

			// A blank value takes the numeric default if one is set. Otherwise it reads as 0 with
			// wasNull true.
			if (str == null || str.isEmpty()) {
				if (metadataFile.getNumericDefaultValue() == null || metadataFile.getNumericDefaultValue().isEmpty()) {
					previousNull = true;
					return ret;
				} else {
					str = metadataFile.getNumericDefaultValue();
				}
			}

			try {
				ret = doGetShort(metCol, str);
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "short");

				// After the error is logged or raised, setToNull leaves 0 with wasNull true,
				// setToEmptyValue parses the numeric default instead, and ignoreError keeps 0. A
				// default that does not parse raises an error.
				if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull) {
					previousNull = true;
				} else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue) {
					if (metadataFile.getNumericDefaultValue() != null && !metadataFile.getNumericDefaultValue().isEmpty()) {
						final String defaultEmptyValue = doGetNumericDefaultValue();
						if (defaultEmptyValue != null) {
							try {
								ret = doGetShort(metCol, defaultEmptyValue);
							} catch (Exception e2) {
								throw new SQLException(Messages.getString("FileDriverResultSet.9"), e2);
							}
						}
					}
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.10") + columnIndex
					+ Messages.getString("FileDriverResultSet.11"));
		}

		return ret;
	}

	private short doGetShort(final IMetadataColumn metCol, final String str) throws Exception {
		if (metCol.getConverter() != null) {
			final BigDecimal parsed = metCol.getConverter().parse(str, getReader().getEncoding(), metCol);
			if (parsed != null) {
				return parsed.shortValue();
			} else {
				// A converter that yields null marks the value null and returns 0.
				previousNull = true;
				return 0;
			}
		} else {
			// Without a converter, plain Short.parseShort is used, so text outside -32768..32767
			// is a conversion error.
			return Short.parseShort(str);
		}
	}

	/**
	 * Gets the INT value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public int getInt(final int columnIndex) throws SQLException {

		final IMetadataColumn metCol = getMetadataColumn(columnIndex);

		try {
			// Internal columns are looked up first, and their long value is narrowed to int.
			final Integer value = getInternalInt(metCol);
            if (value != null) {
                return value;
            }
		} catch (final Exception e) {
			throw new SQLException(e);
		}

		int ret = 0;
		previousNull = false;
		try {

			String str = currentRowValues[columnIndex - 1];

			// trim if decimalFormat is not use
			if (metCol.getConverter() == null && str != null) {
				str = str.trim();
			}

			if (str == null || str.isEmpty()) {
				if (metadataFile.getNumericDefaultValue() == null || metadataFile.getNumericDefaultValue().isEmpty()) {
					previousNull = true;
					return ret;
				} else {
					str = metadataFile.getNumericDefaultValue();
				}
			}

			try {
				ret = doGetInt(metCol, str);
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "int");

				// Same fallback as getShort: setToNull marks the value null, and setToEmptyValue
				// parses the numeric default.
				if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull) {
					previousNull = true;
				} else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue) {
					if (metadataFile.getNumericDefaultValue() != null && !metadataFile.getNumericDefaultValue().isEmpty()) {
						final String defaultEmptyValue = doGetNumericDefaultValue();
						if (defaultEmptyValue != null) {
							try {
								ret = doGetInt(metCol, defaultEmptyValue);
							} catch (Exception e2) {
								throw new SQLException(Messages.getString("FileDriverResultSet.12"), e2);
							}
						}
					}
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.13") + columnIndex
					+ Messages.getString("FileDriverResultSet.14"));
		}

		return ret;
	}

	private int doGetInt(final IMetadataColumn metCol, final String str) throws Exception {
		if (metCol.getConverter() != null) {
			final BigDecimal parsed = metCol.getConverter().parse(str, getReader().getEncoding(), metCol);
			if (parsed != null) {
				return parsed.intValue();
			} else {
				previousNull = true;
				return 0;
			}
		} else {
			return Integer.parseInt(str);
		}
	}

	/**
	 * Gets the LONG value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public long getLong(final int columnIndex) throws SQLException {
		final IMetadataColumn metCol = getMetadataColumn(columnIndex);
		
		try {
			final Long value = getInternalLong(metCol);
            if (value != null) {
                return value;
            }
		} catch (final Exception e) {
			throw new SQLException(e);
		}

		long ret = 0;
		previousNull = false;
		try {
			
			String str = currentRowValues[columnIndex - 1];

			// trim if decimalFormat is not use
			if (metCol.getConverter() == null && str != null) {
				str = str.trim();
			}

			if (str == null || str.isEmpty()) {
				if (metadataFile.getNumericDefaultValue() == null || metadataFile.getNumericDefaultValue().isEmpty()) {
					previousNull = true;
					return ret;
				} else {
					str = metadataFile.getNumericDefaultValue();
				}
			}

			try {
				ret = doGetLong(metCol, str);
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "long");

				// Same fallback as getShort: setToNull marks the value null, and setToEmptyValue
				// parses the numeric default.
				if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull) {
					previousNull = true;
				} else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue) {
					if (metadataFile.getNumericDefaultValue() != null && !metadataFile.getNumericDefaultValue().isEmpty()) {
						final String defaultEmptyValue = doGetNumericDefaultValue();
						if (defaultEmptyValue != null) {
							try {
								ret = doGetLong(metCol, defaultEmptyValue);
							} catch (Exception e2) {
								throw new SQLException(Messages.getString("FileDriverResultSet.15"), e2);
							}
						}
					}
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.16") + columnIndex
					+ Messages.getString("FileDriverResultSet.17"));
		}

		return ret;
	}

	private long doGetLong(final IMetadataColumn metCol, final String str) throws Exception {
		if (metCol.getConverter() != null) {
			final BigDecimal parsed = metCol.getConverter().parse(str, getReader().getEncoding(), metCol);
			if (parsed != null) {
				return parsed.longValue();
			} else {
				previousNull = true;
				return 0;
			}
		} else {
			return Long.parseLong(str);
		}
	}

	/**
	 * Gets the FLOAT value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public float getFloat(final int columnIndex) throws SQLException {
		float ret = 0;
		previousNull = false;
		try {
			final IMetadataColumn metCol = fResultSetMetadata.columns[columnIndex - 1].lstExpressionColumns
					.firstEntry().getValue();

			String str = currentRowValues[columnIndex - 1];

			// trim if decimalFormat is not use
			if (metCol.getConverter() == null && str != null) {
				str = str.trim();
			}

			if (str == null || str.isEmpty()) {
				if (metadataFile.getNumericDefaultValue() == null || metadataFile.getNumericDefaultValue().isEmpty()) {
					previousNull = true;
					return ret;
				} else {
					str = metadataFile.getNumericDefaultValue();
				}
			}

			try {
				if (metCol.getConverter() != null) {
					final BigDecimal parsed = metCol.getConverter().parse(str, getReader().getEncoding(), metCol);
					if (parsed != null) {
						ret = parsed.floatValue();
					} else {
						previousNull = true;
					}
				} else {
					// Without a converter, the column's decimal format parses the text, so
					// grouping and decimal symbols follow that format. There is no error-mode
					// fallback, and a bad value gives 0.
					ret = metCol.getDecimalFormat().parse(str).floatValue();
				}
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "float");
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.18") + columnIndex
					+ Messages.getString("FileDriverResultSet.19"));
		}

		return ret;
	}

	/**
	 * Gets the DOUBLE value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public double getDouble(final int columnIndex) throws SQLException {
		double ret = 0;
		previousNull = false;
		try {
			final IMetadataColumn metCol = fResultSetMetadata.columns[columnIndex - 1].lstExpressionColumns
					.firstEntry().getValue();

			String str = currentRowValues[columnIndex - 1];

			// trim if decimalFormat is not use
			if (metCol.getConverter() == null && str != null) {
				str = str.trim();
			}

			if (str == null || str.isEmpty()) {
				if (metadataFile.getNumericDefaultValue() == null || metadataFile.getNumericDefaultValue().isEmpty()) {
					previousNull = true;
					return ret;
				} else {
					str = metadataFile.getNumericDefaultValue();
				}
			}

			try {
				final Number numberRet = doGetNumber(metCol, str);
				if (numberRet == null) {
					previousNull = true;
				} else {
					ret = numberRet.doubleValue();
				}
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "double");

				// Same fallback as getShort, except that a default parsed to null also marks the
				// value null.
				if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull) {
					previousNull = true;
				} else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue) {
					if (metadataFile.getNumericDefaultValue() != null && !metadataFile.getNumericDefaultValue().isEmpty()) {
						final String defaultEmptyValue = doGetNumericDefaultValue();
						if (defaultEmptyValue != null) {
							try {
								final Number numberRet = doGetNumber(metCol, defaultEmptyValue);
								if (numberRet == null) {
									previousNull = true;
								} else {
									ret = numberRet.doubleValue();
								}
							} catch (Exception e2) {
								throw new SQLException(Messages.getString("FileDriverResultSet.20"), e2);
							}
						}
					}
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.21") + columnIndex
					+ Messages.getString("FileDriverResultSet.22"));
		}

		return ret;
	}

	/**
	 * not implemented
	 */
	@Override
	public BigDecimal getBigDecimal(final int columnIndex, final int scale) throws SQLException {
		return null;
	}

	/**
	 * Gets the BYTES value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public byte[] getBytes(final int columnIndex) throws SQLException {
		final IMetadataColumn metCol = getMetadataColumn(columnIndex);
		if (metCol instanceof FileContentColumn) {
			try {
				return  readFully();
			} catch (IOException e) {
				throw new SQLException(e);
			}
		} else if ((metCol instanceof FileColumn)) {
            try {
				final String value = getInternalString(metCol);
				if (value != null) {
					return value.getBytes();
				}
			} catch (FileNotFoundException e) {
				throw new SQLException(e);
			}
			
		}

		byte[] ret = null;
		
		try {
		
			final String str = currentRowValues[columnIndex - 1];
			try {
				ret = str == null ? null : str.getBytes();
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "bytes");
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.23") + columnIndex
					+ Messages.getString("FileDriverResultSet.24"));
		}
		return ret;
	}

	/**
	 * Gets the DATE value of columnIndex, parse it and return the value. Use the
	 * default torrimex date format if no format has been given in the metadatas
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public Date getDate(final int columnIndex) throws SQLException {

		final IMetadataColumn metCol = getMetadataColumn(columnIndex);

		try {
			final Date value = getInternalDate(metCol);
            if (value != null) {
                return value;
            }
		} catch (final Exception e) {
			throw new SQLException(e);
		}

		Date ret = null;
		DateFormat dateFormat = null;

		previousNull = false;
		boolean hasError = false;
		try {
			dateFormat = metCol.getDateFormat();
			// Without a column format, the default date format is used strictly, so out-of-range
			// fields such as month 13 fail instead of rolling over.
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat(MetadataServer.DEFAULT_DATE_FORMAT);
				dateFormat.setLenient(false);
			}
		} catch (final Exception e) {
			checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
					FileDriver.FD_CODE_MSG.FD_010_008, null, e.getMessage());
			return null;
		}

		try {
			String str = currentRowValues[columnIndex - 1];
			// A null value returns null without setting wasNull.
			if (str == null) {
				return null;
			} else {
				str = str.trim();
			}
			if (str.isEmpty()) {
				if (metadataFile.getDateDefaultValue() == null || metadataFile.getDateDefaultValue().isEmpty()) {
					previousNull = true;
					return ret;
				} else {
					str = metadataFile.getDateDefaultValue();
				}
			}

			try {
				// A value longer than the display size counts as an error and is not parsed at
				// all.
				if (metadataFile.getFieldErrorBehaviour().hasCheckSize() &&  str.length() > metCol.getDisplaySize()) {
					checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
							FileDriver.FD_CODE_MSG.FD_010_006, str,
							metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.ignoreError, String.valueOf(str.length()),
							String.valueOf(metCol.getDisplaySize()));
					hasError = true;
				} else {
					ret = new java.sql.Date(dateFormat.parse(str).getTime());
				}
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex), FileDriver.FD_CODE_MSG.FD_010_007, str,
						"date");
				hasError = true;
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.25") + columnIndex
					+ Messages.getString("FileDriverResultSet.26"));
		}

		if (hasError) {
			if(metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull){
				return null;
			}
			else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue && metadataFile.getDateDefaultValue() != null && !metadataFile.getDateDefaultValue().isEmpty()) {
			    try {
			        ret = new java.sql.Date(metCol.getDefaultDateFormat().parse(metadataFile.getDateDefaultValue()).getTime());
                } catch (final ParseException e1) {
                    // For retro compatibility
                    if (metCol.getDefaultDateFormat() == metCol.getDateFormat()) {
                        throw new SQLException(Messages.getString("FileDriverResultSet.28"), e1);
                    }

                    try {
                        ret = new java.sql.Date(metCol.getDateFormat().parse(metadataFile.getDateDefaultValue()).getTime());
                    } catch (final ParseException e2) {
						throw new SQLException(Messages.getString("FileDriverResultSet.27"), e2);
                    }
                }
			}
		}

		return ret;
	}

	/**
	 * Gets the TIME value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public Time getTime(final int columnIndex) throws SQLException {
		Time ret = null;
		previousNull = false;
		try {
			final String str = Objects.toString(currentRowValues[columnIndex - 1], "").trim();
			if (str.equals("")) {
				previousNull = true;
				return ret;
			}
			try {
				// Time.valueOf accepts only the hh:mm:ss form, and no column format applies here.
				ret = Time.valueOf(str);
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "Time");
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.29") + columnIndex
					+ Messages.getString("FileDriverResultSet.30"));
		}
		return ret;
	}

	/**
	 * Gets the TIMESTAMP value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public Timestamp getTimestamp(final int columnIndex) throws SQLException {
		final IMetadataColumn metCol = getMetadataColumn(columnIndex);

		try {
			final Timestamp value = getInternalTimestamp(metCol);
            if (value != null) {
                return value;
            }
		} catch (final Exception e1) {
			throw new SQLException(e1);
		}

		Timestamp ret = null;
		previousNull = false;
		boolean hasError = false;
		DateFormat dateFormat = null;
		try {
			dateFormat = metCol.getDateFormat();
		} catch (final Exception e) {
			checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
					FileDriver.FD_CODE_MSG.FD_010_009, null, e.getMessage());
			return null;
		}

		try {
			String str = currentRowValues[columnIndex - 1];
			if (str == null) {
				return null;
			} else {
				str = str.trim();
			}
			if (str.isEmpty()) {
				// Only a null default marks the value null. An empty default string goes on to the
				// parse.
				if (metadataFile.getTimestampDefaultValue() == null) {
					previousNull = true;
					return ret;
				} else {
					str = metadataFile.getTimestampDefaultValue();
				}
			}
			try {
				if (metadataFile.getFieldErrorBehaviour().hasCheckSize() &&  str.length() > metCol.getDisplaySize()) {
					checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
							FileDriver.FD_CODE_MSG.FD_010_006, str,
							metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.ignoreError, String.valueOf(str.length()),
							String.valueOf(metCol.getDisplaySize()));
					hasError = true;
				} else {
					ret = new java.sql.Timestamp(dateFormat.parse(str).getTime());
				}
			} catch (final Exception e) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_007, str, "timestamp");
				hasError = true;
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new SQLException(Messages.getString("FileDriverResultSet.31") + columnIndex
					+ Messages.getString("FileDriverResultSet.32"));
		}
		if (hasError) {
			if(metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull){
				return null;
			}
			else if(metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue && metadataFile.getTimestampDefaultValue() != null && !metadataFile.getTimestampDefaultValue().isEmpty()) {

			    try {
                    ret = new java.sql.Timestamp(metCol.getDefaultDateFormat().parse(metadataFile.getTimestampDefaultValue()).getTime());
			    } catch (final ParseException e1) {
			        // For retro compatibility
			        if (metCol.getDefaultDateFormat() == metCol.getDateFormat()) {
				        throw new SQLException(Messages.getString("FileDriverResultSet.34"), e1);
                    }
                    try {
						ret = new java.sql.Timestamp(metCol.getDateFormat().parse(metadataFile.getTimestampDefaultValue()).getTime());
					} catch (final ParseException e2) {
						throw new SQLException(Messages.getString("FileDriverResultSet.33"), e2);
					}
                }
			}
		}
		return ret;
	}

	/**
	 * Gets the INPUTSTREAM value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public InputStream getAsciiStream(final int columnIndex) throws SQLException {
		final IMetadataColumn col = getMetadataColumn(columnIndex);
        if (col instanceof FileContentColumn) {

            try {
				// The whole file is decoded with the file charset and then encoded as US-ASCII, so
				// characters outside ASCII are not kept as they were.
				String str = readFully(readerCharSetName);
				return new ByteArrayInputStream(str.getBytes("US-ASCII"));
			} catch (IOException e) {
				throw new SQLException(e);
			}

        } else {
    
    		String val;
			try {
				val = getInternalString(col);
			} catch (FileNotFoundException e) {
				throw new SQLException(e);
			}
			if (val != null) {
				try {
					return new ByteArrayInputStream(val.getBytes("US-ASCII"));
				} catch (final UnsupportedEncodingException e) {
					throw new SQLException(e);
				}
	
			} else {
				InputStream ret = null;
				final String str = currentRowValues[columnIndex - 1];
				try {
					// Row values are encoded with the platform default charset, not US-ASCII.
					ret = str == null ? null : new ByteArrayInputStream(str.getBytes());
				} catch (final Exception e) {
					checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
							FileDriver.FD_CODE_MSG.FD_010_007, str, " asciiStream");
				}
				
				return ret;
			}
        }
	}

	/**
	 * not implemented
	 */
	@Override
	public InputStream getUnicodeStream(final int columnIndex) throws SQLException {
		return null;
	}

	/**
	 * Gets the BINARYSTREAM value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public InputStream getBinaryStream(final int columnIndex) throws SQLException {
        final IMetadataColumn col = getMetadataColumn(columnIndex);
        if (col instanceof FileContentColumn) {
            try {
				// For a file-content column, the stream of the current input is returned
				// undecoded.
				return input.getInputStream();
			} catch (IOException e) {
				throw new SQLException(e);
			}

        } else {
    		return getAsciiStream(columnIndex);
        }
	}

	/**
	 * get the string value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the String value for the column
	 * @throws SQLException
	 */
	@Override
	public String getString(final String columnName) throws SQLException {
		return getString(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the boolean value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the boolean value for the column
	 * @throws SQLException
	 */
	@Override
	public boolean getBoolean(final String columnName) throws SQLException {
		return getBoolean(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the byte value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the byte value for the column
	 * @throws SQLException
	 */
	@Override
	public byte getByte(final String columnName) throws SQLException {
		return getByte(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the short value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the short value for the column
	 * @throws SQLException
	 */
	@Override
	public short getShort(final String columnName) throws SQLException {
		return getShort(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the int value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the int value for the column
	 * @throws SQLException
	 */
	@Override
	public int getInt(final String columnName) throws SQLException {
		return getInt(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the long value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the long value for the column
	 * @throws SQLException
	 */
	@Override
	public long getLong(final String columnName) throws SQLException {
		return getLong(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the float value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the float value for the column
	 * @throws SQLException
	 */
	@Override
	public float getFloat(final String columnName) throws SQLException {
		return getFloat(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the double value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the double value for the column
	 * @throws SQLException
	 */
	@Override
	public double getDouble(final String columnName) throws SQLException {
		return getDouble(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the BigDecimal value of the columnName, the scale is ignored
	 */
	@Override
	public BigDecimal getBigDecimal(final String columnName, final int scale) throws SQLException {
		return getBigDecimal(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the bytes value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the bytes value for the column
	 * @throws SQLException
	 */
	@Override
	public byte[] getBytes(final String columnName) throws SQLException {
		return getBytes(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the date value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the date value for the column
	 * @throws SQLException
	 */
	@Override
	public Date getDate(final String columnName) throws SQLException {
		return getDate(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the time value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the time value for the column
	 * @throws SQLException
	 */
	@Override
	public Time getTime(final String columnName) throws SQLException {
		return getTime(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the timestamp value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the timestamp value for the column
	 * @throws SQLException
	 */
	@Override
	public Timestamp getTimestamp(final String columnName) throws SQLException {
		return getTimestamp(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the inputstream value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the inputstream value for the column
	 * @throws SQLException
	 */
	@Override
	public InputStream getAsciiStream(final String columnName) throws SQLException {
		return getAsciiStream(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the unicode stream value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the unicode stream value for the column
	 * @throws SQLException
	 */
	@Override
	public InputStream getUnicodeStream(final String columnName) throws SQLException {
		return getUnicodeStream(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the binary stream value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the binary stream value for the column
	 * @throws SQLException
	 */
	@Override
	public InputStream getBinaryStream(final String columnName) throws SQLException {
		return getBinaryStream(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * get the resultsetmetadata of the result set
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return fResultSetMetadata;
	}

	/**
	 * get the object value according to the column type
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the object of the column
	 * @throws SQLException
	 */
	@Override
	public Object getObject(final int columnIndex) throws SQLException {
		final int columnType = fResultSetMetadata.getColumnType(columnIndex);
		// Only NUMERIC, TIMESTAMP and DATE get a typed value. Every other type comes back as a
		// string.
		switch (columnType) {
			case Types.NUMERIC:
				return getBigDecimal(columnIndex);
			case Types.VARCHAR:
				return getString(columnIndex);
			case Types.TIMESTAMP:
				return getTimestamp(columnIndex);
			case Types.DATE:
				return getDate(columnIndex);
			default:
				return getString(columnIndex);
		}
	}

	/**
	 * get the string of the object of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public Object getObject(final String columnName) throws SQLException {
		// Always returns the string value, without the type dispatch of getObject(int).
		return getString(columnName);
	}

	/**
	 * get the columnName index
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the index of the column
	 * @throws SQLException
	 */
	@Override
	public int findColumn(final String columnName) throws SQLException {
		return fResultSetMetadata.getColumnId(columnName);
	}

	/**
	 * Gets the READER value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public Reader getCharacterStream(final int columnIndex) throws SQLException {

        final IMetadataColumn col = getMetadataColumn(columnIndex);
        if (col instanceof FileContentColumn) {
			return new StringReader(getString(columnIndex));
		}

        final String str = currentRowValues[columnIndex - 1];
		try {
			return str == null ? null : new StringReader(str);
		} catch (final Exception e) {
			final String name = getMetaData().getColumnName(columnIndex);
			throw new SQLException("Line: " + getRow() + Messages.getString("FileDriverResultSet.35") + name
					+ Messages.getString("FileDriverResultSet.36") + str + Messages.getString("FileDriverResultSet.37")
					+ "a java.io.Reader object", e);
		}
	}

	/**
	 * get the character stream value of the columnName
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the character stream value for the column
	 * @throws SQLException
	 */
	@Override
	public Reader getCharacterStream(final String columnName) throws SQLException {
		return getCharacterStream(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * Gets the BIGDECIMAL value of columnIndex, parse it and return the value
	 * 
	 * @param columnIndex
	 *            : index of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@SuppressWarnings("boxing")
	@Override
	public BigDecimal getBigDecimal(final int columnIndex) throws SQLException {
		final IMetadataColumn metCol = getMetadataColumn(columnIndex);

		try {
			// Internal columns answer with a long value.
			final Long value = getInternalLong(metCol);
            if (value != null) {
                return new BigDecimal(value);
            }
		} catch (final Exception e) {
			throw new SQLException(e);
		}

		BigDecimal ret = null;
		previousNull = false;
		boolean hasError = false;
		String str = currentRowValues[columnIndex - 1];
		// A null row value returns null without setting wasNull.
		if (str == null) {
			return null;
		} else if (metCol.getConverter() == null) {
			str = str.trim();
		}
		if (str.isEmpty()) {
			final String defaultEmptyValue = doGetNumericDefaultValue();
			if (defaultEmptyValue == null) {
				previousNull = true;
				return ret;
			} else {
				str = metadataFile.getNumericDefaultValue();
			}
		}

		try {
			// The cast needs the converter or the column's decimal format to yield a BigDecimal.
			// Any other Number type ends in the catch as a conversion error.
			ret = (BigDecimal) doGetNumber(metCol, str);
		} catch (final Exception e1) {
			checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
					FileDriver.FD_CODE_MSG.FD_010_007, str, " BigDecimal");
			ret = null;
		}

		if (ret != null && metadataFile.getFieldErrorBehaviour().hasCheckSize()) {

			// Precision is the total digit count and scale is the number of digits after the
			// point. A negative scale stands for trailing zeros, which count toward precision.
			// Example: 1.2E+3 has unscaled value 12, scale -2 and precision 2, so it is checked as
			// 4 digits with scale 0. 123.45 has precision 5 and scale 2.
			int scale = ret.scale();
			int precision = ret.precision();
			if (scale < 0) {
				precision -= scale;
				scale = 0;
			}

			if (metCol.getDisplaySize() < precision) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_010, str,
						metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.ignoreError, String.valueOf(precision),
						String.valueOf(metCol.getDisplaySize()));
				hasError = true;
			}
			if (metCol.getScale() < scale) {
				checkOnFieldError(columnIndex, getMetaData().getColumnName(columnIndex),
						FileDriver.FD_CODE_MSG.FD_010_011, str,
						metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.ignoreError, String.valueOf(scale),
						String.valueOf(metCol.getScale()));
				hasError = true;
			}
		}

		if (hasError) {
			if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToNull) {
				ret = null;
			} else if (metadataFile.getFieldErrorBehaviour().getErrorMode() == MetadataFile.ErrorMode.setToEmptyValue) {
				final String defaultEmptyValue = doGetNumericDefaultValue();
				if (defaultEmptyValue != null) {
					try {
						ret = (BigDecimal) doGetNumber(metCol, defaultEmptyValue);
					} catch (Exception e2) {
						throw new SQLException(Messages.getString("FileDriverResultSet.38"), e2);
					}
				}
			}
		}

		return ret;
	}

	private String doGetNumericDefaultValue() {
		if (metadataFile.getNumericDefaultValue() != null && !metadataFile.getNumericDefaultValue().isEmpty()) {
			return metadataFile.getNumericDefaultValue();
		} else {
			return null;
		}
	}

	private Number doGetNumber(final IMetadataColumn metCol, final String str) throws Exception {
		if (metCol.getConverter() != null) {
			return metCol.getConverter().parse(str, getReader().getEncoding(), metCol);
		} else {
			return metCol.getDecimalFormat().parse(str);
		}
	}

	/**
	 * Gets the BIGDECIMAL value of columnName, parse it and return the value
	 * 
	 * @param columnName
	 *            : name of the column
	 * @return the value of the column
	 * @throws SQLException
	 */
	@Override
	public BigDecimal getBigDecimal(final String columnName) throws SQLException {
		return getBigDecimal(fResultSetMetadata.getColumnId(columnName));
	}

	/**
	 * @return true if no row has been read yet
	 * @throws SQLException
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException {
		return currentRowInFile == -1;
	}

	/**
	 * @return true if the current row index in the file is the first one
	 * @throws SQLException
	 */
	@Override
	public boolean isFirst() throws SQLException {
		return currentRowInFile == 0;
	}

	@Override
	public boolean isLast() throws SQLException {
		// lastRow stays at -10 until the end of the last input has been read. It then holds the
		// absolute index of the first slot past the data. Before any fetch, firstRowInFetch is -1
		// and currentRowInFetch is 0, so their sum is -1; the -10 sentinel keeps that state from
		// matching. Example: 3 data lines with a fetch size of 100 give lastRow 3, so rows 0, 1
		// and 2 are served and the fourth call to next() stops.
		return (firstRowInFetch + currentRowInFetch == lastRow);
	}

	/**
	 * @return the number of the current row, starting at 1
	 * @throws SQLException
	 */
	@Override
	public int getRow() throws SQLException {
		// 1-based, and skipped lines are counted too, so it gives the index among lines read
		// rather than among rows returned.
		return firstRowInFetch + currentRowInFetch + 1;
	}

	/**
	 * Sets the number of rows read at each fetch
	 * 
	 * @param rows
	 *            : the fetch size
	 * @throws SQLException
	 */
	@Override
	public void setFetchSize(final int rows) throws SQLException {
		fetchSize = rows;
	}

	/**
	 * @return the number of rows read at each fetch
	 * @throws SQLException
	 */
	@Override
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	/**
	 * @return the type of the result set
	 * @throws SQLException
	 */
	@Override
	public int getType() throws SQLException {
		return isScrollable;
	}

	/**
	 * @return the statement which produced this result set
	 * @throws SQLException
	 */
	@Override
	public Statement getStatement() throws SQLException {
		return statement;
	}

	public ITorrimexReader getReader() throws IOException {
		return input.getReader();
	}

	private String readFully(String encoding) throws IOException {
        return new String(readFully(), encoding);
    }

	private byte[] readFully() throws IOException {
		// The whole current input is read into memory. Each call opens and closes a fresh stream
		// from the input set.
		try (InputStream is = input.getInputStream()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = is.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			return baos.toByteArray();
		}
    }
	
	public IMetadataColumn getMetadataColumn(int columnIndex) {
	    // Column indexes are 1-based, and each result column maps to its first expression column.
	    return fResultSetMetadata.getColumns()[columnIndex - 1].getLstExpressionColumns().firstEntry().getValue();
	}

	private Date getInternalDate(final IMetadataColumn col) throws SQLException {
	    if (col instanceof FileColumn) {
	        try {
                return ((FileColumn) col).getDate(getFile());
			} catch (Throwable e) {
				throw new SQLException(e);
			}
	    }
	    return null;
	}

    private Timestamp getInternalTimestamp(final IMetadataColumn col) throws SQLException {
        if (col instanceof FileColumn) {
            try {
                return ((FileColumn) col).getTimestamp(getFile());
            } catch (Throwable e) {
                throw new SQLException(e);
            }
        }
        return null;
    }

	private Long getInternalLong(final IMetadataColumn col) throws SQLException {
        if (col instanceof FileColumn) {
            try {
                return ((FileColumn) col).getLong(getFile());
			} catch (Throwable e) {
				throw new SQLException(e);
			}
		} else if (col instanceof FileNumberColumn) {
			return getFileNumber();
        }
        
        return null;
    }

    private Integer getInternalInt(final IMetadataColumn col) throws SQLException {
        final Long l = getInternalLong(col);
        if (l != null) {
            // Long.intValue keeps only the low 32 bits.
            return l.intValue();
        }
        return null;
    }

    private Boolean getInternalBoolean(final IMetadataColumn col) throws SQLException {
        if (col instanceof FileColumn) {
			try {
				return ((FileColumn) col).getBoolean(getFile());
			} catch (Throwable e) {
				throw new SQLException(e);
			}
        }
        return null;
    }

    private String getInternalString(final IMetadataColumn col) throws FileNotFoundException, SQLException {
        if (col instanceof FileColumn) {
			try {
				return ((FileColumn) col).getString(getFile());
			} catch (Throwable e) {
				throw new SQLException(e);
			}
        } else if (col instanceof FileContentColumn) {
			try {
				return  readFully(readerCharSetName);
			} catch (IOException e) {
				throw new SQLException(e);
			}
        } else if (col instanceof FileNumberColumn) {
			return String.valueOf(getFileNumber());
		}
        return null;
	
    }
	public long getFileNumber() {
		// In this class every input counts as file number 1.
		return 1;
	}
	IInputStreamSet input;
	
	boolean multiSource = false;

	public void setReader(final IInputStreamSet input) {
		this.input = input;
	}
	
	int readLineModeVersion = 1;

	public void setReadLineModeVersion(final int mode) throws SQLException {
		// Only modes 1 and 2 exist.
		if (mode != 1 && mode != 2) {
			throw new SQLException(Messages.getString("FileDriverResultSet.39"));
		}
		if (mode == 2) {
			// Positional files have no field parser to switch, so only the stored mode changes for
			// them.
			if (fieldParser != null) {
				fieldParser.newParserMode = true;
			}
		}
		readLineModeVersion = mode;
	}
}
