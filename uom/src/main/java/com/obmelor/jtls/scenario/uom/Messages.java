package com.obmelor.jtls.scenario.uom;

import java.util.ResourceBundle;

/**
 * The texts of this package, read from messages.properties beside this class.
 */
public final class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.obmelor.jtls.scenario.uom.messages");

	private Messages()
	{
	}

	public static String getString(String key)
	{
		return RESOURCE_BUNDLE.getString(key);
	}
}
