/*
 * Gives access to the request's Ixvodex reply, its quit flag and silent setting.
 */
package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;

/**
 * A request of an Ixvodex client.
 */
public interface IIxvodexRequest {

	CIxvodexReply getIxvodexReply();

	boolean isActionToQuit();

	void setSilentRequest(boolean aSilentRequest);
}
