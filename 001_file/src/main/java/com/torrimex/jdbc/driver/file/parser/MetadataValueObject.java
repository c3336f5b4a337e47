package com.torrimex.jdbc.driver.file.parser;

/**
 * One item of an INSERT's VALUES list: a literal with its value, a {@code ?} parameter, or NULL.
 */
public class MetadataValueObject {

	/** A literal: getValue() holds a String, BigDecimal, java.sql.Date, Time or Timestamp. */
	public static final int LITERAL = 1;
	/** A {@code ?} parameter, set on the prepared statement. */
	public static final int PARAMETER = 2;
	/** The NULL literal. */
	public static final int NULL = 3;

	private final int valueType;
	private final Object value;

	public MetadataValueObject(int valueType, Object value) {
		this.valueType = valueType;
		this.value = value;
	}

	public int getValueType() {
		return valueType;
	}

	public Object getValue() {
		return value;
	}
}
