/*
 * Exception carrying a numeric why code (-1 when not given) and a list of complements, which are
 * messages or throwables. Its static helpers walk a throwable recursively, first its complements
 * and then its cause, indenting each level, and render it as text filtered by message type, as one
 * short line, or as nested XML elements. getCauseWhy follows the cause chain while the causes are
 * CExceptions to report the deepest code.
 */
package com.ixvodex.util;

import com.ixvodex.util.xml.CDomFacilities;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exception with a numeric "why" and complements (messages or throwables). Its static helpers
 * describe any throwable, with its complements and causes, as text or XML.
 */
public class CException extends Exception {

	private static final long serialVersionUID = -2394875720943857461L;

	private static final String IXVODEX_PACKAGE = "com.ixvodex.";

	private static final String INDENT = "  ";

	/**
	 * Kept in the order added; throwables here are rendered as nested items, anything else as
	 * text.
	 */
	private final ArrayList<Object> pComplements = new ArrayList<Object>();

	private final int pWhy;

	public CException(String aMess) {
		// -1 marks an unset why; isValidWhy accepts only positive codes.
		this(-1, aMess);
	}

	public CException(Throwable aCause) {
		super(aCause);
		pWhy = -1;
	}

	public CException(int aWhy, String aMess) {
		super(aMess);
		pWhy = aWhy;
	}

	public CException(int aWhy, Throwable aCause, String aMess) {
		super(aMess, aCause);
		pWhy = aWhy;
	}

	public CException(int aWhy, String aMess, Object[] aComplements) {
		this(aWhy, aMess);
		for (Object wComplement : aComplements) {
			addComplement(wComplement);
		}
	}

	/**
	 * @param aComplement a message or a throwable
	 */
	public void addComplement(Object aComplement) {
		pComplements.add(aComplement);
	}

	public int getWhy() {
		return pWhy;
	}

	/**
	 * @return the why of the deepest CException among the causes, else this one's
	 */
	public int getCauseWhy() {
		// Example: A(why 3) caused by B(why 5) caused by an IOException returns 5, since B stops
		// at a cause that is not a CException.
		return getCause() instanceof CException ? ((CException) getCause()).getCauseWhy() : pWhy;
	}

	public String toStringDescr() {
		return toStringDescr(' ');
	}

	/**
	 * @return the why, the message and the complements, separated by aSep
	 */
	public String toStringDescr(char aSep) {
		StringBuilder wSB = new StringBuilder(256);
		CStringFacilities.addInStringDescr(wSB, "why", pWhy);
		CStringFacilities.addInStringDescr(wSB.append(aSep), "message", getMessage());
		for (Object wComplement : pComplements) {
			CStringFacilities.addInStringDescr(wSB.append(aSep), "complement",
					wComplement instanceof Throwable ? eMiniInString((Throwable) wComplement) : wComplement);
		}
		return wSB.toString();
	}

	public String eInString() {
		return eInString(this);
	}

	public Element eInXml() {
		return eInXml(this);
	}

	private static String eInString(Throwable aThrowable, EExceptionMessageTyp... aTypes) {
		StringBuilder wSB = new StringBuilder(1024);
		addInSB(wSB, aThrowable, "\n", aTypes);
		// Each item starts with its indent, so the leading newline of the first one is dropped.
		return wSB.length() > 0 ? wSB.substring(1) : "";
	}

	/**
	 * One line per item: class and why (technical), message (user), stack (detail); then the
	 * complements and the cause, indented.
	 */
	private static void addInSB(StringBuilder aSB, Throwable aThrowable, String aIndent, EExceptionMessageTyp... aTypes) {
		// Each part is written only when its message type passes the filter against aTypes, so a
		// single walk serves the full, short and user-only renderings.
		if (EExceptionMessageTyp.TECHNICAL.filter(aTypes)) {
			aSB.append(aIndent).append(aThrowable.getClass().getName());
			if (aThrowable instanceof CException) {
				aSB.append(" why=").append(((CException) aThrowable).getWhy());
			}
		}
		if (EExceptionMessageTyp.USER.filter(aTypes) && aThrowable.getMessage() != null) {
			aSB.append(aIndent).append(aThrowable.getMessage());
		}
		if (EExceptionMessageTyp.DETAIL.filter(aTypes)) {
			for (StackTraceElement wLine : aThrowable.getStackTrace()) {
				// Stack lines sit one indent deeper than the exception they belong to.
				aSB.append(aIndent).append(INDENT).append("at ").append(wLine);
			}
		}
		if (aThrowable instanceof CException) {
			for (Object wComplement : ((CException) aThrowable).pComplements) {
				if (wComplement instanceof Throwable) {
					// A throwable complement is rendered fully, one level deeper, with the same
					// filter.
					addInSB(aSB, (Throwable) wComplement, aIndent + INDENT, aTypes);
				} else if (EExceptionMessageTyp.USER.filter(aTypes)) {
					// Text complements count as user messages and are dropped when USER is
					// filtered out.
					aSB.append(aIndent).append(INDENT).append(wComplement);
				}
			}
		}
		if (aThrowable.getCause() != null) {
			// The cause comes after the complements, one level deeper, so a chain of causes forms
			// an ever more indented list.
			addInSB(aSB, aThrowable.getCause(), aIndent + INDENT, aTypes);
		}
	}

