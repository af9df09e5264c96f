/*
 * Builds a file server client that reaches the same host and port as the application session. It
 * copies the OS credentials from the context, or falls back to an unsecure connection when there
 * is no OS user. The client is built once in the constructor and handed out by getSadfsqClient.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;

/**
 * File manager of an application client: a file server client on the host and port of the
 * client's connection daemon, with the same OS user and password (unsecure without OS user).
 */
public class CIxvodexFileManager {

	private final CSadfsqClient pSadfsqClient;

	public CIxvodexFileManager(ITracer aTracer, CIxvodexContext aContext, ISadfsqActivityListner aListener) {
		CSadfsqConfig wConfig = new CSadfsqConfig(aTracer);
		wConfig.setStandardTimeOuts();
		wConfig.setHost(aContext.getServerHostname());
		// getX3ServerPort returns the same port as getServerPort, so both clients talk to the same
		// daemon port.
		wConfig.setPort(aContext.getX3ServerPort());
		// A null or empty OS user selects the unsecure connection, and the OS password is then not
		// passed at all.
		if (aContext.getOSUserId() == null || aContext.getOSUserId().isEmpty()) {
			wConfig.setUnSecureConnexion();
		} else {
			wConfig.setOsUser(aContext.getOSUserId());
			wConfig.setOsPass(aContext.getOSPassword());
		}
		pSadfsqClient = new CSadfsqClient(aTracer, wConfig, aListener);
	}

	public CSadfsqClient getSadfsqClient() {
		return pSadfsqClient;
	}
}
