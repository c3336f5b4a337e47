/*
 * Builds record hierarchies in file metadata and checks which lines each record takes and what its
 * fields read. Records are chosen by filters on line content, on an ancestor's content or on line
 * position. They can read fields of an ancestor record, split one line into repeated occurrences,
 * and add computed fields (localposition, id, uuid, timestamp). The helpers calc and record
 * produce XML fragments, and the static imports from SelectTest supply fields, file and rows.
 */
package com.torrimex.jdbc.driver.file;

import static com.torrimex.jdbc.driver.file.SelectTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.torrimex.jdbc.driver.file.fileMetadata.MetadataFilter;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Records nested in a file, their filters, ancestor fields, occurrences, computed fields. */
class RecordTest {

	@TempDir
	Path dir;

	/**
	 * A computed field carries no position; the physical name is the name in capitals, with type
	 * String and size 40.
	 */
	static String calc(String name, String expr) {
		return "<computedField id=\"" + name + "\" name=\"" + name + "\" physicalName=\"" + name.toUpperCase()
				+ "\" type=\"String\" size=\"40\" expression=\"" + expr + "\"/>";
	}

	static String record(String name, String attrs, String body) {
		return "<record id=\"" + name + "\" name=\"" + name + "\" " + attrs + ">" + body + "</record>";
	}

	@Test
	void parentChildAncestorAndNegativePosition() throws Exception {
		// header="1" skips HEAD, so the first row line is O001ACME.
		TestFiles.write(dir, "o.txt", "HEAD\nO001ACME\nL01A\nL02B\nO002BETA\nL03C\nT002\n");
		String lineFields = fields("item String 2 2", "code String 1 4", "orderId String 3 2 ancestorLevel=\"1\"")
				+ calc("n", "localposition()") + calc("i", "id()");
		// acmeLine needs a line starting with L whose parent record (ancestorLevel 1) has ACME at
		// column 5, so only L01A and L02B qualify; line also accepts L lines, yet the expectations
		// give it only L03C.
		String ord = record("ord", "", "<filter value=\"O\"/>" + fields("oid String 3 2", "name String 4 5")
				+ record("acmeLine", "", "<filter value=\"L\"/><filter value=\"ACME\" start=\"5\" ancestorLevel=\"1\"/>"
						+ lineFields)
				+ record("line", "", "<filter value=\"L\"/>" + lineFields));
		// firstLinePosition -1 selects the last line, T002, and cnt reads the 3 characters from
		// column 2: 002.
		String trailer = record("trailer", "", "<filter firstLinePosition=\"-1\"/>" + fields("cnt String 3 2"));
		// delimited: the fields of a line and those of its ancestor each go in order to their columns
		TestFiles.write(dir, "d.csv", "O,001\nL,01\n");
		// dline's two ancestor fields take dord's columns 1 and 2, so item, declared at position
		// 4, reads the line's second column, 01.
		String dord = record("dord", "", "<filter value=\"O\"/>" + fields("k String 1 1", "oid String 3 2") + record("dline", "",
				"<filter value=\"L\"/>" + fields("ok String 1 1 ancestorLevel=\"1\"", "oid String 3 2 ancestorLevel=\"1\"",
						"k String 1 3", "item String 2 4")));
		String xml = TestFiles.server(dir, file("ofile", "o.txt", "POSITIONAL", "header=\"1\"", ord + trailer)
				+ file("dfile", "d.csv", "DELIMITED", "fieldSeparator=\"2C\"", dord));
		// The same expectations must hold under both reader versions.
		for (String version : new String[] { "1", "2" }) {
			try (Connection c = TestFiles.connect(xml, "readerversion", version)) {
				assertEquals("001|ACME/002|BETA", rows(c, "SELECT oid, name FROM ord"));
				// orderId reads 001 from the parent order, n counts 0 and 1 within this record,
				// and i gives 1 and 2, the lines' indexes after the header.
				assertEquals("01|A|001|0|1/02|B|001|1|2", rows(c, "SELECT item, code, orderId, n, i FROM acmeLine"));
				// L03C sits under O002BETA, so orderId is 002; n restarts at 0 and i is 4.
				assertEquals("03|C|002|0|4", rows(c, "SELECT item, code, orderId, n, i FROM line"));
				assertEquals("002", rows(c, "SELECT cnt FROM trailer"));
				assertEquals("001|01", rows(c, "SELECT oid, item FROM dline"));
			}
		}
	}

