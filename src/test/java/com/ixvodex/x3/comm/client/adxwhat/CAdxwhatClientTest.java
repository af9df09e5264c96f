/*
 * Starts a connection daemon in this JVM on a free local port and asks it for infos through the
 * client, covering a set value, ids it does not answer and a port with no listener.
 */
package com.ixvodex.x3.comm.client.adxwhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.util.CCommReply;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

public class CAdxwhatClientTest {

	private static final ITracer TRACER = CTracerNull.getInstance();
	private static int sPort;

	@BeforeClass
	public static void startServer() throws Exception {
		// Set before the daemon starts, so the server's system-property lookup of ADXDIR finds it.
		System.setProperty("ADXDIR", "/opt/x3");
		// Port 0 lets the system pick a free port; the socket is closed so that the daemon can
		// bind it.
		try (ServerSocket wFree = new ServerSocket(0)) {
			sPort = wFree.getLocalPort();
		}
		CConnDeamon.main(new String[] { String.valueOf(sPort), "com.ixvodex.stubs.CX3EngineStandIn" });
	}

	private static CCommReply ask(int aPort, String aInfo) {
		CAdxwhatConfig wConfig = new CAdxwhatConfig(TRACER);
		wConfig.setHost("localhost");
		wConfig.setPort(aPort);
		wConfig.setStandardTimeOuts();
		wConfig.setOsUser("os");
		wConfig.setOsPass("pw");
		CAdxwhatClient wClient = new CAdxwhatClient(TRACER, wConfig);
		CCommReply wReply = wClient.askAdxWhat(aInfo);
		wClient.end();
		return wReply;
	}

	@Test
	public void asksTheServersInfos() {
		assertEquals("/opt/x3", ask(sPort, "ADXDIR").getStrValue());
	}

	@Test
	public void unknownInfoIsEmptyAndNoServerIsRefused() throws Exception {
		CCommReply wReply = ask(sPort, "NOSUCHINFO");
		assertTrue(wReply.isOk());
		assertEquals("", wReply.getStrValue());
		// user.home is a system property but not an answerable info id, so its reply is still
		// empty.
		assertEquals("", ask(sPort, "user.home").getStrValue());
		int wFreePort;
		try (ServerSocket wFree = new ServerSocket(0)) {
			wFreePort = wFree.getLocalPort();
		}
		wReply = ask(wFreePort, "ADXDIR");
		assertFalse(wReply.isOk());
		// Nothing listens on the freed port, so the request fails with why 18.
		assertEquals(18, wReply.getWhy());
	}
}
