/*
 * Runs the application server inside the test JVM through CConnDeamon.main, on a free loopback
 * port and with an engine class named in its arguments. The tests then talk to it over sockets
 * with the segment classes. Each test opens a connection with a launch segment naming a server
 * kind, then writes and reads segments in the order the server expects. read decodes with the
 * current protocol number, readNode also checks the node id, and call sends action 1077 and reads
 * its result node followed by node 0xE1E00.
 */
package com.ixvodex.x3.comm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CNodeExtendProperties;
import com.ixvodex.x3.comm.protocol.CNodeExtendResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblParam;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;
import com.ixvodex.x3.comm.protocol.CSegmentBinary;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.protocol.CSegmentLine;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentReplyProperties;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.protocol.EServerKind;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application server, started by its main on a free loopback port, spoken to with the segment
 * classes.
 */
public class CX3ServerTest {

	private static final ITracer TRACER = CTracerNull.getInstance();
	private static int sPort;
	/**
	 * An instance field: JUnit makes a new instance per test, so the switch to 140003 in one test
	 * does not carry over to the others.
	 */
	private int pProtocol = 150067;

	@BeforeClass
	public static void startServer() throws Exception {
		// Set before the server starts; the info launch test reads it back.
		System.setProperty("ADXDIR", "/opt/x3");
		// Port 0 lets the system pick a free port, which is released again for the server to bind.
		try (ServerSocket wFree = new ServerSocket(0)) {
			sPort = wFree.getLocalPort();
		}
		CConnDeamon.main(new String[] { String.valueOf(sPort), "com.ixvodex.stubs.CX3EngineStandIn" });
	}

	private static Socket launch(EServerKind aKind) throws Exception {
		Socket wSocket = new Socket("127.0.0.1", sPort);
		// A read timeout makes a missing reply fail the test instead of hanging it.
		wSocket.setSoTimeout(10000);
		write(wSocket, new CSegmentLaunch(TRACER, true, aKind, Arrays.asList("os", "pw")));
		return wSocket;
	}

	private static void write(Socket aSocket, CSegment aSegment) throws Exception {
		aSocket.getOutputStream().write(aSegment.serialize());
	}

	private CSegment read(Socket aSocket, ESegmentKind aKind) throws Exception {
		return CSegment.read(TRACER, aKind, pProtocol, aSocket.getInputStream());
	}

	private CSegmentNode readNode(Socket aSocket, int aNodeId) throws Exception {
		CSegmentNode wNode = (CSegmentNode) read(aSocket, ESegmentKind.SEGNODE);
		assertEquals(aNodeId, wNode.getNodeId());
		return wNode;
	}

	private void action(Socket aSocket, int aId, Object... aValues) throws Exception {
		write(aSocket, CSegmentActionFactory.buildSegmentAction(TRACER, true, pProtocol, aId, new ArrayList<Object>(Arrays.asList(aValues))));
	}

	private CSegmentNode call(Socket aSocket, String aSpgm, List<Short> aDefs, Object... aValues) throws Exception {
		action(aSocket, 1077, CStructIst.getLevelZeroStructIst(TRACER), aSpgm, 0, new ArrayList<Short>(aDefs),
				new ArrayList<Object>(Arrays.asList(aValues)));
		CSegmentNode wResult = readNode(aSocket, 0x130100);
		// Node 0xE1E00 follows every result and is consumed here, so the next read starts at the
		// next reply.
		readNode(aSocket, 0xE1E00);
		return wResult;
	}

