/*
 * Builds a CSadfsqPool from an XML definition with one entries group "SOL" of two entries, aimed
 * at a CSadfsqServerStandIn with no OS user. It then checks the pool's XML status description and
 * requests routed by group id.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import static org.junit.Assert.*;

import com.ixvodex.stubs.CSadfsqServerStandIn;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSadfsqPoolTest {

	@Rule
	public TemporaryFolder pFolder = new TemporaryFolder();

	@Test
	public void askBySolution() throws Exception {
		File wRoot = pFolder.newFolder("root");
		File wFile = new File(wRoot, "a.txt");
		Files.write(wFile.toPath(), "hello".getBytes());
		// No user or password, so the config uses setUnSecureConnexion.
		CSadfsqServerStandIn wServer = new CSadfsqServerStandIn(0, wRoot, null, null);
		wServer.start();
		CSadfsqConfig wConfig = new CSadfsqConfig(CTracerNull.getInstance());
		wConfig.setStandardTimeOuts();
		wConfig.setUnSecureConnexion();
		String wDef = "<pool><entries id=\"SOL\"><host>127.0.0.1</host><port>" + wServer.getPort()
				+ "</port><nbentries>2</nbentries></entries></pool>";
		CSadfsqPool wPool = new CSadfsqPool(CTracerNull.getInstance(), new CFormatedLog("pool.log", pFolder.getRoot().getPath()), "sdfsq",
				"FRA", wDef, wConfig);
		// One entries group counts as one; its size="2" in the description shows the two
		// connections inside it.
		assertEquals(1, wPool.getNbEntries());
		// Polls up to 100 times 50 ms, 5 seconds in all, until the entries report started.
		for (int wI = 0; wI < 100 && !wPool.toXmlDescr().serialize().contains("statelib=\"started\""); wI++) {
			Thread.sleep(50L);
		}
		String wDescr = wPool.toXmlDescr().serialize();
		assertTrue(wDescr, wDescr.contains("<listentries") && wDescr.contains("size=\"2\""));
		// Splitting on the attribute and subtracting one counts its occurrences, so both entries
		// must be connected.
		assertEquals(2, wDescr.split("connected=\"true\"").length - 1);

		assertEquals("5", wPool.askGetSize(new CSadFsqFile("a.txt"), "SOL").getStrValue());
		assertEquals(String.valueOf(wFile.lastModified() / 1000), wPool.askGetStamp(new CSadFsqFile(",a,txt,"), "SOL").getStrValue());
		CSadfsqPoolReply wMissing = wPool.askGetSize(new CSadFsqFile("b.txt"), "SOL");
		assertFalse(wMissing.isOk());
		// A missing file fails the request but marks no entry unavailable.
		assertFalse(wPool.toXmlDescr().serialize().contains("available=\"false\""));
		try {
			wPool.askGetSize(new CSadFsqFile("a.txt"), "OTHER");
			fail();
		} catch (CCommException e) {
			// An id with no entries group raises why 13 instead of returning a failed reply.
			assertEquals(13, e.getWhy());
		}
		wPool.dispose();
		wServer.close();
	}
}
