/*
 * Drives the print client CX3impClient directly against a print server started once on a free
 * port. The server is started through CTesterX3ClientsTest.startPrintServer, with this class's
 * temporary folder as its output. A context built from a shipped config gets that port. The first
 * test walks a report from connect through state polling to the result and disconnect. The second
 * checks calls that must be refused while the connection stays up.
 */
package com.ixvodex.testers.x3.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesBufferFile;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.x3.comm.client.printsrv.CReportParams;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpConfig;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpContext;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpReply;
import com.ixvodex.x3.comm.client.printsrv.CX3impClient;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CTesterX3ImpTest {

	@ClassRule
	public static TemporaryFolder sFolder = new TemporaryFolder();

	private static final ITracer TRACER = CTracerNull.getInstance();
	private static int sPort;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Started once for all tests; context() reads sPort afterwards.
		sPort = CTesterX3ClientsTest.startPrintServer(sFolder.getRoot());
	}

	private static CLDomDocument load(String aPath) throws Exception {
		// Reads the whole resource as UTF-8 and parses it into a DOM; a path that is not on the
		// class path gives a null stream.
		return new CLDomParser(TRACER).parse(new String(CTesterX3ImpTest.class.getResourceAsStream(aPath).readAllBytes(), "UTF-8"));
	}

	private static CX3impClient newClient() {
		CX3ImpConfig wConfig = CX3ImpConfig.getDefaultConfig(TRACER);
		// Session language ENG, which the connect reply echoes in Session of demo in ENG.
		wConfig.setProperty("session.language", "ENG");
		return new CX3impClient(TRACER, wConfig);
	}

	private static CX3ImpContext context() throws Exception {
		CX3ImpContext wContext = new CTesterConfigX3ImpClient(TRACER, load("/configs/configsx3imp/astragale_14i.xml")).getX3ImpContext();
		// The config's port is replaced by the one the server really listens on.
		wContext.setPort(sPort);
		return wContext;
	}

	@Test
	public void printsAReport() throws Exception {
		CX3impClient wClient = newClient();
		assertEquals("Session of demo in ENG", wClient.connect(context()).getStrValue());
		assertEquals(InetAddress.getLocalHost().getHostName(), wClient.callGetUiComputerName().getStrValue());
		assertTrue(wClient.callGetUiPing().isOk());
		assertEquals("folder GX3APP server appsrv.example port 1940", wClient.callGetUiVerifyAppli("GX3APP;appsrv.example;1940").getStrValue());
		assertEquals("14.0", wClient.callGetUiVers().getStrValue());
		assertEquals("14.0.2.7", wClient.callGetUiFileVers().getStrValue());
		assertTrue(wClient.callNewReport("TEST", new CReportParams(TRACER, load("/configs/reports/tabcountry_geode.xml"))).isOk());
		String wState = wClient.callGetReportState("TEST").getStrValue();
		// Right after the request the state is RUNNING 0/3; polling every 50 ms then waits for it
		// to leave RUNNING, and the state it ends in must be DONE.
		assertEquals("RUNNING 0/3", wState);
		while (wState.startsWith("RUNNING")) {
			Thread.sleep(50);
			wState = wClient.callGetReportState("TEST").getStrValue();
		}
		assertEquals("DONE", wState);
		File wFile = new File(sFolder.getRoot(), "test.pdf");
		// The result is written to the file through a 131072-byte buffer; its lines give the
		// report name, user, language and the three report parameters.
		assertTrue(wClient.callGetReportResult("TEST", new CBytesBufferFile(TRACER, wFile, 131072)).isOk());
		assertEquals(List.of("report TABCOUNTRY", "user demo", "language ENG", "PAYSDEB=AD", "PAYSFIN=ZW", "LANGUE=FRA"),
				Files.readAllLines(wFile.toPath()));
		assertTrue(wClient.deconnect().isOk());
		assertFalse(wClient.isServerConnected());
	}

	@Test
	public void refusesWrongCalls() throws Exception {
		CX3impClient wClient = newClient();
		// Before any connect a call is refused, with reason 18.
		CX3ImpReply wReply = wClient.callGetUiVers();
		assertFalse(wReply.isOk());
		assertEquals(18, wReply.getWhy());
		wClient.connect(context());
		// Only two of the three semicolon-separated fields are given, so the check is refused.
		assertFalse(wClient.callGetUiVerifyAppli("GX3APP;appsrv.example").isOk());
		assertFalse(wClient.callGetReportState("NONE").isOk());
		// The result is asked for at once, into a zero-size buffer; the reply reason reads 2
		// error, and the connection stays open after these failures.
		wClient.callNewReport("LATE", new CReportParams(TRACER, load("/configs/reports/tabcountry_geode.xml")));
		wReply = wClient.callGetReportResult("LATE", new CBytesBufferFile(TRACER, new File(sFolder.getRoot(), "late.pdf"), 0));
		assertEquals("2 error", wReply.getWhyString());
		assertTrue(wClient.isServerConnected());
	}
}
