/*
 * Base of history elements held as an XML root element. One constructor takes an element as given;
 * the other parses a UTF-8 file and rejects a wrong root name. Subclasses name the expected sub
 * tags, the element to store, the file name and the schema check. Helpers raise formatted errors
 * and trace removed elements.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A history element held as the root element of an XML document, given or read from a file.
 */
public abstract class CHistoryElement extends CHistoryObject {

	/**
	 * Throws a CException whose message is aFormat formatted with aArgs.
	 */
	static void throwErr(String aFormat, Object... aArgs) throws Exception {
		// Always throws, so a call ends the caller: throwErr("[%s] <%s>", "a.xml", "x") throws
		// "[a.xml] <x>" with code -1.
		throw new CException(-1, String.format(aFormat, aArgs));
	}

	private final Element pElmt;
	int pNbRemovedNodes = 0;

	CHistoryElement(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) {
		super(aTracer);
		pElmt = aElmt;
	}

	/**
	 * Reads aFile, whose root element must be named aRootNodeName.
	 */
	CHistoryElement(ITracer aTracer, CXFileUtf8 aFile, String aRootNodeName) throws Exception {
		super(aTracer);
		pElmt = new CXDomUtils(aFile).getDom().getDocumentElement();
		// A name mismatch throws out of the constructor, so no element is built for that file.
		if (!pElmt.getNodeName().equals(aRootNodeName)) {
			throwErr("The root of the file [%s] is <%s>, not <%s>.", aFile.getName(), pElmt.getNodeName(), aRootNodeName);
		}
	}

	public Element getElmt() {
		return pElmt;
	}

	public Document getDom() {
		return pElmt.getOwnerDocument();
	}

	/**
	 * A sub element is expected when its name is one of getSubtags().
	 */
	boolean isSubTag(Element aElmt) {
		// Exact, case-sensitive name match against a fresh list view of getSubtags() on each call.
		return Arrays.asList(getSubtags()).contains(aElmt.getNodeName());
	}

	void traceremoveElmt(String aDescr, int aLevel, Element aElmt) throws Exception {
		if (getTracer().traceLevelFilter(aLevel)) {
			// Nothing is built when the level is filtered out; the buffer is borrowed with pop and
			// handed back with push after tracing.
			CTraceBuffer wTB = getTracer().popTraceBuffer();
			wTB.appendMethodName("removeElmt");
			wTB.appendDescr("work", aDescr);
			wTB.appendDescr("elmt", aElmt.getNodeName());
			getTracer().trace(this, aLevel, wTB);
			getTracer().pushTraceBuffer(wTB);
		}
	}

	protected abstract Element getElmtToStore();

	public abstract String getFileName();

	abstract String[] getSubtags();

	abstract int validSchema() throws Exception;
}
