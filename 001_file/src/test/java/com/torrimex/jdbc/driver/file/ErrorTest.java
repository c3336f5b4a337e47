/*
 * Tests a file's error rules on data.txt in a temporary directory, each run with fresh XML from
 * xml and field. lineRulesAndRejectFiles varies fieldCountRule and trailingFieldsRule over lines
 * with too few and too many fields, then reads the reject files data.txt.line.bad and
 * data.txt.log.bad. fieldRules varies fieldErrorRule over one line with a bad number, a bad date
 * and an oversized string, checks the log rows each field error leaves, and checks that every
 * FD_CODE_MSG text carries its placeholders. A last case shows an unclosed string delimiter
 * skipping its line.
 */
package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Error rules of a file and its reject files. */
class ErrorTest {

	@TempDir
	Path dir;

	private String xml(String type, String attrs, String fields) {
		// The separator and delimiter are the same for every test; attrs carries the rules under
		// test.
		return TestFiles.server(dir, "<file id=\"F\" name=\"data\" physicalName=\"data.txt\" type=\"" + type
				+ "\" fieldSeparator=\"2C\" stringDelimiter=\"22\" " + attrs + ">" + fields + "</file>");
	}

	private static String field(String name, String type, int size, int pos) {
		return "<field id=\"" + name + "\" name=\"" + name + "\" physicalName=\"" + name + "\" type=\"" + type
				+ "\" size=\"" + size + "\" position=\"" + pos + "\" format=\"yyyy-MM-dd\"/>";
	}

	/** Every row as "a|b", or the message of the SQLException raised. */
	private static String rows(String xml) throws SQLException {
		// A failure in connect, in executeQuery or during next() is returned as its message
		// instead of rows.
		List<String> out = new ArrayList<>();
		try (Connection c = TestFiles.connect(xml); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT ID, NAME FROM data")) {
			while (rs.next()) {
				out.add(rs.getString(1) + "|" + rs.getString(2));
			}
		} catch (SQLException e) {
			return e.getMessage();
		}
		return out.toString();
	}

	private String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void lineRulesAndRejectFiles() throws Exception {
		TestFiles.write(dir, "data.txt", "1,ab\n2\n3,cd,zz\n4,ef\n");
		String f = field("ID", "String", 2, 1) + field("NAME", "String", 2, 2);
		String a = "fieldErrorRedirectToBadFile=\"true\" fieldCountRedirectToBadFile=\"true\" ";
		String rule = "fieldCountRule=\"%s\" trailingFieldsRule=\"%s\"";
		String all = "[1|ab, 2|, 3|cd, 4|ef]";
		assertEquals(all, rows(xml("DELIMITED", a + String.format(rule, "", ""), f)));
		assertFalse(Files.exists(dir.resolve("data.txt.line.bad")));
		assertEquals("Line: 2 Column 'NAME' " + FileDriver.FD_CODE_MSG.FD_010_005.getMessage("2"),
				rows(xml("DELIMITED", a + String.format(rule, "raiseException", ""), f)));
		assertEquals("Line: 3 " + FileDriver.FD_CODE_MSG.FD_010_012.getMessage("3,cd,zz"),
				rows(xml("DELIMITED", a + String.format(rule, "ignoreError", "raiseException"), f)));
		assertEquals("[1|ab, 4|ef]", rows(xml("DELIMITED", a + String.format(rule, "skipLine", "skipLine"), f)));
		assertEquals(all, rows(xml("DELIMITED", a + String.format(rule, "ignoreError", "ignoreError"), f)));
		// The line file holds each rejected line between <|DATA|> markers; the log file gives its
		// code with severity W and empty field columns.
		assertEquals("LINE_POSITION\tLINE_DATA\n2\t<|DATA|>2<|DATA|>\n3\t<|DATA|>3,cd,zz<|DATA|>", read("data.txt.line.bad"));
		assertEquals("LINE_POSITION\tRECORD_NAME\tERROR_CODE\tSEVERITY\tFIELD_POSITION\tFIELD_NAME\tFIELD_DATA\n"
				+ "2\tdata\tFD_010_005\tW\t\t\t\n3\tdata\tFD_010_012\tW\t\t\t", read("data.txt.log.bad"));
		TestFiles.write(dir, "data.txt", "1,ab\n");
		// After the earlier runs left reject files, a run with no errors leaves neither file in
		// place.
		assertEquals("[1|ab]", rows(xml("DELIMITED", a + String.format(rule, "ignoreError", "ignoreError"), f)));
		assertFalse(Files.exists(dir.resolve("data.txt.line.bad")) || Files.exists(dir.resolve("data.txt.log.bad")));
		// positional: a line too short, then one too long
		TestFiles.write(dir, "data.txt", "01abc\n02ab\n03abcde\n04xyz\n");
		String p = field("ID", "String", 2, 1) + field("NAME", "String", 3, 3);
		// ID takes 2 chars at 1 and NAME 3 chars at 3, so "02ab" is one short and "03abcde" two
		// too long; skipLine drops both.
		assertEquals("[01|abc, 04|xyz]", rows(xml("POSITIONAL", String.format(rule, "skipLine", "skipLine"), p)));
	}

