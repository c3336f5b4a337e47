package com.torrimex.jdbc.driver.file.tools;

/**
 * A mutable holder, so that a value (the current line) can be shared and replaced in place.
 *
 * @param <T> type of the value held
 */
public class Pointer<T> {

	/** The value held, null when none. */
	public T value;
}
