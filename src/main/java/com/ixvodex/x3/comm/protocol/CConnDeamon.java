/*
 * Runs a thread that accepts TCP connections on a port bound to the loopback address and hands
 * each socket to a new CAdxdConnServer. The daemon passes itself to each connection so that the
 * connection can register through addConnInList. main builds the pieces in order: a trace channel,
 * a CAdxdService over a CIxvodexService, then the daemon, whose accept loop runs until the server
 * socket is closed.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.server.CX3ConnServer;
import com.ixvodex.x3.comm.server.adxd.CAdxdConnServer;
import com.ixvodex.x3.comm.server.adxd.CAdxdService;
import com.ixvodex.x3.comm.server.ixvodex.CIxvodexService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Connection daemon of the application server: it accepts the connections on its port (loopback)
 * and starts a CAdxdConnServer for each one, which reads its launch segment.
 */
public class CConnDeamon extends Thread {

	static final String USAGE_ADXD = "Adxd";

	private final ITracer pTracer;
	private final ServerSocket pServerSocket;
	private final CAdxdService pAdxdService;
	/**
	 * Connections registered so far, guarded by the daemon's monitor through addConnInList.
	 */
	private final List<CX3ConnServer> pConns = new ArrayList<CX3ConnServer>();

	public CConnDeamon(ITracer aTracer, int aPort, CAdxdService aAdxdService) throws IOException {
		super("X3_CConnDeamon_" + aPort);
		pTracer = aTracer;
		pAdxdService = aAdxdService;
		// Binding to the loopback address with a backlog of 50 lets only the local host reach the
		// port; a port already in use makes the constructor throw IOException.
		pServerSocket = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
	}

	/**
	 * Adds a live connection to the list of the daemon, which drops the ended ones.
	 */
	public synchronized void addConnInList(CX3ConnServer aConn) {
		// Dropping dead threads on every add keeps the list from growing with finished
		// connections; removeIf runs under the same lock as add.
		pConns.removeIf(wConn -> !wConn.isAlive());
		pConns.add(aConn);
	}

	@Override
	public void run() {
		while (!pServerSocket.isClosed()) {
			// A failure from accept or from starting a connection is traced and the loop goes on;
			// it ends only once the socket is closed.
			try {
				Socket wSocket = pServerSocket.accept();
				new CAdxdConnServer(pTracer, wSocket, this, pAdxdService, USAGE_ADXD).startServer();
			} catch (Exception e) {
				pTracer.trace(this, "run", e);
			}
		}
	}

	/**
	 * Starts the application server on the port args[0]. Its subprogram engine is the class named
	 * by args[1], else by the system property x3server.engine; traces go to a trace server on
	 * localhost:1515 when one runs.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length > 1) {
			System.setProperty("x3server.engine", args[1]);
		}
		ITracer wTracer = new CTraceCli("X3Server", true, "localhost", 1515).newChanel("server", 1);
		// args[0] must be an integer port; a missing or non-numeric value makes main throw before
		// anything listens. main returns once the daemon thread has started, and that non-daemon
		// thread keeps the JVM running.
		new CConnDeamon(wTracer, Integer.parseInt(args[0]), new CAdxdService(wTracer, new CIxvodexService(wTracer))).start();
		System.out.println("X3 server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ':' + args[0]);
	}
}
