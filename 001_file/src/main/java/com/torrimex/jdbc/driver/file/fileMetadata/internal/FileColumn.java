package com.torrimex.jdbc.driver.file.fileMetadata.internal;

import com.torrimex.jdbc.driver.file.FileDriver;

import java.io.File;
import java.sql.Date;
import java.sql.SQLDataException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A property of the file read: its path, name, size or last-modified time. Every getter answers
 * for every one of these columns, converting the natural value as JDBC would.
 */
public class FileColumn extends InternalColumn {

	public static final FileColumn filePathColumn = new FileColumn("FILE_PATH", Types.VARCHAR, "java.lang.String", 4096);
	public static final FileColumn fileNameColumn = new FileColumn("FILE_NAME", Types.VARCHAR, "java.lang.String", 255);
	public static final FileColumn fileSizeColumn = new FileColumn("FILE_SIZE", Types.BIGINT, "java.lang.Long", 19);
	public static final FileColumn fileLastModifiedColumn = new FileColumn("FILE_LAST_MODIFIED", Types.TIMESTAMP,
			"java.sql.Timestamp", 29);

	private FileColumn(String name, int type, String className, int displaySize) {
		super(name, type, className, displaySize);
	}

	/** The natural value: path or name text, size as Long, last-modified time as Timestamp. */
	private Object value(File f) {
		if (this == filePathColumn) {
			return f.getPath();
		} else if (this == fileNameColumn) {
			return f.getName();
		} else if (this == fileSizeColumn) {
			return f.length();
		}
		return new Timestamp(f.lastModified());
	}

	private static SQLDataException cannotConvert(Object v, String target) {
		return new SQLDataException(FileDriver.FD_CODE_MSG.FD_010_007.getMessage(String.valueOf(v), target));
	}

	public String getString(File f) throws Exception {
		return value(f).toString();
	}

	/** The size, the last-modified time in milliseconds, or the text read as a whole number. */
	public Long getLong(File f) throws Exception {
		Object v = value(f);
		if (v instanceof Long) {
			return (Long) v;
		} else if (v instanceof Timestamp) {
			return ((Timestamp) v).getTime();
		}
		try {
			return Long.valueOf(((String) v).trim());
		} catch (NumberFormatException e) {
			throw cannotConvert(v, "long");
		}
	}

	/** A size is true when not 0; a text must be true, false, 1 or 0 (ignoring case). */
	public Boolean getBoolean(File f) throws Exception {
		Object v = value(f);
		if (v instanceof Long) {
			return (Long) v != 0;
		} else if (v instanceof String) {
			String s = ((String) v).trim();
			if (s.equalsIgnoreCase("true") || s.equals("1")) {
				return true;
			} else if (s.equalsIgnoreCase("false") || s.equals("0")) {
				return false;
			}
		}
		throw cannotConvert(v, "boolean");
	}

	public Timestamp getTimestamp(File f) throws Exception {
		Object v = value(f);
		if (v instanceof Timestamp) {
			return (Timestamp) v;
		} else if (v instanceof String) {
			try {
				return Timestamp.valueOf(((String) v).trim());
			} catch (IllegalArgumentException e) {
				throw cannotConvert(v, "timestamp");
			}
		}
		throw cannotConvert(v, "timestamp");
	}

	public Date getDate(File f) throws Exception {
		Object v = value(f);
		if (v instanceof Timestamp) {
			return new Date(((Timestamp) v).getTime());
		} else if (v instanceof String) {
			try {
				return Date.valueOf(((String) v).trim());
			} catch (IllegalArgumentException e) {
				throw cannotConvert(v, "date");
			}
		}
		throw cannotConvert(v, "date");
	}
}
