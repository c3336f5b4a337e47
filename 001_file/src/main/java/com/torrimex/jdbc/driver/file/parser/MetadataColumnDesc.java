package com.torrimex.jdbc.driver.file.parser;

/**
 * A column reference found in an SQL expression: its name and the table qualifier written before
 * it (null when none).
 */
public class MetadataColumnDesc {

	private final String colAlias;
	private final String colName;

	public MetadataColumnDesc(String colAlias, String colName) {
		this.colAlias = colAlias;
		this.colName = colName;
	}

	public String getColAlias() {
		return colAlias;
	}

	public String getColName() {
		return colName;
	}
}
