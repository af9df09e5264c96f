/*
 * Keeps reply messages in the order they were added. Each add method appends one message.
 * getAllMess joins the texts with newlines, and hasTypOfMessage scans the list for one type.
 */
package com.ixvodex.util.reply;

import java.util.ArrayList;

/**
 * Ordered list of the messages of a reply.
 */
public class CReplyMessages {

	private final ArrayList<CReplyMessage> pMessages = new ArrayList<CReplyMessage>();

	public void addMessage(CReplyMessage aMessage) {
		pMessages.add(aMessage);
	}

	public void addMessageError(String aText) {
		addMessage(new CReplyMessage(CReplyMessage.TYP_ERROR, aText));
	}

	public void addMessageInfo(String aText) {
		addMessage(new CReplyMessage(CReplyMessage.TYP_INFO, aText));
	}

	/**
	 * @return the texts of all the messages, one a line
	 */
	public String getAllMess() {
		StringBuilder wSB = new StringBuilder(128);
		// The separator goes before every message except the first, so two messages give "a\nb"
		// and an empty list gives an empty string.
		for (int wI = 0, wMax = pMessages.size(); wI < wMax; wI++) {
			if (wI > 0) {
				wSB.append('\n');
			}
			wSB.append(pMessages.get(wI).getText());
		}
		return wSB.toString();
	}

	public CReplyMessage getMessage(int aIdx) {
		return pMessages.get(aIdx);
	}

	public int getNbMessages() {
		return pMessages.size();
	}

	/**
	 * This is a linear scan that stops at the first message of the given type; an empty list gives
	 * false.
	 */
	public boolean hasTypOfMessage(int aType) {
		for (CReplyMessage wMessage : pMessages) {
			if (wMessage.getType() == aType) {
				return true;
			}
		}
		return false;
	}
}
