package com.torrimex.jdbc.driver.file.fileMetadata;

import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.DecimalFormat;

/**
 * A column as the statements and result sets see it: a field of a record, or an internal
 * column answered from the file itself.
 */
public interface IMetadataColumn {

	String getId();

	/** Physical name (XML physicalName). */
	String getName();

	/** Logical name (XML name). */
	String getLabel();

	/** A java.sql.Types value; 0 marks a NULL literal column. */
	int getType();

	String getClassName();

	/** Index of the field in the parsed line. */
	int getIndex();

	int getPosition();

	int getStartPosition();

	int getDisplaySize();

	int getPhysicalSize();

	int getPrecision();

	int getScale();

	int getOffset();

	int getAncestorLevel();

	String getExpression();

	String getFormat();

	ByteOrder getByteOrder();

	String getNumericPaddingChar();

	/** Converter for special field types, or null for plain text. */
	IConverter getConverter();

	/** Strict format of the column for DATE and TIMESTAMP columns, null for other types. */
	DateFormat getDateFormat();

	/** Strict format of the file default for the column's type, null for other types. */
	DateFormat getDefaultDateFormat();

	/** Number format of the column, parsing to BigDecimal. */
	DecimalFormat getDecimalFormat();
}
