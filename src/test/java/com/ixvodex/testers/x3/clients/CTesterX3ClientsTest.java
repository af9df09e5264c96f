/*
 * Starts, once for the class, an application server through CConnDeamon on a free loopback port, a
 * file server over a temporary root and a print server. It copies the configs and serials
 * resources into a work folder and rewrites the ports in them to the ones just chosen. Each test
 * then runs a tester class as a child JVM in that folder, types commands plus a final quit on
 * stdin, and looks for fixed fragments in the output. The servers and the work folder are shared
 * by all tests, so files one test writes stay visible to the others.
 */
package com.ixvodex.testers.x3.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.stubs.CSadfsqServerStandIn;
import com.ixvodex.stubs.CX3ImpServerStandIn;
import com.ixvodex.x3.comm.protocol.CConnDeamon;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the testers as their own programs, typing commands on their stdin, in a working folder
 * holding the shipped configs and serials, turned to the application server, file server and print
 * server started here on free loopback ports.
 */
public class CTesterX3ClientsTest {

	@ClassRule
	public static TemporaryFolder sDir = new TemporaryFolder();

	/**
	 * Working folder of every child run, set in startServers before any test runs.
	 */
	private static File sWork;

	/**
	 * Binds port 0 so the system picks a port, then closes it; the number is only likely to stay
	 * free until the caller binds it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket wFree = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return wFree.getLocalPort();
		}
	}

	/**
	 * Starts the print server stand-in on a free port, writing in aFolder, and waits until it listens.
	 */
	static int startPrintServer(File aFolder) throws Exception {
		int wPort = freePort();
		// Arguments are the port, the output folder and two version strings that tests later get
		// back as 14.0 and 14.0.2.7.
		String[] wArgs = { String.valueOf(wPort), aFolder.getPath(), "14.0", "14.0.2.7" };
		Thread wPrintServer = new Thread(() -> {
			try {
				CX3ImpServerStandIn.main(wArgs);
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException(e);
			}
		});
		// As a daemon thread, the server never keeps the JVM alive after the tests end.
		wPrintServer.setDaemon(true);
		wPrintServer.start();
		// Tries up to 100 connections 50 ms apart, about 5 seconds in all, and stops at the first
		// success; if none succeeds, the port is still returned and its first use fails.
		for (int wTry = 0; wTry < 100; wTry++) {
			try (Socket wSocket = new Socket(InetAddress.getLoopbackAddress(), wPort)) {
				break;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		return wPort;
	}

	@BeforeClass
	public static void startServers() throws Exception {
		// serverDownAnswersNotOkAndGoesOn expects this value back as StringValue=[/opt/x3].
		System.setProperty("ADXDIR", "/opt/x3");
		String wAppPort = String.valueOf(freePort());
		CConnDeamon.main(new String[] { wAppPort, "com.ixvodex.stubs.CX3EngineStandIn" });
		// Port 0 lets the file server pick its own port, read back with getPort when configs are
		// rewritten; the two last arguments are its login.
		CSadfsqServerStandIn wFileServer = new CSadfsqServerStandIn(0, sDir.newFolder("root"), "osuser", "ospass");
		// SUPERV/tmp must exist under the root, because fileServer puts its file there.
		sDir.newFolder("root", "SUPERV", "tmp");
		wFileServer.setDaemon(true);
		wFileServer.start();
		String wPrintPort = String.valueOf(startPrintServer(sDir.newFolder("prints")));
		sWork = sDir.newFolder("work");
		for (String wSub : new String[] { "configs", "serials" }) {
			// The resource URL is turned into a File, so the resources must sit in a folder on the
			// class path, not inside a jar.
			Path wFrom = new File(CTesterX3ClientsTest.class.getResource("/" + wSub).toURI()).toPath();
			try (Stream<Path> wPaths = Files.walk(wFrom)) {
				// Casting the method reference to Iterable lets a for-each walk the stream, which
				// the try block then closes.
				for (Path wPath : (Iterable<Path>) wPaths::iterator) {
					// Mirrors each path under the same subfolder of the work folder; the walk
					// visits a folder before its contents, so createDirectories has run before its
					// files are written.
					Path wTo = sWork.toPath().resolve(wSub).resolve(wFrom.relativize(wPath).toString());
					if (Files.isDirectory(wPath)) {
						Files.createDirectories(wTo);
					} else {
						// Reading and writing as ISO-8859-1 maps every byte to one char and back
						// unchanged; only >1801<, >1810< and >1889< are replaced, so with an
						// application port of 40123, >1801< becomes >40123<.
						Files.writeString(wTo, Files.readString(wPath, StandardCharsets.ISO_8859_1).replace(">1801<", '>' + wAppPort + '<')
								.replace(">1810<", ">" + wFileServer.getPort() + '<').replace(">1889<", '>' + wPrintPort + '<'), StandardCharsets.ISO_8859_1);
					}
				}
			}
		}
	}

	/**
	 * Builds java -cp, the class path, the main class and any arguments, using this JVM's java.
	 */
	private static String run(Class<?> aMain, String aInput, String... aArgs) throws Exception {
		List<String> wCmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), aMain.getName()));
		wCmd.addAll(List.of(aArgs));
		Process wP = new ProcessBuilder(wCmd).directory(sWork).redirectErrorStream(true).start();
		// quit is always appended, so every session ends even when the input is empty.
		wP.getOutputStream().write((aInput + "quit\n").getBytes(StandardCharsets.UTF_8));
		wP.getOutputStream().close();
		// Output is read to its end before waiting, and the exit code must then be 0, with the
		// output as the failure message.
		String wOut = new String(wP.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue("program did not end", wP.waitFor(120, TimeUnit.SECONDS));
		assertEquals(wOut, 0, wP.exitValue());
		return wOut;
	}

