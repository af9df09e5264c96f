package com.ixvodex.x3.comm.server.adxd;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexService;

import java.net.Socket;

/**
 * Launch service of the connection daemon: it hands a launched socket to the Ixvodex service, or
 * answers an info request (ADXWHAT) from the server's settings (system properties) and
 * environment.
 */
public class CAdxdService {

	private final ITracer pTracer;
	private final CIxvodexService pIxvodexService;

	public CAdxdService(ITracer aTracer, CIxvodexService aIxvodexService) {
		pTracer = aTracer;
		pIxvodexService = aIxvodexService;
	}

	/**
	 * @return the value of the setting aInfoId, else of the environment variable, else ""
	 */
	static String getInfo(String aInfoId) {
		String wValue = System.getProperty(aInfoId, System.getenv(aInfoId));
		return wValue != null ? wValue : "";
	}

	void launchAdxWhatSession(CAdxdConnServer aConn, Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aLaunch)
			throws Exception {
		try (Socket wSocket = aSocket) {
			// TODO answer
		}
	}

	void launchIxvodexSession(CAdxdConnServer aConn, Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aLaunch)
			throws Exception {
		pIxvodexService.newSession(aSocket, aDeamon);
	}
}
