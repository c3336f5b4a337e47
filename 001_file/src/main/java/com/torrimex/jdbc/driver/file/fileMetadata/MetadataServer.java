/*
 * Holds one server's metadata: an id, a name, driver URL and class, property sets and its list of
 * directories. getFile searches those directories for a record or file by name and returns both in
 * a small holder, and close closes each directory. Static helpers convert between bytes and
 * hexadecimal text. Shared defaults give the file types, column type names, separators, padding
 * and date formats used elsewhere.
 */
package com.torrimex.jdbc.driver.file.fileMetadata;

import jakarta.xml.bind.DatatypeConverter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Classe racine de la métadonnée du driver fichier 
 *
 */

public class MetadataServer{
	
	/**
	 * Numeric file type codes, paired with the string forms that follow.
	 */
	public final static int FILE_TYPE_DELIMITED = 0;
	public final static int FILE_TYPE_POSITIONAL = 1;
	public final static String FILE_TYPE_STR_DELIMITED = "DELIMITED";
	public final static String FILE_TYPE_STR_POSITIONAL = "POSITIONAL";

	public final static String TYPE_STRING_STR = "String";
	public final static String TYPE_NUMERIC_STR = "Numeric";
	public final static String TYPE_DATE_STR = "Date";
	public final static String TYPE_TIMESTAMP_STR = "Timestamp";
	
	public final static String DEFAULT_STRING_DELIMITER = "\"";
	public final static String DEFAULT_DECIMAL_SEPARATOR = ".";
	public final static String DEFAULT_FIELD_SEPARATOR = ",";
	/**
	 * Read from the JVM line.separator property when the class loads, so it follows the host
	 * platform.
	 */
	public final static String DEFAULT_LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * These defaults are not final, so assigning any of them changes the default for every user of
	 * the class in the same JVM.
	 */
	public static String DEFAULT_STRING_PADDING_CHAR = " ";
	public static String DEFAULT_NUMERIC_PADDING_CHAR = " ";
	public static String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";
	public static String DEFAULT_TIMESTAMP_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS";
	public static String DEFAULT_NUMERIC_GROUPING_CHAR = "";
	public static String DEFAULT_NUMERIC_SEPARATOR = ".";

	/**
	 * Result holder for getFile. Both fields stay null when nothing matches, and on a file-name
	 * match both point to the same object.
	 */
	public class MetadataFileAndEnreg {
		MetadataFile metadataFile;
		MetadataEnreg metadataEnreg;
		public MetadataFile getMetadataFile() {
			return metadataFile;
		}
		public MetadataEnreg getMetadataEnreg() {
			return metadataEnreg;
		}
	}

	String serverName;
	String driverURL;
	String driverClass;
	
	Properties [] driverProperties;

	public String getId() {
		return id;
	}
	public void setId(final String id) {
		this.id = id;
	}
	MetadataDirectory [] lstDirectories;
	String id;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(final String serverName) {
		this.serverName = serverName;
	}

	public String getDriverURL() {
		return driverURL;
	}

	public void setDriverURL(String driverURL) {
		this.driverURL = driverURL;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	/**
	 * Upper-case hexadecimal digits, indexed by nibble value.
	 */
	public static char[] hexChar = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	public static String arrayByteToHexString(byte[] bytes) {
		// Each byte becomes two upper-case digits, high nibble first. Masking before the unsigned
		// shift keeps negative bytes correct, so (byte)-1 gives "FF" and 0x3C gives "3C".
		StringBuilder sb = new StringBuilder(bytes.length * 2);
	    for (int i = 0; i < bytes.length; i++) {
	    	sb.append(hexChar[(bytes[i] & 0xf0) >>> 4]);
	    	sb.append(hexChar[bytes[i] & 0x0f]);
	    }
	    return sb.toString();
	}
	public static byte [] hexStringToArrayByte(String hexStr) 	  {
		// parseHexBinary accepts either letter case and throws IllegalArgumentException on an odd
		// length or a non-hex character.
		return DatatypeConverter.parseHexBinary(hexStr);
	}

	public static String hexStringToString(final String hexStr) throws UnsupportedEncodingException {
		// Decodes the bytes as UTF-8. The charset is passed by name, which is why
		// UnsupportedEncodingException is declared.
		return new String(hexStringToArrayByte(hexStr), StandardCharsets.UTF_8.toString());
	}
	
	public Properties[] getDriverProperties() {
		return driverProperties;
	}

	public void setDriverProperties(Properties[] driverProperties) {
		this.driverProperties = driverProperties;
	}

	public MetadataDirectory[] getLstDirectories() {
		return lstDirectories;
	}

	public void setLstDirectories(MetadataDirectory [] lstDir) {
		lstDirectories = lstDir;
	}

	/**
	 * get the file metadata from the server<br>
	 * searches first a record by logical name, then a file by logical or physical name<br>
	 *  
	 * @param directoryName Directory name to search, or null for all directories
	 * @param fileName File name to search
	 * @return The file metadata
	 */
	public MetadataFileAndEnreg getFile(final String directoryName, final String fileName){
		// Directories are scanned in array order and the first hit wins. Within each file, a
		// record whose logical name matches is chosen before the file's own logical or physical
		// name is checked.
		MetadataFileAndEnreg ret = new MetadataFileAndEnreg();

		if (lstDirectories == null) return ret;
		for (int i=0; i<lstDirectories.length; i++){
			MetadataDirectory dir = lstDirectories[i];
			// The directory filter compares pathName with equals, so the match is exact and
			// case-sensitive.
			if (directoryName != null && !dir.pathName.equals(directoryName)) continue;
			if (dir.getLstFiles() == null) continue;
			for (int j=0; j<dir.getLstFiles().length; j++){
				MetadataFile file = dir.getLstFiles()[j];
				if (file == null) continue;
				MetadataEnreg enreg = file.findEnregByLogicalName(fileName);
				if (enreg != null) {
					ret.metadataEnreg = enreg;
					ret.metadataFile = file;
					return ret;
				}
				if (file.getLogicalName().equals(fileName) || file.getPhysicalName().equals(fileName)) {
					// The file itself is returned as the record, so callers always get a non-null
					// record on a file-name match.
					ret.metadataEnreg = file;
					ret.metadataFile = file;
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * Close each directory of the server
	 */
	public void close() {
		// There is nothing to close when no directories were set.
		if (lstDirectories == null) return;
		for (MetadataDirectory md : lstDirectories) {
			md.close();
		}
	}
}