	/**
	 * Each missing part fails with the part, a separator line and the whole output.
	 */
	private static void assertHas(String aOut, String... aParts) {
		for (String wPart : aParts) {
			assertTrue(wPart + "\n----\n" + aOut, aOut.contains(wPart));
		}
	}

	@Test
	public void ixvodexSession() throws Exception {
		// The second create must be refused with connection already opened, and a call after
		// destroy must fail with no connection opened.
		assertHas(run(CTesterX3Clients.class, "ixvodex confs\nixvodex create\nixvodex create\nixvodex call\nixvodex call tab\nixvodex destroy\nixvodex call\n"),
				"Conf 0 : aydaix05_5199.xml", "- Ixvodex create: true", "connection already opened]", "(Result) typ=[122|STR] val=[MONITEUR OK]",
				"(Result) typ=[47|DCB] val=[100]", "(4) num=[1] poste=[0] typ=[46|SHORT] val=[80]", "Order=[1075,SRV_FIN_APPL,fin normale] OK=[true]",
				"Text=[java.lang.Exception: no connection opened.]\n");
	}

	@Test
	public void applicationPool() throws Exception {
		// The sleep lets the pool start before poolcall uses it.
		assertHas(run(CTesterX3Clients.class, "ixvodex poolcreate\nixvodex poolsetdef 1\nsleep 2000\nixvodex poolcall\nixvodex poolgetentry 1 JOHN none ENG\n"
				+ "ixvodex poolstop 1\nixvodex pooldeldef 1\nixvodex pooldestroy\nixvodex poolgetstate\n"), "SetPoolDef [EXPLOIT01]: creation done.",
				"(Result) typ=[47|DCB] val=[3]", "val=[FRA];-(2) num=[0] poste=[1] typ=[122|STR] val=[ENG]", "user=[JOHN] lang=[ENG]",
				"StopPool [EXPLOIT01]: stop done.", "DelPoolDef [EXPLOIT01]: deletion done.", "PoolDestroy=[true]", "Pool doesn't exists !");
	}

	@Test
	public void noninteractiveCreate() throws Exception {
		// Input is empty: the work comes from the -nointeractive create 1 arguments, and the
		// appended quit ends the run.
		assertHas(run(CTesterX3Clients.class, "", "-nointeractive", "create", "1"), "- Load config [demohost_16160_TRUC.xml]",
				"- Ixvodex create: true\n", "vers OK");
	}

