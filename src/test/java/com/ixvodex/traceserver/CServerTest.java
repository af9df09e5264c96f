/*
 * Runs the trace server CServer as a separate JVM in a temporary working folder, driven either
 * through its console on standard input or through a CTraceCli connection. start picks a free port
 * and passes all settings as one query-string argument. output waits up to twenty seconds for the
 * process to end and returns its merged stdout and stderr. traceThenStop waits until the server
 * accepts connections, sends one trace and a stop request, so the process ends by itself and its
 * output can be checked.
 */
package com.ixvodex.traceserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CServerTest
{
	@Rule
	public TemporaryFolder pTmp = new TemporaryFolder();

	private int pPort;

	private Process start(String aSwitches) throws Exception
	{
		// The socket is closed at once so the server process can bind the same port.
		try (ServerSocket wSS = new ServerSocket(0)) { pPort = wSS.getLocalPort(); }
		ProcessBuilder wPB = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CServer.class.getName(), "trace.server.port=" + pPort + aSwitches);
		// Merging stderr into stdout leaves one stream to read; the working folder is where the
		// server writes its merge file.
		return wPB.directory(pTmp.getRoot()).redirectErrorStream(true).start();
	}

	private String output(Process aProcess) throws Exception
	{
		// Fails the test if the process has not ended within twenty seconds; the read then only
		// collects what is left.
		assertTrue(aProcess.waitFor(20, TimeUnit.SECONDS));
		return new String(aProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void consoleCommands() throws Exception
	{
		Process wP = start("&trace.server.sysout=on&trace.server.file=on");
		// Closing stdin after quit gives the console an end of input; bogus and the empty line are
		// unknown commands.
		wP.getOutputStream().write("help\nargs\nstate\ninfos\ntest\nvers\nbogus\n\nquit\n".getBytes());
		wP.getOutputStream().close();
		String wOut = output(wP);
		// Splitting on the command list yields 4 parts, so that list appears exactly three times
		// in the output.
		assertEquals(wOut, 4, wOut.split("help,args,state,infos,quit,test,vers").length);
		for (String wText : new String[] { "trace.server.file=(true)\n", "Name=[ServBatch]", "java.version=[", "test ok!",
				"Vers Ok\n=>- Valid", "CTraceServer.main : end" })
			assertTrue(wText, wOut.contains(wText));
	}

	@Test
	public void configErrorStopsStartup()
	{
		// The first argument has a non-numeric port and the second a port of 1; both must fail in
		// the constructor with a CServerException whose message contains numeric or param=.
		for (String wArgs : new String[] { "trace.server.port=x&trace.server.sysout=on&trace.server.file=on",
				"trace.server.port=1&trace.server.file=on" })
		{
			try
			{
				new CServer(new String[] { wArgs });
				fail(wArgs);
			}
			catch (Exception e)
			{
				assertTrue(e.getMessage(), e instanceof CServerException && e.getMessage().matches(".*(numeric|param=).*"));
			}
		}
	}

	private String traceThenStop(String aSwitches) throws Exception
	{
		Process wP = start(aSwitches);
		// Tries to connect every 100 ms and rethrows the connect failure after about 100 tries,
		// roughly ten seconds.
		for (int wI = 0; ; wI++)
		{
			try (Socket wS = new Socket("127.0.0.1", pPort)) { break; }
			catch (Exception e) { if (wI > 100) throw e; Thread.sleep(100); }
		}
		CTraceCli wCli = new CTraceCli("APP", true, "localhost", pPort);
		CTraceCliChanel wChanel = wCli.newChanel(true, "CH", 9);
		// The tab inside the text is printed as is by the server, as the expected line below
		// shows.
		wChanel.trace(this, 1, "hello\tremote");
		wCli.requestServerStop();
		String wOut = output(wP);
		wCli.destroyChanel(wChanel);
		return wOut;
	}

	@Test
	public void tracesShownAndMergedOrNotThenRemoteStop() throws Exception
	{
		// With sysout and file off the server still prints its stop message but neither the trace
		// nor a merge file.
		String wOut = traceThenStop("&trace.server.sysout=off&trace.server.file=off");
		assertTrue(wOut, wOut.contains("stopService") && !wOut.contains("hello"));
		assertFalse(new File(pTmp.getRoot(), "ServBatch.merge.trc").exists());
		wOut = traceThenStop("&trace.server.sysout=on&trace.server.file=on");
		// Expected tail of the printed line: application, channel, level, class and text; the part
		// before the first tab is not checked.
		String wLine = "\tAPP\tCH\t1\tCServerTest\thello\tremote\n";
		assertTrue(wOut, wOut.contains(wLine) && wOut.contains("stopService") && wOut.endsWith("main : end\n"));
		String wMerge = Files.readString(new File(pTmp.getRoot(), "ServBatch.merge.trc").toPath());
		assertTrue(wMerge, wMerge.endsWith(wLine));
	}
}
