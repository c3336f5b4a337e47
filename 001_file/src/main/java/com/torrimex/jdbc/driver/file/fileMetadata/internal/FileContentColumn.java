package com.torrimex.jdbc.driver.file.fileMetadata.internal;

import java.sql.Types;

/**
 * The whole content of the file read, as text (FILE_CONTENT) or as bytes (FILE_BINARY_CONTENT):
 * one row per file.
 */
public class FileContentColumn extends InternalColumn {

	public static final FileContentColumn StringInstance = new FileContentColumn("FILE_CONTENT", Types.LONGVARCHAR,
			"java.lang.String");
	public static final FileContentColumn BinaryInstance = new FileContentColumn("FILE_BINARY_CONTENT",
			Types.LONGVARBINARY, "[B");

	private FileContentColumn(String name, int type, String className) {
		super(name, type, className, Integer.MAX_VALUE);
	}
}