	@Test
	public void sessionConnectsCallsAndQuits() throws Exception {
		try (Socket wSocket = launch(EServerKind.IXVODEX)) {
			// The line carries protocol 150067. The server answers with a binary int above 0, then
			// node 0x120C00 with its properties, and the client replies with its own properties.
			write(wSocket, new CSegmentLine(TRACER, true, Arrays.asList("SEED", "150067", "ENG", "ADMIN", "")));
			assertTrue(CBytesFacilities.bytesToInt(((CSegmentBinary) read(wSocket, ESegmentKind.SEGBIN)).getBytes()) > 0);
			assertEquals("[UIAction=SetTechnoVers, Id=7, Version=1.0, Protocol=150067]", String.valueOf(
					((CNodeExtendProperties) readNode(wSocket, 0x120C00).getNodeExtend(0)).getPropertiesInList()));
			write(wSocket, new CSegmentReplyProperties(TRACER, true, Arrays.asList("Id=7", "Protocol=150067")));
			// Action 1 is answered by node 0xE0101, then node 0xE1E00.
			action(wSocket, 1);
			readNode(wSocket, 0xE0101);
			readNode(wSocket, 0xE1E00);

			CSegmentNode wSum = call(wSocket, "MATH:SUM", Arrays.asList((short) 1, (short) 2, (short) 0, (short) 303), 2, 3);
			// Arg 1 of the result node is 0 on success; below, an unknown subprogram gives 999,
			// with a message in arg 5 that names it.
			assertEquals(0, wSum.getNodeArgShort(1).getIntValue());
			assertEquals("5", ((CNodeExtendResu) wSum.getNodeExtend(0)).getValueResu().getValue());
			CSegmentNode wUpper = call(wSocket, "TXT:UPPER", Arrays.asList((short) 1, (short) 1, (short) 10, (short) 378), "abc");
			// The uppercase text comes back through the first returned param in extend 1, not
			// through the result in extend 0.
			assertEquals("ABC", ((CNodeExtendTblParam) wUpper.getNodeExtend(1)).getParamsInList().get(0).getValue());

			CSegmentNode wRefused = call(wSocket, "X:NOPE", Arrays.asList((short) 1, (short) 1, (short) 0, (short) 303), 1);
			assertEquals(999, wRefused.getNodeArgShort(1).getIntValue());
			assertTrue(wRefused.getNodeArgString(5).getStringValue().contains("X:NOPE"));

			// Action 1075 is answered with node 0xE1500, after which the server closes the socket
			// and read returns -1.
			action(wSocket, 1075);
			readNode(wSocket, 0xE1500);
			assertEquals(-1, wSocket.getInputStream().read());
		}
	}

	@Test
	public void callsOfA140ClientDefineParametersWithoutType() throws Exception {
		try (Socket wSocket = launch(EServerKind.IXVODEX)) {
			write(wSocket, new CSegmentLine(TRACER, true, Arrays.asList("SEED", "140003")));
			read(wSocket, ESegmentKind.SEGBIN);
			readNode(wSocket, 0x120C00);
			write(wSocket, new CSegmentReplyProperties(TRACER, true, Arrays.asList("Protocol=140003")));
			// From here on, actions are built and nodes decoded with the 140003 definitions, where
			// action 1077 takes four values, with no int after the name. 1 + 2 + 3 gives "6".
			pProtocol = 140003;
			action(wSocket, 1077, CStructIst.getLevelZeroStructIst(TRACER), "SUM",
					new ArrayList<Short>(Arrays.asList((short) 1, (short) 1, (short) 0, (short) 1, (short) 2, (short) 0)),
					new ArrayList<Object>(Arrays.asList(1, 2, 3)));
			CSegmentNode wSum = readNode(wSocket, 0x130100);
			assertEquals("6", ((CNodeExtendResu) wSum.getNodeExtend(0)).getValueResu().getValue());
		}
	}

	@Test
	public void infoLaunchIsAnsweredFromTheSettings() throws Exception {
		try (Socket wSocket = launch(EServerKind.ADXWHAT)) {
			// The launch line lists names, and the reply gives name=value for each: ADXDIR from
			// the system property set in startServer, and PATH from the environment.
			write(wSocket, new CSegmentLine(TRACER, true, Arrays.asList("ADXDIR", "PATH")));
			List<?> wInfos = ((CSegmentReplyProperties) read(wSocket, ESegmentKind.SEGREPLY_PROPERTIES)).getPropertiesInList();
			assertEquals("ADXDIR=/opt/x3", wInfos.get(0).toString());
			assertEquals("PATH=" + System.getenv("PATH"), wInfos.get(1).toString());
		}
	}

	@Test
	public void launchOfAnUnknownKindIsRefused() throws Exception {
		try (Socket wSocket = new Socket("127.0.0.1", sPort)) {
			wSocket.setSoTimeout(10000);
			byte[] wFrame = new CSegmentLaunch(TRACER, true, EServerKind.IXVODEX, new ArrayList<String>()).serialize();
			// Byte 5 of the frame is set to 8, and the server closes without any reply.
			wFrame[5] = 8;
			wSocket.getOutputStream().write(wFrame);
			assertEquals(-1, wSocket.getInputStream().read());
		}
	}
}