	@Test
	void filterOperators() throws Exception {
		TestFiles.write(dir, "f.csv", "apple,1\nbanana,2\ncherry,3\napricot,4\n");
		String f = fields("name String 10 1", "qty String 2 2");
		// The filters test the whole line, and start and length are counted from 1. For example,
		// "banana,2" from column 3 with length 3 gives "nan", which ends with "an". Without an
		// operator the test is starts-with, not="true" inverts it, and several filters must all
		// hold. Line positions 2 to -2 keep banana and cherry.
		String[][] cases = {
				{ "<filter operator=\"Equals\" value=\"banana\"/>", "banana" },
				{ "<filter value=\"ap\"/>", "apple/apricot" },
				{ "<filter operator=\"EndsWith\" value=\"3\"/>", "cherry" },
				{ "<filter operator=\"Matches\" value=\"(b|c).*\"/>", "banana/cherry" },
				{ "<filter value=\"ap\" not=\"true\"/>", "banana/cherry" },
				{ "<filter value=\"pr\" start=\"2\" length=\"2\"/>", "apricot" },
				{ "<filter operator=\"EndsWith\" value=\"an\" start=\"3\" length=\"3\"/>", "banana" },
				{ "<filter value=\"a\"/><filter operator=\"EndsWith\" value=\"4\"/>", "apricot" },
				{ "<filter lastLinePosition=\"-2\"/><filter firstLinePosition=\"2\"/>", "banana/cherry" } };
		StringBuilder files = new StringBuilder();
		// One table per case, all over the same file.
		for (int i = 0; i < cases.length; i++) {
			files.append(file("f" + i, "f.csv", "DELIMITED", "fieldSeparator=\"2C\"", cases[i][0] + f));
		}
		// a computed field without position comes after the fields, and takes no field of the line
		files.append(file("k", "f.csv", "DELIMITED", "fieldSeparator=\"2C\"", calc("k", "id()") + f));
		try (Connection c = TestFiles.connect(TestFiles.server(dir, files.toString()))) {
			for (int i = 0; i < cases.length; i++) {
				// The filter XML is the failure message, so a failing case names itself.
				assertEquals(cases[i][1], rows(c, "SELECT name FROM f" + i), cases[i][0]);
			}
			// The computed k column comes last in SELECT *, counting 0 to 3 over the four lines.
			assertEquals("apple|1|0/banana|2|1/cherry|3|2/apricot|4|3", rows(c, "SELECT * FROM k"));
		}
		// a filter built without a length compares up to the end of the line
		MetadataFilter built = new MetadataFilter();
		built.setOperator(MetadataFilter.Operator.StartsWith);
		built.setTest("ap");
		assertTrue(built.testRow("apple"));
	}

	@Test
	void occurrencesAndComputedFields() throws Exception {
		// Each line holds a tag character and then three 3-character occurrences starting at
		// column 2, for example AA1, BB2 and CC3.
		TestFiles.write(dir, "i.txt", "IAA1BB2CC3\nIDD4EE5FF6\n");
		String item = record("item", "occurenceStart=\"2\" occurenceSize=\"3\" occurenceNumber=\"3\"",
				fields("code String 2 1", "q String 1 3") + calc("n", "localposition()") + calc("i", "id()")
						+ calc("u", "uuid()") + calc("t", "timestamp()"));
		String xml = TestFiles.server(dir, file("items", "i.txt", "POSITIONAL", "", item));
		// Taken before connecting, so that every timestamp() value must lie between this and the
		// moment it is checked.
		long before = System.currentTimeMillis();
		try (Connection c = TestFiles.connect(xml); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT code, q, n, i, u, t FROM item");
			StringBuilder b = new StringBuilder();
			Set<String> uuids = new HashSet<>();
			long t = -1;
			while (rs.next()) {
				b.append(b.length() > 0 ? "/" : "").append(rs.getString(1) + rs.getString(2) + rs.getString(3) + rs.getString(4));
				assertEquals(36, rs.getString(5).length());
				uuids.add(rs.getString(5));
				long ts = Long.parseLong(rs.getString(6));
				// Besides being in range, every row must carry the same timestamp as the first.
				assertTrue(ts >= before && ts <= System.currentTimeMillis() && (t == -1 || t == ts));
				t = ts;
			}
			// Take DD401: code DD, q 4, n 0 (the first occurrence in its line), i 1 (the second
			// line).
			assertEquals("AA100/BB210/CC320/DD401/EE511/FF621", b.toString());
			// Six rows give six different 36-character UUIDs.
			assertEquals(6, uuids.size());
		}
	}
}
