/*
 * Holds an application's named trace channels and one TCP connection to a trace server, shared by
 * all of them. newChanel connects when the client is active and not yet connected, channels call
 * send to write one escaped record per trace, and destroying the last channel closes the
 * connection. Every public method and the package-level send lock the instance, so records from
 * several threads never interleave on the socket.
 */
package com.ixvodex.tracecli;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Trace client of an application: its channels send their traces to a trace server over TCP.
 * <p>
 * Wire format, client to server: UTF-8 text, one record per line ended by LF, fields separated by
 * TAB.
 * <ul>
 * <li>a trace: <code>T app chanel level millis who text</code>, where in text the characters
 * backslash, LF, CR and TAB are written <code>\\ \n \r \t</code>;</li>
 * <li>a remote stop request: <code>STOP app</code>.</li>
 * </ul>
 * The connection opens with the first channel and closes with the last one. Without a server,
 * or after a write error, the channels go on working and their traces are dropped.
 */
public class CTraceCli {

	private static final int CONNECT_TIMEOUT = 2000;

	/**
	 * When false, connect never opens a socket, so every trace is dropped.
	 */
	private final boolean pActive;

	private final String pAppName;

	/**
	 * Insertion order makes toStringDescr list channels as they were created. A name used twice
	 * replaces the map entry, while the earlier channel object still sends through this client.
	 */
	private final LinkedHashMap<String, CTraceCliChanel> pChanels = new LinkedHashMap<String, CTraceCliChanel>();

	private CTraceCliChanel pDefaultChanel = null;

	private final String pHost;

	private final int pPort;

	private Socket pSocket = null;

	private PrintWriter pWriter = null;

	public CTraceCli(String aAppName, boolean aActive, String aHost, int aPort) {
		pAppName = aAppName;
		pActive = aActive;
		pHost = aHost;
		pPort = aPort;
	}

	public CTraceCliChanel newChanel(String aName, int aLevel) {
		return newChanel(false, aName, aLevel);
	}

	public synchronized CTraceCliChanel newChanel(boolean aDefault, String aName, int aLevel) {
		// Called for every new channel but connects only when needed. After a failed connection or
		// a write error, creating a channel or requesting a stop is what retries.
		connect();
		CTraceCliChanel wChanel = new CTraceCliChanel(this, aName, aLevel);
		pChanels.put(aName, wChanel);
		if (aDefault) {
			pDefaultChanel = wChanel;
		}
		return wChanel;
	}

	public synchronized void destroyChanel(CTraceCliChanel aChanel) {
		// Removes by value, so destroying a channel that is not held changes nothing. When the map
		// ends up empty, the connection closes.
		pChanels.values().remove(aChanel);
		if (pDefaultChanel == aChanel) {
			pDefaultChanel = null;
		}
		if (pChanels.isEmpty()) {
			close();
		}
	}

	public synchronized void destroyAllChanels() {
		pChanels.clear();
		pDefaultChanel = null;
		// The connection closes here whether or not any channels existed.
		close();
	}

	public synchronized boolean hasChanel(String aName) {
		return pChanels.containsKey(aName);
	}

	public synchronized CTraceCliChanel getChanel(String aName) {
		return pChanels.get(aName);
	}

	public synchronized boolean hasDefaultChanel() {
		return pDefaultChanel != null;
	}

	public synchronized CTraceCliChanel getDefaultChanel() {
		return pDefaultChanel;
	}

	/**
	 * Asks the trace server to stop.
	 */
	public synchronized void requestServerStop() {
		connect();
		send("STOP\t" + pAppName);
	}

	synchronized void send(String aChanel, int aLevel, String aWho, String aText) {
		// The backslash is doubled first; otherwise the backslashes added for LF, CR and TAB would
		// be doubled too. Example: a, TAB, b, backslash becomes a\tb\\.
		send("T\t" + pAppName + '\t' + aChanel + '\t' + aLevel + '\t' + System.currentTimeMillis() + '\t' + aWho + '\t'
				+ aText.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t"));
	}

	private void send(String aLine) {
		if (pWriter != null) {
			// LF is written explicitly instead of println, which would use the platform line
			// separator that the server does not split on.
			pWriter.print(aLine + '\n');
			pWriter.flush();
			// checkError flushes and reports any write failure. On failure the connection closes,
			// and traces are dropped until a later connect succeeds.
			if (pWriter.checkError()) {
				close();
			}
		}
	}

	/**
	 * Opens the connection of an active client that has none.
	 */
	private void connect() {
		if (!pActive || pWriter != null) {
			return;
		}
		try {
			pSocket = new Socket();
			// Waits at most CONNECT_TIMEOUT, 2000 ms. An unreachable server leaves the client
			// unconnected without an exception reaching the caller.
			pSocket.connect(new InetSocketAddress(pHost, pPort), CONNECT_TIMEOUT);
			pWriter = new PrintWriter(new OutputStreamWriter(pSocket.getOutputStream(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			close();
		}
	}

	private void close() {
		if (pWriter != null) {
			pWriter.close();
		}
		try {
			if (pSocket != null) {
				pSocket.close();
			}
		} catch (IOException e) {
		}
		// Both references are cleared even if closing failed, since connect treats a null writer
		// as the sign to reconnect.
		pWriter = null;
		pSocket = null;
	}

	public synchronized String toStringDescr() {
		return new StringBuilder(128).append(" App=[").append(pAppName).append("] Server=[").append(pHost).append(':')
				.append(pPort).append("] Active=[").append(pActive).append("] Connected=[").append(pWriter != null)
				.append("] Chanels=").append(pChanels.keySet()).toString();
	}
}
