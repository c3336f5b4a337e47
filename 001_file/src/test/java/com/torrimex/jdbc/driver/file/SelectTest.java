/*
 * Checks how SELECT reads delimited and positional files under file-level and field-level
 * settings: separators, quoting, escapes, trimming, defaults, date and number formats, and result
 * set metadata. Its static helpers build the XML fragments and flatten a result into a string, and
 * the other test classes in the package use them too.
 */
package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SELECT reads delimited and positional files as the metadata describes them. */
class SelectTest {

	@TempDir
	Path dir;

	/** Fields from "name type size position [attributes]"; the physical name is the name in capitals. */
	static String fields(String... specs) {
		StringBuilder b = new StringBuilder();
		for (String s : specs) {
			String[] p = s.split(" ", 5);
			b.append(String.format("<field id=\"%s\" name=\"%1$s\" physicalName=\"%s\" type=\"%s\" size=\"%s\" position=\"%s\" %s/>",
					p[0], p[0].toUpperCase(), p[1], p[2], p[3], p.length > 4 ? p[4] : ""));
		}
		return b.toString();
	}

	static String file(String name, String physical, String type, String attrs, String fields) {
		return "<file id=\"" + name + "\" name=\"" + name + "\" physicalName=\"" + physical + "\" type=\"" + type
				+ "\" " + attrs + ">" + fields + "</file>";
	}

