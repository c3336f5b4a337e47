/*
 * Checks that transform scripts declared on a table change the data before it is parsed: a line
 * script, a stream script over the whole input, a language set to "disable", an unknown language
 * and a script that throws. The last two must fail as an SQLException while the rows are read.
 */
package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stream and line transform scripts. */
class ScriptTest {

	@TempDir
	Path dir;

	/**
	 * Only the table named "line" reads s.csv, whose semicolons split into the two comma-separated
	 * fields only after its line script has run.
	 */
	String table(String name, String attrs) {
		return SelectTest.file(name, name.equals("line") ? "s.csv" : "t.csv", "DELIMITED", "fieldSeparator=\"2C\" " + attrs,
				SelectTest.fields("id Numeric 3 1", "n String 5 2"));
	}

	@Test
	void scriptsTransformTheRows() throws Exception {
		TestFiles.write(dir, "s.csv", "1;a\n2;b\n");
		TestFiles.write(dir, "t.csv", "1,a\n2,b\n");
		// up ends inside the language attribute, so each table appends its own language and
		// closing quote.
		String up = "transformScript=\"new java.lang.String(inputStream.readAllBytes(), 'UTF-8').toUpperCase()"
				+ ".getBytes('UTF-8')\" transformScriptLanguage=\"";
		String xml = TestFiles.server(dir, table("line", "transformLineScript=\"line.replace(/;/g, ',')\" transformLineScriptLanguage=\"javascript\"")
				+ table("stream", up + "javascript\"") + table("off", up + "disable\"")
				+ table("unknown", up + "cobol\"")
				+ table("failing", "transformLineScript=\"throw 'bad'\" transformLineScriptLanguage=\"javascript\""));
		try (Connection c = TestFiles.connect(xml)) {
			assertEquals("1|a/2|b", SelectTest.rows(c, "SELECT * FROM line"));
			assertEquals("1|A/2|B", SelectTest.rows(c, "SELECT * FROM stream"));
			assertEquals("1|a/2|b", SelectTest.rows(c, "SELECT * FROM off"));
			assertThrows(SQLException.class, () -> SelectTest.rows(c, "SELECT * FROM unknown"));
			assertThrows(SQLException.class, () -> SelectTest.rows(c, "SELECT * FROM failing"));
		}
	}
}
