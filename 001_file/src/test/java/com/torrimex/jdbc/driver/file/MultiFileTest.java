/*
 * Reads and writes nothing itself: it checks, through a connection built from XML metadata, how
 * two tables over the same folder behave. The table "orders" names its files with the pattern
 * orders_*.csv and skips a one-line header, while "single" maps orders_a.csv alone with no header.
 * The first test reads data fields together with the internal FILE_* columns and compares each row
 * to the file on disk. The second reads whole-file content columns, expects a failure when content
 * is mixed with data fields, and feeds rows to "single" from a stream the caller supplies.
 */
package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;

import com.torrimex.jdbc.driver.InputStreamResultSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A wildcard physical name, internal columns, whole-file content, a caller's stream. */
class MultiFileTest {

	@TempDir
	Path dir;

	/**
	 * other.csv does not match orders_*.csv, so its row 9|no must never show up; header="1" makes
	 * the "ID,N" line of each orders file a header rather than a row.
	 */
	String xml() throws Exception {
		TestFiles.write(dir, "orders_a.csv", "ID,N\n1,x\n2,y\n");
		TestFiles.write(dir, "orders_b.csv", "ID,N\n3,z\n");
		TestFiles.write(dir, "orders_c.csv", "ID,N\n4,w\n");
		TestFiles.write(dir, "other.csv", "ID,N\n9,no\n");
		String f = SelectTest.fields("id Numeric 3 1", "n String 5 2");
		return TestFiles.server(dir, SelectTest.file("orders", "orders_*.csv", "DELIMITED", "fieldSeparator=\"2C\" header=\"1\"", f)
				+ SelectTest.file("single", "orders_a.csv", "DELIMITED", "fieldSeparator=\"2C\"", f));
	}

	@Test
	void wildcardFilesAndInternalColumns() throws Exception {
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement()) {
			// Every row, whichever of the three files it came from, is expected to have
			// FILE_NUMBER 1.
			ResultSet rs = st.executeQuery("SELECT FILE_NAME, id, n, FILE_PATH, FILE_SIZE, FILE_LAST_MODIFIED, FILE_NUMBER FROM orders");
			// A sorted set makes the assertion independent of the order in which the matched files
			// are read.
			TreeSet<String> rows = new TreeSet<>();
			while (rs.next()) {
				rows.add(rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getString("n"));
				// FILE_PATH must equal the folder path joined with FILE_NAME, and size and
				// last-modified must match that file on disk.
				File f = dir.resolve(rs.getString(1)).toFile();
				assertEquals(f.getPath(), rs.getString(4));
				assertEquals(f.length(), rs.getLong(5));
				assertEquals(f.lastModified(), rs.getTimestamp(6).getTime());
				assertEquals(1, rs.getLong(7));
			}
			// Four rows: two from orders_a, one each from orders_b and orders_c, and no header
			// line among them.
			assertEquals("[orders_a.csv|1|x, orders_a.csv|2|y, orders_b.csv|3|z, orders_c.csv|4|w]", rows.toString());
		}
	}

	@Test
	void fileContentAndCallerStream() throws Exception {
		try (Connection c = TestFiles.connect(xml()); Statement st = c.createStatement()) {
			// With content columns the result has one row per matched file, so three rows here.
			ResultSet rs = st.executeQuery("SELECT FILE_NAME, FILE_CONTENT, FILE_BINARY_CONTENT FROM orders");
			int n = 0;
			while (rs.next()) {
				n++;
				byte[] bytes = Files.readAllBytes(dir.resolve(rs.getString(1)));
				String text = new String(bytes);
				assertEquals(text, rs.getString(2));
				assertArrayEquals(bytes, rs.getBytes(3));
				assertArrayEquals(bytes, rs.getBinaryStream(3).readAllBytes());
				assertArrayEquals(bytes, rs.getAsciiStream(2).readAllBytes());
				// A single read into 100 chars is enough because each orders file is shorter than
				// that.
				char[] chars = new char[100];
				assertEquals(text, new String(chars, 0, rs.getCharacterStream(2).read(chars)));
			}
			assertEquals(3, n);
			// A content column together with a data field is rejected when the query is run, with
			// the resource message FileDriverResultSet.1.
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT FILE_CONTENT, id FROM orders"));
			assertEquals(com.torrimex.jdbc.driver.file.resultset.Messages.getString("FileDriverResultSet.1"), e.getMessage());
			rs = st.executeQuery("SELECT * FROM single");
			((InputStreamResultSet) rs).setInputStream(new ByteArrayInputStream("7,s\n8,t\n".getBytes()));
			// Both rows come from the stream set on the result set, not from orders_a.csv.
			assertEquals("7|s/8|t", SelectTest.rows(rs));
		}
	}
}
