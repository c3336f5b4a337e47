package com.torrimex.jdbc.driver.file.fileMetadata;

import com.torrimex.jdbc.driver.file.fileManagment.FilterSet;
import com.torrimex.jdbc.driver.file.fileManagment.TorrimexBufferedReaderI;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;

/**
 * A delimited or positional file of a directory: its layout, its defaults, its error rules,
 * and its fields and records (a file is its own top-level record).
 */
public class MetadataFile extends MetadataEnreg {

	/**
	 * What happens on a bad line or a bad field.
	 */
	public enum ErrorMode {
		raiseException, skipLine, setToNull, setToEmptyValue, ignoreError, disableCheck;

		/** The mode of exactly this name; an unknown name throws IllegalArgumentException. */
		public static ErrorMode from(String name) {
			return valueOf(name);
		}
	}

	public enum IgnoreEmptyLines {
		disabled, enabled
	}

	/**
	 * One error rule of the file: its mode, whether the faulty line or field is recorded in the
	 * reject files, and (for field errors) whether values longer than their size are errors.
	 */
	public static class ErrorBehaviour {
		private ErrorMode errorMode;
		private boolean redirectToBadFile;
		private boolean checkSize;

		public ErrorBehaviour(ErrorMode errorMode) {
			this.errorMode = errorMode;
		}

		public ErrorMode getErrorMode() {
			return errorMode;
		}

		public void setErrorMode(ErrorMode errorMode) {
			this.errorMode = errorMode;
		}

		public boolean isRaiseError() {
			return errorMode == ErrorMode.raiseException;
		}

		public boolean isSkipLine() {
			return errorMode == ErrorMode.skipLine;
		}

		/** A disabled check records nothing. */
		public boolean isRedirectToBadFile() {
			return redirectToBadFile && errorMode != ErrorMode.disableCheck;
		}

		public void setRedirectToBadFile(boolean redirectToBadFile) {
			this.redirectToBadFile = redirectToBadFile;
		}

		public boolean hasCheckSize() {
			return checkSize;
		}

		public void setCheckSize(boolean checkSize) {
			this.checkSize = checkSize;
		}
	}

	private final MetadataDirectory father;
	private int type;
	private String physicalName;
	private String lineSeparator;
	private String fieldSeparator;
	private String stringDelimiter;
	private String decimalSeparator;
	private String escapeChar;
	private String numericPaddingChar;
	private String defaultGroupingSeparator;
	private boolean addDelimiterToAll;
	private int headerSize;
	private int lastLineToSkip;
	private int lineSize = -1;
	private boolean raiseExceptionAtTheEnd;
	private boolean emptyStringAsNull;
	private String stringDefaultValue;
	private String numericDefaultValue;
	private String dateDefaultValue;
	private String timestampDefaultValue;
	private boolean enableLeftTrimOnString;
	private boolean disableRightTrimOnString;
	private String defaultDateFormat = MetadataServer.DEFAULT_DATE_FORMAT;
	private String defaultTimestampFormat = MetadataServer.DEFAULT_TIMESTAMP_FORMAT;
	private String defaultDecimalFormat;
	private String readingScript;
	private String languageScript;
	private String lineTransformationScript;
	private String lineTransformationLanguage;
	private String charsetName;
	private ByteOrder byteOrder;
	private String propertyFieldPrefix = "";
	private IgnoreEmptyLines ignoreEmptyLines = IgnoreEmptyLines.disabled;
	private final ErrorBehaviour fieldErrorBehaviour = new ErrorBehaviour(ErrorMode.raiseException);
	private final ErrorBehaviour wrongNumberFieldBehaviour = new ErrorBehaviour(ErrorMode.disableCheck);
	private final ErrorBehaviour trailingFieldsBehaviour = new ErrorBehaviour(ErrorMode.disableCheck);

	public MetadataFile(MetadataDirectory father) {
		this.father = father;
	}

	/** Decodes the hex text of a metadata attribute; an empty attribute means none. */
	private static String hex(String hex) throws UnsupportedEncodingException {
		String s = MetadataServer.hexStringToString(hex);
		return s.isEmpty() ? null : s;
	}

