/*
 * Configuration built on Properties, with typed setters that store every value as a string.
 */
package com.ixvodex.util;

import java.util.Properties;

/**
 * Configuration: named parameters kept as strings.
 */
public class CConfigBase extends Properties {

	private static final long serialVersionUID = 4021569132458215001L;

	/**
	 * @return the value of the parameter, or null when it is not set
	 */
	public String getParam(String aId) {
		return getProperty(aId);
	}

	public void setParam(String aId, int aValue) {
		// Stored as its decimal text, so getParam returns "42" for 42.
		setParam(aId, String.valueOf(aValue));
	}

	public void setParam(String aId, String aValue) {
		setProperty(aId, aValue);
	}
}
