package com.torrimex.jdbc.driver.file.fileManagment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The sources a result set reads, one after another: each source has its own line reader.
 */
public interface IInputStreamSet {

	/** True until the first {@link #next()}. */
	boolean isNotStart();

	/** Moves to the first or the following source; false when there is none. */
	boolean next() throws IOException;

	/** True when a source follows the current one. */
	boolean hasNext() throws IOException;

	/** The read context of the current source (its reader). */
	IReadContext getContext() throws IOException;

	/** The line reader of the current source, created on first use. */
	ITorrimexReader getReader() throws IOException;

	/** The current source file, null for a caller's stream. */
	File getFile() throws IOException;

	/** A fresh stream of the raw bytes of the current source. */
	InputStream getInputStream() throws IOException;

	/** Closes what is open. */
	void close() throws IOException;
}
