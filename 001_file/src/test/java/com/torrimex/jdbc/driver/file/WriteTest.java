/*
 * Writes through a connection and then checks the exact bytes left in the files, mostly after the
 * connection is closed. xml() declares three tables: orders (semicolon-delimited, quoted, empty
 * strings as null), pos (positional, zero-padded numbers, CRLF lines) and esc (comma-delimited
 * with a backslash escape and encloseAllWithDelim). Tests cover literal and prepared INSERT, raw
 * content inserts, TRUNCATE, rejected statements and reading written lines back.
 */
package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** INSERT (literal, prepared, raw) and TRUNCATE write exactly the expected bytes. */
class WriteTest {

	@TempDir
	Path dir;

	/**
	 * The esc table gives its escape character as a backslash itself, where the other attributes
	 * use hex codes.
	 */
	String xml() {
		return TestFiles.server(dir,
				"<file id=\"F1\" type=\"DELIMITED\" name=\"orders\" physicalName=\"orders.csv\" fieldSeparator=\"3B\""
						+ " stringDelimiter=\"22\" lineSeparator=\"0A\" charsetName=\"UTF-8\" emptyStringAsNull=\"true\">"
						+ "<field id=\"a\" name=\"Name\" physicalName=\"NAME\" type=\"String\" size=\"20\" position=\"1\"/>"
						+ "<field id=\"b\" name=\"Qty\" physicalName=\"QTY\" type=\"Numeric\" size=\"5\" position=\"2\" format=\"0\"/>"
						+ "<field id=\"c\" name=\"Amount\" physicalName=\"AMOUNT\" type=\"Numeric\" size=\"8\" position=\"3\" format=\"0.00\"/>"
						+ "<field id=\"d\" name=\"Day\" physicalName=\"DAY\" type=\"Date\" size=\"10\" position=\"4\" format=\"yyyy-MM-dd\"/>"
						+ "<field id=\"e\" name=\"At\" physicalName=\"AT\" type=\"Timestamp\" size=\"19\" position=\"5\" format=\"yyyy-MM-dd HH:mm:ss\"/>"
						+ "<field id=\"f\" name=\"Note\" physicalName=\"NOTE\" type=\"String\" size=\"5\" position=\"6\"/></file>"
						+ "<file id=\"F2\" type=\"POSITIONAL\" name=\"pos\" physicalName=\"pos.txt\" lineSeparator=\"0D0A\""
						+ " numericPaddingChar=\"30\" charsetName=\"UTF-8\">"
						+ "<field id=\"g\" name=\"Code\" physicalName=\"CODE\" type=\"String\" size=\"4\" position=\"1\"/>"
						+ "<field id=\"h\" name=\"Qty\" physicalName=\"QTY\" type=\"Numeric\" size=\"5\" position=\"5\" format=\"0\"/>"
						+ "<field id=\"i\" name=\"Lbl\" physicalName=\"LBL\" type=\"String\" size=\"3\" position=\"10\"/></file>"
						+ "<file id=\"F3\" type=\"DELIMITED\" name=\"esc\" physicalName=\"esc.csv\" fieldSeparator=\"2C\""
						+ " stringDelimiter=\"22\" escapeChar=\"\\\" encloseAllWithDelim=\"true\" lineSeparator=\"0A\">"
						+ "<field id=\"j\" name=\"S\" physicalName=\"S\" type=\"String\" size=\"9\" position=\"1\"/>"
						+ "<field id=\"k\" name=\"N\" physicalName=\"N\" type=\"Numeric\" size=\"3\" position=\"2\" format=\"0\"/>"
						+ "<field id=\"l\" name=\"T\" physicalName=\"T\" type=\"String\" size=\"3\" position=\"3\"/></file>");
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	@Test
	void delimitedLiteralAndPrepared() throws Exception {
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement()) {
			// The name holds a separator and quotes, so it is enclosed and its quotes are doubled:
			// "a;b ""x""". With format 0.00, 2.5 is written as 2.50, the omitted AT and NOTE
			// become empty fields, and the date uses the JDBC {d} escape.
			st.executeUpdate("INSERT INTO orders (NAME, QTY, AMOUNT, DAY) VALUES ('a;b \"x\"', 3, 2.5, {d '2024-01-31'})");
			// A query between inserts must still return a result set, and the later inserts still
			// append to the file.
			assertNotNull(st.executeQuery("SELECT NAME FROM orders"));
			// execute returns false for an update. In esc the quote and backslash are escaped with
			// a backslash, the NULL T becomes an empty field, and only the string S is enclosed.
			assertFalse(st.execute("INSERT INTO esc (S, N, T) VALUES ('q\"x\\y', 5, NULL)"));
			// The column list mixes the logical name Name with physical names; both resolve.
			PreparedStatement ps = c.prepareStatement("INSERT INTO orders (Name, QTY, AMOUNT, DAY, AT, NOTE) VALUES (?, ?, ?, ?, ?, ?)");
			ps.setString(1, "plain");
			ps.setInt(2, 7);
			ps.setBigDecimal(3, new BigDecimal("1.5"));
			ps.setDate(4, Date.valueOf("2024-02-01"));
			ps.setTimestamp(5, Timestamp.valueOf("2024-02-01 10:20:30"));
			ps.setNull(6, Types.VARCHAR);
			assertEquals(1, ps.executeUpdate());
			// Reusing the statement appends a second line; the embedded newline forces quoting.
			ps.setString(1, "l1\nl2");
			ps.setLong(2, 8L);
			ps.setDouble(3, 0.25);
			ps.setNull(4, Types.DATE);
			ps.setNull(5, Types.TIMESTAMP);
			ps.setString(6, "n");
			ps.executeUpdate();
			ps.close();
		}
		// The expected file follows the steps above: one literal row, then two prepared rows, each
		// ended by the 0A line separator.
		assertEquals("\"a;b \"\"x\"\"\";3;2.50;2024-01-31;;\nplain;7;1.50;2024-02-01;2024-02-01 10:20:30;\n"
				+ "\"l1\nl2\";8;0.25;;;n\n", read("orders.csv"));
		assertEquals("\"q\\\"x\\\\y\",5,\n", read("esc.csv"));
	}

