package com.torrimex.jdbc.driver.file.fileMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * A record of a file: its fields, its filters and its nested records. A file is its own
 * top-level record.
 */
public class MetadataEnreg {

	private String id;
	private String logicalName;
	private int ancestorLevel;
	private int occurenceNumber = -1;
	private int occurenceSize = -1;
	private int occurenceStart = -1;
	private int position;
	private IMetadataColumn[] lstColumns = new IMetadataColumn[0];
	private IMetadataColumn lastColumn;
	private final List<MetadataFilter> filters = new ArrayList<MetadataFilter>();
	private final List<MetadataEnreg> lstEnreg = new ArrayList<MetadataEnreg>();
	private MetadataEnreg parent;

	/** Adds a nested record, in document order, and makes this record its parent. */
	public void add(MetadataEnreg child) {
		child.parent = this;
		lstEnreg.add(child);
	}

	/** The field of the given physical name, else of the given logical name, else null. */
	public IMetadataColumn getColumn(String name) {
		for (IMetadataColumn c : lstColumns) {
			if (c.getName() != null && c.getName().equals(name)) {
				return c;
			}
		}
		for (IMetadataColumn c : lstColumns) {
			if (c.getLabel() != null && c.getLabel().equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** The first record nested (at any depth) in this one that has the given logical name. */
	public MetadataEnreg findEnregByLogicalName(String name) {
		for (MetadataEnreg e : lstEnreg) {
			if (e.logicalName != null && e.logicalName.equals(name)) {
				return e;
			}
			MetadataEnreg found = e.findEnregByLogicalName(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Drops the formats the fields of this record and of its nested records have built. */
	void releaseFormats() {
		for (IMetadataColumn c : lstColumns) {
			if (c instanceof MetadataColumn) {
				((MetadataColumn) c).releaseFormats();
			}
		}
		for (MetadataEnreg e : lstEnreg) {
			e.releaseFormats();
		}
	}

	public void addFilter(MetadataFilter filter) {
		filters.add(filter);
	}

	public List<MetadataFilter> getFilters() {
		return filters;
	}

	public List<MetadataEnreg> getLstEnreg() {
		return lstEnreg;
	}

	public MetadataEnreg getParent() {
		return parent;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogicalName() {
		return logicalName;
	}

	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}

	public int getAncestorLevel() {
		return ancestorLevel;
	}

	public void setAncestorLevel(int ancestorLevel) {
		this.ancestorLevel = ancestorLevel;
	}

	public int getOccurenceNumber() {
		return occurenceNumber;
	}

	public void setOccurenceNumber(int occurenceNumber) {
		this.occurenceNumber = occurenceNumber;
	}

	public int getOccurenceSize() {
		return occurenceSize;
	}

	public void setOccurenceSize(int occurenceSize) {
		this.occurenceSize = occurenceSize;
	}

	public int getOccurenceStart() {
		return occurenceStart;
	}

	public void setOccurenceStart(int occurenceStart) {
		this.occurenceStart = occurenceStart;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public IMetadataColumn[] getLstColumns() {
		return lstColumns;
	}

	public void setLstColumns(IMetadataColumn[] lstColumns) {
		this.lstColumns = lstColumns;
	}

	/** The field with the highest explicit position; null when no field has one. */
	public IMetadataColumn getLastColumn() {
		return lastColumn;
	}

	public void setLastColumn(IMetadataColumn lastColumn) {
		this.lastColumn = lastColumn;
	}
}
