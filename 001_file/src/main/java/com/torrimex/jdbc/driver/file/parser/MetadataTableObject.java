package com.torrimex.jdbc.driver.file.parser;

/**
 * A table named in the FROM clause, with its alias. Without an alias the table name stands for
 * it, so {@code orders.amount} resolves like {@code o.amount} with {@code FROM orders o}.
 */
public class MetadataTableObject {

	private final String tableName;
	private final String aliasName;

	public MetadataTableObject(String tableName, String aliasName) {
		this.tableName = tableName;
		this.aliasName = aliasName;
	}

	public String getTableName() {
		return tableName;
	}

	/** The alias, or the table name when the FROM item has none. */
	public String getAliasName() {
		return aliasName != null ? aliasName : tableName;
	}
}
