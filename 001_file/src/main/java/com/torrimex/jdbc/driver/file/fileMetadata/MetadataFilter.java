/*
 * Decides whether one line of a file passes a filter by checking its line position first and its
 * text second. The position window uses a first and last bound: a positive bound is a 1-based line
 * number, and a negative one counts back from the end. The text test cuts a slice of the row from
 * startsAt and length, then compares it with the filter text by the chosen operator, optionally
 * ignoring case. The NOT flag inverts only the text result, not the position check.
 */
package com.torrimex.jdbc.driver.file.fileMetadata;

/**
 * Classe de gestion des filtres utilisés par le driver fichier
 *
 */

public class MetadataFilter {

	/**
	 * When true, testRow inverts the text comparison; a row rejected by the line-position checks
	 * in test stays rejected.
	 */
	boolean not;//NOT filter
	/**
	 * Upper bound on the line: a 1-based line number when positive, a position counted from the
	 * end when negative, and no bound when 0.
	 */
	private int lastLinePosition = 0;
	/**
	 * Lower bound on the line, read the same way as lastLinePosition.
	 */
	private int firstLinePosition = 0;
	/**
	 * When null, _test returns true, so every non-null row passes the text test.
	 */
	String test;//Text for the filter
	public boolean isNot() {
		return not;
	}
	public void setNot(boolean not) {
		this.not = not;
	}
	public String getTest() {
		return test;
	}
	public void setTest(String test) {
		this.test = test;
	}
	public Operator getOperator() {
		return operator;
	}
	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public enum Operator {
		Equals,
		StartsWith,
		EndsWith,
		Matches
	}
	Operator operator;
	boolean ignoreCase;
	int startsAt = 0;
	/**
	 * Takes a 1-based column and stores it 0-based: 3 becomes 2, and 0 or any negative value
	 * becomes 0.
	 */
	public void setStartsAt(final int v) {
		if (v<1) startsAt = 0;
		else startsAt = v -1;
	}
	/**
	 * -1 means no length limit, so the slice runs to the end of the row.
	 */
	int length = -1;
	int ancestorLevel = 0;
	public int getAncestorLevel() {
		return ancestorLevel;
	}
	public void setAncestorLevel(final int ancestorLevel) {
		this.ancestorLevel = ancestorLevel;
	}
	public void setLength(final int v) {
		if (v == -1) length = -1;
		else length = v;
	}

	/**
	 * linePosition is 0-based and compared against 1-based bounds. For a negative bound the
	 * distance from the end is -(endPosition+1): with firstLinePosition -3, endPosition 1 gives -2
	 * and passes, while endPosition 3 gives -4 and fails. An endPosition of -1 fails a negative
	 * first bound, but it lets the row through when only the last bound is negative.
	 */
	public boolean test(final String row, final int linePosition, final int endPosition){
		if (firstLinePosition > 0) {
			if (linePosition + 1 < firstLinePosition) return false;
		} else if (firstLinePosition < 0) {
			if (endPosition == -1) return false;
			if ((-1 * (endPosition + 1)) < firstLinePosition) return false;
		}

		if (lastLinePosition > 0) {
			if (linePosition + 1 > lastLinePosition) return false;
		} else if (lastLinePosition < 0) {
			if (firstLinePosition >= 0) {
				if (endPosition != -1 && (-1 * (endPosition + 1)) > lastLinePosition) return false;
			} else {
				if (endPosition == -1) return false;
				if ((-1 * (endPosition + 1)) > lastLinePosition) return false;
			}
		}
		return testRow(row);
	}


	/**
	 * Test if the string satisfies the filter
	 *
	 * @param s String to test
	 * @return If the test succeed or not
	 */

	public boolean testRow(final String s) {
		// A null row fails even when not is set.
		if (s != null) {
			final boolean test = _test(s);
			if (not) {
				return !test;
			}
			return test;
		}
		return false;
	}
	private boolean _test(final String row){
		if (test != null) {
			String _test;
			switch (operator) {
				case StartsWith:
				case EndsWith:
				case Matches:
					// With startsAt 2 and length 3, "abcdefg" gives "cde". If the row is too short
					// for the full length, the slice runs to its end. If startsAt is at or past
					// the end, the slice is null and the filter fails.
					if (startsAt > 0 || length != -1) {
						if (length != -1 && startsAt + length <= row.length()) {
							_test = row.substring(startsAt, startsAt + length);
						} else if (startsAt < row.length()) {
							_test = row.substring(startsAt);
						} else {
							_test = null;
						}
					} else {
						_test = row;
					}
					break;
				default:
					_test = row;
			}

			if (_test == null) {
				return false;
			}
			switch (operator) {
				case Equals:
					// Equals ignores the slice and length: it compares test.length() characters of
					// the full row from startsAt, so "abcdef" with startsAt 0 and test "abc"
					// passes.
					return row.regionMatches(ignoreCase, startsAt, test, 0, test.length());
				case StartsWith:
					if (ignoreCase) {
						return _test.toLowerCase().startsWith(test.toLowerCase());
					}
					return _test.startsWith(test);
				case EndsWith:
					if (ignoreCase) {
						return _test.toLowerCase().endsWith(test.toLowerCase());
					}
					return _test.endsWith(test);
				case Matches:
					// The regex must match the whole slice, and ignoreCase is not applied here.
					return _test.matches(test);
			}
			return false;
		} else {
			return true;
		}
	}
	@Override
	public String toString() {
		return "MetadataFilter [ancestorLevel=" + ancestorLevel + ", ignoreCase=" + ignoreCase + ", length=" + length + ", not=" + not + ", operator=" + operator + ", startsAt=" + startsAt + ", test=" + test + "]";
	}
	public int getLastLinePosition() {
		return lastLinePosition;
	}
	public void setLastLinePosition(final int lastLinePosition) {
		this.lastLinePosition = lastLinePosition;
	}
	public int getFirstLinePosition() {
		return firstLinePosition;
	}
	public void setFirstLinePosition(final int firstLinePosition) {
		this.firstLinePosition = firstLinePosition;
	}


}
