/*
 * Holds localized message strings that NLS fills from the messages resource bundle when the class
 * is first loaded.
 */
package com.zenriza.addons.hadoop;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zenriza.addons.hadoop.messages"; //$NON-NLS-1$
	public static String HBaseAbstractReverseAction_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
