package com.torrimex.jdbc.driver.file;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Binary fields of a fixed-lineSize file. */
class BinaryTest {

	@TempDir
	Path dir;

	private static String file(String name, String order, String fields) {
		return "<file id=\"" + name + "\" name=\"" + name + "\" physicalName=\"bin.dat\" type=\"POSITIONAL\" lineSize=\"6\" "
				+ "charsetName=\"ISO-8859-1\"" + order + ">" + fields + "</file>";
	}

	private static String field(String name, String type, int size, int pos, String more) {
		return "<field id=\"" + name + "\" name=\"" + name + "\" physicalName=\"" + name + "\" type=\"" + type
				+ "\" size=\"" + size + "\" position=\"" + pos + "\" " + more + "/>";
	}

	@Test
	void binaryNumbersInBothByteOrders() throws Exception {
		// A: 2 bytes, B: 4 bytes; records FFFE 39300000 and 0A0D FFFFFFFF
		TestFiles.write(dir, "bin.dat", "\u00ff\u00fe\u0039\u0030\u0000\u0000\n\r\u00ff\u00ff\u00ff\u00ff",
				StandardCharsets.ISO_8859_1);
		String le = file("le", " byteOrder=\"LITTLE_ENDIAN\"", field("A", "binary", 2, 1, "byteOrder=\"BIG_ENDIAN\"")
				+ field("C", "NoSuchType", 1, 1, "") + field("B", "Binary", 4, 3, "scale=\"2\""));
		String be = file("be", "", field("A", "Binary", 2, 1, "") + field("B", "Binary", 4, 3, ""));
		try (Connection c = TestFiles.connect(TestFiles.server(dir, le + be)); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT A, B, C FROM le")) {
				assertTrue(rs.next());
				assertEquals(-2, rs.getInt(1));
				assertEquals(-2L, rs.getLong(1));
				assertEquals((short) -2, rs.getShort(1));
				assertEquals((byte) -2, rs.getByte(1));
				assertEquals(new BigDecimal("123.45"), rs.getBigDecimal(2));
				assertEquals(123.45, rs.getDouble(2), 1e-9);
				assertEquals(123.45f, rs.getFloat(2), 1e-4);
				assertNull(rs.getString(3));
				assertTrue(rs.next());
				assertEquals(0x0A0D, rs.getInt(1));
				assertEquals(new BigDecimal("-0.01"), rs.getBigDecimal(2));
				assertFalse(rs.next());
			}
			try (ResultSet rs = st.executeQuery("SELECT A, B FROM be")) {
				assertTrue(rs.next());
				assertEquals(-2, rs.getInt(1));
				assertEquals(0x39300000, rs.getInt(2));
				assertTrue(rs.next());
				assertEquals(-1L, rs.getLong(2));
			}
		}
	}
}
