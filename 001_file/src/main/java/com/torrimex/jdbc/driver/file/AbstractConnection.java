/*
 * Supplies the fixed answers of a connection over flat files, so a concrete subclass only has to
 * add statements, metadata and client info. Its one piece of state is the closed flag: close sets
 * it, and only isClosed and isValid read it. Transaction, savepoint, holdability, type map,
 * generated key, stored procedure and large object requests throw SQLFeatureNotSupportedException.
 * Catalog and schema selection are silently ignored. The getters report the matching constants:
 * auto-commit on, TRANSACTION_NONE and CLOSE_CURSORS_AT_COMMIT.
 */
package com.torrimex.jdbc.driver.file;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The parts of a JDBC connection that a driver over flat files answers alike: no transactions
 * (always auto-commit), no catalogs, no stored procedures, no large objects. What the files cannot
 * offer is refused with {@link SQLFeatureNotSupportedException}.
 */
public abstract class AbstractConnection implements Connection {

	/**
	 * Set by close and never reset, so a second close changes nothing.
	 */
	private boolean closed = false;

	@Override
	public void close() throws SQLException {
		// Only marks the connection; this method releases no file or stream.
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean isValid(int timeout) throws SQLException {
		// The timeout is ignored: validity is just the closed flag, so no file is touched to check
		// it.
		return !closed;
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		// Holdability is dropped and the two-argument form decides, which the concrete connection
		// supplies; getHoldability reports CLOSE_CURSORS_AT_COMMIT in any case.
		return createStatement(resultSetType, resultSetConcurrency);
	}

	@Override
	public String nativeSQL(String sql) throws SQLException {
		// Statements are passed on as written; no JDBC escape syntax is translated.
		return sql;
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		// Always true, matching setAutoCommit, which accepts only true.
		return true;
	}

	/** Every statement takes effect at once: only auto-commit mode is accepted. */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// setAutoCommit(true) is a no-op because the connection is already in that mode; only
		// false is refused.
		if (!autoCommit) {
			throw new SQLFeatureNotSupportedException("transactions");
		}
	}

	@Override
	public void commit() throws SQLException {
		// Throws even though auto-commit is on, so callers that always commit must catch
		// SQLFeatureNotSupportedException.
		throw new SQLFeatureNotSupportedException("transactions");
	}

	@Override
	public void rollback() throws SQLException {
		throw new SQLFeatureNotSupportedException("transactions");
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException("transactions");
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException("transactions");
	}

	@Override
	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException("transactions");
	}

	@Override
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException("transactions");
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		// TRANSACTION_NONE, which setTransactionIsolation refuses even when asked for that same
		// level.
		return TRANSACTION_NONE;
	}

	@Override
	public void setTransactionIsolation(int level) throws SQLException {
		throw new SQLFeatureNotSupportedException("transactions");
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		// Reports writable, and setReadOnly refuses any change in either direction.
		return false;
	}

	@Override
	public void setReadOnly(boolean readOnly) throws SQLException {
		throw new SQLFeatureNotSupportedException("setReadOnly");
	}

	/** No catalogs: null, and setCatalog is ignored as the interface allows. */
	@Override
	public String getCatalog() throws SQLException {
		return null;
	}

	@Override
	public void setCatalog(String catalog) throws SQLException {
		// No catalogs: the request is ignored, as Connection.setCatalog allows.
	}

	@Override
	public String getSchema() throws SQLException {
		return null;
	}

	@Override
	public void setSchema(String schema) throws SQLException {
		// No schema selection: the request is ignored, as Connection.setSchema allows.
	}

	/** No warnings are ever chained on a connection. */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
		// No warnings are kept, so there is nothing to clear.
	}

	@Override
	public int getHoldability() throws SQLException {
		// The same holdability that FileDriverDatabaseMetaData.supportsResultSetHoldability
		// accepts; setHoldability refuses any value, this one included.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	@Override
	public void setHoldability(int holdability) throws SQLException {
		throw new SQLFeatureNotSupportedException("setHoldability");
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		throw new SQLFeatureNotSupportedException("getTypeMap");
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException("setTypeMap");
	}

	/** Hands each property to setClientInfo(String, String). */
	@Override
	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		// stringPropertyNames also returns names that exist only in the Properties defaults, so
		// those are passed on too. The per-name setter comes from the concrete connection; if it
		// throws SQLClientInfoException, the loop stops at that name.
		for (String name : properties.stringPropertyNames()) {
			setClientInfo(name, properties.getProperty(name));
		}
	}

	/** No client info property is kept to be read back. */
	@Override
	public String getClientInfo(String name) throws SQLException {
		return null;
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		// Returns a fresh empty Properties on each call, so changes the caller makes to it have no
		// effect here.
		return new Properties();
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		// 0 is the JDBC value for no timeout.
		return 0;
	}

	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNetworkTimeout");
	}

	@Override
	public void abort(Executor executor) throws SQLException {
		throw new SQLFeatureNotSupportedException("abort");
	}

	/**
	 * Refuses even Statement.NO_GENERATED_KEYS, since the flag value is never inspected.
	 */
	@Override
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLFeatureNotSupportedException("generated keys");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException("generated keys");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException("generated keys");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		// The plain prepareStatement(String) comes from the concrete connection; only the forms
		// with extra result set options are refused here.
		throw new SQLFeatureNotSupportedException("prepareStatement with result set options");
	}

	@Override
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new SQLFeatureNotSupportedException("prepareStatement with result set options");
	}

	@Override
	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new SQLFeatureNotSupportedException("stored procedures");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new SQLFeatureNotSupportedException("stored procedures");
	}

	@Override
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new SQLFeatureNotSupportedException("stored procedures");
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createClob");
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createBlob");
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException("createNClob");
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException("createSQLXML");
	}

	@Override
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException("createArrayOf");
	}

	@Override
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException("createStruct");
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// A caller can unwrap to this object's own class, a superclass or any interface it
		// implements, for example Connection. Anything else throws rather than returning null.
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
