package com.torrimex.jdbc.driver.file.fileMetadata;

/**
 * A folder of the metadata and the files described in it.
 */
public class MetadataDirectory {

	private String id;
	/** Full path of the folder (nested paths joined to their parent's). */
	private String path;
	/** Name of the directory, matched by {@link MetadataServer#getFile(String, String)}. */
	String pathName;
	private MetadataFile[] lstFiles;

	/**
	 * Releases what the files have built on demand (the formats of their fields). The metadata
	 * stays fully usable: the next statement builds them again.
	 */
	public void close() {
		if (lstFiles != null) {
			for (MetadataFile f : lstFiles) {
				if (f != null) {
					f.releaseFormats();
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public MetadataFile[] getLstFiles() {
		return lstFiles;
	}

	public void setLstFiles(MetadataFile[] lstFiles) {
		this.lstFiles = lstFiles;
	}
}