	/** The filter set the reader applies to the lines of this file. */
	public FilterSet setFilterSet(TorrimexBufferedReaderI reader) {
		return new FilterSet(this, reader);
	}

	/**
	 * How many lines the reader must hold back to know a line's distance from the end: the
	 * largest of n and of -p for every negative first or last line position p of the filters of
	 * enreg and of the records nested in it.
	 */
	public int searchMaxLastRowPosition(MetadataEnreg enreg, int n) {
		int max = n;
		for (MetadataFilter f : enreg.getFilters()) {
			max = Math.max(max, Math.max(-f.getFirstLinePosition(), -f.getLastLinePosition()));
		}
		for (MetadataEnreg child : enreg.getLstEnreg()) {
			max = searchMaxLastRowPosition(child, max);
		}
		return max;
	}

	public MetadataDirectory getFather() {
		return father;
	}

	/** 0 for a delimited file, 1 for a positional one (MetadataServer.FILE_TYPE_*). */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhysicalName() {
		return physicalName;
	}

	public void setPhysicalName(String physicalName) {
		this.physicalName = physicalName;
	}

	public String getLineSeparator() {
		return lineSeparator;
	}

	public void setHexaLineSeparator(String hexa) throws UnsupportedEncodingException {
		lineSeparator = hex(hexa);
	}

	/** Null for a positional file, which has no field parser. */
	public String getFieldSeparator() {
		return type == MetadataServer.FILE_TYPE_POSITIONAL ? null : fieldSeparator;
	}

	public void setHexaFieldSeparator(String hexa) throws UnsupportedEncodingException {
		fieldSeparator = hex(hexa);
	}

	public String getStringDelimiter() {
		return stringDelimiter;
	}