	/**
	 * @return everything: classes, whys, messages, stacks, complements and causes
	 */
	public static String eInString(Throwable aThrowable) {
		return eInString(aThrowable, EExceptionMessageTyp.ALL);
	}

	/**
	 * @return classes, whys and messages, without the stacks
	 */
	public static String eToString(Throwable aThrowable) {
		// Example: a CException(4, "bad") caused by an IOException("io") gives its class name with
		// " why=4", then "bad", then the indented IOException class name and "io".
		return eInString(aThrowable, EExceptionMessageTyp.TECHNICAL, EExceptionMessageTyp.USER);
	}

	/**
	 * @return one line: the class, the why and the message of the throwable alone
	 */
	public static String eMiniInString(Throwable aThrowable) {
		StringBuilder wSB = new StringBuilder(128).append(aThrowable.getClass().getSimpleName());
		if (aThrowable instanceof CException) {
			wSB.append('(').append(((CException) aThrowable).getWhy()).append(')');
		}
		// A null message is printed as the text "null".
		return wSB.append(": ").append(aThrowable.getMessage()).toString();
	}

	public static String eUserMessagesInString(Throwable aThrowable) {
		return eInString(aThrowable, EExceptionMessageTyp.USER);
	}

	private static StackTraceElement firstIxvodexLineOfStack(Throwable aThrowable) {
		for (StackTraceElement wLine : aThrowable.getStackTrace()) {
			// Matched on the class name prefix, so the first frame in the com.ixvodex packages is
			// returned even when library frames sit above it.
			if (wLine.getClassName().startsWith(IXVODEX_PACKAGE)) {
				return wLine;
			}
		}
		return null;
	}

	/**
	 * @return the first stack line in this code's packages, or ""
	 */
	public static String firstIxvodexLineOfStackInString(Throwable aThrowable) {
		StackTraceElement wLine = firstIxvodexLineOfStack(aThrowable);
		return wLine != null ? wLine.toString() : "";
	}

	/**
	 * @return the line number of the first stack line in this code's packages, or 0
	 */
	public static int numLineOfFirstIxvodexLineOfStack(Throwable aThrowable) {
		StackTraceElement wLine = firstIxvodexLineOfStack(aThrowable);
		return wLine != null ? wLine.getLineNumber() : 0;
	}

	/**
	 * @return an "exception" element (class, why, message) holding its complements and its cause
	 */
	public static Element eInXml(Throwable aThrowable) {
		try {
			Document wDoc = CDomFacilities.getEmptyDocument();
			Element wElmt = addInXml(wDoc, aThrowable);
			// The element is appended as the root of a fresh document, which owns it.
			wDoc.appendChild(wElmt);
			return wElmt;
		} catch (Exception e) {
			// DOM setup failures are wrapped unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	private static Element addInXml(Document aDoc, Throwable aThrowable) {
		Element wElmt = aDoc.createElement("exception");
		wElmt.setAttribute("class", aThrowable.getClass().getName());
		if (aThrowable instanceof CException) {
			wElmt.setAttribute("why", String.valueOf(((CException) aThrowable).getWhy()));
			for (Object wComplement : ((CException) aThrowable).pComplements) {
				if (wComplement instanceof Throwable) {
					wElmt.appendChild(addInXml(aDoc, (Throwable) wComplement));
				} else {
					// appendChild returns the new node, whose text content is set at once.
					wElmt.appendChild(aDoc.createElement("complement")).setTextContent(String.valueOf(wComplement));
				}
			}
		}
		// Set after the complements are added; a null message becomes the text "null".
		wElmt.setAttribute("message", String.valueOf(aThrowable.getMessage()));
		if (aThrowable.getCause() != null) {
			// The cause becomes a child element after the complements, so the XML nests as the
			// text form indents.
			wElmt.appendChild(addInXml(aDoc, aThrowable.getCause()));
		}
		return wElmt;
	}

	/**
	 * @return true for a why that was set (a positive number)
	 */
	public static boolean isValidWhy(int aWhy) {
		return aWhy > 0;
	}
}
