/*
 * Exception for a scripting language name not registered in the current JVM; it builds the message
 * and passes null and "scriptManager" upward.
 */
package com.ixvodex.scripting;

/**
 * Description : Unknown scripting language<br>
 */
public class CXJsExcepUnknownLanguage extends CXJsException
{
    // Constants
	private static final long serialVersionUID = 1L;

    // Methods
    public CXJsExcepUnknownLanguage(String aLanguage)
    {
    	super(null, "Scripting language [" + aLanguage + "] is not registered in the current JVM", "scriptManager");
    }

}
