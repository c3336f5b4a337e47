package com.torrimex.jdbc.driver.file.tools;

/**
 * Splits a delimited line into fields. A string delimiter opens a quoted section where field
 * separators and line breaks are data; inside it a doubled delimiter stands for one delimiter,
 * and the escape char followed by any char stands for that char. In the first mode a quoted
 * section opens only at the start of a field; with {@link #newParserMode} it opens anywhere.
 */
public class DelimitedLineParser {

	/** One field of the line. */
	public static class Field {

		private final String data;

		private final boolean missingStringDelimiter;

		Field(final String data, final boolean missingStringDelimiter) {
			this.data = data;
			this.missingStringDelimiter = missingStringDelimiter;
		}

		public String getData() {
			return data;
		}

		/** True when a quoted section of the field was still open at the end of the line. */
		public boolean isMissingStringDelimiter() {
			return missingStringDelimiter;
		}
	}

	/** Reader version 2: a string delimiter opens a quoted section anywhere in a field. */
	public boolean newParserMode = false;

	private final String separator;

	private final String delimiter;

	private final String escape;

	private String line;

	/** Start of the next field, -1 when the line has no more fields. */
	private int pos = -1;

	public DelimitedLineParser(final String fieldSeparator, final String stringDelimiter, final String escapeChar) {
		separator = fieldSeparator;
		delimiter = stringDelimiter == null || stringDelimiter.isEmpty() ? null : stringDelimiter;
		// An escape char equal to the delimiter is the doubled delimiter rule.
		escape = escapeChar == null || escapeChar.isEmpty() || escapeChar.equals(delimiter) ? null : escapeChar;
	}

	/** Starts on the line held by the pointer. */
	public void parse(final Pointer<String> pLine) {
		line = pLine.value;
		pos = line == null ? -1 : 0;
	}

	public boolean hasNext() {
		return pos >= 0;
	}

	/** The next field; the one after it starts past its separator. */
	public Field next() {
		final StringBuilder sb = new StringBuilder();
		final int len = line.length();
		final int start = pos;
		boolean quoted = false;
		int i = start;
		while (i < len) {
			if (quoted) {
				if (escape != null && line.startsWith(escape, i) && i + escape.length() < len) {
					i += escape.length();
					sb.append(line.charAt(i++));
				} else if (line.startsWith(delimiter, i)) {
					i += delimiter.length();
					if (line.startsWith(delimiter, i)) {
						sb.append(delimiter);
						i += delimiter.length();
					} else {
						quoted = false;
					}
				} else {
					sb.append(line.charAt(i++));
				}
			} else if (line.startsWith(separator, i)) {
				pos = i + separator.length();
				return new Field(sb.toString(), false);
			} else if (delimiter != null && (i == start || newParserMode) && line.startsWith(delimiter, i)) {
				quoted = true;
				i += delimiter.length();
			} else {
				sb.append(line.charAt(i++));
			}
		}
		pos = -1;
		return new Field(sb.toString(), quoted);
	}
}
