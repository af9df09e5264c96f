/*
 * Daemon thread that reads a single console line and hands it to the server as a command; the end
 * of input or a read failure becomes "quit".
 */
package com.ixvodex.traceserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * <CODE>CServerCommandWaiter</CODE> lit une ligne de commande de la console et la remet au serveur<br>
 * - La fin de la console vaut "quit".
 */
public class CServerCommandWaiter extends Thread
{
	/**
	 * Static, so every waiter reads from the same buffered stream and picks up where the previous
	 * one stopped.
	 */
	private static final BufferedReader	READER	= new BufferedReader(new InputStreamReader(System.in));

	private CServer	pServer	= null;

	/**
	 * Constructeur : démarre la lecture.<br>
	 * @param aServer Serveur à qui remettre la commande
	 */
	public CServerCommandWaiter(CServer aServer)
	{
		super("CServerCommandWaiter");
		pServer = aServer;
		// As a daemon, a thread still blocked on the console does not keep the JVM running.
		setDaemon(true);
		// Started in the constructor, so building the object is enough to begin reading.
		start();
	}

	@Override
	public void run()
	{
		String wLine = null;
		try
		{
			wLine = READER.readLine();
		}
		catch(Exception e)
		{
			pServer.addLineObj(this, 1, ".run: [" + e.toString() + "]");
		}
		// A null line means end of input, or a failed read whose error was just logged; both turn
		// into "quit".
		pServer.storeCommand(wLine!=null ? wLine : "quit");
	}
}
