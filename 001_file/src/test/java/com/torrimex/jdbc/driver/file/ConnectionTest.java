/*
 * Tests a connection over a temporary directory holding people.csv and sub/more.csv, described by
 * the server XML that xml builds. Metadata reaches a connection in four ways: the connect
 * argument, setMetadataFromXmlFile, the "metadata" client info, or XML appended to a single SQL
 * statement. Other tests check exact error texts from the Messages bundle, the tables, columns and
 * schemas DatabaseMetaData lists, and the timestamped lines of the log file. The last test counts
 * descriptors through /proc/self/fd to show that close() releases the files its unclosed result
 * sets hold.
 */
package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The ways metadata reaches a connection, its errors, its log file, its DatabaseMetaData and close(). */
class ConnectionTest {

	@TempDir
	Path dir;

	/**
	 * Shared people definition; the column metadata test shows NAME as VARCHAR size 10 at position
	 * 1 and AGE as NUMERIC size 3 at position 2.
	 */
	static final String PEOPLE = SelectTest.file("people", "people.csv", "DELIMITED", "fieldSeparator=\"2C\"",
			SelectTest.fields("name String 10 1", "age Numeric 3 2"));

	/** people.csv in dir, more.csv in the nested directory sub. */
	String xml() throws Exception {
		TestFiles.write(dir, "people.csv", "ann,31\nbob,7\n");
		// sub must exist before writing into it; the more file sits in directory D2, whose
		// relative path is resolved under the outer directory, as reading more in waysIn shows.
		TestFiles.write(Files.createDirectories(dir.resolve("sub")), "more.csv", "cy,5\n");
		return TestFiles.server(dir, PEOPLE + "<directory id=\"D2\" name=\"sub\" path=\"sub\">"
				+ SelectTest.file("more", "more.csv", "DELIMITED", "fieldSeparator=\"2C\"", SelectTest.fields("name String 5 1",
						"n Numeric 2 2")) + "</directory>");
	}

	/**
	 * Compares the whole message, so changing a bundle text or the text appended after it breaks
	 * these tests.
	 */
	static void assertMessage(String expected, Executable call) {
		assertEquals(expected, assertThrows(SQLException.class, call).getMessage());
	}

	@Test
	void waysIn() throws Exception {
		String xml = xml();
		try (Connection c = TestFiles.connect(xml)) {
			assertEquals("ann|31/bob|7", SelectTest.rows(c, "SELECT * FROM people"));
			assertEquals("cy|5", SelectTest.rows(c, "SELECT * FROM more"));
		}
		Path file = TestFiles.write(dir, "meta.xml", xml);
		try (Connection c = TestFiles.connect(null)) {
			// unwrap returns the driver's own connection class to reach setMetadataFromXmlFile,
			// which java.sql.Connection does not declare.
			c.unwrap(FileDriverConnection.class).setMetadataFromXmlFile(file.toString());
			assertEquals("ann/bob", SelectTest.rows(c, "SELECT NAME FROM people"));
		}
		try (Connection c = TestFiles.connect(null)) {
			c.setClientInfo("metadata", xml);
			assertEquals("31/7", SelectTest.rows(c, "SELECT AGE FROM people"));
		}
		// Metadata in the SQL serves that statement only.
		try (Connection c = TestFiles.connect(null); Statement st = c.createStatement()) {
			// The insert appends dan to people.csv, and the following SELECT sees the new row.
			st.executeUpdate("INSERT INTO people (NAME, AGE) VALUES ('dan', 4) " + xml);
			assertEquals("ann|31/bob|7/dan|4", SelectTest.rows(c, "SELECT * FROM people " + xml));
			// TRUNCATE deletes the file itself, not just its lines, as the next assertion checks.
			st.executeUpdate("TRUNCATE TABLE more " + xml);
			assertFalse(Files.exists(dir.resolve("sub/more.csv")));
			// With no XML on the connection or in this SQL, the query fails: statement-level
			// metadata served only its own statement.
			assertMessage(Messages.getString("FileDriverStatement.17"), () -> st.executeQuery("SELECT * FROM people"));
		}
	}

	@Test
	void errors() throws Exception {
		try (Connection c = TestFiles.connect(null); Statement st = c.createStatement()) {
			assertMessage(Messages.getString("FileDriverConnection.11"), () -> c.prepareStatement("INSERT INTO people (NAME) VALUES (?)"));
			Path bad = TestFiles.write(dir, "bad.xml", "<root/>");
			// A root other than the server element is rejected the same way through the file
			// setter and through connect.
			assertMessage(Messages.getString("FileDriverConnection.3"),
					() -> c.unwrap(FileDriverConnection.class).setMetadataFromXmlFile(bad.toString()));
			assertMessage(Messages.getString("FileDriverConnection.3"), () -> TestFiles.connect("<root/>"));
			c.setClientInfo("metadata", xml());
			assertMessage(Messages.getString("FileDriverStatement.19"), () -> st.execute("DELETE FROM people"));
			// An unknown verb gives the FileDriverStatement.21 text followed by the whole SQL.
			assertMessage(Messages.getString("FileDriverStatement.21") + "SELEC x", () -> st.execute("SELEC x"));
		}
		String field = "<field id=\"a\" name=\"age\" physicalName=\"AGE\" type=\"Numeric\" size=\"3\" position=\"2\"/>";
		// Each case removes one attribute from the field; the message is FileDriverConnection.6,
		// .7 or .8 followed by the physical name and a closing quote, here AGE".
		String[][] cases = { { " type=\"Numeric\"", "6" }, { " size=\"3\"", "7" }, { " position=\"2\"", "8" } };
		for (String[] k : cases) {
			String xml = TestFiles.server(dir, SelectTest.file("p", "p.csv", "DELIMITED", "", field.replace(k[0], "")));
			assertMessage(Messages.getString("FileDriverConnection." + k[1]) + "AGE\"", () -> TestFiles.connect(xml));
		}
	}