	@Test
	public void serverDownAnswersNotOkAndGoesOn() throws Exception {
		// Points a config at a free port where nothing listens, so create meets a refused
		// connection and the session must still go on.
		Files.writeString(sWork.toPath().resolve("configs/configsadonix/zz_down.xml"),
				"<x3server><adxd><host>localhost</host><port>" + freePort() + "</port></adxd><os><user/><password/></os>"
						+ "<x3><folder/><user/><password/><lang/></x3></x3server>");
		assertHas(run(CTesterX3Clients.class, "ixvodex create zz_down.xml\nadxwhat get ADXDIR zz_down.xml\nadxwhat get\n"),
				"Connection refused]\n", "- Ixvodex create: false", "why=[18 server closed]", "StringValue=[/opt/x3]");
	}

	@Test
	public void autoRunsTheCallFiles() throws Exception {
		// One call definition names an unknown subprogram and must fail, yet the run still ends
		// with auto OK.
		assertHas(run(CTesterX3Clients.class, "auto\njavacalls2\n"), "Def 9 : TEST9.xml", "val=[abcdef]",
				"ErrMess=[Subprogram [TEST9:UNKNOWN] not found.]", "auto OK", "(Result) typ=[47|DCB] val=[42]", "javacalls2 OK");
	}

	@Test
	public void scriptCallsWithArrays() throws Exception {
		assertHas(run(CTesterX3Clients.class, "scripts\nscript ouvre&ferme 5 6\n"), "ouvre&ferme.js\n", "OUVRE:SUM = 11.5",
				"FERME:UPPER = 3 OUVRE FERME", "script OK");
	}

	@Test
	public void fileServer() throws Exception {
		// A five-byte local file, so the uploaded file reads back as size 5 through both the
		// single and the pooled client.
		File wLocal = sDir.newFile("local.txt");
		Files.writeString(wLocal.toPath(), "hello");
		String wOut = run(CTesterX3Clients.class, "ixvodex create\nixvodex destroy\nsadfsq create 2\nsadfsq putfile SUPERV tmp demo txt " + wLocal + "\nsadfsq getsize SUPERV tmp demo txt\n"
				+ "sadfsq connect\nsadfsq run ls SUPERV/tmp\nsadfsq deconnect\nsadfsq destroy\nsadfsq getsize test\n"
				+ "sadfsq poolcreate\nsleep 2000\nsadfsq poolgetsize - SUPERV tmp demo txt\nsadfsq pooldestroy\nixvodex create\n");
		assertHas(wOut, "*** Status:[true]", "StringValue=[5]", "demo.txt\n", "end OK", "SadFsq NOTOK", "SadfsqPoolCreate=[1]", "size=[5]", "SadfsqPoolDestroy=[true]");
		// The final create checks that the application server still answers after the file server
		// session.
		assertFalse(wOut, wOut.contains("- Ixvodex create: false"));
	}

	@Test
	public void printServer() throws Exception {
		assertHas(run(CTesterX3Clients.class, "imp vers\nimp conf\nimp create\nimp vers\nimp launch\nsleep 2000\nimp state\nimp result\nimp destroy\n"),
				"Text=[java.lang.Exception: no connection opened]", "conf END OK\n=>", "imp OK\n=>", "StringValue=[14.0]", "StringValue=[DONE]", "Order=[202 LOC_GET_PRINT_RESULT] OK=[true]");
		// The fetched report lands in configs/temp of the work folder and starts with the report
		// name.
		assertTrue(Files.readString(sWork.toPath().resolve("configs/temp/test.pdf")).startsWith("report TABCOUNTRY\n"));
	}

	@Test
	public void localCommands() throws Exception {
		assertHas(run(CTesterX3Clients.class, "splash\nsplash buffer\nnewresu 122 toto\nloadresu\nprotocol\nloadpdef 150067 compare action 1077\n"),
				"FromSerialFile=[true] Length=[49]", "FromSerialFile=[false] Length=[49] Text=[IXVODEX.Licence DEMO.", ".x7A.x04.x74.x6F.x74.x6F",
				"same flux  = true", "[15000C] => [150067] [15000C]", "protocol OK", "new Def\n");
	}

	@Test
	public void structureList() throws Exception {
		assertHas(run(CTesterX3Structure.class, "liststruct\nloadstruct\n"), " 0 ORDER\n");
	}
}
