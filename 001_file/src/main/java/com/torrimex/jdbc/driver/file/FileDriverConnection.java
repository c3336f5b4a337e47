/*
 * Gives JDBC access to flat files whose layout comes from an XML description: a server root,
 * nested directories, files with their read and write options, records, fields, computed fields
 * and filters, all parsed into a MetadataServer tree. The description comes from constructor
 * properties, setMetadata, setClientInfo, an XML file, or an XML block embedded in the SQL passed
 * to prepareStatement, which then applies to that statement only. Statements are kept in a shared
 * list so close() can close them. Output writers are shared per key and counted by use. The log
 * file must be named with setLogFileName and opened with openLogFile before log() writes.
 */
package com.torrimex.jdbc.driver.file;

import com.torrimex.jdbc.driver.file.fileMetadata.Dataypes;
import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataDirectory;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFilter;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataServer;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.FileColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.FileContentColumn;
import com.torrimex.jdbc.driver.file.fileMetadata.internal.InternalColumn;
import com.torrimex.jdbc.driver.file.parser.MetadataValueObject;
import com.torrimex.jdbc.driver.file.tools.XPathAPI;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactoryConfigurationException;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.insert.Insert;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileDriverConnection extends AbstractConnection {

  /**
   * Wrapped as a synchronized list because statements are added and removed through separate
   * calls. close() iterates over a copy, so the list may change while each statement closes.
   */
  private List<Statement> statements = Collections.synchronizedList(new ArrayList<>());

  /**
   * Every method that installs metadata sets this to true. While it is false, prepareStatement
   * rejects SQL that carries no embedded XML definition.
   */
  private boolean hasMedatada = false;

  /**
   * Current description of directories and files. It is replaced whenever metadata is loaded again
   * and is closed and set to null by close().
   */
  MetadataServer metServ = null;

  String numericPadChar = " ";

  String stringPadChar = " ";

  /**
   * setLogFileName must be called first. Parent directories are created if needed, and
   * FileOutputStream without the append flag truncates an existing log. useLogFile is set only
   * after the stream opened, so log() never writes when opening failed.
   */
  public void openLogFile() throws SQLException {
    try {
      File f = new File(logFileName);
      if (f.getParentFile() != null)
        f.getParentFile().mkdirs();
      f = null;
      fstream = new FileOutputStream(logFileName);
    } catch (FileNotFoundException e) {
      throw new SQLException(Messages.getString("FileDriverConnection.0"), e);
    }
    useLogFile = true;
  }

  /**
   * Does nothing until openLogFile has succeeded. Each entry is the current time (pattern
   * year/month/day hour:minute:second.millis), " : ", the text and the platform line separator,
   * encoded with the default charset. A new SimpleDateFormat is built on every call because that
   * class is not thread-safe.
   */
  public void log(String data) throws SQLException {
    if (useLogFile) {
      DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
      try {
        String sMess = dateFormat.format(new Date()) + " : ";
        sMess += data + System.getProperty("line.separator");
        fstream.write(sMess.getBytes());
      } catch (IOException e) {
        // The I/O failure is echoed to standard output before it is rethrown as SQLException,
        // since the log itself cannot record it.
        System.out.println("FileDriverConnection::log, IO Exception : " + e.getMessage());
        throw new SQLException(Messages.getString("FileDriverConnection.1") + e.getMessage(), e);
      }
    }
  }

  private String logFileName = null;

  public String getLogFileName() {
    return logFileName;
  }

  public void setLogFileName(String logFileName) {
    this.logFileName = logFileName;
  }

  public MetadataServer getMetadataServer() {
    return metServ;
  }

  /**
   * Installing a server through this setter also marks the connection as having metadata.
   */
  public void setMetadataServer(MetadataServer metServ) {
    this.metServ = metServ;
    hasMedatada = true;
  }

  public boolean hasMedatada() {
    return hasMedatada;
  }

  /**
   * Can clear the flag while metServ stays set, which makes prepareStatement demand embedded XML
   * again.
   */
  public void setHasMedatada(boolean hasMedatada) {
    this.hasMedatada = hasMedatada;
  }

  /**
   * Builds one directory and, recursively, its sub-directories, returning a flat list with this
   * directory first and descendants after it in document order. The path is the parent's path, a
   * separator and the path attribute; for example, parent "data" and path "in" give "data/in" on
   * Unix. The path, name and id attributes are read without a fallback.
   */
  private List<MetadataDirectory> parseDir(Node nodedir, MetadataDirectory parent) throws SQLException {
    List<MetadataDirectory> list = new ArrayList<MetadataDirectory>();
    MetadataDirectory dir = new MetadataDirectory();
    list.add(dir);
    String path;
    if (parent != null)
      path = parent.getPath() + File.separator;
    else
      path = "";
    path += nodedir.getAttributes().getNamedItem("path").getNodeValue();
    dir.setPath(path);
    dir.setPathName(nodedir.getAttributes().getNamedItem("name").getNodeValue());
    dir.setId(nodedir.getAttributes().getNamedItem("id").getNodeValue());
    NodeList lstNodeFiles = nodedir.getChildNodes();
    int nbNodeFiles = 0;
    // First pass only counts direct "file" children so the array can be sized exactly. Nested
    // "directory" children are not counted because their files belong to the child directory.
    for (int ctNode = 0; ctNode < lstNodeFiles.getLength(); ctNode++) {
      Node nFile = lstNodeFiles.item(ctNode);
      if (nFile.getNodeName().equals("file"))
        nbNodeFiles++;
    }

    MetadataFile[] lstFiles = new MetadataFile[nbNodeFiles];
    nbNodeFiles = 0;
    for (int j = 0; j < lstNodeFiles.getLength(); j++) {
      Node nFile = lstNodeFiles.item(j);
      if (nFile.getNodeName().equals("file")) {
        MetadataFile file = new MetadataFile(dir);
        file.setId(nFile.getAttributes().getNamedItem("id").getNodeValue());
        // Optional attributes follow one pattern. getNamedItem returns null for a missing
        // attribute, and the resulting NullPointerException, like any parse error, is caught. The
        // file then keeps its own default, or the value set in the catch block.
        try {
          file.setHexaLineSeparator(nFile.getAttributes().getNamedItem("lineSeparator").getNodeValue());
        } catch (Exception e) {
        }
        try {
          file.setHexaFieldSeparator(nFile.getAttributes().getNamedItem("fieldSeparator").getNodeValue());
        } catch (Exception e) {
        }
        try {
          file.setHexaStringDelimiter(nFile.getAttributes().getNamedItem("stringDelimiter").getNodeValue());
        } catch (Exception e) {
        }
        try {
          file.setHexaDecimalSeparator(nFile.getAttributes().getNamedItem("decimalSeparator").getNodeValue());
        } catch (Exception e) {
        }
        try {
          file.setEscapeChar(nFile.getAttributes().getNamedItem("escapeChar").getNodeValue());
        } catch (Exception e) {
        }
        try {
          String tmp = nFile.getAttributes().getNamedItem("encloseAllWithDelim").getNodeValue();
          file.setAddDelimiterToAll(Boolean.parseBoolean(tmp));
        } catch (Exception e) {
        }
        // header and lineToSkip both set how many leading lines are skipped. For example,
        // header="2" with lineToSkip="5" gives 5, and header="3" with lineToSkip="1" gives 3. A
        // non-numeric value counts as absent.
        int headerSize = 0;
        try {
          headerSize = Integer.parseInt(nFile.getAttributes().getNamedItem("header").getNodeValue());
        } catch (Exception e) {
        }
        try {
          // When both header and lineToSkip exist, the larger one is kept
          int tmp = Integer.parseInt(nFile.getAttributes().getNamedItem("lineToSkip").getNodeValue());
          if (tmp > headerSize) {
            headerSize = tmp;
          }
        } catch (Exception e) {
        }
        file.setHeaderSize(headerSize);

        // Lines to drop at the end of the file. Defaults to 0 when missing or not an integer.
        int lastLineToSkip = 0;
        try {
          lastLineToSkip = Integer.parseInt(nFile.getAttributes().getNamedItem("lastLineToSkip").getNodeValue());
        } catch (Exception e) {
        }
        file.setLastLineToSkip(lastLineToSkip);

        try {
          boolean tmp = Boolean.parseBoolean(nFile.getAttributes().getNamedItem("fieldErrorRedirectToBadFile").getNodeValue());
          file.getFieldErrorBehaviour().setRedirectToBadFile(tmp);
        } catch (Exception e) {
        }

        // An empty fieldErrorRule means raiseException. A missing attribute skips the setter, so
        // the behaviour keeps its own default.
        try {
          String tmp = nFile.getAttributes().getNamedItem("fieldErrorRule").getNodeValue();
          if (tmp == null || tmp.isEmpty()) {
            tmp = "raiseException";
          }
          file.getFieldErrorBehaviour().setErrorMode(MetadataFile.ErrorMode.from(tmp));
        } catch (Exception e) {
        }
        try {
          String tmp = nFile.getAttributes().getNamedItem("fieldCheckSizeError").getNodeValue();
          file.getFieldErrorBehaviour().setCheckSize(Boolean.parseBoolean(tmp));
        } catch (Exception e) {
        }
        try {
          // An empty fieldCountRule or trailingFieldsRule means disableCheck. ErrorMode.from may
          // still reject an unknown name, which is swallowed here.
          String tmp = nFile.getAttributes().getNamedItem("fieldCountRule").getNodeValue();
          if (tmp == null || tmp.isEmpty()) {
            tmp = "disableCheck";
          }
          file.getWrongNumberFieldBehaviour().setErrorMode(MetadataFile.ErrorMode.from(tmp));
        } catch (Exception e) {
        }
        try {
          String tmp = nFile.getAttributes().getNamedItem("trailingFieldsRule").getNodeValue();
          if (tmp == null || tmp.isEmpty()) {
            tmp = "disableCheck";
          }
          file.getTrailingFieldsBehaviour().setErrorMode(MetadataFile.ErrorMode.from(tmp));
        } catch (Exception e) {
        }

        try {
          // fieldCountRedirectToBadFile drives both the field count and the trailing fields behaviours
          file.getWrongNumberFieldBehaviour().setRedirectToBadFile(Boolean.parseBoolean(nFile.getAttributes().getNamedItem("fieldCountRedirectToBadFile").getNodeValue()));
          // Both behaviours are set in one try block. When the attribute is missing, the first
          // line already throws, so neither is changed.
          file.getTrailingFieldsBehaviour().setRedirectToBadFile(Boolean.parseBoolean(nFile.getAttributes().getNamedItem("fieldCountRedirectToBadFile").getNodeValue()));
        } catch (Exception e) {
        }

        try {
          file.setRaiseExceptionAtTheEnd(Boolean.parseBoolean(nFile.getAttributes().getNamedItem("raiseExceptionAtTheEnd").getNodeValue()));
        } catch (Exception e) {

        }

        // Stays true only for a case-insensitive "true". It is kept locally so the next block can
        // skip stringDefaultValue.
        boolean emptyStringAsNull = false;
        try {
          String tmp = nFile.getAttributes().getNamedItem("emptyStringAsNull").getNodeValue();
          boolean b = Boolean.valueOf(tmp);
          if (b) {
            emptyStringAsNull = true;
            file.setEmptyStringAsNull(true);
          } else {
            file.setEmptyStringAsNull(false);
          }
        } catch (Exception e) {
        }
        // emptyStringAsNull and stringDefaultValue are mutually exclusive,
        // emptyStringAsNull has precedence
        if (!emptyStringAsNull)
          try {
            file.setStringDefaultValue(nFile.getAttributes().getNamedItem("stringDefaultValue").getNodeValue());
          } catch (Exception e) {
          }
        try {
          file.setNumericDefaultValue(nFile.getAttributes().getNamedItem("numericDefaultValue").getNodeValue());
        } catch (Exception e) {
        }
        try {
          file.setDateDefaultValue(nFile.getAttributes().getNamedItem("dateDefaultValue").getNodeValue());
        } catch (Exception e) {
        }
        try {
          file.setTimestampDefaultValue(nFile.getAttributes().getNamedItem("timestampDefaultValue").getNodeValue());
        } catch (Exception e) {
        }
        // The trim options are passed on as text. When missing they become "false", so left
        // trimming is off and right trimming stays enabled.
        try {
          file.setEnableLeftTrimOnString(nFile.getAttributes().getNamedItem("enableLeftTrimOnString").getNodeValue());
        } catch (Exception e) {
          file.setEnableLeftTrimOnString("false");
        }
        try {
          file.setDisableRightTrimOnString(nFile.getAttributes().getNamedItem("disableRightTrimOnString").getNodeValue());
        } catch (Exception e) {
          file.setDisableRightTrimOnString("false");
        }
        // Missing format attributes fall back to the server-wide timestamp and date formats, or to
        // a grouping pattern with up to three decimals for numbers.
        try {
          file.setDefaultTimestampFormat(nFile.getAttributes().getNamedItem("defaultTimestampFormat").getNodeValue());
        } catch (Exception e) {
          file.setDefaultTimestampFormat(MetadataServer.DEFAULT_TIMESTAMP_FORMAT);
        }
        try {
          file.setDefaultDateFormat(nFile.getAttributes().getNamedItem("defaultDateFormat").getNodeValue());
        } catch (Exception e) {
          file.setDefaultDateFormat(MetadataServer.DEFAULT_DATE_FORMAT);
        }
        try {
          file.setDefaultDecimalFormat(nFile.getAttributes().getNamedItem("defaultNumericFormat").getNodeValue());

        } catch (Exception e) {
          file.setDefaultDecimalFormat("#,##0.###;-#,##0.###");
        }
        try {
          file.setDefaultHexaGroupingSeparator(nFile.getAttributes().getNamedItem("defaultGroupingSeparator").getNodeValue());
        } catch (Exception e) {
        }
        // Missing lineSize is stored as "-1".
        try {
          file.setLineSize(nFile.getAttributes().getNamedItem("lineSize").getNodeValue());
        } catch (Exception e) {
          file.setLineSize("-1");
        }
        // Both transform scripts and their languages are null when not given.
        try {
          file.setReadScript(nFile.getAttributes().getNamedItem("transformScript").getNodeValue());
        } catch (Exception e) {
          file.setReadScript(null);
        }
        try {
          file.setReadingScriptLanguage(nFile.getAttributes().getNamedItem("transformScriptLanguage").getNodeValue());
        } catch (Exception e) {
          file.setReadingScriptLanguage(null);
        }
        try {
          file.setTransformLineScript(nFile.getAttributes().getNamedItem("transformLineScript").getNodeValue());
        } catch (Exception e) {
          file.setTransformLineScript(null);
        }
        try {
          file.setTransformLineScriptLanguage(nFile.getAttributes().getNamedItem("transformLineScriptLanguage").getNodeValue());
        } catch (Exception e) {
          file.setTransformLineScriptLanguage(null);
        }
        try {
          // Empty or missing charsetName falls back to the display name of the JVM default
          // charset.
          String tmp = nFile.getAttributes().getNamedItem("charsetName").getNodeValue();
          tmp = (tmp == null || tmp.isEmpty()) ? Charset.defaultCharset().displayName() : tmp;
          file.setCharsetName(tmp);
        } catch (Exception e) {
          file.setCharsetName(Charset.defaultCharset().displayName());
        }

        try {
          // Only LITTLE_ENDIAN or BIG_ENDIAN, in any case, set an order. Another value leaves the
          // file's byte order untouched. A missing attribute sets it to null, and columns without
          // their own byteOrder then inherit that.
          String byteOrder = nFile.getAttributes().getNamedItem("byteOrder").getNodeValue();
          if (byteOrder != null) {
            if (byteOrder.equalsIgnoreCase("LITTLE_ENDIAN")) {
              file.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            } else if (byteOrder.equalsIgnoreCase("BIG_ENDIAN")) {
              file.setByteOrder(ByteOrder.BIG_ENDIAN);
            }
          }
        } catch (Exception e) {
          file.setByteOrder(null);
        }

        try {
          file.setHexaNumericPaddingChar(nFile.getAttributes().getNamedItem("numericPaddingChar").getNodeValue());
        } catch (Exception e) {
        }

        try {
          // Defaults to an empty prefix. prepareStatement passes it to InternalColumn.getColumn to
          // resolve column names that are not record fields.
          file.setPropertyFieldPrefix(nFile.getAttributes().getNamedItem("propertyFieldPrefix").getNodeValue());
        } catch (Exception e) {
          file.setPropertyFieldPrefix("");
        }

        // type is mandatory. Only the NullPointerException of a missing attribute is turned into
        // an SQLException. A value other than the delimited or positional constant leaves the file
        // type unset.
        String typeFile = null;
        try {
          typeFile = nFile.getAttributes().getNamedItem("type").getNodeValue();
        } catch (NullPointerException e) {
          throw new SQLException(Messages.getString("FileDriverConnection.2"));
        }

        if (typeFile.equals(MetadataServer.FILE_TYPE_STR_DELIMITED)) {
          file.setType(MetadataServer.FILE_TYPE_DELIMITED);
        }
        if (typeFile.equals(MetadataServer.FILE_TYPE_STR_POSITIONAL)) {
          file.setType(MetadataServer.FILE_TYPE_POSITIONAL);
        }
        // name and physicalName have no fallback; getNamedItem returns null when one is missing.
        file.setLogicalName(nFile.getAttributes().getNamedItem("name").getNodeValue());
        file.setPhysicalName(nFile.getAttributes().getNamedItem("physicalName").getNodeValue());
        // Enum valueOf is case-sensitive, so any value that does not exactly match a constant, or
        // a missing one, gives disabled.
        try {
          file.setIgnoreEmptyLines(MetadataFile.IgnoreEmptyLines.valueOf(nFile.getAttributes().getNamedItem("ignoreEmptyLines").getNodeValue()));
        } catch (Exception e) {
          file.setIgnoreEmptyLines(MetadataFile.IgnoreEmptyLines.disabled);
        }
        // The file is passed both as the owning file and as the root record, so top-level fields,
        // filters and records attach directly to it.
        parseEnreg(nFile, file, file);
        lstFiles[nbNodeFiles++] = file;

      } else if (nFile.getNodeName().equals("directory")) {
        // Sub-directories are appended to the returned list behind the current directory. Their
        // files stay in their own lstFiles.
        List<MetadataDirectory> childDir = parseDir(nFile, dir);
        list.addAll(childDir);
      }

    }

    dir.setLstFiles(lstFiles);
    return list;
  }

  /**
   * The root element must be "server"; its id is required and its name defaults to "default". Each
   * top-level directory is parsed with no parent, so its path begins with its own path attribute.
   * All directories, nested ones included, end up in one flat array.
   */
  private MetadataServer getMetadataFromXml(Document doc) throws SQLException {
    MetadataServer metServ = null;
    try {
      doc.getDocumentElement().normalize();
      NodeList nlServer = XPathAPI.selectNodeList(doc, "/server");
      metServ = new MetadataServer();
      Node n = nlServer.item(0);
      // item(0) is null when the document root is not a server element.
      if (n == null) {
        throw new SQLException(Messages.getString("FileDriverConnection.3"));
      }
      metServ.setId(n.getAttributes().getNamedItem("id").getNodeValue());
      try {
        metServ.setServerName(nlServer.item(0).getAttributes().getNamedItem("name").getNodeValue());
      } catch (Exception e) {
        metServ.setServerName("default");
      }

      nlServer = XPathAPI.selectNodeList(doc, "/server/directory");
      List<MetadataDirectory> dirs = new ArrayList<MetadataDirectory>();
      for (int i = 0; i < nlServer.getLength(); i++)
        dirs.addAll(parseDir(nlServer.item(i), null));

      MetadataDirectory[] lstDir = new MetadataDirectory[dirs.size()];
      dirs.toArray(lstDir);
      metServ.setLstDirectories(lstDir);

    } catch (XPathFactoryConfigurationException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXml XPathFactoryConfigurationException", e);
    } catch (XPathExpressionException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXml XPathExpressionException", e);
    }
    return metServ;
  }

  /**
   * Fills a record from its children: "field" and "computedField" become columns, "filter" adds a
   * filter, and "record" creates a child record parsed recursively. Columns are then sorted by
   * position and renumbered, so index and columnIndex follow position order and not document
   * order.
   */
  private void parseEnreg(Node node, MetadataFile file, MetadataEnreg enreg) throws SQLException {
    MetadataColumn col = null;
    NodeList lstNodeColumns = node.getChildNodes();
    int nbNodeColumns = 0;
    for (int ctNode = 0; ctNode < lstNodeColumns.getLength(); ctNode++) {
      // The node parameter is reused as the loop variable. Only lstNodeColumns is read after this
      // loop.
      node = lstNodeColumns.item(ctNode);
      if (node.getNodeName().equals("field"))
        nbNodeColumns++;
      else if (node.getNodeName().equals("computedField"))
        nbNodeColumns++;
    }
    MetadataColumn[] lstColumns = new MetadataColumn[nbNodeColumns];
    nbNodeColumns = 0;
    // Highest explicit position, used to place columns without position after it
    int maxPosition = -1;
    // Column holding the highest explicit position. With equal positions the first one seen is
    // kept, because the comparison is strict.
    IMetadataColumn lastColumn = null;
    for (int k = 0; k < lstNodeColumns.getLength(); k++) {
      Node nChild = lstNodeColumns.item(k);
      if (nChild.getNodeName().equals("field") || nChild.getNodeName().equals("computedField")) {
        col = new MetadataColumn();
        // id is read without a fallback. name, physicalName, type and size turn a missing value
        // into an SQLException naming the column.
        col.setId(nChild.getAttributes().getNamedItem("id").getNodeValue());
        try {
          col.setLabel(nChild.getAttributes().getNamedItem("name").getNodeValue());
        } catch (Exception e) {
          throw new SQLException(Messages.getString("FileDriverConnection.4") + col.getId() + "\"");
        }
        try {
          col.setName(nChild.getAttributes().getNamedItem("physicalName").getNodeValue());
        } catch (Exception e) {
          throw new SQLException(Messages.getString("FileDriverConnection.5") + col.getLabel() + "\"");
        }
        try {
          String colType = nChild.getAttributes().getNamedItem("type").getNodeValue();

          // The four built-in type names match in any case and set a JDBC type and Java class. Any
          // other name is looked up in Dataypes, which supplies a type and a converter. If that
          // lookup returns null, the column type is left unset without an error.
          if (colType.equalsIgnoreCase("String")) {
            col.setType(Types.VARCHAR);
            col.setClassName("java.lang.String");
          } else if (colType.equalsIgnoreCase("Numeric")) {
            col.setType(Types.NUMERIC);
            col.setClassName("java.math.BigDecimal");
          } else if (colType.equalsIgnoreCase("Date")) {
            col.setType(Types.DATE);
            col.setClassName("java.sql.Date");
          } else if (colType.equalsIgnoreCase("Timestamp")) {
            col.setType(Types.TIMESTAMP);
            col.setClassName("java.sql.Timestamp");
          } else {
            Dataypes type = Dataypes.getType(colType);
            if (type != null) {
              col.setType(type.getSqlType());
              col.setConverter(type.getConverter());
            }
          }
        } catch (Exception e) {
          throw new SQLException(Messages.getString("FileDriverConnection.6") + col.getName() + "\"");
        }
        try {
          // size sets both display and physical size. The optional physicalSize attribute below
          // then overrides only the physical one.
          col.setDisplaySize(Integer.parseInt(nChild.getAttributes().getNamedItem("size").getNodeValue()));
          col.setPhysicalSize(col.getDisplaySize());
        } catch (Exception e) {
          throw new SQLException(Messages.getString("FileDriverConnection.7") + col.getName() + "\"");
        }

        try {
          col.setPhysicalSize(Integer.parseInt(nChild.getAttributes().getNamedItem("physicalSize").getNodeValue()));
        } catch (Exception e) {
        }

        // precision falls back to size. For example, size="10" without precision gives precision
        // 10.
        try {
          col.setPrecision(Integer.parseInt(nChild.getAttributes().getNamedItem("precision").getNodeValue()));
        } catch (Exception e) {
          try {
            col.setPrecision(Integer.parseInt(nChild.getAttributes().getNamedItem("size").getNodeValue()));
          } catch (Exception e1) {
          }
        }
        try {
          // A column without decimalSeparator inherits the file's separator.
          col.setHexaDecimalSeparator(nChild.getAttributes().getNamedItem("decimalSeparator").getNodeValue());
        } catch (Exception e) {
          col.setDecimalSeparator(file.getDecimalSeparator());
        }
        try {
          // A two-character value is read as a hexadecimal code. Any other length is used
          // literally as the separator.
          String str = nChild.getAttributes().getNamedItem("groupingSeparator").getNodeValue();
          if (str.length() == 2)
            col.setHexaGroupingSeparator(str);
          else
            col.setGroupingSeparator(str);
        } catch (Exception e) {
        }
        // scale falls back to the "decimal" attribute and then to -1 when neither is given.
        try {
          col.setScale(Integer.parseInt(nChild.getAttributes().getNamedItem("scale").getNodeValue()));
        } catch (Exception e) {
          try {
            col.setScale(Integer.parseInt(nChild.getAttributes().getNamedItem("decimal").getNodeValue()));
          } catch (Exception e2) {
            col.setScale(-1);
          }
        }
        try {
          // The same position attribute is read again below for setPosition. Here a missing value
          // just leaves the start position unset.
          col.setStartPosition(Integer.parseInt(nChild.getAttributes().getNamedItem("position").getNodeValue()));
        } catch (Exception e) {
        }

        try {
          col.setAncestorLevel(Integer.parseInt(nChild.getAttributes().getNamedItem("ancestorLevel").getNodeValue()));
        } catch (Exception e) {
        }

        try {
          col.setOffset(Integer.parseInt(nChild.getAttributes().getNamedItem("offset").getNodeValue()));
        } catch (Exception e) {
        }

        try {
          col.setFormat(nChild.getAttributes().getNamedItem("format").getNodeValue());
        } catch (Exception e) {
        }

        try {
          col.setExpression(nChild.getAttributes().getNamedItem("expression").getNodeValue());
        } catch (Exception e) {
        }
        // Only computed columns (with an expression) may have no position
        try {
          // A missing position is allowed only for columns with a non-empty expression. Those get
          // -1 and are numbered after the loop. Any other column without a valid position fails.
          col.setPosition(Integer.parseInt(nChild.getAttributes().getNamedItem("position").getNodeValue()));
          if (col.getPosition() > maxPosition) {
            maxPosition = col.getPosition();
            lastColumn = col;
          }

        } catch (Exception e) {
          if (col.getExpression() == null || col.getExpression().isEmpty())
            throw new SQLException(Messages.getString("FileDriverConnection.8") + col.getName() + "\"");
          else
            col.setPosition(-1);
        }
        try {
          String byteOrder = nChild.getAttributes().getNamedItem("byteOrder").getNodeValue();
          if (byteOrder != null) {
            if (byteOrder.equalsIgnoreCase("LITTLE_ENDIAN")) {
              col.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            } else if (byteOrder.equalsIgnoreCase("BIG_ENDIAN")) {
              col.setByteOrder(ByteOrder.BIG_ENDIAN);
            }
          }
        } catch (Exception e) {
          // Without its own byteOrder, a column inherits the file's order, which may be null.
          col.setByteOrder(file.getByteOrder());
        }
        col.setNumericPaddingChar(file.getNumericPaddingChar());
        // Runs after every column attribute and the file padding character are set, so the formats
        // are computed from final values.
        col.computeFormats(file);
        col.setColumnIndex(nbNodeColumns);
        lstColumns[nbNodeColumns++] = col;
      } else if (nChild.getNodeName().equals("filter")) {
        MetadataFilter filter = new MetadataFilter();

        try {
          // A filter defaults to a StartsWith test from character 1 with length -1, not negated,
          // at ancestor level 0 and line positions 0. operator must exactly match an enum
          // constant.
          filter.setTest(nChild.getAttributes().getNamedItem("value").getNodeValue());
        } catch (Exception e) {

        }
        try {
          filter.setNot(Boolean.parseBoolean(nChild.getAttributes().getNamedItem("not").getNodeValue()));
        } catch (Exception e) {
          filter.setNot(false);
        }
        try {
          filter.setAncestorLevel(Integer.valueOf(nChild.getAttributes().getNamedItem("ancestorLevel").getNodeValue()));
        } catch (Exception e) {
          filter.setAncestorLevel(0);
        }
        try {
          filter.setFirstLinePosition(Integer.valueOf(nChild.getAttributes().getNamedItem("firstLinePosition").getNodeValue()));
        } catch (Exception e) {
          filter.setFirstLinePosition(0);
        }
        try {
          filter.setLastLinePosition(Integer.valueOf(nChild.getAttributes().getNamedItem("lastLinePosition").getNodeValue()));
        } catch (Exception e) {
          filter.setLastLinePosition(0);
        }
        try {
          filter.setOperator(MetadataFilter.Operator.valueOf(nChild.getAttributes().getNamedItem("operator").getNodeValue()));
        } catch (Exception e) {
          filter.setOperator(MetadataFilter.Operator.StartsWith);
        }
        try {
          filter.setStartsAt(Integer.valueOf(nChild.getAttributes().getNamedItem("start").getNodeValue()));
        } catch (Exception e) {
          filter.setStartsAt(1);
        }
        try {
          filter.setLength(Integer.valueOf(nChild.getAttributes().getNamedItem("length").getNodeValue()));
        } catch (Exception e) {
          filter.setLength(-1);
        }
        enreg.addFilter(filter);
      } else if (nChild.getNodeName().equals("record")) {
        // A child record requires id and name. Ancestor level and position default to 0, and the
        // three occurrence settings default to -1.
        MetadataEnreg enregChild = new MetadataEnreg();
        enregChild.setId(nChild.getAttributes().getNamedItem("id").getNodeValue());
        try {
          enregChild.setLogicalName(nChild.getAttributes().getNamedItem("name").getNodeValue());
        } catch (Exception e) {
          throw new SQLException(Messages.getString("FileDriverConnection.9") + enregChild.getId() + "\"");
        }
        try {
          enregChild.setAncestorLevel(Integer.valueOf(nChild.getAttributes().getNamedItem("ancestorLevel").getNodeValue()));
        } catch (Exception e) {
          enregChild.setAncestorLevel(0);
        }
        try {
          enregChild.setOccurenceNumber(Integer.valueOf(nChild.getAttributes().getNamedItem("occurenceNumber").getNodeValue()));
        } catch (Exception e) {
          enregChild.setOccurenceNumber(-1);
        }
        try {
          enregChild.setOccurenceSize(Integer.valueOf(nChild.getAttributes().getNamedItem("occurenceSize").getNodeValue()));
        } catch (Exception e) {
          enregChild.setOccurenceSize(-1);
        }
        try {
          enregChild.setOccurenceStart(Integer.valueOf(nChild.getAttributes().getNamedItem("occurenceStart").getNodeValue()));
        } catch (Exception e) {
          enregChild.setOccurenceStart(-1);
        }
        try {
          enregChild.setPosition(Integer.valueOf(nChild.getAttributes().getNamedItem("position").getNodeValue()));
        } catch (Exception e) {
          enregChild.setPosition(0);
        }

        // The child is attached to its parent before recursion, and the recursive call fills the
        // child with its own columns, filters and sub-records.
        enreg.add(enregChild);

        parseEnreg(nChild, file, enregChild);
      }
    }

    // Recorded before the position-less columns are numbered, so it is the column with the highest
    // explicit position, or null when there is none.
    enreg.setLastColumn(lastColumn);
    // Columns without position are put after the highest known position
    for (int i = 0; i < lstColumns.length; i++) {
      lstColumns[i].setColumnIndex(i);
      if (lstColumns[i].getPosition() == -1) {
        lstColumns[i].setPosition(++maxPosition);
      }
    }
    Arrays.sort(lstColumns, new Comparator<MetadataColumn>() {

      @Override
      public int compare(MetadataColumn o1, MetadataColumn o2) {
        return o1.getPosition() - o2.getPosition();
      }
    });
    // After sorting, index and columnIndex are both set to the sorted index. This replaces the
    // document-order values set earlier.
    for (int i = 0; i < lstColumns.length; i++) {
      lstColumns[i].setIndex(i);
      lstColumns[i].setColumnIndex(i);
    }
    // Set lst columns after sorting
    enreg.setLstColumns(lstColumns);
  }

  String metadata;

  public String getMetadata() {
    return metadata;
  }

  /**
   * Keeps only the XML part of the given string (the whole string when it holds no server
   * element) and replaces any metadata already set.
   */
  public void setMetadata(String metadata) throws UnsupportedEncodingException, SQLException {
    // When no XML part can be found, the whole string is parsed as the XML description. A parse
    // failure leaves the previous metadata in place, because metServ is assigned only after
    // success.
    String xmlPart = FileDriverPreparedStatement.getXmlPart(metadata);
    metServ = getMetadataFromXml(xmlPart != null ? xmlPart : metadata);
    hasMedatada = true;
  }

  public MetadataServer getMetadataFromXml(String xmlDef) throws SQLException {
    MetadataServer met = null;
    try {
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      // External general and parameter entities are switched off before the builder is created, so
      // the description cannot pull entity content from outside.
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      // Encoding with a charset name uses the String.getBytes overload that throws
      // UnsupportedEncodingException, which the IOException branch handles.
      met = getMetadataFromXml(docBuilder.parse(new ByteArrayInputStream(xmlDef.getBytes(StandardCharsets.UTF_8.toString()))));
    } catch (SAXException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile SAXException", e);
    } catch (FileNotFoundException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile FileNotFoundException", e);
    } catch (IOException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile IOException", e);
    } catch (ParserConfigurationException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile ParserConfigurationException", e);
    }
    return met;
  }

  /**
   * Replaces any current description with the parsed file. The previous server is not closed here.
   */
  public void setMetadataFromXmlFile(String fileName) throws SQLException {
    metServ = getMetadataFromXmlFile(fileName);
    hasMedatada = true;
  }

  private MetadataServer getMetadataFromXmlFile(String fileName) throws SQLException {
    MetadataServer met = null;
    try {
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      // try-with-resources closes the input stream even when parsing or metadata building throws.
      try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
        met = getMetadataFromXml(docBuilder.parse(fileInputStream));
      }
    } catch (SAXException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile SAXException", e);
    } catch (FileNotFoundException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile FileNotFoundException", e);
    } catch (IOException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile IOException", e);
    } catch (ParserConfigurationException e) {
      log(FileDriver.getStackTrace(e));
      throw new SQLException("getMetadataFromXmlFile ParserConfigurationException", e);
    }
    return met;
  }

  /**
   * Constructor
   * 
   * @param server metadata describing the files
   */
  public FileDriverConnection(MetadataServer server) {
    // A server given here is used directly, without parsing.
    metServ = server;
    hasMedatada = true;
  }

  private FileOutputStream fstream;
  private boolean useLogFile = false;

  /**
   * Constructor
   * 
   * @param properties connection properties ("metadata", "file", "readerversion")
   */
  protected FileDriverConnection(Properties properties) throws SQLException {
    if (properties != null) {
      String metadata = properties.getProperty("metadata");
      if (metadata != null) {

        try {
          setMetadata(metadata);
        } catch (UnsupportedEncodingException e) {
          throw new SQLException(e);
        }
      }

      String file = properties.getProperty("file");
      if (file != null) {
        uniqueFilePath = file;
      }

      fileReaderVersion = properties.getProperty("readerversion");

    }

  }

  private String fileReaderVersion = null;

  public String getFileReaderVersion() {
    return fileReaderVersion;
  }

  /**
   * Creates a Statement object for sending SQL statements to the database.
   * <p>
   * Result sets created using the returned Statement object will by default be
   * type TYPE_SCROLL_INSENSITIVE.
   */
  @Override
  public Statement createStatement() throws SQLException {
    // Each statement is registered so close() can close it. removeStatement takes it out again.
    FileDriverStatement statement = new FileDriverStatement(this, ResultSet.TYPE_SCROLL_INSENSITIVE);
    statements.add(statement);
    return statement;
  }

  public void removeStatement(Statement statement) {
    statements.remove(statement);
  }

  /**
   * Creates a PreparedStatement object for sending parameterized SQL statements to
   * the database.
   */
  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    String xmlPart;
    try {
      // SQL may carry its own XML definition. The definition is removed from the text, and it
      // describes only this statement without touching the connection's metadata.
      xmlPart = FileDriverPreparedStatement.getXmlPart(sql);
    } catch (UnsupportedEncodingException e) {
      throw new SQLException(e);
    }

    MetadataServer metServ = null;
    if (xmlPart != null) {
      // Remove the XML definition from the SQL string
      sql = sql.replaceFirst(FileDriverPreparedStatement.xmlDefPattern, "");

      metServ = getMetadataFromXml(xmlPart);

    } else {
      // Without embedded XML, the connection must already have metadata.
      if (hasMedatada() == false) {
        log(Messages.getString("FileDriverConnection.10"));
        throw new SQLException(Messages.getString("FileDriverConnection.11"));
      }
      metServ = getMetadataServer();
    }

    CCJSqlParserManager parserManager = new CCJSqlParserManager();
    net.sf.jsqlparser.statement.Statement st;
    try {
      // Only an INSERT is accepted. The target file and record are resolved from it against the
      // chosen metadata.
      st = parserManager.parse(new StringReader(sql));
      if (st instanceof Insert == false) {
        log(Messages.getString("FileDriverConnection.15"));
        throw new SQLException(Messages.getString("FileDriverConnection.16"));
      }

      Insert ins = (Insert) st;
      MetadataServer.MetadataFileAndEnreg mf = FileDriverPreparedStatement.getMetadataFileFromSQL(st, "Insert", metServ);

      List<Column> lstCols = ins.getColumns();
      Iterator<Column> itCol = lstCols.iterator();

      boolean rawData = false;
      boolean fieldData = false;
      List<IMetadataColumn> cols = new ArrayList<IMetadataColumn>();
      while (itCol.hasNext()) {
        String colName = itCol.next().getColumnName();

        // Quoted names lose their quotes before lookup. For example, "\"AMOUNT\"" becomes AMOUNT,
        // and the lookup is then made with that text.
        if (colName != null && colName.startsWith("\"") && colName.endsWith("\"")) {
          colName = colName.substring(1, colName.length() - 1);
        }

        // A name is first matched against the record's columns, then against internal columns
        // built with the file's property prefix. A name found in neither raises an SQLException.
        IMetadataColumn metCol = mf.getMetadataEnreg().getColumn(colName);
        if (metCol == null) {
          metCol = InternalColumn.getColumn(mf.getMetadataFile().getPropertyFieldPrefix(), colName);

          if (metCol == null) {
            throw new SQLException(Messages.getString("FileDriverConnection.12")
                + colName + Messages.getString("FileDriverConnection.13"));
          } else if (metCol == FileColumn.filePathColumn) {
            // The file path and the string or binary file-content columns write the whole file.
            // Other internal columns and record fields write field values.
            rawData = true;
          } else if (metCol == FileContentColumn.StringInstance) {
            rawData = true;
          } else if (metCol == FileContentColumn.BinaryInstance) {
            rawData = true;
          } else {
            fieldData = true;
          }
        } else {
          fieldData = true;
        }
        if (metCol != null) {

          cols.add(metCol);
        }
      }

      // The two kinds cannot be mixed. Field columns only give a FileDriverPreparedStatement, raw
      // columns only give a raw statement, and a list with both, or with neither, raises an
      // SQLException.
      if (fieldData && !rawData) {

        FileDriverPreparedStatement fdps = new FileDriverPreparedStatement(this);
        fdps.prepareSQL(sql, ins, metServ, mf);
        return fdps;
      } else if (rawData && !fieldData) {

        // The raw statement receives the literal values taken from the parsed INSERT, together
        // with the resolved columns.
        MetadataValueObject[] statementLstValues = FileDriverGenericStatement.getLstValues(st);
        return new FileDriverPreparedRawStatement(this, mf, cols, statementLstValues);
      } else {
        throw new SQLException(Messages.getString("FileDriverConnection.14"));
      }
    } catch (JSQLParserException e) {
      log(Messages.getString("FileDriverConnection.17") + sql);
      log(FileDriver.getStackTrace(e));
      throw new SQLException(Messages.getString("FileDriverConnection.18") + sql, e);
    }
  }

  @Override
  public void close() throws SQLException {
    // A copy is iterated because closing a statement may change the registered list.
    for (Statement st : new ArrayList<>(statements)) {
      st.close();
    }
    if (metServ != null) {
      metServ.close();
      metServ = null;
    }
    // Writers are removed from the connection, and later writer calls find no map.
    if (writers != null) {
      writers.clear();
      writers = null;
    }
    if (fstream != null) {
      // useLogFile is cleared before the stream closes, so log() no longer writes to it.
      useLogFile = false;
      try {
        fstream.close();
      } catch (IOException e) {
        throw new SQLException(e);
      }
      fstream = null;
    }
    super.close();
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    // A new metadata object wrapping this connection is returned on every call.
    return new FileDriverDatabaseMetaData(this);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    // Registered like the no-argument variant, using the requested result set type.
    FileDriverStatement statement = new FileDriverStatement(this, resultSetType);
    statements.add(statement);
    return statement;
  }

  // JDBC 4
  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {

    // Only the "metadata" name has an effect; values for other names are ignored. Parse errors are
    // wrapped in SQLClientInfoException without a map of failed properties.
    if (name.equals("metadata")) {
      try {
        setMetadata(value);
      } catch (UnsupportedEncodingException e) {
        throw new SQLClientInfoException(null, e);
      } catch (SQLException e) {
        throw new SQLClientInfoException(null, e);
      }
    }
  }

  /**
   * Output shared by every statement that writes to the same key. The underlying stream is opened
   * on first use and closed when the use count drops back to zero.
   */
  class Writer {
    int nbUses = 0;
    private String writerCharSetName;
    private OutputStream writerFileOutputStream;
    public int writerBufferSize;
    public boolean fileAppend;
    public String filePath;
    private BufferedOutputStream writerBufferedOutputStream;
    private OutputStreamWriter writerOutputStreamWriter;
    public OutputStream os;

    /**
     * Only the first open builds the chain: the given stream, else uniqueFilePath, else filePath,
     * wrapped in a buffer of writerBufferSize and a writer in writerCharSetName. Each later call
     * returns the same writer and increments the count.
     */
    OutputStreamWriter open() throws IOException {
      if (writerOutputStreamWriter == null) {
        if (os != null) {
          // When a caller's stream is used, closing the writer at count zero also closes that
          // stream, because OutputStreamWriter.close closes what it wraps.
          writerFileOutputStream = os;
        } else if (uniqueFilePath != null) {
          writerFileOutputStream = new FileOutputStream(uniqueFilePath, fileAppend);
        }
        if (writerFileOutputStream == null) {
          writerFileOutputStream = new FileOutputStream(filePath, fileAppend);
        }
        writerBufferedOutputStream = new BufferedOutputStream(writerFileOutputStream, writerBufferSize);
        writerOutputStreamWriter = new OutputStreamWriter(writerBufferedOutputStream, writerCharSetName);
      }
      nbUses++;
      return writerOutputStreamWriter;
    }

    /**
     * Each call undoes one open. For example, two statements open the same path, the first close
     * leaves it open, and the second closes the whole chain, outermost layer first, then clears
     * the fields so a later open rebuilds them.
     */
    void close() throws IOException {
      nbUses--;
      if (nbUses == 0) {
        if (writerOutputStreamWriter != null) {
          writerOutputStreamWriter.close();
        }
        writerOutputStreamWriter = null;
        if (writerBufferedOutputStream != null) {
          writerBufferedOutputStream.close();
        }
        writerBufferedOutputStream = null;
        if (writerFileOutputStream != null) {
          writerFileOutputStream.close();
        }
        writerFileOutputStream = null;
      }
    }

  }

  /**
   * Keyed by file path, or by outputStreamName for the stream writer.
   */
  Map<String, Writer> writers = new HashMap<String, Writer>();

  /**
   * Fixed key for the writer over a caller-supplied OutputStream, so it shares the map with
   * path-keyed writers.
   */
  public static final String outputStreamName = "$___OutputStream___$";

  private String uniqueFilePath;

  /**
   * Append mode, charset and buffer size come from the first call for a path; later calls with
   * other values reuse the existing writer unchanged. The key is the requested path even when
   * uniqueFilePath decides the real target.
   */
  OutputStreamWriter openWriter(String filePath, boolean fileAppend, String writerCharSetName, int writerBufferSize) throws IOException {
    Writer writer = writers.get(filePath);
    if (writer == null) {
      writer = new Writer();
      writer.writerCharSetName = writerCharSetName;
      writer.writerBufferSize = writerBufferSize;
      writer.fileAppend = fileAppend;
      writer.filePath = filePath;
      writers.put(filePath, writer);
    }
    return writer.open();
  }

  /**
   * While the key is present, the stream, charset and buffer size of the first call are kept, and
   * later arguments are not used.
   */
  OutputStreamWriter openWriter(OutputStream os, String writerCharSetName, int writerBufferSize) throws IOException {
    Writer writer = writers.get(outputStreamName);
    if (writer == null) {
      writer = new Writer();
      writer.writerCharSetName = writerCharSetName;
      writer.writerBufferSize = writerBufferSize;
      writer.os = os;
      writers.put(outputStreamName, writer);
    }
    return writer.open();
  }

  /**
   * A path with no writer is ignored. Each call must match one earlier openWriter for the same
   * key.
   */
  void closeWriter(String filePath) throws IOException {
    Writer writer = writers.get(filePath);
    if (writer != null) {
      writer.close();
    }
  }

  /**
   * 
   * getFilePath. <br>
   * WRITING : use this in order to make sure implemented driver take into account
   * the currently selected file When using driver to write to an output stream,
   * the physical name may not have a distinct value
   * 
   * @param mFile file used for the current operation
   * @return the physical path of the file
   */
  String getFilePath(MetadataFile mFile) {
    // A "file" connection property overrides every file's location. Otherwise, getFather's path
    // and the physical name are joined; for example, "data/in" and "orders.txt" give
    // "data/in/orders.txt" on Unix.
    if (uniqueFilePath != null) {
      return uniqueFilePath;
    } else {
      return mFile.getFather().getPath() + File.separator + mFile.getPhysicalName();
    }
  }
}
