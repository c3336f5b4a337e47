package com.torrimex.jdbc.driver.file.fileManagment;

import com.torrimex.jdbc.driver.file.fileMetadata.MetadataEnreg;
import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFile;
import com.torrimex.jdbc.driver.file.tools.Pointer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * Line reader of a flat file. Cuts lines by the line separator (or every lineSize characters),
 * never inside an open quoted section; skips the header and trailing lines; drops empty lines
 * when asked; applies the line transform script; holds back enough lines to know how far each
 * line is from the end; and serves the lines (or occurrences) of one record only.
 */
public class TorrimexBufferedReaderI extends Reader implements ITorrimexReader, IReadContext {

	/** Context of one line, or of one occurrence of a line. */
	static final class LineContext implements ILineContext {
		final Pointer<String> line = new Pointer<String>();
		final String uuid = UUID.randomUUID().toString();
		long localPosition;
		/** 0-based index among the lines read (after the header and dropped empty lines). */
		final int linePosition;
		/** Lines after this one in the file, -1 when unknown. */
		int endPosition = -1;
		/** 0-based physical index in the file. */
		final int physical;

		LineContext(final String text, final int linePosition, final int physical) {
			line.value = text;
			this.linePosition = linePosition;
			this.physical = physical;
		}

		@Override
		public Pointer<String> getLine() {
			return line;
		}

		@Override
		public String getUUID() {
			return uuid;
		}

		@Override
		public long getLocalPosition() {
			return localPosition;
		}

		@Override
		public long getTimeStampPosition() {
			return linePosition;
		}
	}

	private final Reader in;
	private char[] cb;
	private int pos;
	private int lim;
	private final long start = System.currentTimeMillis();

	private boolean newMode;
	private String lineSeparator;
	private int lineSize = -1;
	private FilterSet filterSet;
	private String stringDelimiter;
	private String escapeChar;
	private String transformLanguage;
	private String transformScript;
	private int lineToSkipBefore;
	private int lastLinePosition;
	private int maxLastLineToBuffer;
	private MetadataEnreg enreg;

	/** Physical index of the last line cut, data index of the next line kept. */
	private int physical = -1;
	private int dataIndex;
	private boolean eof;
	private final ArrayDeque<LineContext> ahead = new ArrayDeque<>();

	/** The record and context of the line just served, and the occurrences still to serve. */
	private MetadataEnreg currentRecord;
	private LineContext current;
	private final ArrayDeque<LineContext> occurrences = new ArrayDeque<>();

	public TorrimexBufferedReaderI(final Reader in, final int size) {
		this.in = in;
		cb = new char[size > 0 ? size : 8192];
	}

	@Override
	public String readLine() throws IOException {
		if (!occurrences.isEmpty()) {
			current = occurrences.poll();
			return current.line.value;
		}
		final MetadataEnreg target = enreg != null ? enreg : filterSet.file;
		LineContext ctx;
		while ((ctx = nextKept()) != null) {
			if (filterSet.classify(ctx) != target) {
				continue;
			}
			currentRecord = target;
			if (target.getOccurenceNumber() > 0 && target.getOccurenceSize() > 0) {
				final String l = ctx.line.value;
				final int size = target.getOccurenceSize();
				int s = target.getOccurenceStart() > 0 ? target.getOccurenceStart() - 1 : 0;
				for (int i = 0; i < target.getOccurenceNumber() && s < l.length(); i++, s += size) {
					final LineContext o = new LineContext(l.substring(s, Math.min(s + size, l.length())),
							ctx.linePosition, ctx.physical);
					o.localPosition = i;
					o.endPosition = ctx.endPosition;
					occurrences.add(o);
				}
				if (occurrences.isEmpty()) {
					continue;
				}
				ctx = occurrences.poll();
			}
			current = ctx;
			return ctx.line.value;
		}
		return null;
	}

	/** The next line kept (header, trailing and dropped empty lines left out), null at the end. */
	private LineContext nextKept() throws IOException {
		final int keep = Math.max(maxLastLineToBuffer, lastLinePosition);
		while (!eof && ahead.size() <= keep) {
			String l = cutLine();
			if (l == null) {
				eof = true;
			} else if (physical >= lineToSkipBefore) {
				if (transformScript != null && transformLanguage != null && !transformLanguage.equals("disable")) {
					l = TransformInputStreamWithScript.transformLine(l, transformScript, transformLanguage);
				}
				if (l != null && !(l.isEmpty()
						&& filterSet.file.getIgnoreEmptyLines() == MetadataFile.IgnoreEmptyLines.enabled)) {
					ahead.add(new LineContext(l, dataIndex++, physical));
				}
			}
		}
		final LineContext ctx = ahead.poll();
		if (ctx == null || (eof && ahead.size() < lastLinePosition)) {
			ahead.clear();
			return null;
		}
		ctx.endPosition = eof || keep > 0 ? ahead.size() : -1;
		return ctx;
	}

