/*
 * Holds one typed text of a reply and describes it as labeled pairs, either in a StringBuilder or
 * in a CTraceBuffer.
 */
package com.ixvodex.util.reply;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;

/**
 * One message of a reply: a type (0 info, 1 warning, 2 question, 3 error, 4 end) and a text.
 */
public class CReplyMessage implements ITraceDescriber {

	/**
	 * Only info and error have named constants; the other types are passed as plain ints.
	 */
	static final int TYP_INFO = 0;
	static final int TYP_ERROR = 3;

	private static final String LABEL_TYPE = "Type";
	private static final String LABEL_TEXT = "Text";

	/**
	 * Fixed at construction; the type is not checked against the documented range.
	 */
	private final int pType;
	private final String pText;

	public CReplyMessage(int aType, String aText) {
		pType = aType;
		pText = aText;
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_TYPE, pType);
		CStringFacilities.addInStringDescr(aSB, LABEL_TEXT, pText);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_TYPE, pType);
		aTB.appendDescr(LABEL_TEXT, pText);
		return aTB;
	}

	public String getText() {
		return pText;
	}

	public int getType() {
		return pType;
	}

	/**
	 * @return the description prefixed by the rank of this message in its reply
	 */
	public String toStringDescr(int aIdx) {
		// Prefixes '#' and the rank, so an index of 2 gives "#2" followed by the Type and Text
		// pairs.
		return addDescrInSB(new StringBuilder(64).append('#').append(aIdx)).toString();
	}
}
