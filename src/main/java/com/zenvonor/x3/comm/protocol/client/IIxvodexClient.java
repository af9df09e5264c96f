/*
 * Exposes to requests the client's Ixvodex configuration, context and resources, plus a hook that
 * receives a client node segment and returns a boolean. ETypeClient names the two client kinds.
 */
package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexResources;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.ICommClient;

/**
 * An Ixvodex client, as its requests see it.
 */
public interface IIxvodexClient extends ICommClient {

	/**
	 * Kind of client: KILO waits for the end of each reply, JULIET also stops on a node that waits
	 * for the user.
	 */
	enum ETypeClient {
		KILO, JULIET
	}

	CIxvodexConfig getIxvodexConfig();

	CIxvodexContext getIxvodexContext();

	CIxvodexResources getIxvodexResources();

	boolean isTypeInAckCallDefs();

	boolean listenNodeND_CLT(CSegmentNode aSegmentNode) throws CCommException;
}