	/** Cuts the next physical line, null at the end of the input. */
	private String cutLine() throws IOException {
		if (peek(0) < 0) {
			return null;
		}
		physical++;
		final StringBuilder sb = new StringBuilder();
		if (lineSize > 0) {
			while (sb.length() < lineSize && peek(0) >= 0) {
				sb.append(cb[pos++]);
			}
			return sb.toString();
		}
		final String fieldSeparator = stringDelimiter == null ? null : filterSet.file.getFieldSeparator();
		final boolean quoting = fieldSeparator != null;
		boolean quoted = false;
		boolean fieldStart = true;
		int c;
		while ((c = peek(0)) >= 0) {
			if (quoted) {
				if (at(stringDelimiter, 0)) {
					if (at(stringDelimiter, stringDelimiter.length())) {
						take(sb, 2 * stringDelimiter.length());
					} else {
						quoted = false;
						take(sb, stringDelimiter.length());
					}
				} else if (escapeChar != null && at(escapeChar, 0)) {
					take(sb, escapeChar.length() + 1);
				} else {
					take(sb, 1);
				}
			} else if (quoting && (fieldStart || newMode) && at(stringDelimiter, 0)) {
				quoted = true;
				fieldStart = false;
				take(sb, stringDelimiter.length());
			} else if (lineSeparator != null ? at(lineSeparator, 0) : c == '\n' || c == '\r') {
				// peek may move the buffer: the length is known before pos is read
				final int n = lineSeparator != null ? lineSeparator.length() : c == '\r' && peek(1) == '\n' ? 2 : 1;
				pos += n;
				break;
			} else if (quoting && at(fieldSeparator, 0)) {
				fieldStart = true;
				take(sb, fieldSeparator.length());
			} else {
				fieldStart = false;
				take(sb, 1);
			}
		}
		return sb.toString();
	}

	/** The char i places ahead, -1 past the end of the input. */
	private int peek(final int i) throws IOException {
		while (pos + i >= lim) {
			if (pos > 0) {
				System.arraycopy(cb, pos, cb, 0, lim - pos);
				lim -= pos;
				pos = 0;
			}
			if (lim == cb.length) {
				cb = Arrays.copyOf(cb, cb.length * 2);
			}
			final int n = in.read(cb, lim, cb.length - lim);
			if (n < 0) {
				return -1;
			}
			lim += n;
		}
		return cb[pos + i];
	}

	private boolean at(final String s, final int offset) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			if (peek(offset + i) != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private void take(final StringBuilder sb, final int n) throws IOException {
		for (int i = 0; i < n && peek(0) >= 0; i++) {
			sb.append(cb[pos++]);
		}
	}

	@Override
	public ILineContext getAncestorContext(final int level) throws IOException {
		final LineContext ctx = level == 0 ? current
				: currentRecord == null ? null : filterSet.ancestor(currentRecord, level);
		return ctx != null ? ctx : new LineContext(null, -1, -1);
	}

	@Override
	public int getCurrentLinePosition() {
		return current == null ? -1 : current.physical;
	}

	@Override
	public String getEncoding() {
		return in instanceof InputStreamReader ? Charset.forName(((InputStreamReader) in).getEncoding()).name()
				: Charset.defaultCharset().name();
	}

	@Override
	public long startTimeStamp() {
		return start;
	}

	@Override
	public int read(final char[] buf, final int off, final int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (peek(0) < 0) {
			return -1;
		}
		final int n = Math.min(len, lim - pos);
		System.arraycopy(cb, pos, buf, off, n);
		pos += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	/** Reads in mode 2 (a string delimiter opens a quoted section anywhere in a field) for 2. */
	public void setReadLineModeVersion(final int version) {
		newMode = version == 2;
	}

	/** The exact separator text; null or empty for any of \r\n, \n, \r. */
	public void setLineSeparator(final String lineSeparator) {
		this.lineSeparator = lineSeparator == null || lineSeparator.isEmpty() ? null : lineSeparator;
	}

	public void setLineSize(final int lineSize) {
		this.lineSize = lineSize;
	}

	public void setFilterSet(final FilterSet filterSet) {
		this.filterSet = filterSet;
	}

	public void setStringDelimiter(final String stringDelimiter) {
		this.stringDelimiter = stringDelimiter == null || stringDelimiter.isEmpty() ? null : stringDelimiter;
	}

	public void setEscapeChar(final String escapeChar) {
		this.escapeChar = escapeChar == null || escapeChar.isEmpty() ? null : escapeChar;
	}

	public void setLineTransformLanguage(final String language) {
		transformLanguage = language;
	}

	public void setLineTransformScript(final String script) {
		transformScript = script;
	}

	/** Number of lines skipped at the start (the header). */
	public void setLineToSkipBefore(final int lineToSkipBefore) {
		this.lineToSkipBefore = lineToSkipBefore;
	}

	/** Number of lines skipped at the end. */
	public void setLastLinePosition(final int lastLinePosition) {
		this.lastLinePosition = lastLinePosition;
	}

	/** Number of lines held back, so that a line's distance from the end is known. */
	public void setMaxLasLineToBuffer(final int max) {
		maxLastLineToBuffer = max;
	}

	/** The record whose lines readLine() serves (the file itself when not set). */
	public void setEnreg(final MetadataEnreg target) {
		enreg = target;
	}
}
