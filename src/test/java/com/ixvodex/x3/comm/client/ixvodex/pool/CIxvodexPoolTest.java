/*
 * Drives CIxvodexPool against a CConnDeamon in this process on a free loopback port, with the
 * engine class named by the x3server.engine property. Each test gets a new pool in a fresh
 * temporary folder, where the pool keeps its definition file and its logs. Definitions are XML
 * groups of entries, keyed by id and reached by alias. Groups start asynchronously, so tests call
 * waitState before using them, and tearDown disposes the pool so its threads end before the next
 * test.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.server.adxd.CAdxdService;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexService;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pool against the application server on a free loopback port, its engine the stand-in.
 */
public class CIxvodexPoolTest {

	private static final ITracer TRACER = CTracerNull.getInstance();
	private static int sPort;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("x3server.engine", "com.ixvodex.stubs.CX3EngineStandIn");
		try (ServerSocket wSocket = new ServerSocket(0)) {
			sPort = wSocket.getLocalPort();
		}
		new CConnDeamon(TRACER, sPort, new CAdxdService(TRACER, new CIxvodexService(TRACER))).start();
	}

	@Rule
	public TemporaryFolder pFolder = new TemporaryFolder();

	private CIxvodexPool pPool;

	/**
	 * Builds a spgm XML with one param of typ 5 and one value for each number. It converts the XML
	 * with the same header and the value 150067 used by the client tests.
	 */
	private static ArrayList<Object> callArgs(String aSpgmId, int... aValues) throws Exception {
		StringBuilder wXml = new StringBuilder("<spgm id=\"" + aSpgmId + "\">");
		for (int wValue : aValues) {
			wXml.append("<param dim=\"1\" nb=\"1\" size=\"0\" typ=\"5\"><resu>").append(wValue).append("</resu></param>");
		}
		return CIxvodexSpgmArgs.toArgs(TRACER, "A,@,@0", CDomFacilities.getDocument(wXml.append("</spgm>").toString()).getDocumentElement(),
				150067);
	}

	/**
	 * Builds one group: autostart decides whether it starts as soon as it is defined, and it holds
	 * one entry at first and two at most. The only ">1<" in the text is initialnbentries, which
	 * the bad-definition case replaces.
	 */
	private String def(String aId, String aAlias, boolean aAutoStart) {
		return "<entries id=\"" + aId + "\"><alias>" + aAlias + "</alias><solution>SOL</solution><folder>DEMO</folder>"
				+ "<impcli>kilo</impcli><autostart>" + aAutoStart + "</autostart><initialnbentries>1</initialnbentries>"
				+ "<maxnbentries>2</maxnbentries><host>localhost</host><port>" + sPort + "</port><osuser>os</osuser>"
				+ "<ospassword>ospw</ospassword><user>ADMIN</user><password>secret</password><lang>ENG</lang></entries>";
	}

	/**
	 * The log path and the pool folder are the temporary folder, so a new pool on the same folder
	 * reloads what the last one saved.
	 */
	private CIxvodexPool newPool() throws Exception {
		CConfigBase wConfig = new CConfigBase();
		wConfig.setParam("entries.log.absolutepath", pFolder.getRoot().getPath());
		wConfig.setParam("x3server.timeout.sequence", "10000");
		return new CIxvodexPool(TRACER, new CFormatedLog("pool.log", pFolder.getRoot().getPath()), "test", "ENG", pFolder.getRoot(),
				wConfig, null);
	}

	/**
	 * Waits for the group, started by its definition or by its supervisor, to be started or stopped.
	 */
	private void waitState(String aId, boolean aStarted) throws Exception {
		// Polls every 100 ms up to 100 times, about 10 s, and returns without failing if time runs
		// out; the assertions that follow catch a group that never reached the state.
		for (int wI = 0; wI < 100 && (aStarted ? !pPool.isEntriesStarted(aId) : !pPool.isEntriesStopped(aId)); wI++) {
			Thread.sleep(100);
		}
	}

	@Before
	public void setUp() throws Exception {
		pPool = newPool();
	}

	@After
	public void tearDown() {
		pPool.dispose();
	}

	@Test
	public void definitionsAreStoredRefusedAndMasked() throws Exception {
		// An alias may belong to only one group, and an initial count that is not a number is
		// refused as a bad definition.
		assertTrue(pPool.admSetPoolDef("E1", def("E1", "A1", false)).contains("creation"));
		String wRefused = pPool.admSetPoolDef("E2", def("E2", "A1", false));
		assertTrue(wRefused, wRefused.contains("<error>") && wRefused.contains("already used"));
		assertTrue(pPool.admSetPoolDef("E3", def("E3", "A3", false).replace(">1<", ">x<")).contains("Bad group definition"));
		assertTrue(pPool.admGetPoolDef("E1").contains("<alias>A1</alias>"));
		// Passwords are masked in the showable form.
		assertTrue(pPool.getShowableSerializedDef().contains("<password>***</password>"));
		assertFalse(pPool.getShowableSerializedDef().contains("secret"));
		// Disposing the pool and creating a new one shows that definitions persist in the folder.
		// Deleting "*" removes them all, while the file adxpoolconfig_test.xml still exists.
		pPool.dispose();
		pPool = newPool();
		assertEquals("A1", pPool.getAllEntriesAliases());
		pPool.admDelPoolDef("*");
		pPool.dispose();
		pPool = newPool();
		assertEquals(0, pPool.getNbEntries());
		assertTrue(new File(pFolder.getRoot(), "adxpoolconfig_test.xml").exists());
	}

	@Test
	public void adminActionsChangeTheStateOfTheGroups() throws Exception {
		pPool.admSetPoolDef("E1", def("E1", "A1", false));
		pPool.admSetPoolDef("E2", def("E2", "A2", false));
		// Both groups are defined without autostart, so the test waits until they report stopped
		// before starting them.
		waitState("E1", false);
		waitState("E2", false);
		// "*" targets every group, and the reply holds one statelib per group, so the split counts
		// the groups.
		assertEquals(2, pPool.admStartPoolEntries("*").split("statelib=\"started\"").length - 1);
		String wInfos = pPool.admGetPoolInfos("E1");
		assertTrue(wInfos, wInfos.contains("<poolentry") && wInfos.contains("connected=\"true\""));
		assertTrue(pPool.admLockPoolEntries("E1").contains("statelib=\"locked\""));
		// Locking a second time fails, because a locked group is no longer started.
		String wLocked = pPool.admLockPoolEntries("E1");
		assertTrue(wLocked, wLocked.contains("be locked: it is not started"));
		assertTrue(pPool.admUnlockPoolEntries("E1").contains("statelib=\"started\""));
		assertTrue(pPool.admGetPoolState("E2").contains("statelib=\"started\""));
		assertEquals(2, pPool.admStopPoolEntries("*").split("statelib=\"stopped\"").length - 1);
	}

	@Test
	public void callsGoThroughAnEntryInTheContextAsked() throws Exception {
		pPool.admSetPoolDef("E1", def("E1", "A1", true));
		waitState("E1", true);
		// The call runs as user U2 in FRA, and the entry takes on that context; 2 + 3 + 4 gives 9.
		CIxvodexPoolReply wReply = pPool.sendActionCallRemote("R1", "A1", "CALC:SUM", "U2", "pw", "FRA", callArgs("CALC:SUM", 2, 3, 4));
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		assertEquals("9", wReply.getIxvodexSpgmResult().getResu().getValue());
		CPoolEntry wEntry = pPool.getOneEntry("A1");
		assertEquals("U2", wEntry.getCurrentUserId());
		assertEquals("FRA", wEntry.getCurrentLanguage());
		// Asking for an entry with another user and language returns it with that user and
		// language as current.
		wEntry = pPool.getOneEntry("A1", "U3", "pw", "GER");
		assertEquals("U3", wEntry.getCurrentUserId());
		assertEquals("GER", wEntry.getCurrentLanguage());
		// An unknown alias and an unknown subprogram give failed replies, and the entry still
		// serves the next good call.
		assertFalse(pPool.sendActionCallRemote("R2", "NOALIAS", "CALC:SUM", "U2", "pw", "FRA", callArgs("CALC:SUM", 1)).isOk());
		assertFalse(pPool.sendActionCallRemote("R3", "A1", "CALC:NONE", "U2", "pw", "FRA", callArgs("CALC:NONE", 1)).isOk());
		assertTrue(pPool.sendActionCallRemote("R4", "A1", "CALC:SUM", "U2", "pw", "FRA", callArgs("CALC:SUM", 1)).isOk());
	}

	@Test
	public void recupHDatReadsTheTimeStampOfAWebService() throws Exception {
		pPool.admSetPoolDef("E1", def("E1", "A1", true));
		waitState("E1", true);
		// recupHDat returns the time stamp given for web service WS1, and an empty web service
		// name fails.
		CIxvodexPoolReply wReply = pPool.recupHDat("A1", "R1", "WS1", "20240101120000");
		assertTrue(wReply.toStringDescr(), wReply.isOk());
		assertEquals("20240101120000", wReply.getHorDat());
		assertFalse(pPool.recupHDat("A1", "R2", "", "20240101120000").isOk());
	}

	@Test
	public void disposeEndsTheThreadsOfThePool() throws Exception {
		pPool.admSetPoolDef("E1", def("E1", "A1", true));
		waitState("E1", true);
		// A call goes through an entry first, so the pool has been used before it is disposed.
		pPool.sendActionCallRemote("R1", "A1", "CALC:SUM", "*", "*", "*", callArgs("CALC:SUM", 1));
		pPool.dispose();
		// Every thread named CPoolThread must have ended within half a second of dispose.
		Thread.sleep(500);
		for (Thread wThread : Thread.getAllStackTraces().keySet()) {
			assertFalse(wThread.getName(), wThread.getName().startsWith("CPoolThread") && wThread.isAlive());
		}
		// A new pool, so that tearDown's dispose has a pool to act on.
		pPool = newPool();
	}
}
