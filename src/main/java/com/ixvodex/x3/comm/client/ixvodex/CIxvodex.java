/*
 * Static helpers: a test of a protocol number against a threshold, and a message-type label looked
 * up in TYPE_MESS_LIBS by index.
 */
package com.ixvodex.x3.comm.client.ixvodex;

/**
 * Constants of the Ixvodex client: message types and the protocol rule of the call definitions.
 */
public class CIxvodex {

	private static final String[] TYPE_MESS_LIBS = { "INFO", "WARNING", "QUESTION", "ERROR", "END" };

	/**
	 * From this protocol number on, each parameter definition of a call carries its type.
	 */
	static final int PROTOCOL_TYPE_IN_ACK_CALL_DEFS = 150000;

	static boolean isTypeInAckCallDefs(int aProtocolNum) {
		// Example: 150067 passes and 149999 does not.
		return aProtocolNum >= PROTOCOL_TYPE_IN_ACK_CALL_DEFS;
	}

	/**
	 * The type and its label, e.g. "3|ERROR"; an unknown type gives "-1|???".
	 */
	public static String typeMessToString(int aTypeMess) {
		// The bounds are checked before indexing, so typeMessToString(5) gives "5|???" rather than
		// throwing.
		boolean wKnown = (aTypeMess >= 0) && (aTypeMess < TYPE_MESS_LIBS.length);
		return aTypeMess + "|" + (wKnown ? TYPE_MESS_LIBS[aTypeMess] : "???");
	}
}