	@Test
	void positionalLiteralAndPrepared() throws Exception {
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement();
				PreparedStatement ps = c.prepareStatement("INSERT INTO pos (CODE, QTY, LBL) VALUES (?, ?, ?)")) {
			// CODE AB is padded with spaces to 4, 42 is zero-padded to 5 (00042), and the omitted
			// LBL fills 3 spaces, all followed by CRLF.
			st.executeUpdate("INSERT INTO pos (CODE, QTY) VALUES ('AB', 42)");
			ps.setString(1, "XYZWV");
			ps.setInt(2, 7);
			// XYZWV is cut to 4 characters, and é pads to 3 characters, not 3 bytes.
			ps.setString(3, "é");
			ps.executeUpdate();
		}
		assertEquals("AB  00042   \r\nXYZW00007é  \r\n", read("pos.txt"));
	}

	@Test
	void rawInsert() throws Exception {
		Path other = dir.resolve("raw.txt");
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement()) {
			// FILE_PATH with FILE_CONTENT writes the text to that path, not to orders.csv.
			st.executeUpdate("INSERT INTO orders (FILE_PATH, FILE_CONTENT) VALUES ('" + other + "', 'hello é')");
			PreparedStatement ps = c.prepareStatement("INSERT INTO orders (FILE_BINARY_CONTENT) VALUES (?)");
			ps.setBytes(1, new byte[] { 1, 2, (byte) 255 });
			ps.executeUpdate();
			ps.close();
		}
		assertEquals("hello é", read("raw.txt"));
		// FILE_BINARY_CONTENT alone makes the table's own file hold exactly these three bytes.
		assertArrayEquals(new byte[] { 1, 2, (byte) 255 }, Files.readAllBytes(dir.resolve("orders.csv")));
	}

	@Test
	void truncateWithAndWithoutHeader() throws Exception {
		// Both files already hold a line, so the test can see that TRUNCATE replaces or removes
		// them.
		TestFiles.write(dir, "orders.csv", "x;1;;;;\n");
		TestFiles.write(dir, "pos.txt", "AB  00042   \r\n");
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement()) {
			// With the generateHeader=1 hint the file is left with only the physical names joined
			// by the separator; without a hint the positional file is deleted.
			st.executeUpdate("TRUNCATE TABLE orders /* generateHeader=1 */");
			st.executeUpdate("TRUNCATE TABLE pos");
		}
		assertFalse(Files.exists(dir.resolve("pos.txt")));
		assertEquals("NAME;QTY;AMOUNT;DAY;AT;NOTE\n", read("orders.csv"));
	}

	@Test
	void unknownFieldAndRawMixedWithData() throws Exception {
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement()) {
			// The message of an unknown column names it.
			SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO orders (NOPE) VALUES ('x')"));
			assertTrue(e.getMessage().contains("NOPE"), e.getMessage());
			// Mixing a data field with FILE_CONTENT fails when the statement is prepared, with
			// message FileDriverConnection.14.
			e = assertThrows(SQLException.class, () -> c.prepareStatement("INSERT INTO orders (NAME, FILE_CONTENT) VALUES (?, ?)"));
			assertEquals(Messages.getString("FileDriverConnection.14"), e.getMessage());
		}
		// Neither failed statement created orders.csv.
		assertFalse(Files.exists(dir.resolve("orders.csv")));
	}

	@Test
	void writtenLineReadsBack() throws Exception {
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement();
				PreparedStatement ps = c.prepareStatement("INSERT INTO orders (NAME, QTY, AMOUNT, DAY, NOTE) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, "a;\"b\"\nc");
			ps.setInt(2, -4);
			ps.setBigDecimal(3, new BigDecimal("12.30"));
			ps.setDate(4, Date.valueOf("2023-12-24"));
			ps.setNull(5, Types.VARCHAR);
			ps.executeUpdate();
			// The row is read back on the same connection right after it is written.
			ResultSet rs = st.executeQuery("SELECT NAME, QTY, AMOUNT, DAY, NOTE FROM orders");
			assertTrue(rs.next());
			assertEquals("a;\"b\"\nc", rs.getString(1));
			assertEquals(-4, rs.getInt(2));
			// BigDecimal.equals compares scale too, so format 0.00 must bring back 12.30 with two
			// decimals.
			assertEquals(new BigDecimal("12.30"), rs.getBigDecimal(3));
			assertEquals(Date.valueOf("2023-12-24"), rs.getDate(4));
			// The null NOTE is written as an empty field, and emptyStringAsNull reads it back as
			// null.
			assertNull(rs.getString(5));
			assertFalse(rs.next());
		}
	}
	@Test
	void numbersWithoutFormatReadBack() throws Exception {
		// Neither numeric field declares a format, so the default number rendering is used for
		// both tables.
		String xml = TestFiles.server(dir,
				"<file id=\"N\" type=\"DELIMITED\" name=\"n\" physicalName=\"n.csv\" fieldSeparator=\"2C\" stringDelimiter=\"22\" lineSeparator=\"0A\">"
						+ "<field id=\"k\" name=\"k\" physicalName=\"k\" type=\"String\" size=\"5\" position=\"1\"/>"
						+ "<field id=\"v\" name=\"v\" physicalName=\"v\" type=\"Numeric\" size=\"12\" scale=\"5\" position=\"2\"/></file>"
						+ "<file id=\"P\" type=\"POSITIONAL\" name=\"p\" physicalName=\"p.dat\" lineSeparator=\"0A\" numericPaddingChar=\"30\">"
						+ "<field id=\"pk\" name=\"k\" physicalName=\"k\" type=\"String\" size=\"2\" position=\"1\"/>"
						+ "<field id=\"pv\" name=\"v\" physicalName=\"v\" type=\"Numeric\" size=\"6\" position=\"3\"/></file>");
		try (Connection c = TestFiles.connect(xml); Statement st = c.createStatement();
				PreparedStatement ps = c.prepareStatement("INSERT INTO n (k, v) VALUES (?, ?)")) {
			ps.setString(1, "a");
			ps.setBigDecimal(2, new BigDecimal("1234567.891"));
			ps.executeUpdate();
			ps.setString(1, "b");
			ps.setDouble(2, 12.34567);
			ps.executeUpdate();
			try (PreparedStatement pp = c.prepareStatement("INSERT INTO p (k, v) VALUES (?, ?)")) {
				pp.setString(1, "x");
				pp.setInt(2, -7);
				pp.executeUpdate();
				pp.setString(1, "y");
				pp.setInt(2, 42);
				pp.executeUpdate();
			}
			// Without a format, 1234567.891 gets grouping commas and is therefore quoted, and
			// 12.34567 is rounded to 12.346 despite scale 5.
			assertEquals("a,\"1,234,567.891\"\nb,12.346\n", read("n.csv"));
			// Each positional value fills 6 characters: -7 gives a sign and five zero-padded
			// digits (-00007), and 42 gives 000042; k pads to 2.
			assertEquals("x -00007\ny 000042\n", read("p.dat"));
			ResultSet rs = st.executeQuery("SELECT v FROM n");
			assertTrue(rs.next());
			// Reading parses the grouping commas away and returns the exact value that was
			// written.
			assertEquals(new BigDecimal("1234567.891"), rs.getBigDecimal(1));
			assertTrue(rs.next());
			assertEquals(new BigDecimal("12.346"), rs.getBigDecimal(1));
			rs = st.executeQuery("SELECT v FROM p");
			assertTrue(rs.next());
			assertEquals(-7, rs.getInt(1));
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		}
	}
}
