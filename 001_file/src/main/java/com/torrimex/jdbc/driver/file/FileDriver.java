package com.torrimex.jdbc.driver.file;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver over flat files. It accepts URLs starting with {@link #URL_PREFIX}; the
 * connection properties ("metadata", "file", "readerversion") go to {@link FileDriverConnection}.
 */
public class FileDriver implements Driver {

	public static final String URL_PREFIX = "jdbc:torrimex:file";

	public static final String DRIVER_NAME = "Flat file JDBC driver";

	public static final String PRODUCT_NAME = "Flat files";

	public static final int MAJOR_VERSION = 1;

	public static final int MINOR_VERSION = 0;

	static {
		try {
			DriverManager.registerDriver(new FileDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Error codes of the reading checks; the texts are in messages.properties under the code name.
	 */
	public static enum FD_CODE_MSG {
		FD_010_002, FD_010_005, FD_010_006, FD_010_007, FD_010_008, FD_010_009, FD_010_010, FD_010_011, FD_010_012;

		/**
		 * The text of this code with {0}, {1}… replaced by args, followed by the faulty data when
		 * given.
		 */
		public String getMessage(String data, String... args) {
			String msg = MessageFormat.format(Messages.getString(name()), (Object[]) args);
			return data == null ? msg : msg + ": '" + data + "'";
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		return new FileDriverConnection(info);
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** The stack trace of t as text, for the log file. */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** s without its trailing white space. */
	public static String rtrim(String s) {
		return s.stripTrailing();
	}

	/** s without its leading white space. */
	public static String ltrim(String s) {
		return s.stripLeading();
	}
}
