/*
 * Extends the basic log writing with opening, closing, a name, an info text, an XML element and
 * copying a CXFileText.
 */
package com.ixvodex.util;

import org.w3c.dom.Element;

/**
 * A log that opens and closes, describes itself and copies a text file into itself.
 */
public interface IXLog extends IXLogBase {

	Element logAppendInfo(Element aElmt);

	void logClose();

	String logGetInfo();

	String logGetName();

	boolean logOpen();

	void logWrite(CXFileText aFile);
}
