/*
 * A reply to one file server order; it starts with status OK, and orderToString returns the label
 * given at creation.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.x3.comm.util.CCommReply;

/**
 * Reply to an order of the file server, named by its label.
 */
public class CSadfsqReply extends CCommReply {

	private final String pOrderLib;

	public CSadfsqReply(int aOrderId, String aOrderLib) {
		super(aOrderId, STATUS_OK);
		pOrderLib = aOrderLib;
	}

	@Override
	public String orderToString() {
		return pOrderLib;
	}
}
