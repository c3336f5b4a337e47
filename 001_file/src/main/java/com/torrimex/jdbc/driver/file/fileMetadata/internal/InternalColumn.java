/*
 * Defines the base of columns that are answered from the file being read rather than from its
 * lines, and resolves their names. Each subclass passes a fixed name, SQL type, Java class name
 * and display size, and exposes shared singleton instances. getColumn maps a possibly prefixed
 * name to one of those seven instances. Every parsing attribute (offsets, formats, converter, byte
 * order) answers a neutral value, because no line text is ever cut or converted for these columns.
 */
package com.torrimex.jdbc.driver.file.fileMetadata.internal;

import com.torrimex.jdbc.driver.file.fileMetadata.IConverter;
import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;

import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.DecimalFormat;

/**
 * A column answered from the file read rather than from its lines. Its index lies past every
 * field of a line, so a parsed line never fills it.
 */
public abstract class InternalColumn implements IMetadataColumn {

	private final String name;
	private final int type;
	private final String className;
	private final int displaySize;

	protected InternalColumn(String name, int type, String className, int displaySize) {
		this.name = name;
		this.type = type;
		this.className = className;
		this.displaySize = displaySize;
	}

	/**
	 * The internal column named prefix + FILE_PATH, FILE_NAME, FILE_SIZE, FILE_LAST_MODIFIED,
	 * FILE_CONTENT, FILE_BINARY_CONTENT or FILE_NUMBER (ignoring case), else null.
	 */
	public static IMetadataColumn getColumn(String prefix, String name) {
		// A null prefix counts as empty, so an unprefixed name is looked up directly. With prefix
		// "T_", the name "t_file_size" passes the case-insensitive region test, leaves
		// "file_size", and matches FILE_SIZE.
		String p = prefix == null ? "" : prefix;
		if (name == null || name.length() < p.length() || !name.regionMatches(true, 0, p, 0, p.length())) {
			return null;
		}
		String n = name.substring(p.length());
		// The shared singleton is returned rather than a new object, so code that tests a column
		// by identity, as FileColumn.value does with ==, keeps working.
		for (InternalColumn c : new InternalColumn[] { FileColumn.filePathColumn, FileColumn.fileNameColumn,
				FileColumn.fileSizeColumn, FileColumn.fileLastModifiedColumn, FileContentColumn.StringInstance,
				FileContentColumn.BinaryInstance, FileNumberColumn.instance }) {
			if (c.name.equalsIgnoreCase(n)) {
				return c;
			}
		}
		return null;
	}

	@Override
	public String getId() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public int getIndex() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getPosition() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getStartPosition() {
		return 0;
	}

	@Override
	public int getDisplaySize() {
		return displaySize;
	}

	@Override
	public int getPhysicalSize() {
		return 0;
	}

	@Override
	public int getPrecision() {
		// Precision mirrors the display size: 19 for FILE_SIZE and FILE_NUMBER, 255 for FILE_NAME,
		// Integer.MAX_VALUE for the two content columns.
		return displaySize;
	}

	@Override
	public int getScale() {
		return 0;
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public int getAncestorLevel() {
		return 0;
	}

	@Override
	public String getExpression() {
		// There is no expression, pattern, padding or converter, since the value comes straight
		// from the file and is never parsed from line text.
		return null;
	}

	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public ByteOrder getByteOrder() {
		return null;
	}

	@Override
	public String getNumericPaddingChar() {
		return null;
	}

	@Override
	public IConverter getConverter() {
		return null;
	}

	@Override
	public DateFormat getDateFormat() {
		return null;
	}

	@Override
	public DateFormat getDefaultDateFormat() {
		return null;
	}

	@Override
	public DecimalFormat getDecimalFormat() {
		return null;
	}
}
