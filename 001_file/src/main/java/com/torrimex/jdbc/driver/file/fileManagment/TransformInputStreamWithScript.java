package com.torrimex.jdbc.driver.file.fileManagment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Runs the transform scripts of a file in the JSR-223 engine named by their language: the
 * stream script rewrites the raw bytes before decoding, the line script each line read.
 */
public final class TransformInputStreamWithScript {

	private static final ScriptEngineManager MANAGER = new ScriptEngineManager();

	/** Compiled scripts by language and script text, so a line script is compiled once. */
	private static final Map<String, CompiledScript> SCRIPTS = new ConcurrentHashMap<>();

	private TransformInputStreamWithScript() {
	}

	/**
	 * Evaluates the script with <code>inputStream</code> bound to the raw stream; its value, an
	 * InputStream or a byte[], is what is read.
	 */
	public static InputStream transform(final InputStream inputStream, final String script, final String language)
			throws IOException {
		final Object value = eval(script, language, "inputStream", inputStream);
		if (value instanceof InputStream) {
			return (InputStream) value;
		}
		if (value instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) value);
		}
		throw new IOException("The " + language + " transform script gave " + value
				+ " where an InputStream or a byte[] was expected");
	}

	/**
	 * Evaluates the script with <code>line</code> bound to the line; the string of its value
	 * replaces the line (null for a null value).
	 */
	public static String transformLine(final String line, final String script, final String language)
			throws IOException {
		final Object value = eval(script, language, "line", line);
		return value == null ? null : value.toString();
	}

	private static Object eval(final String script, final String language, final String name, final Object bound)
			throws IOException {
		try {
			final CompiledScript compiled = compile(script, language);
			synchronized (compiled) {
				final Bindings bindings = compiled.getEngine().createBindings();
				bindings.put(name, bound);
				return compiled.eval(bindings);
			}
		} catch (final ScriptException | RuntimeException e) {
			throw new IOException("The " + language + " transform script failed: " + e.getMessage(), e);
		}
	}

	private static CompiledScript compile(final String script, final String language)
			throws IOException, ScriptException {
		final String key = language + '\u0000' + script;
		CompiledScript compiled = SCRIPTS.get(key);
		if (compiled == null) {
			final ScriptEngine engine = language == null ? null : MANAGER.getEngineByName(language);
			if (!(engine instanceof Compilable)) {
				throw new IOException("No script engine for the language " + language);
			}
			compiled = ((Compilable) engine).compile(script);
			SCRIPTS.put(key, compiled);
		}
		return compiled;
	}
}
