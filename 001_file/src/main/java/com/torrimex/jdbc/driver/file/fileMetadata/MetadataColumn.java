/*
 * Holds the description of one field of a record, filled through its setters, and builds the
 * parsers used to read its text. Once the type, format and separators are set, computeFormats
 * resolves the date and numeric patterns against the file's defaults and drops any formats built
 * earlier. The date and decimal format getters then build each format from those patterns on first
 * call and keep it until computeFormats or releaseFormats runs again. Calling computeFormats
 * before the type or format is set leaves patterns resolved from the earlier values.
 */
package com.torrimex.jdbc.driver.file.fileMetadata;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.sql.Types;
import java.util.Locale;

/**
 * A field (or computed field) of a record, as described by the metadata.
 */
public class MetadataColumn implements IMetadataColumn {

	private String id;
	private String name;
	private String label;
	private int type;
	private String className;
	private IConverter converter;
	private int displaySize;
	/**
	 * For Binary columns, the number of leading bytes of the field text decoded as the integer;
	 * fewer bytes are used when the field is shorter.
	 */
	private int physicalSize;
	private int precision;
	/**
	 * For Binary columns a positive scale moves the decimal point: bytes 0x01 0x2C with scale 2
	 * give 300 scaled to 3.00.
	 */
	private int scale;
	private int offset;
	private int startPosition;
	private int position;
	private int ancestorLevel;
	private int index;
	private String expression;
	private String format;
	private String decimalSeparator;
	private String groupingSeparator;
	private String numericPaddingChar;
	private ByteOrder byteOrder;

	/** Patterns chosen by computeFormats: the column's format, else the file default for its type. */
	private String datePattern;
	private String defaultDatePattern;
	private String decimalPattern;

	/** Formats built on first use from the patterns above; released by {@link #releaseFormats()}. */
	private DateFormat dateFormat;
	private DateFormat defaultDateFormat;
	private DecimalFormat decimalFormat;

	/**
	 * Chooses the patterns and separators of the column once it is filled: its own format, else
	 * the file's default date, timestamp or numeric format; its own separators, else the file's.
	 */
	public void computeFormats(MetadataFile file) {
		// The default date pattern is set only for DATE and TIMESTAMP columns; for any other type
		// it stays null, and that null is what later marks the column as not a date.
		if (type == Types.DATE) {
			defaultDatePattern = file.getDefaultDateFormat();
		} else if (type == Types.TIMESTAMP) {
			defaultDatePattern = file.getDefaultTimestampFormat();
		} else {
			defaultDatePattern = null;
		}
		// A date column takes its own format as its date pattern, or null when it has none so that
		// getDateFormat falls back to the default; a non-date column gets no date pattern.
		datePattern = defaultDatePattern == null ? null : format;
		// The column's format serves as numeric pattern only for non-date columns: a DATE column
		// with format dd/MM/yyyy still gets the file's default decimal pattern, while a NUMERIC
		// column with format 0.00 uses 0.00.
		decimalPattern = (format != null && defaultDatePattern == null) ? format : file.getDefaultDecimalFormat();
		// Separators set on the column, directly or as hex, win; only a missing one is taken from
		// the file.
		if (decimalSeparator == null) {
			decimalSeparator = file.getDecimalSeparator();
		}
		if (groupingSeparator == null) {
			groupingSeparator = file.getDefaultGroupingSeparator();
		}
		// The patterns may have changed, so formats built earlier are dropped and rebuilt on next
		// use.
		releaseFormats();
	}

	/** Drops the built formats; they are built again when next asked for. */
	void releaseFormats() {
		dateFormat = null;
		defaultDateFormat = null;
		decimalFormat = null;
	}

	private static DateFormat strict(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields: month 13 with pattern dd/MM/yyyy fails
		// instead of rolling into the next year.
		f.setLenient(false);
		return f;
	}

	@Override
	public DateFormat getDefaultDateFormat() {
		// Stays null for non-date columns, since computeFormats chose no default pattern for them.
		if (defaultDateFormat == null && defaultDatePattern != null) {
			defaultDateFormat = strict(defaultDatePattern);
		}
		return defaultDateFormat;
	}

	/** Without a format of its own the column answers the very object of getDefaultDateFormat(). */
	@Override
	public DateFormat getDateFormat() {
		if (dateFormat == null) {
			// With no pattern of its own the field holds the default format object itself; for a
			// non-date column both are null, so every call retries and returns null.
			dateFormat = datePattern == null ? getDefaultDateFormat() : strict(datePattern);
		}
		return dateFormat;
	}

	@Override
	public DecimalFormat getDecimalFormat() {
		if (decimalFormat == null) {
			// Locale.ROOT symbols give a dot as decimal and a comma as grouping separator unless
			// the column's or file's separators replace them; only the first character of a longer
			// separator is used.
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
			if (decimalSeparator != null && !decimalSeparator.isEmpty()) {
				symbols.setDecimalSeparator(decimalSeparator.charAt(0));
			}
			if (groupingSeparator != null && !groupingSeparator.isEmpty()) {
				symbols.setGroupingSeparator(groupingSeparator.charAt(0));
			}
			// Without any pattern a grouped format with up to three decimals is used, so 1,234.5
			// parses to 1234.5.
			DecimalFormat f = new DecimalFormat(decimalPattern == null ? "#,##0.###;-#,##0.###" : decimalPattern, symbols);
			// Parsing to BigDecimal keeps the decimal digits exactly instead of going through
			// double.
			f.setParseBigDecimal(true);
			decimalFormat = f;
		}
		return decimalFormat;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public IConverter getConverter() {
		return converter;
	}

	public void setConverter(IConverter converter) {
		this.converter = converter;
	}

	@Override
	public int getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	@Override
	public int getPhysicalSize() {
		return physicalSize;
	}

	public void setPhysicalSize(int physicalSize) {
		this.physicalSize = physicalSize;
	}

	@Override
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@Override
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getAncestorLevel() {
		return ancestorLevel;
	}

	public void setAncestorLevel(int ancestorLevel) {
		this.ancestorLevel = ancestorLevel;
	}

	@Override
	public int getIndex() {
		return index;
	}

	/** Same index as {@link #setColumnIndex(int)}: the rank of the field in the parsed line. */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setColumnIndex(int columnIndex) {
		this.index = columnIndex;
	}

	@Override
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	/** Takes the separator as hex text, e.g. 2C for a comma. */
	public void setHexaDecimalSeparator(String hex) throws UnsupportedEncodingException {
		this.decimalSeparator = MetadataServer.hexStringToString(hex);
	}

	public String getGroupingSeparator() {
		return groupingSeparator;
	}

	public void setGroupingSeparator(String groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	/** Takes the separator as hex text, e.g. 2E for a dot. */
	public void setHexaGroupingSeparator(String hex) throws UnsupportedEncodingException {
		this.groupingSeparator = MetadataServer.hexStringToString(hex);
	}

	@Override
	public String getNumericPaddingChar() {
		return numericPaddingChar;
	}

	public void setNumericPaddingChar(String numericPaddingChar) {
		this.numericPaddingChar = numericPaddingChar;
	}

	@Override
	public ByteOrder getByteOrder() {
		return byteOrder;
	}

	public void setByteOrder(ByteOrder byteOrder) {
		// Read by the Binary converter: any value but LITTLE_ENDIAN, null included, reads the
		// bytes big-endian.
		this.byteOrder = byteOrder;
	}
}
