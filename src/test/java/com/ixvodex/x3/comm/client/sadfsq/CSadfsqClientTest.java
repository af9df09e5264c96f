/*
 * Exercises CSadfsqClient against one CSadfsqServerStandIn shared by the whole class. The server
 * starts on port 0 over a temporary "root" folder with one OS user and password, and closes after
 * the last test. newConfig points each client at that server on loopback, so clients differ only
 * by the password passed in. The tests cover connecting with good, wrong and unsecure credentials,
 * file transfer and queries with progress callbacks and no explicit connect, and running and
 * killing processes.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import static org.junit.Assert.*;

import com.ixvodex.stubs.CSadfsqServerStandIn;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.util.CCommReply;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSadfsqClientTest {

	/**
	 * A class rule, so the folder exists before startServer builds the server in it and outlives
	 * every test.
	 */
	@ClassRule
	public static TemporaryFolder pFolder = new TemporaryFolder();

	private static CSadfsqServerStandIn pServer;

	@BeforeClass
	public static void startServer() throws Exception {
		pServer = new CSadfsqServerStandIn(0, pFolder.newFolder("root"), "user", "secret");
		pServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		pServer.close();
	}

	static CSadfsqConfig newConfig(String aOsPass) {
		CSadfsqConfig wConfig = new CSadfsqConfig(CTracerNull.getInstance());
		wConfig.setStandardTimeOuts();
		wConfig.setHost("127.0.0.1");
		wConfig.setPort(pServer.getPort());
		wConfig.setOsUser("user");
		wConfig.setOsPass(aOsPass);
		return wConfig;
	}

	@Test
	public void connectDeconnect() {
		CSadfsqClient wClient = new CSadfsqClient(CTracerNull.getInstance(), newConfig("secret"));
		assertTrue(wClient.connect().isOk());
		assertTrue(wClient.isServerConnected());
		// The reported server PID equals this JVM's, so the server runs in the test process; after
		// deconnect, -1 marks no connection.
		assertEquals(ProcessHandle.current().pid(), wClient.getServerPID());
		assertTrue(wClient.deconnect().isOk());
		assertFalse(wClient.isServerConnected());
		assertEquals(-1, wClient.getServerPID());

		CCommReply wReply = new CSadfsqClient(CTracerNull.getInstance(), newConfig("wrong")).connect();
		assertFalse(wReply.isOk());
		assertEquals("OS user or password refused", wReply.getMessage().trim());
		// With setUnSecureConnexion the same wrong password is accepted.
		CSadfsqConfig wUnsecure = newConfig("wrong");
		wUnsecure.setUnSecureConnexion();
		assertTrue(new CSadfsqClient(CTracerNull.getInstance(), wUnsecure).connect().isOk());
	}

	@Test
	public void filesWithoutConnect() throws Exception {
		ArrayList<Integer> wPercents = new ArrayList<>();
		CSadfsqClient wClient = new CSadfsqClient(CTracerNull.getInstance(), newConfig("secret"), (aLib, aPercent) -> wPercents.add(aPercent));
		File wLocal = pFolder.newFile("local.bin");
		byte[] wData = new byte[100000];
		// A fixed seed gives the same 100000 bytes on every run, and that count is the size
		// askGetSize must report.
		new java.util.Random(1).nextBytes(wData);
		Files.write(wLocal.toPath(), wData);
		File wDir = new File(pFolder.getRoot(), "root/SUPERV/tmp");
		assertTrue(wDir.mkdirs());

		// The server file is named three ways: by its four parts here, by a comma string with the
		// first part last, and by a slash path for deletion. All three reach
		// root/SUPERV/tmp/test.bin.
		assertTrue(wClient.askPutFile(new CSadFsqFile("SUPERV", "tmp", "test", "bin"), wLocal.getPath()).isOk());
		// The listener must be called more than once and end at 100 percent.
		assertTrue(wPercents.size() > 1);
		assertEquals(100, wPercents.get(wPercents.size() - 1).intValue());
		wPercents.clear();
		File wCopy = new File(pFolder.getRoot(), "copy.bin");
		assertTrue(wClient.askGetFile(new CSadFsqFile("tmp,test,bin,SUPERV"), wCopy.getPath()).isOk());
		assertArrayEquals(wData, Files.readAllBytes(wCopy.toPath()));
		assertTrue(wPercents.size() > 1);
		assertEquals(100, wPercents.get(wPercents.size() - 1).intValue());
		assertEquals("100000", wClient.askGetSize("SUPERV", "tmp", "test", "bin").getStrValue());
		File wServerFile = new File(wDir, "test.bin");
		// Stamps are in seconds, so the file time in milliseconds is divided by 1000.
		assertEquals(String.valueOf(wServerFile.lastModified() / 1000), wClient.askGetStamp("SUPERV", "tmp", "test", "bin").getStrValue());
		assertEquals(wServerFile.getAbsolutePath(), wClient.askGetPath("SUPERV", "tmp", "test", "bin").getStrValue());
		assertTrue(wClient.askDelFile(new CSadFsqFile("SUPERV/tmp/test.bin")).isOk());
		assertFalse(wServerFile.exists());

		CCommReply wMissing = wClient.askGetSize("SUPERV", "tmp", "test", "bin");
		assertFalse(wMissing.isOk());
		// The failure message names the missing file, and none of the file calls left a session
		// open.
		assertTrue(wMissing.getMessage(), wMissing.getMessage().contains("test.bin"));
		assertFalse(wClient.isServerConnected());
	}

	@Test
	public void runAndKill() throws Exception {
		CSadfsqClient wClient = new CSadfsqClient(CTracerNull.getInstance(), newConfig("secret"));
		assertTrue(wClient.connect().isOk());
		assertEquals("hello\n", wClient.askForkProcess("echo hello").getBinValueInStr("UTF-8"));
		// A real local process gives a pid to kill; the second kill fails because that process is
		// gone.
		Process wProcess = new ProcessBuilder("sleep", "60").start();
		assertTrue(wClient.askKillProcess((int) wProcess.pid()).isOk());
		assertTrue(wProcess.waitFor(10, TimeUnit.SECONDS));
		assertFalse(wClient.askKillProcess((int) wProcess.pid()).isOk());
		wClient.end();
	}
}
