/*
 * Exercises the trace client: a CTraceCli owns named channels made by newChanel, each channel
 * filters traces by its level, and the traces that pass are sent as tab-separated lines to a
 * socket on the given host and port. The first test points the client at a port where nothing
 * listens, so tracing must not throw. The second test accepts the client on a loopback server and
 * reads the lines back, ending with the stop request.
 */
package com.ixvodex.tracecli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CTraceCliTest {

	@Test
	public void chanelFiltersByLevelWithoutServer() throws Exception {
		// The port comes from a ServerSocket that is closed at the end of the try, so nothing
		// listens on it when the client uses it.
		int wPort;
		try (ServerSocket wFree = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			wPort = wFree.getLocalPort();
		}
		CTraceCli wCli = new CTraceCli("TEST", true, "localhost", wPort);
		// The boolean argument makes this channel the default one, as the hasDefaultChanel check
		// below shows.
		CTraceCliChanel wChanel = wCli.newChanel(true, "MAIN", 5);
		// Level 5 lets level 1 pass and turns parameter traces on, but not debug traces.
		assertTrue(wChanel.traceLevelFilter(1) && wChanel.isTraceParametersOn());
		assertFalse(wChanel.isTraceDebugOn());
		wChanel.trace(this, 1, "no server");
		wChanel.trace(this, "<init>", new Exception("no server"));
		assertTrue(wCli.hasDefaultChanel() && wCli.getChanel("MAIN") == wChanel);
		wCli.destroyChanel(wChanel);
		assertFalse(wCli.hasChanel("MAIN") || wCli.hasDefaultChanel());
	}

	@Test
	public void sendsTheTracesPassingTheLevelAndTheStopRequest() throws Exception {
		try (ServerSocket wServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CTraceCli wCli = new CTraceCli("TEST", true, "localhost", wServer.getLocalPort());
			CTraceCliChanel wChanel = wCli.newChanel("MAIN", 5);
			try (Socket wSocket = wServer.accept();
					BufferedReader wIn = new BufferedReader(new InputStreamReader(wSocket.getInputStream(), StandardCharsets.UTF_8))) {
				CTraceBuffer wTB = wChanel.popTraceBuffer();
				// The newline in the value is sent escaped and a tab is escaped between method
				// name and description, so one trace stays one line, as field 6 below shows.
				wChanel.trace(CTraceCliTest.class, 5, wTB.appendMethodName("run").appendDescr("Id", "a\nb"));
				// Level 9 is above the channel level 5, so this line is never sent; after
				// setLevel(9) the same level passes.
				wChanel.trace(this, 9, "dropped");
				wChanel.setLevel(9);
				wChanel.trace(this, 9, "kept");
				wCli.requestServerStop();
				// The first four fields carry the letter T, the application name, the channel name
				// and the level; field 4 is not checked.
				String[] wFields = wIn.readLine().split("\t");
				assertEquals("T|TEST|MAIN|5", String.join("|", wFields[0], wFields[1], wFields[2], wFields[3]));
				assertEquals("CTraceCliTest|.run\\t Id=[a\\nb]", wFields[5] + '|' + wFields[6]);
				String wKept = wIn.readLine();
				assertTrue(wKept, wKept.startsWith("T\tTEST\tMAIN\t9\t") && wKept.endsWith("\tkept"));
				// The stop line comes after the queued traces, so the order of the reads matters.
				assertEquals("STOP\tTEST", wIn.readLine());
			}
		}
	}
}
