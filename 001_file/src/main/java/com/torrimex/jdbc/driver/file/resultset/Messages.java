package com.torrimex.jdbc.driver.file.resultset;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the result set messages, read from messages.properties beside this class.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.torrimex.jdbc.driver.file.resultset.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/** The text of the key, or {@code !key!} when the bundle lacks it. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
