package com.ixvodex.x3.comm.server.adxd;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.protocol.CSegmentLine;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexService;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch service of the connection daemon: it hands a launched socket to the Ixvodex service, or
 * answers an info request (ADXWHAT): after its launch, the client sends a line segment of info ids
 * (ADXDIR, PATH, TMPDIR...), answered by a properties reply "id=value" from the server's settings
 * (system properties), else its environment, and the socket is closed. Only the ids of INFO_IDS are
 * answered; any other id answers "".
 */
public class CAdxdService {

	/**
	 * The infos that a client may ask, as the tester's help lists them
	 */
	static final List<String> INFO_IDS = List.of("DBTYP", "ADXDIR", "PATH", "TMPDIR", "ADXTERM", "ADXORAOPT",
			"ORACLE_HOME", "ORACLE_SID", "NLS_SORT", "NLS_LANG");

	private final ITracer pTracer;
	private final CIxvodexService pIxvodexService;

	public CAdxdService(ITracer aTracer, CIxvodexService aIxvodexService) {
		pTracer = aTracer;
		pIxvodexService = aIxvodexService;
	}

	/**
	 * @return the value of the setting aInfoId, else of the environment variable, else ""; "" when
	 *         aInfoId is not one of INFO_IDS
	 */
	static String getInfo(String aInfoId) {
		if (!INFO_IDS.contains(aInfoId))
			return "";
		String wValue = System.getProperty(aInfoId, System.getenv(aInfoId));
		return wValue != null ? wValue : "";
	}

	void launchAdxWhatSession(CAdxdConnServer aConn, Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aLaunch)
			throws Exception {
		try (Socket wSocket = aSocket) {
			aConn.pushKindOfReadSeg(ESegmentKind.SEGLINE);
			ArrayList<String> wInfos = new ArrayList<String>();
			for (String wInfoId : ((CSegmentLine) aConn.readSegment()).getValues()) {
				wInfos.add(wInfoId + '=' + getInfo(wInfoId));
			}
			aConn.writeSegment(new CSegmentReplyProperties(pTracer, true, wInfos));
		}
	}

	void launchIxvodexSession(CAdxdConnServer aConn, Socket aSocket, CConnDeamon aDeamon, CSegmentLaunch aLaunch)
			throws Exception {
		pIxvodexService.newSession(aSocket, aDeamon);
	}
}
