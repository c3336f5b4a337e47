package com.torrimex.jdbc.driver.file.fileMetadata.internal;

import java.sql.Types;

/**
 * The rank of the file read among the files of the statement (FILE_NUMBER).
 */
public class FileNumberColumn extends InternalColumn {

	public static final FileNumberColumn instance = new FileNumberColumn();

	private FileNumberColumn() {
		super("FILE_NUMBER", Types.BIGINT, "java.lang.Long", 19);
	}
}
