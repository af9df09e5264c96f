/*
 * Represents the outcome of an order: an integer status where any value other than STATUS_NOTOK
 * counts as OK, the order id, an optional throwable and a CReplyMessages list. Failing
 * constructors and setStatusNOTOK set the status and add an error message, so the messages show
 * the failure text. The content is rendered as a one-line description, a full multi-line one with
 * the throwable's text, a trace buffer, and an XML fragment of status and messages for subclasses.
 */
package com.ixvodex.util.reply;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

/**
 * Reply to an order: a status (1 OK, 0 NOT OK), the id of the order, the throwable of a failure
 * and a list of messages.
 */
public class CReply implements IDescriber, ITraceDescriber {

	public static final int STATUS_NOTOK = 0;
	public static final int STATUS_OK = 1;

	private static final String LABEL_ORDER = "Order";
	private static final String LABEL_OK = "OK";
	private static final String LABEL_THROWABLE = "Throwable";
	private static final String LABEL_NBMESS = "NbMessages";
	private static final String TAG_STATUS = "STATUS";
	private static final String TAG_MESSAGES = "MESSAGES";

	/**
	 * Protected so subclasses can read it directly; 0 when no order is given.
	 */
	protected int pOrderId = 0;
	private int pStatus;
	private Throwable pThrowable = null;
	/**
	 * Shared, not copied, by CReply(CReply), so both replies then add to one list.
	 */
	private CReplyMessages pMessages;

	public CReply(int aStatus) {
		this(0, aStatus);
	}

	public CReply(int aOrderId, int aStatus) {
		this(aOrderId, aStatus, new CReplyMessages());
	}

	public CReply(int aOrderId, int aStatus, CReplyMessages aReplyMessages) {
		pOrderId = aOrderId;
		pStatus = aStatus;
		pMessages = aReplyMessages;
	}

	public CReply(int aOrderId, Throwable e) {
		this(aOrderId, STATUS_NOTOK);
		pThrowable = e;
		// The error text is the throwable's toString, or "null" when e is null, through
		// String.valueOf.
		pMessages.addMessageError(String.valueOf(e));
	}

	public CReply(Throwable e) {
		this(0, e);
	}

	public CReply(CReply aReply) {
		this(aReply, aReply.getMessages());
	}

	public CReply(CReply aReply, CReplyMessages aReplyMessages) {
		// Copies the order id, status and throwable of aReply but uses the given messages, which
		// may differ from those of aReply.
		this(aReply.pOrderId, aReply.pStatus, aReplyMessages);
		pThrowable = aReply.pThrowable;
	}

	public StringBuilder addDescrFullInSB(StringBuilder aSB) {
		// Unlike addDescrInSB, puts the throwable's text from CException.eInString on its own line
		// and each message on a new line.
		addDescrMiniInSB(aSB);
		if (hasThrowable()) {
			aSB.append('\n').append(CException.eInString(pThrowable));
		}
		return addMessagesInSB(aSB, '\n');
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		addDescrMiniInSB(aSB);
		if (hasThrowable()) {
			CStringFacilities.addInStringDescr(aSB, LABEL_THROWABLE, pThrowable.toString());
		}
		// '\0' means no separator, so the messages follow the count on the same line.
		return addMessagesInSB(aSB, '\0');
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// Like the full form, breaks the line before each message, but hands the throwable object
		// to the trace buffer.
		addDescrMiniInTB(aTB);
		if (hasThrowable()) {
			aTB.appendDescr(LABEL_THROWABLE, pThrowable);
		}
		return addMessagesInTB(aTB, '\n');
	}

	/**
	 * @return the builder with the order and the status
	 */
	public StringBuilder addDescrMiniInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ORDER, orderToString());
		CStringFacilities.addInStringDescr(aSB, LABEL_OK, isOk());
		return aSB;
	}

	public CTraceBuffer addDescrMiniInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ORDER, orderToString());
		aTB.appendDescr(LABEL_OK, isOk());
		return aTB;
	}

	/**
	 * @param aSeparator
	 *          put before each message, none when '\0'
	 */
	public StringBuilder addMessagesInSB(StringBuilder aSB, char aSeparator) {
		// The count comes first, then each message in turn, e.g. NbMessages 2 followed by two Type
		// and Text pairs.
		CStringFacilities.addInStringDescr(aSB, LABEL_NBMESS, getNbMessages());
		for (int wI = 0, wMax = getNbMessages(); wI < wMax; wI++) {
			if (aSeparator != '\0') {
				aSB.append(aSeparator);
			}
			pMessages.getMessage(wI).addDescrInSB(aSB);
		}
		return aSB;
	}

	public CTraceBuffer addMessagesInTB(CTraceBuffer aTB, char aSeparator) {
		aTB.appendDescr(LABEL_NBMESS, getNbMessages());
		for (int wI = 0, wMax = getNbMessages(); wI < wMax; wI++) {
			if (aSeparator != '\0') {
				aTB.append(aSeparator);
			}
			pMessages.getMessage(wI).addDescrInTB(aTB);
		}
		return aTB;
	}

	protected StringBuilder addXmlInSB(StringBuilder aSB) {
		// STATUS holds the raw integer, whatever value was set, and MESSAGES holds all the texts
		// joined by getMessage.
		aSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_STATUS, String.valueOf(pStatus)));
		aSB.append(CXmlFacilities.genXmlOneTagFlow(TAG_MESSAGES, getMessage()));
		return aSB;
	}

	protected String buildXml() {
		return addXmlInSB(new StringBuilder(256)).toString();
	}

	/**
	 * @return the text of the message aIdx, without its trailing white and control chars
	 */
	public String getCleanMess(int aIdx) {
		return CStringFacilities.stripRightWhiteAndControl(pMessages.getMessage(aIdx).getText());
	}

	public int getLengthOfDescr() {
		// Initial capacity of the description builders; a subclass can override it for larger
		// outputs.
		return 128;
	}

	/**
	 * @return the texts of all the messages, one a line
	 */
	public String getMessage() {
		return pMessages.getAllMess();
	}

	public CReplyMessages getMessages() {
		return pMessages;
	}

	public int getNbMessages() {
		return pMessages.getNbMessages();
	}

	public int getOrderId() {
		return pOrderId;
	}

	public Throwable getThrowable() {
		return pThrowable;
	}

	public boolean hasMessages() {
		return getNbMessages() > 0;
	}

	public boolean hasThrowable() {
		return pThrowable != null;
	}

	public boolean isOk() {
		// Any status other than 0 is OK, so a status of 2 still counts as OK.
		return pStatus != STATUS_NOTOK;
	}

	public String orderToString() {
		return String.valueOf(pOrderId);
	}

	public void setOrderId(int aOrderId) {
		pOrderId = aOrderId;
	}

	/**
	 * Sets the status NOT OK, keeps the throwable and adds its text as an error message.
	 */
	public void setStatusNOTOK(Throwable e) {
		// The throwable is kept first; each call adds another error message, so repeated failures
		// accumulate.
		pThrowable = e;
		setStatusNOTOK(String.valueOf(e));
	}

	public void setStatusNOTOK(String aMessage) {
		// Only the constructors and this method set the status, so once NOT OK it never returns to
		// OK.
		pStatus = STATUS_NOTOK;
		pMessages.addMessageError(aMessage);
	}

	public String toStringDescr() {
		// The builder is sized by getLengthOfDescr, so subclass overrides apply here.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public String toStringDescrFull() {
		return addDescrFullInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
