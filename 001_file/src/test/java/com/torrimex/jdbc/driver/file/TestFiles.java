package com.torrimex.jdbc.driver.file;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Shared test helpers: data files in a temporary folder, and a connection obtained from
 * DriverManager the way a program gets one.
 */
public final class TestFiles {

	public static final String URL = "jdbc:torrimex:file";

	private TestFiles() {
	}

	/** Writes a text file in the given charset and returns its path. */
	public static Path write(Path dir, String name, String content, Charset charset) throws IOException {
		Path p = dir.resolve(name);
		Files.write(p, content.getBytes(charset));
		return p;
	}

	public static Path write(Path dir, String name, String content) throws IOException {
		return write(dir, name, content, StandardCharsets.UTF_8);
	}

	/** Wraps the given file elements in one server and one directory pointing at dir. */
	public static String server(Path dir, String files) {
		return "<server id=\"S1\" name=\"srv\"><directory id=\"D1\" name=\"dir\" path=\"" + dir + "\">" + files
				+ "</directory></server>";
	}

	/** A connection whose "metadata" property holds the given XML; more properties as name, value pairs. */
	public static Connection connect(String xml, String... props) throws SQLException {
		Properties p = new Properties();
		if (xml != null) {
			p.setProperty("metadata", xml);
		}
		for (int i = 0; i + 1 < props.length; i += 2) {
			p.setProperty(props[i], props[i + 1]);
		}
		return DriverManager.getConnection(URL, p);
	}
}
