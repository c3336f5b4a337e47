package com.torrimex.jdbc.driver.file.fileMetadata;

import java.math.BigDecimal;

/**
 * Turns the raw text of a field into a number, for field types that are not plain text
 * (see {@link Dataypes}).
 */
public interface IConverter {

	/**
	 * @param data the field text as read
	 * @param encoding the encoding the text was decoded with
	 * @param col the column read
	 * @return the value, or null for SQL NULL
	 */
	BigDecimal parse(String data, String encoding, IMetadataColumn col) throws Exception;
}