	@Test
	void fieldRules() throws Exception {
		TestFiles.write(dir, "data.txt", "1,2020-01-02,abc\nx,2020-13-01,abcdef\n3,2020-01-02,abc\n");
		String f = field("ID", "Numeric", 3, 1) + field("D", "Date", 10, 2) + field("S", "String", 3, 3);
		String a = "fieldCheckSizeError=\"true\" numericDefaultValue=\"7\" dateDefaultValue=\"2000-01-01\" "
				+ "stringDefaultValue=\"d\" defaultDateFormat=\"yyyy-MM-dd\" fieldErrorRule=";
		Map<String, String> expected = new LinkedHashMap<>();
		// With no rule, the bad number raises an error naming the value and the target type int.
		expected.put("\"\"", "Column 'ID' " + FileDriver.FD_CODE_MSG.FD_010_007.getMessage("x", "int"));
		expected.put("\"setToNull\" fieldErrorRedirectToBadFile=\"true\"", "0true|null|null");
		// setToEmptyValue substitutes the configured defaults 7, 2000-01-01 and d.
		expected.put("\"setToEmptyValue\"", "7false|2000-01-01|d");
		// ignoreError leaves the unreadable number and date null and keeps the oversized string as
		// read.
		expected.put("\"ignoreError\"", "0false|null|abcdef");
		for (Map.Entry<String, String> e : expected.entrySet()) {
			String got;
			try (Connection c = TestFiles.connect(xml("DELIMITED", a + e.getKey(), f)); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT ID, D, S FROM data")) {
				// The second row is the broken line.
				rs.next();
				rs.next();
				// wasNull tells a null ID from a real 0.
				got = rs.getInt(1) + "" + rs.wasNull() + "|" + rs.getDate(2) + "|" + rs.getString(3);
			} catch (SQLException ex) {
				got = ex.getMessage();
			}
			// endsWith because the message may carry a line and column prefix ahead of the tested
			// text.
			assertTrue(got.endsWith(e.getValue()), e.getKey() + " gave " + got);
		}
		// Only the setToNull case turns on fieldErrorRedirectToBadFile, so these files hold its
		// rows: one per field error, with severity R and the field's position, name and data.
		assertEquals("LINE_POSITION\tLINE_DATA\n2\t<|DATA|>x,2020-13-01,abcdef<|DATA|>", read("data.txt.line.bad"));
		assertEquals("LINE_POSITION\tRECORD_NAME\tERROR_CODE\tSEVERITY\tFIELD_POSITION\tFIELD_NAME\tFIELD_DATA\n"
				+ "2\tdata\tFD_010_007\tR\t1\tID\t<|DATA|>x<|DATA|>\n2\tdata\tFD_010_007\tR\t2\tD\t<|DATA|>2020-13-01<|DATA|>\n"
				+ "2\tdata\tFD_010_006\tR\t3\tS\t<|DATA|>abcdef<|DATA|>", read("data.txt.log.bad"));
		// Codes in two must show the second argument, codes in one (which includes two) the first.
		String two = "FD_010_006 FD_010_010 FD_010_011", one = two + " FD_010_007 FD_010_008 FD_010_009";
		for (FileDriver.FD_CODE_MSG m : FileDriver.FD_CODE_MSG.values()) {
			// A null first argument, then "#0" and "#1": no text may be blank or contain its own
			// code name.
			String s = m.getMessage(null, "#0", "#1");
			assertFalse(s.isBlank() || s.contains(m.name()), m.name());
			assertTrue(!one.contains(m.name()) || s.contains("#0"), m.name());
			assertTrue(!two.contains(m.name()) || s.contains("#1"), m.name());
		}
		// a string delimiter left open skips its line under skipLine
		TestFiles.write(dir, "data.txt", "1,2020-01-02,abc\n2,2020-01-02,\"ab\n");
		try (Connection c = TestFiles.connect(xml("DELIMITED", a + "\"skipLine\"", f)); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT ID FROM data")) {
			assertTrue(rs.next());
			assertFalse(rs.next());
		}
	}
}
