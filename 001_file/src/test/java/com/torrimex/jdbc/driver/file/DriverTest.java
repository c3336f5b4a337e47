/*
 * Writes a two-line people.csv, connects with server XML describing it, and reads both rows
 * through a plain Statement, using getters by column label and by 1-based index, until next()
 * returns false.
 */
package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driver that DriverManager finds reads a small delimited file. */
class DriverTest {

	@TempDir
	Path dir;

	@Test
	void selectThroughDriverManager() throws Exception {
		TestFiles.write(dir, "people.csv", "ann,31\nbob,7\n");
		String xml = TestFiles.server(dir, SelectTest.file("people", "people.csv", "DELIMITED", "fieldSeparator=\"2C\"",
				SelectTest.fields("name String 10 1", "age Numeric 3 2")));
		try (Connection c = TestFiles.connect(xml); Statement st = c.createStatement()) {
			// The connection obtained through DriverManager is the driver's own class.
			assertInstanceOf(FileDriverConnection.class, c);
			ResultSet rs = st.executeQuery("SELECT * FROM people");
			assertTrue(rs.next());
			// Columns are found by upper-case labels although the XML names them in lower case.
			assertEquals("ann", rs.getString("NAME"));
			assertEquals(new BigDecimal("31"), rs.getBigDecimal(2));
			assertTrue(rs.next());
			assertEquals("bob", rs.getString(1));
			assertEquals(7, rs.getInt("AGE"));
			assertFalse(rs.next());
		}
	}
}
