package com.torrimex.jdbc.driver.file.fileManagment;

import java.io.Closeable;
import java.io.IOException;

/**
 * Line reader of a file: serves the lines (or occurrences) of one record, and the context of the
 * line just read and of the lines of its ancestor records.
 */
public interface ITorrimexReader extends Closeable {

	/** The next line (or occurrence slice) of the record read, null at the end of the input. */
	String readLine() throws IOException;

	/**
	 * The context of the line of the level-th ancestor record of the line just read (0 = the line
	 * itself).
	 */
	ILineContext getAncestorContext(int level) throws IOException;

	/** The 0-based physical index in the file (header lines counted) of the line just read. */
	int getCurrentLinePosition();

	/** Name of the charset the input is decoded with. */
	String getEncoding();
}
