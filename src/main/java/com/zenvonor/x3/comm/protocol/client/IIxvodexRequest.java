package com.zenvonor.x3.comm.protocol.client;

/**
 * A request of an Ixvodex client.
 */
public interface IIxvodexRequest {

	boolean isActionToQuit();

	void setSilentRequest(boolean aSilentRequest);
}
