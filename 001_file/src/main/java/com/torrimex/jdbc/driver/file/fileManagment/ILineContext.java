package com.torrimex.jdbc.driver.file.fileManagment;

import com.torrimex.jdbc.driver.file.tools.Pointer;

/**
 * What is known of one line read (or of one occurrence of it): its text and the values of the
 * computed fields <code>uuid()</code>, <code>localposition()</code> and <code>id()</code>.
 */
public interface ILineContext {

	/** The text of the line, null in the context of a missing ancestor. */
	Pointer<String> getLine();

	/** A random UUID given to this line context. */
	String getUUID();

	/**
	 * Index of the occurrence in its line; for a line without occurrences, the 0-based index of the
	 * line among the lines of its record since the last line of its parent record.
	 */
	long getLocalPosition();

	/** The 0-based ordinal of the line among all lines read since the reader started. */
	long getTimeStampPosition();
}