	/** The given columns of each row, joined by "." and rows by "/". */
	static String list(ResultSet rs, String... cols) throws SQLException {
		StringBuilder b = new StringBuilder();
		while (rs.next()) {
			for (int i = 0; i < cols.length; i++) {
				// The first column of each row after the first is prefixed by "/", the other
				// columns by ".", so two rows of two columns give "a.b/c.d".
				b.append(i > 0 ? "." : b.length() > 0 ? "/" : "").append(rs.getString(cols[i]));
			}
		}
		return b.toString();
	}

	@Test
	void tablesAndColumns() throws Exception {
		String record = "<record id=\"R1\" name=\"lines\">" + SelectTest.fields("qty Numeric 2 1") + "</record>";
		// Puts the record inside the more file, just before the closing tags, so schema sub lists
		// the record lines as a table too.
		try (Connection c = TestFiles.connect(xml().replace("</file></directory></directory>", record + "</file></directory></directory>"))) {
			DatabaseMetaData md = c.getMetaData();
			assertSame(c, md.getConnection());
			assertEquals(FileDriver.DRIVER_NAME + " 1.0 " + FileDriver.PRODUCT_NAME + " 1.0",
					md.getDriverName() + " " + md.getDriverVersion() + " " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());
			// The outer directory's schema is dir; rows come sorted by schema, then by table.
			assertEquals("dir.people/sub.lines/sub.more", list(md.getTables(null, null, "%", null), "TABLE_SCHEM", "TABLE_NAME"));
			// Patterns follow LIKE: "_" matches one char and "%" any run, so "d_r" matches dir and
			// "p%" matches people.
			assertEquals("dir.people.TABLE", list(md.getTables(null, "d_r", "p%", new String[] { "TABLE" }), "TABLE_SCHEM",
					"TABLE_NAME", "TABLE_TYPE"));
			// Only the TABLE type is listed, so asking for VIEW gives no rows.
			assertEquals("", list(md.getTables(null, null, null, new String[] { "VIEW" }), "TABLE_NAME"));
			// DATA_TYPE 12 and 2 are Types.VARCHAR and Types.NUMERIC; column names are upper-cased
			// from the XML names.
			assertEquals("people.NAME.12.VARCHAR.10.1/people.AGE.2.NUMERIC.3.2", list(md.getColumns(null, "dir", "people", null),
					"TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "ORDINAL_POSITION"));
			assertEquals("lines.QTY", list(md.getColumns(null, null, "%", "Q_Y"), "TABLE_NAME", "COLUMN_NAME"));
		}
		// Two directories share one path; getSchemas lists both by name, sorted, including
		// archive, which holds no files.
		String two = "<server id=\"S1\" name=\"srv\"><directory id=\"D1\" name=\"shop\" path=\"" + dir + "\">" + PEOPLE
				+ "</directory><directory id=\"D2\" name=\"archive\" path=\"" + dir + "\"/></server>";
		try (Connection c = TestFiles.connect(two)) {
			assertEquals("archive/shop", list(c.getMetaData().getSchemas(), "TABLE_SCHEM"));
		}
	}

	@Test
	void logFile() throws Exception {
		try (Connection c = TestFiles.connect(xml())) {
			FileDriverConnection fc = c.unwrap(FileDriverConnection.class);
			Path log = dir.resolve("logs/run.log");
			fc.setLogFileName(log.toString());
			fc.openLogFile();
			SelectTest.rows(c, "SELECT * FROM people");
			List<String> lines = Files.readAllLines(log);
			// Matches a prefix like "2024/01/31 12:00:00.123 : " ahead of each logged text.
			String stamp = "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+ : ";
			assertTrue(lines.stream().anyMatch(l -> l.matches(stamp + "FileDriverStatement::executeStatement, SQL=SELECT \\* FROM people")), lines::toString);
			assertTrue(lines.stream().anyMatch(l -> l.matches(stamp + Messages.getString("FileDriverStatement.30"))), lines::toString);
		}
	}

	/** How many descriptors of this process are open on the file (Linux). */
	static int openCount(Path file) throws Exception {
		int n = 0;
		// Each entry of /proc/self/fd is a symbolic link to what that descriptor has open.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					// toRealPath resolves any symbolic link in the temporary path, so the
					// comparison with the link target can match.
					n += Files.readSymbolicLink(fd).equals(file.toRealPath()) ? 1 : 0;
				} catch (Exception e) {
					// a descriptor closed while listing
				}
			}
		}
		return n;
	}

	@Test
	void closeClosesStatementsAndResultSets() throws Exception {
		// Skipped where /proc/self/fd does not exist.
		assumeTrue(Files.isDirectory(Path.of("/proc/self/fd")));
		Connection c = TestFiles.connect(xml());
		for (int i = 0; i < 2; i++) {
			// Neither the statements nor the result sets are closed, and each keeps people.csv
			// open, hence the count of 2 below.
			assertTrue(c.createStatement().executeQuery("SELECT * FROM people").next());
		}
		Path people = dir.resolve("people.csv");
		assertEquals(2, openCount(people));
		// Closing the connection alone has to close both statements and their result sets.
		c.close();
		assertTrue(c.isClosed());
		assertEquals(0, openCount(people));
	}
}
