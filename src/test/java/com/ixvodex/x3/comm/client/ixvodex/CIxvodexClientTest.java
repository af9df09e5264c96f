/*
 * Runs CIxvodexClient against a CConnDeamon in this process, whose CAdxdService wraps a
 * CIxvodexService; the engine class is named by the x3server.engine property. The tests connect
 * with a fixed context and call subprograms given as XML, as raw argument lists and as
 * CIxvodexSpgmArgs. They also check the errors from a closed connection and from a missing server.
 * All tests share the daemon, and each client opens its own connection.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.server.adxd.CAdxdService;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexService;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient.ETypeClient;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CIxvodexClientTest {

	private static final ITracer TRACER = CTracerNull.getInstance();
	private static int sPort;

	@BeforeClass
	public static void startServer() throws Exception {
		// Set first, so that it is in place when the daemon and its services start.
		System.setProperty("x3server.engine", "com.ixvodex.stubs.CX3EngineStandIn");
		sPort = freePort();
		new CConnDeamon(TRACER, sPort, new CAdxdService(TRACER, new CIxvodexService(TRACER))).start();
	}

	/**
	 * The port is only known to be free at the moment it is checked; nothing is bound to it after
	 * the socket closes.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket wSocket = new ServerSocket(0)) {
			return wSocket.getLocalPort();
		}
	}

	/**
	 * Everything the server checks at login; aPort lets a test aim at a port where nothing
	 * listens.
	 */
	static CIxvodexContext newContext(int aPort) {
		CIxvodexContext wContext = new CIxvodexContext();
		wContext.setX3ServerHostname("127.0.0.1");
		wContext.setX3ServerPort(String.valueOf(aPort));
		wContext.setOSUserId("os");
		wContext.setOSPassword("ospass");
		wContext.setX3Folder("SEED");
		wContext.setX3UserId("ADMIN");
		wContext.setX3Password("secret");
		wContext.setX3Language("ENG");
		wContext.setX3Date("20240105");
		return wContext;
	}

	/**
	 * Connects and checks the login reply: the value 150067, the folder echoed in the session
	 * settings, and the language.
	 */
	private static CIxvodexClient connect(ETypeClient aType) {
		CIxvodexClient wClient = new CIxvodexClient(TRACER, CIxvodexConfig.getDefaultConfig(TRACER), aType);
		CIxvodexReply wReply = wClient.connect(newContext(sPort), new CIxvodexReply(TRACER, 1, 1));
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		assertEquals("150067", wReply.getStrValue());
		assertEquals("SEED", wReply.getSessionSettingValue("foldersrc"));
		assertEquals("ENG", wReply.getChangedIxvodexLang());
		return wClient;
	}

	@Test
	public void connectsKiloAndJulietAndRefusesASecondConnect() {
		// Both client types must connect and refuse a second connect while connected, then report
		// that they are disconnected after deconnect.
		for (ETypeClient wType : ETypeClient.values()) {
			CIxvodexClient wClient = connect(wType);
			assertTrue(wClient.isServerConnected());
			assertFalse(wClient.connect(newContext(sPort), new CIxvodexReply(TRACER, 1, 1)).isOk());
			wClient.deconnect();
			assertFalse(wClient.isServerConnected());
		}
	}

	@Test
	public void quitsPolitelyThenRefusesCalls() throws Exception {
		CIxvodexClient wClient = connect(ETypeClient.KILO);
		// Deconnecting through a request returns a reply in which the end node was received. After
		// that, calls fail with a closed-connection message.
		CIxvodexReply wReply = wClient.deconnect(new CIxvodexRequest(wClient, new CIxvodexReply(TRACER, 1075, 1)));
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		assertTrue(wReply.hasEndNodeReceived());
		CIxvodexReply wCall = wClient.sendActionCallRemote(new CIxvodexSpgmArgs(TRACER, null, "AFILE:SUM", 150067));
		assertFalse(wCall.isOk());
		assertTrue(wCall.getMessage(), wCall.getMessage().contains("connection to the server is closed"));
	}

	@Test
	public void aPortWithoutServerGivesTheClientsMessage() throws Exception {
		CIxvodexClient wClient = new CIxvodexClient(TRACER, CIxvodexConfig.getDefaultConfig(TRACER), ETypeClient.KILO);
		// freePort gives a port where nothing listens, so connect fails with a message naming the
		// host and port.
		CIxvodexReply wReply = wClient.connect(newContext(freePort()), new CIxvodexReply(TRACER, 1, 1));
		assertFalse(wReply.isOk());
		assertTrue(wReply.getMessage(), wReply.getMessage().contains("Can't connect to the server [127.0.0.1:"));
	}

	@Test
	public void callsFromXmlFromArgsAndFromSpgmArgs() throws Exception {
		CIxvodexClient wClient = connect(ETypeClient.JULIET);
		// For UPPER the result value is the count 2, and each string param comes back in capitals,
		// C for c and AB for ab.
		CIxvodexSpgmResult wResult = wClient.sendActionCallRemote(new CLDomParser().parse("<spgm id=\"AFILE:UPPER\">"
				+ "<param dim=\"2\" nb=\"2\" size=\"5\" typ=\"STR\"><resu>ab</resu><resu>c</resu></param></spgm>").getDocumentElement())
				.getIxvodexSpgmResult();
		assertEquals("2", wResult.getResu().getValue());
		assertEquals("C", wResult.getTblParam().get(1).getValue());
		assertTrue(wResult.getXml(), wResult.getXml().contains("<spgm id=\"AFILE:UPPER\" errn=\"0\""));
		assertTrue(wResult.toStringDescr(), wResult.toStringDescr().contains("val=[AB]"));

		// The raw list holds the header string, the subprogram id and a 0. Then come four shorts
		// per param (dim, nb, size, type) and the value lists in order. Here there are two params
		// of type code 303, whose values 4 and 5 sum to 9.
		ArrayList<Object> wArgs = new ArrayList<Object>(Arrays.asList("A,@,@0", "AFILE:SUM", 0));
		wArgs.add(new ArrayList<Short>(Arrays.asList((short) 1, (short) 1, (short) 0, (short) 303, (short) 1, (short) 1, (short) 0, (short) 303)));
		wArgs.add(new ArrayList<Object>(Arrays.asList(4, 5)));
		assertEquals("9", wClient.sendActionCallRemote(wArgs).getIxvodexSpgmResult().getResu().getValue());

		CIxvodexSpgmArgs wSpgmArgs = new CIxvodexSpgmArgs(TRACER, null, "AFILE:SUM", 150067);
		// Each addOneParamDef is followed by its value, given either as typed text or as a
		// CStructResu; 2.5 + 3 gives 5.5.
		wSpgmArgs.addOneParamDef(1, 1, 0, CStructResu.TYP_DCB);
		wSpgmArgs.addOneParamValue(CStructResu.TYP_DCB, "2.5");
		wSpgmArgs.addOneParamDef(1, 1, 0, CStructResu.TYP_DCB);
		wSpgmArgs.addOneParamValue(new CStructResu(TRACER, 3));
		assertEquals("5.5", wClient.sendActionCallRemote(wSpgmArgs).getIxvodexSpgmResult().getResu().getValue());

		// An unknown subprogram is not a transport failure: the result carries errn 999 and the
		// message.
		CIxvodexSpgmResult wError = wClient.sendActionCallRemote(new CIxvodexSpgmArgs(TRACER, null, "AFILE:NOPE", 150067)).getIxvodexSpgmResult();
		assertTrue(wError.hasErr());
		assertEquals(999, wError.getErrn());
		assertEquals("Subprogram [AFILE:NOPE] not found.", wError.getErrm());
		wClient.deconnect();
	}

	@Test
	public void anEmptyParamGetsOneValueAndItsTypeOnlyFrom150000On() throws Exception {
		// The param has nb=0 and no resu child.
		String wSpgm = "<spgm id=\"A:B\"><param dim=\"1\" nb=\"0\" size=\"3\" typ=\"STR\"/></spgm>";
		ArrayList<Object> wArgs = CIxvodexSpgmArgs.toArgs(TRACER, "A,@,@0", new CLDomParser().parse(wSpgm).getDocumentElement(), 150067);
		// With 150067 the list has the 0 after the id, nb 0 becomes 1, STR becomes 378, and one
		// value of type STR is added. With 140003 there is no 0, and the definition has only three
		// shorts.
		assertEquals(Arrays.asList("A,@,@0", "A:B", 0, Arrays.asList((short) 1, (short) 1, (short) 3, (short) 378)), wArgs.subList(0, 4));
		assertEquals(CStructResu.TYP_STR, ((CStructResu) ((List<?>) wArgs.get(4)).get(0)).getResuTyp());
		wArgs = CIxvodexSpgmArgs.toArgs(TRACER, "A,@,@0", new CLDomParser().parse(wSpgm).getDocumentElement(), 140003);
		assertEquals(Arrays.asList("A,@,@0", "A:B", Arrays.asList((short) 1, (short) 1, (short) 3)), wArgs.subList(0, 3));
	}
}
