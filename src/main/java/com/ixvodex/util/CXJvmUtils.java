/*
 * Appends one line per selected system property, as "java.version=[...]"; a property that is not
 * set prints as "null".
 */
package com.ixvodex.util;

/**
 * Describes the running Java virtual machine.
 */
class CXJvmUtils {

	/**
	 * Appends one "name=[value]" line per Java and system property of interest.
	 */
	static StringBuilder appendJavaContextInSB(StringBuilder aSB) {
		for (String wKey : new String[] { "java.version", "java.vendor", "java.home", "os.name", "os.arch", "user.dir" }) {
			aSB.append(wKey).append("=[").append(System.getProperty(wKey)).append("]\n");
		}
		return aSB;
	}
}
