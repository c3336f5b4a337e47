package com.torrimex.jdbc.driver.file.fileMetadata;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteOrder;
import java.sql.Types;

/**
 * Field types beyond String, Numeric, Date and Timestamp, each read through its converter.
 */
public enum Dataypes {

	/**
	 * A signed two's-complement integer of physicalSize bytes in the column's byte order
	 * (big-endian when none), scaled by the column's scale. The field text is turned back into
	 * bytes with the reader's encoding, so such files use a one-byte charset.
	 */
	Binary(Types.NUMERIC, (data, encoding, col) -> {
		byte[] b = data.getBytes(encoding);
		int n = Math.min(b.length, col.getPhysicalSize());
		byte[] v = new byte[n];
		boolean little = col.getByteOrder() == ByteOrder.LITTLE_ENDIAN;
		for (int i = 0; i < n; i++) {
			v[i] = little ? b[n - 1 - i] : b[i];
		}
		BigInteger bi = new BigInteger(v);
		return col.getScale() > 0 ? new BigDecimal(bi, col.getScale()) : new BigDecimal(bi);
	});

	private final int sqlType;
	private final IConverter converter;

	Dataypes(int sqlType, IConverter converter) {
		this.sqlType = sqlType;
		this.converter = converter;
	}

	/** The type of the given name (ignoring case), or null when there is none. */
	public static Dataypes getType(String name) {
		for (Dataypes t : values()) {
			if (t.name().equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	public int getSqlType() {
		return sqlType;
	}

	public IConverter getConverter() {
		return converter;
	}
}
