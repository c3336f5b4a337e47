package com.torrimex.jdbc.driver.file.fileManagment;

/** What is known of one read of an input as a whole. */
public interface IReadContext {

	/** The time (ms since the epoch) the read started. */
	long startTimeStamp();
}
