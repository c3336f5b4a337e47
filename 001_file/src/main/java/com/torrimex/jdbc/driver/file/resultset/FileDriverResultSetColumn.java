/*
 * Holds the description of one result set column as plain mutable properties, together with a map
 * from column name to the metadata column its select expression reads. Each setter stores its
 * argument without checks. Until a value is set, reference fields stay null and numbers stay zero.
 */
package com.torrimex.jdbc.driver.file.resultset;

import com.torrimex.jdbc.driver.file.fileMetadata.IMetadataColumn;

import java.util.TreeMap;

/**
 * One column of a result set: its name, label and JDBC description, and the metadata columns its
 * select expression reads (keyed by column name).
 */
public class FileDriverResultSetColumn {

	private String name;
	private String label;
	private String className;
	private String expression;
	private int colNum;
	private int displaySize;
	private int precision;
	private int scale;
	/** The java.sql.Types value of the column. */
	private int type;
	private int sqlType;
	private FileDriverResultSetMetaData father;

	/**
	 * Package-private, so other classes in this package can reach it without the accessors. A
	 * TreeMap orders entries by name in case-sensitive String order, so iteration does not follow
	 * the expression's text, and a name read twice keeps only one entry.
	 */
	TreeMap<String, IMetadataColumn> lstExpressionColumns;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public void setFather(FileDriverResultSetMetaData father) {
		this.father = father;
	}

	/**
	 * Returns the map itself, which is null until setLstExpressionColumns runs, so changes a
	 * caller makes to it show in this column.
	 */
	public TreeMap<String, IMetadataColumn> getLstExpressionColumns() {
		return lstExpressionColumns;
	}

	public void setLstExpressionColumns(TreeMap<String, IMetadataColumn> lstExpressionColumns) {
		this.lstExpressionColumns = lstExpressionColumns;
	}
}