	/** Rows as getString values, columns joined by | and rows by /. */
	static String rows(ResultSet rs) throws SQLException {
		StringBuilder b = new StringBuilder();
		// Every row uses the column count of the result's metadata.
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			for (int i = 1; i <= n; i++) {
				// A column after the first gets "|", the first column of any later row gets "/",
				// and the very first value gets nothing; a null value appends as "null".
				b.append(i > 1 ? "|" : b.length() > 0 ? "/" : "").append(rs.getString(i));
			}
		}
		return b.toString();
	}

	static String rows(Connection c, String sql) throws SQLException {
		// The result is read to the end inside the try, before the statement is closed.
		try (Statement st = c.createStatement()) {
			return rows(st.executeQuery(sql));
		}
	}

	@Test
	void delimitedLayout() throws Exception {
		// After the header line, field 2 holds a separator, backslash-escaped quotes and a CRLF
		// inside quotes. Field 3 holds a bare LF, which is not the 0D0A line separator. An empty
		// line follows, then doubled quotes, then a TOTAL line that lastLineToSkip drops. The file
		// is written as ISO-8859-1 to match charsetName.
		TestFiles.write(dir, "orders.csv", "ID;NAME;NOTE\r\n1;\"Café; \\\"x\\\"\r\ny\";a\nb\r\n\r\n2;\"say \"\"hi\"\"\";z\r\nTOTAL\r\n",
				StandardCharsets.ISO_8859_1);
		String xml = TestFiles.server(dir, file("orders", "orders.csv", "DELIMITED",
				"fieldSeparator=\"3B\" stringDelimiter=\"22\" escapeChar=\"5C\" lineSeparator=\"0D0A\" header=\"1\" "
						+ "lastLineToSkip=\"1\" charsetName=\"ISO-8859-1\" ignoreEmptyLines=\"enabled\"",
				fields("id String 5 1", "name String 20 2", "note String 5 3")));
		String expected = "1|Café; \"x\"\r\ny|a\nb/2|say \"hi\"|z";
		try (Connection c = TestFiles.connect(xml)) {
			assertEquals(expected, rows(c, "SELECT * FROM orders"));
		}
		// Reader version 2 must give the very same rows.
		try (Connection c = TestFiles.connect(xml, "readerversion", "2")) {
			assertEquals(expected, rows(c, "SELECT * FROM orders"));
		}
	}

	@Test
	void stringRulesAndDefaults() throws Exception {
		TestFiles.write(dir, "t.csv", "  ab  ;;;\n;1;2024-03-01;2024-03-01 10:30\n");
		String f = fields("s String 10 1", "n Numeric 5 2", "d Date 10 3", "t Timestamp 16 4");
		String fmt = "fieldSeparator=\"3B\" defaultDateFormat=\"yyyy-MM-dd\" defaultTimestampFormat=\"yyyy-MM-dd HH:mm\" ";
		String xml = TestFiles.server(dir, file("t1", "t.csv", "DELIMITED", fmt + "stringDefaultValue=\"none\" "
				+ "numericDefaultValue=\"0\" dateDefaultValue=\"2000-01-01\" timestampDefaultValue=\"2000-01-01 08:00\"", f)
				+ file("t2", "t.csv", "DELIMITED", fmt + "enableLeftTrimOnString=\"true\" disableRightTrimOnString=\"true\" "
						+ "emptyStringAsNull=\"true\"", f));
		try (Connection c = TestFiles.connect(xml); Statement st = c.createStatement()) {
			// Right trim is on by default and left trim off, giving "  ab"; an empty string takes
			// stringDefaultValue.
			assertEquals("  ab/none", rows(c, "SELECT s FROM t1"));
			ResultSet rs = st.executeQuery("SELECT * FROM t1");
			assertTrue(rs.next());
			// Empty numeric, date and timestamp fields take the declared defaults.
			assertEquals(0, rs.getInt(2));
			assertEquals(Date.valueOf("2000-01-01"), rs.getDate(3));
			assertEquals(Timestamp.valueOf("2000-01-01 08:00:00"), rs.getTimestamp(4));
			assertTrue(rs.next());
			assertEquals(Timestamp.valueOf("2024-03-01 10:30:00"), rs.getTimestamp(4));
			rs = st.executeQuery("SELECT * FROM t2");
			assertTrue(rs.next());
			// t2 swaps the trims, so "  ab  " becomes "ab  ".
			assertEquals("ab  ", rs.getString(1));
			// t2 declares no defaults, so empty numeric and date fields read as SQL NULL.
			assertNull(rs.getBigDecimal(2));
			assertTrue(rs.wasNull());
			assertNull(rs.getDate(3));
			assertTrue(rs.next());
			assertNull(rs.getString("s"));
			assertTrue(rs.wasNull());
			assertEquals(1, rs.getInt("n"));
			assertFalse(rs.wasNull());
		}
	}

	@Test
	void formatsAndSeparators() throws Exception {
		// d1 and ts use the file's default formats, and d2 uses its own yyyyMMdd. n1 reads
		// "1.234,5" with a comma as decimal separator (2C) and a dot as grouping separator (2E),
		// giving 1234.5. n2 overrides these with a dot and a space (20).
		TestFiles.write(dir, "f.csv", "01/03/2024;20240302;01/03/2024 10:30;1.234,5;1 234.5\n");
		String xml = TestFiles.server(dir, file("f", "f.csv", "DELIMITED", "fieldSeparator=\"3B\" defaultDateFormat=\"dd/MM/yyyy\" "
				+ "defaultTimestampFormat=\"dd/MM/yyyy HH:mm\" defaultNumericFormat=\"#,##0.##\" decimalSeparator=\"2C\" "
				+ "defaultGroupingSeparator=\"2E\"", fields("d1 Date 10 1", "d2 Date 10 2 format=\"yyyyMMdd\"",
						"ts Timestamp 16 3", "n1 Numeric 10 4", "n2 Numeric 10 5 decimalSeparator=\"2E\" groupingSeparator=\"20\"")));
		try (Connection c = TestFiles.connect(xml); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM f")) {
			assertTrue(rs.next());
			assertEquals(Date.valueOf("2024-03-01"), rs.getDate(1));
			assertEquals(Date.valueOf("2024-03-02"), rs.getDate(2));
			assertEquals(Timestamp.valueOf("2024-03-01 10:30:00"), rs.getTimestamp(3));
			// compareTo ignores scale, so 1234.5 matches whatever scale the driver returns.
			assertEquals(0, new BigDecimal("1234.5").compareTo(rs.getBigDecimal(4)));
			assertEquals(0, new BigDecimal("1234.5").compareTo(rs.getBigDecimal(5)));
		}
	}

	@Test
	void positional() throws Exception {
		// q.txt holds the same two records with no line separator; lineSize="9" cuts it every 9
		// characters.
		TestFiles.write(dir, "p.txt", "abc0012xy\nde 0345zz\n");
		TestFiles.write(dir, "q.txt", "abc0012xyde 0345zz");
		// c is declared with size 5 but physicalSize 2, so it reads only the two characters xy
		// from column 8.
		String f = fields("a String 3 1", "b Numeric 4 4", "c String 5 8 physicalSize=\"2\"");
		String xml = TestFiles.server(dir, file("p", "p.txt", "POSITIONAL", "", f) + file("q", "q.txt", "POSITIONAL", "lineSize=\"9\"", f));
		try (Connection c = TestFiles.connect(xml)) {
			// getString keeps the numeric field's leading zeros, and "de " loses its trailing
			// space.
			assertEquals("abc|0012|xy/de|0345|zz", rows(c, "SELECT * FROM p"));
			assertEquals("abc|0012|xy/de|0345|zz", rows(c, "SELECT * FROM q"));
		}
	}

	@Test
	void selectListGettersAndMetadata() throws Exception {
		TestFiles.write(dir, "o.csv", "1,12.50,ann\n2,,bob\n3,3,cy\n4,4,di\n5,5,ed\n");
		String xml = TestFiles.server(dir, file("orders", "o.csv", "DELIMITED", "fieldSeparator=\"2C\" decimalSeparator=\"2E\"",
				fields("id Numeric 3 1", "amount Numeric 8 2 precision=\"8\" scale=\"2\"", "name String 10 3")));
		try (Connection c = TestFiles.connect(xml); Statement st = c.createStatement()) {
			ResultSetMetaData md = st.executeQuery("SELECT * FROM orders").getMetaData();
			assertEquals(3, md.getColumnCount());
			// The column name is the physical name and the label is the logical name.
			assertEquals("AMOUNT", md.getColumnName(2));
			assertEquals("amount", md.getColumnLabel(2));
			assertEquals(Types.NUMERIC, md.getColumnType(2));
			assertEquals("java.math.BigDecimal", md.getColumnClassName(2));
			assertEquals(8, md.getPrecision(2));
			assertEquals(2, md.getScale(2));
			assertEquals(10, md.getColumnDisplaySize(3));
			assertEquals(Types.VARCHAR, md.getColumnType(3));
			// Through the alias, 12.50 keeps its file text and row 2's empty amount comes back as
			// an empty string.
			assertEquals("12.50//3/4/5", rows(c, "SELECT o.amount FROM orders o"));
			// AMOUNT in capitals and the quoted "id" both resolve to their fields; NULL adds a
			// constant null column.
			ResultSet rs = st.executeQuery("SELECT name, AMOUNT, \"id\", NULL FROM orders");
			assertTrue(rs.next());
			assertEquals("ann|12.50|1|null", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getInt(3) + "|" + rs.getString(4));
			// On the NULL column each getter returns the JDBC default: null for object types, 0
			// for numbers and false for boolean.
			assertEquals("null null null 0 0 0 0 0.0 false null", rs.getBytes(4) + " " + rs.getAsciiStream(4) + " "
					+ rs.getCharacterStream(4) + " " + rs.getByte(4) + " " + rs.getShort(4) + " " + rs.getInt(4) + " "
					+ rs.getLong(4) + " " + rs.getFloat(4) + " " + rs.getBoolean(4) + " " + rs.getTime(4));
			assertTrue(rs.wasNull());
			assertTrue(rs.next());
			assertEquals("bob", rs.getString("name"));
			assertNull(rs.getBigDecimal("AMOUNT"));
			assertTrue(rs.wasNull());
			// A fetch size of 2 still yields all five rows.
			st.setFetchSize(2);
			assertEquals("1/2/3/4/5", rows(st.executeQuery("SELECT id FROM orders")));
			st.setFetchSize(0);
			// A parenthesized column is accepted; a string literal in the select list is rejected.
			assertEquals("ann/bob/cy/di/ed", rows(st.executeQuery("SELECT (name) FROM orders")));
			assertThrows(SQLException.class, () -> st.executeQuery("SELECT 'x' FROM orders"));
		}
	}
}
