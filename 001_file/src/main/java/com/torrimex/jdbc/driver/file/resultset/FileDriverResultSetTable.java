package com.torrimex.jdbc.driver.file.resultset;

import com.torrimex.jdbc.driver.file.fileMetadata.MetadataEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;

/**
 * A table of a SELECT: the metadata file and the record it reads, with the name and alias the
 * SQL gives it.
 */
public class FileDriverResultSetTable {

	private final MetadataFile metaDataFile;
	private final MetadataEnreg metaDataEnreg;
	private String sourceId;
	private String tableAlias;
	private String tableName;

	public FileDriverResultSetTable(MetadataFile metaDataFile, MetadataEnreg metaDataEnreg) {
		this.metaDataFile = metaDataFile;
		this.metaDataEnreg = metaDataEnreg;
	}

	public MetadataFile getMetaDataFile() {
		return metaDataFile;
	}

	public MetadataEnreg getMetaDataEnreg() {
		return metaDataEnreg;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
