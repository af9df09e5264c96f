/*
 * Starts an embedded Apache FtpServer on a free loopback port with one user, whose home is a class
 * temporary folder, and replaces its SYST reply with whatever pSystem holds. FTPProtocol is then
 * driven against it, with a per-test local folder as its side of transfers. Each test opens a
 * fresh client and acts. It checks both the server home on disk and the reply text gathered by
 * getMessages.
 */
package com.ixvodex.trace.ftp.protocol;

import static org.junit.Assert.*;

import com.ixvodex.trace.ftp.FileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FTPProtocolTest {

	/**
	 * Local side of transfers, new for each test.
	 */
	@Rule
	public TemporaryFolder pLocal = new TemporaryFolder();

	/**
	 * Server home, shared by all tests, so files from one test can remain for later ones.
	 */
	@ClassRule
	public static TemporaryFolder pHomeFolder = new TemporaryFolder();

	private static File pHome;

	private static FtpServer pServer;

	private static int pPort;

	/**
	 * Read each time SYST arrives, so changing it before a connect changes the system the next
	 * client sees.
	 */
	private static String pSystem = "UNIX Type: L8";

	@BeforeClass
	public static void startServer() throws Exception {
		pHome = pHomeFolder.getRoot();
		FtpServerFactory wFactory = new FtpServerFactory();
		ListenerFactory wListener = new ListenerFactory();
		wListener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose; the real port is read once the server runs.
		wListener.setPort(0);
		wFactory.addListener("default", wListener.createListener());
		BaseUser wUser = new BaseUser();
		wUser.setName("user");
		wUser.setPassword("secret");
		wUser.setHomeDirectory(pHome.getAbsolutePath());
		// Write permission lets tests upload, create, rename and delete on the server.
		wUser.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		wFactory.getUserManager().save(wUser);
		CommandFactoryFactory wCommands = new CommandFactoryFactory();
		// The SYST command is replaced by a 215 reply whose text is pSystem at the time of the
		// request.
		wCommands.addCommand("SYST", (aSession, aContext, aRequest) -> aSession.write(new DefaultFtpReply(215, pSystem)));
		wFactory.setCommandFactory(wCommands.createCommandFactory());
		pServer = wFactory.createServer();
		pServer.start();
		// The bound port is only known after start.
		pPort = ((DefaultFtpServer) pServer).getListener("default").getPort();
	}

	@AfterClass
	public static void stopServer() {
		pServer.stop();
	}

	/**
	 * Local folder first, then connect and log in as the single user.
	 */
	private FTPProtocol open() {
		FTPProtocol wFtp = new FTPProtocol(pLocal.getRoot().getAbsolutePath());
		wFtp.connect("127.0.0.1", pPort);
		wFtp.login("user", "secret");
		return wFtp;
	}

	@Test
	public void testLogin() {
		FTPProtocol wFtp = open();
		// 230 marks a successful login; with a wrong password the replies hold 530 and list
		// returns null.
		assertTrue(wFtp.getMessages().contains("230"));
		assertEquals("/", wFtp.getCurrentDir(true));
		assertNotNull(wFtp.list());
		FTPProtocol wBad = new FTPProtocol(pLocal.getRoot().getAbsolutePath());
		wBad.connect("127.0.0.1", pPort);
		wBad.login("user", "wrong");
		assertTrue(wBad.getMessages().contains("530"));
		assertNull(wBad.list());
	}

	@Test
	public void testList() throws Exception {
		Files.write(new File(pHome, "a.txt").toPath(), "hello".getBytes());
		new File(pHome, "d").mkdir();
		FTPProtocol wFtp = open();
		Vector<FileInfo> wList = wFtp.list();
		FileInfo wFile = null, wDir = null;
		for (FileInfo wInfo : wList) {
			if (wInfo.getName().equals("a.txt")) wFile = wInfo;
			if (wInfo.getName().equals("d")) wDir = wInfo;
		}
		assertEquals(5, wFile.getSize());
		assertFalse(wFile.isDirectory());
		assertTrue(wDir.isDirectory());
	}

	@Test
	public void testStatusSystemDisconnect() {
		FTPProtocol wFtp = open();
		wFtp.getMessages();
		wFtp.status();
		wFtp.system();
		String wText = wFtp.getMessages();
		assertTrue(wText.contains("211 End of status."));
		assertTrue(wText.contains("SYST command successful"));
		wFtp.disconnect();
		assertTrue(wFtp.getMessages().contains("221"));
		assertNull(wFtp.list());
	}

	@Test
	public void testPutGet() throws Exception {
		byte[] wBytes = new byte[30000];
		// Byte i is i*7 truncated to 8 bits, so i = 37 gives 259, stored as 3; since 7 and 256
		// share no factor, every byte value occurs.
		for (int i = 0; i < wBytes.length; i++) wBytes[i] = (byte) (i * 7);
		byte[] wText = "one\r\ntwo\r\n".getBytes();
		Files.write(pLocal.newFile("b.bin").toPath(), wBytes);
		Files.write(pLocal.newFile("t.txt").toPath(), wText);
		File wBack = pLocal.newFolder("back");
		FTPProtocol wFtp = open();
		// In binary mode the file must come back byte for byte on both legs.
		wFtp.setType("BINARY");
		wFtp.put("b.bin", "r.bin");
		// setCurrentDir changes the local folder, so the next get writes into back.
		wFtp.setCurrentDir(wBack.getAbsolutePath());
		wFtp.get("r.bin", "b.bin");
		// In ASCII mode with passive on, the CRLF text is stored on the server with LF only, and
		// the get restores CRLF, so the local copy equals the original.
		wFtp.setType("ASCII");
		wFtp.passive();
		wFtp.setCurrentDir(pLocal.getRoot().getAbsolutePath());
		wFtp.put("t.txt", "r.txt");
		wFtp.setCurrentDir(wBack.getAbsolutePath());
		// A 48-byte file already at the target must be replaced, not added to: the read-back holds
		// only the 10 original bytes.
		Files.write(new File(wBack, "t.txt").toPath(), new byte[48]);
		wFtp.get("r.txt", "t.txt");
		// 227 in the replies shows the passive switch reached the server.
		assertTrue(wFtp.getMessages().contains("227 Entering Passive Mode"));
		assertArrayEquals(wBytes, Files.readAllBytes(new File(pHome, "r.bin").toPath()));
		assertArrayEquals(wBytes, Files.readAllBytes(new File(wBack, "b.bin").toPath()));
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(new File(pHome, "r.txt").toPath())));
		assertArrayEquals(wText, Files.readAllBytes(new File(wBack, "t.txt").toPath()));
	}

	@Test
	public void testFolders() {
		FTPProtocol wFtp = open();
		wFtp.makeDir("sub");
		assertTrue(new File(pHome, "sub").isDirectory());
		wFtp.changeDir("sub");
		assertEquals("/sub", wFtp.getCurrentDir(true));
		wFtp.changeDir("/");
		wFtp.removeDir("sub");
		assertFalse(new File(pHome, "sub").exists());
	}

	@Test
	public void testRenameDelete() throws Exception {
		Files.write(new File(pHome, "old.txt").toPath(), "x".getBytes());
		FTPProtocol wFtp = open();
		wFtp.rename("old.txt", "new.txt");
		assertTrue(new File(pHome, "new.txt").exists());
		assertFalse(new File(pHome, "old.txt").exists());
		wFtp.delete("new.txt");
		assertFalse(new File(pHome, "new.txt").exists());
	}

	@Test(timeout = 20000)
	public void testPutMvsTranslated() throws Exception {
		Files.write(pLocal.newFile("m.bin").toPath(), new byte[] {65, (byte) 255, (byte) 128});
		// The MVS reply is set only while connecting, then put back so later tests see UNIX; the
		// put still translates, so the client keeps the system it learned at login.
		pSystem = "MVS is the operating system of this server.";
		FTPProtocol wFtp = open();
		pSystem = "UNIX Type: L8";
		wFtp.put("m.bin", "m.bin");
		// The upload translates the bytes: 65 becomes 193, 255 stays 255 and 128 becomes 32.
		assertArrayEquals(new byte[] {(byte) 193, (byte) 255, 32}, Files.readAllBytes(new File(pHome, "m.bin").toPath()));
	}
}
