package com.torrimex.jdbc.driver;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A result set that can read its rows from a stream given by the caller instead of a file.
 */
public interface InputStreamResultSet {

	/** Makes the result set read its data from the given stream. */
	void setInputStream(InputStream inputStream) throws SQLException;
}
