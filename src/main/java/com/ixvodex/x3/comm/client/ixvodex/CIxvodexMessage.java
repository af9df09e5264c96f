/*
 * Represents a message box sent by the server, extending the generic reply message with its title,
 * default button, sleep and choice. Both description methods first let the parent write its fields
 * and then append these, in the same order. The auto-reply flag is the only mutable state.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.reply.CReplyMessage;

/**
 * A message box that the server sent (NDOBOXI): type, text, title, default button, sleep, the
 * server's choice, and whether the client answered it by itself.
 */
public class CIxvodexMessage extends CReplyMessage {

	private static final String LIB_TITLE = "Title";
	private static final String LIB_DEFBTN = "DefBtn";
	private static final String LIB_SLEEP = "Sleep";
	private static final String LIB_CHX = "Chx";
	private static final String LIB_REPLY_AUTO = "ReplyAuto";

	private final int pChx;
	private final int pDefBtn;
	/**
	 * Stays false until setReplyAuto is called, and nothing sets it back.
	 */
	private boolean pReplyAuto = false;
	private final int pSleep;
	private final String pTitle;

	public CIxvodexMessage(ITracer aTracer, int aType, String aText, String aTitle, int aDefBtn, int aSleep, int aChx) {
		super(aType, aText);
		pTitle = aTitle;
		pDefBtn = aDefBtn;
		pSleep = aSleep;
		pChx = aChx;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// The parent's type and text come first, so the box fields follow them in the description.
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_TITLE, pTitle);
		CStringFacilities.addInStringDescr(aSB, LIB_DEFBTN, pDefBtn);
		CStringFacilities.addInStringDescr(aSB, LIB_SLEEP, pSleep);
		CStringFacilities.addInStringDescr(aSB, LIB_CHX, pChx);
		CStringFacilities.addInStringDescr(aSB, LIB_REPLY_AUTO, pReplyAuto);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// Keeps the same field order as addDescrInSB, so the trace and the text description read
		// alike.
		super.addDescrInTB(aTB);
		aTB.appendDescr(LIB_TITLE, pTitle);
		aTB.appendDescr(LIB_DEFBTN, pDefBtn);
		aTB.appendDescr(LIB_SLEEP, pSleep);
		aTB.appendDescr(LIB_CHX, pChx);
		aTB.appendDescr(LIB_REPLY_AUTO, pReplyAuto);
		return aTB;
	}

	void setReplyAuto() {
		pReplyAuto = true;
	}
}