	public void setHexaStringDelimiter(String hexa) throws UnsupportedEncodingException {
		stringDelimiter = hex(hexa);
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	public void setHexaDecimalSeparator(String hexa) throws UnsupportedEncodingException {
		decimalSeparator = hex(hexa);
	}

	public String getNumericPaddingChar() {
		return numericPaddingChar;
	}

	public void setHexaNumericPaddingChar(String hexa) throws UnsupportedEncodingException {
		numericPaddingChar = hex(hexa);
	}

	public String getDefaultGroupingSeparator() {
		return defaultGroupingSeparator;
	}

	public void setDefaultHexaGroupingSeparator(String hexa) throws UnsupportedEncodingException {
		defaultGroupingSeparator = hex(hexa);
	}

	public String getEscapeChar() {
		return escapeChar;
	}

	/**
	 * Like a field's groupingSeparator, a two-character value is read as a hexadecimal code (5C is
	 * a backslash); any other length is used literally.
	 */
	public void setEscapeChar(String escapeChar) throws UnsupportedEncodingException {
		this.escapeChar = escapeChar != null && escapeChar.length() == 2 ? hex(escapeChar) : escapeChar;
	}

	public boolean isAddDelimiterToAll() {
		return addDelimiterToAll;
	}

	public void setAddDelimiterToAll(boolean addDelimiterToAll) {
		this.addDelimiterToAll = addDelimiterToAll;
	}

	public int getHeaderSize() {
		return headerSize;
	}

	public void setHeaderSize(int headerSize) {
		this.headerSize = headerSize;
	}

	public int getLastLineToSkip() {
		return lastLineToSkip;
	}

	public void setLastLineToSkip(int lastLineToSkip) {
		this.lastLineToSkip = lastLineToSkip;
	}

	/** Fixed length of a line in characters, -1 when lines end with a separator. */
	public int getLineSize() {
		return lineSize;
	}

	public void setLineSize(String lineSize) {
		this.lineSize = Integer.parseInt(lineSize.trim());
	}

	public boolean isRaiseExceptionAtTheEnd() {
		return raiseExceptionAtTheEnd;
	}

	public void setRaiseExceptionAtTheEnd(boolean raiseExceptionAtTheEnd) {
		this.raiseExceptionAtTheEnd = raiseExceptionAtTheEnd;
	}

	public boolean isEmptyStringAsNull() {
		return emptyStringAsNull;
	}

	public void setEmptyStringAsNull(boolean emptyStringAsNull) {
		this.emptyStringAsNull = emptyStringAsNull;
	}

	public String getStringDefaultValue() {
		return stringDefaultValue;
	}

	public void setStringDefaultValue(String stringDefaultValue) {
		this.stringDefaultValue = stringDefaultValue;
	}

	public String getNumericDefaultValue() {
		return numericDefaultValue;
	}

	public void setNumericDefaultValue(String numericDefaultValue) {
		this.numericDefaultValue = numericDefaultValue;
	}

	public String getDateDefaultValue() {
		return dateDefaultValue;
	}

	public void setDateDefaultValue(String dateDefaultValue) {
		this.dateDefaultValue = dateDefaultValue;
	}

	public String getTimestampDefaultValue() {
		return timestampDefaultValue;
	}

	public void setTimestampDefaultValue(String timestampDefaultValue) {
		this.timestampDefaultValue = timestampDefaultValue;
	}

	public boolean isEnableLeftTrimOnString() {
		return enableLeftTrimOnString;
	}

	public void setEnableLeftTrimOnString(String value) {
		enableLeftTrimOnString = Boolean.parseBoolean(value);
	}

	public boolean isDisableRightTrimOnString() {
		return disableRightTrimOnString;
	}

	public void setDisableRightTrimOnString(String value) {
		disableRightTrimOnString = Boolean.parseBoolean(value);
	}

	public String getDefaultDateFormat() {
		return defaultDateFormat;
	}

	public void setDefaultDateFormat(String defaultDateFormat) {
		this.defaultDateFormat = defaultDateFormat;
	}

	public String getDefaultTimestampFormat() {
		return defaultTimestampFormat;
	}

	public void setDefaultTimestampFormat(String defaultTimestampFormat) {
		this.defaultTimestampFormat = defaultTimestampFormat;
	}

	/** The default number pattern (XML defaultNumericFormat). */
	public String getDefaultDecimalFormat() {
		return defaultDecimalFormat;
	}

	public void setDefaultDecimalFormat(String defaultDecimalFormat) {
		this.defaultDecimalFormat = defaultDecimalFormat;
	}

	/** The script that transforms the raw stream (XML transformScript). */
	public String getReadingScript() {
		return readingScript;
	}

	public void setReadScript(String readingScript) {
		this.readingScript = readingScript;
	}

	public String getLanguageScript() {
		return languageScript;
	}

	public void setReadingScriptLanguage(String languageScript) {
		this.languageScript = languageScript;
	}

	public String getLineTransformationScript() {
		return lineTransformationScript;
	}

	public void setTransformLineScript(String lineTransformationScript) {
		this.lineTransformationScript = lineTransformationScript;
	}

	public String getLineTransformationLanguage() {
		return lineTransformationLanguage;
	}

	public void setTransformLineScriptLanguage(String lineTransformationLanguage) {
		this.lineTransformationLanguage = lineTransformationLanguage;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

	public ByteOrder getByteOrder() {
		return byteOrder;
	}

	public void setByteOrder(ByteOrder byteOrder) {
		this.byteOrder = byteOrder;
	}

	/** Prefix of the internal column names (FILE_NAME, ...) of this file. */
	public String getPropertyFieldPrefix() {
		return propertyFieldPrefix;
	}

	public void setPropertyFieldPrefix(String propertyFieldPrefix) {
		this.propertyFieldPrefix = propertyFieldPrefix;
	}

	public IgnoreEmptyLines getIgnoreEmptyLines() {
		return ignoreEmptyLines;
	}

	public void setIgnoreEmptyLines(IgnoreEmptyLines ignoreEmptyLines) {
		this.ignoreEmptyLines = ignoreEmptyLines;
	}

	/** Rule for a bad field: too long, not convertible, or a string delimiter left open. */
	public ErrorBehaviour getFieldErrorBehaviour() {
		return fieldErrorBehaviour;
	}

	/** Rule for a line with missing fields. */
	public ErrorBehaviour getWrongNumberFieldBehaviour() {
		return wrongNumberFieldBehaviour;
	}

	/** Rule for a line with too many fields, or a positional line longer than its fields. */
	public ErrorBehaviour getTrailingFieldsBehaviour() {
		return trailingFieldsBehaviour;
	}
}
