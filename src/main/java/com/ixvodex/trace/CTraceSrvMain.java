/*
 * Runs a TCP trace server on the loopback address. open binds the port, opens the merge file and
 * starts an accept thread, and run gives each client its own reader thread. readClient splits each
 * record, asks the host to stop on STOP, and passes T records to receiveTrace, which rebuilds a
 * display line for the host and for the merge file. The client list and the line count are shared
 * by these threads under the instance lock. end closes the listening socket, the clients and the
 * file, which makes the blocked threads leave their loops.
 */
package com.ixvodex.trace;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CStringFacilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * <CODE>CTraceSrvMain</CODE> reçoit sur un port les traces des clients {@link com.ixvodex.tracecli.CTraceCli}
 * (format décrit dans CTraceCli), les affiche par son hôte et les écrit dans le fichier de merge.<br>
 */
public class CTraceSrvMain implements Runnable
{
	private ITracer				pTracer			= null;
	private ITraceSrvHost		pHost			= null;
	private String				pName			= null;
	private boolean				pSysOut			= false;
	private CTraceMergerFile	pMerger			= null;
	private ServerSocket		pServerSocket	= null;
	private List<Socket>		pClients		= new ArrayList<Socket>();
	private int					pNbLines		= 0;

	/**
	 * Constructeur.<br>
	 * @param aTracer Traceur du serveur (null : aucun)
	 * @param aHost Hôte qui affiche les traces et arrête le service
	 * @param aName Nom du serveur, nom du fichier de merge
	 * @param aSysOut Affichage des traces reçues par l'hôte
	 * @param aFile Ecriture des traces reçues dans le fichier de merge
	 * @param aDir Dossier du fichier de merge (null : dossier de travail)
	 */
	public CTraceSrvMain(ITracer aTracer, ITraceSrvHost aHost, String aName, boolean aSysOut, boolean aFile, File aDir)
	{
		// A null tracer is replaced by the null tracer, so later calls never need a null check.
		pTracer = (aTracer!=null) ? aTracer : CTracerNull.getInstance();
		pHost = aHost;
		pName = aName;
		pSysOut = aSysOut;
		// Example: the name "srv" with a null aDir gives srv.merge.trc in the working folder.
		// Without aFile there is no merger and nothing is written to disk.
		if (aFile) pMerger = new CTraceMergerFile(new File(aDir, aName + ".merge.trc"));
	}

	/**
	 * Ouverture du port (sur l'adresse locale) et du fichier de merge, puis attente des clients.<br>
	 * @param aPort Port d'écoute
	 * @return true si le port est ouvert
	 */
	public boolean open(int aPort)
	{
		try
		{
			// Backlog of 50, bound to the loopback address, so only connections from this machine
			// are accepted.
			pServerSocket = new ServerSocket(aPort, 50, InetAddress.getLoopbackAddress());
			if (pMerger!=null)
			{
				pMerger.open();
				pHost.listenOpenMergerFile(pMerger, true);
			}
		}
		catch(IOException e)
		{
			pHost.addLine(1, "CTraceSrvMain.open : port=[" + aPort + "] ERR=[" + e + "]");
			return false;
		}
		Thread wThread = new Thread(this, pName);
		// Daemon threads do not keep the JVM alive once the host's own threads have ended.
		wThread.setDaemon(true);
		wThread.start();
		return true;
	}

	@Override
	public void run()
	{
		try
		{
			while(true)
			{
				// accept throws once end closes the server socket, which ends this loop through
				// the catch below.
				Socket wSocket = pServerSocket.accept();
				synchronized(this)
				{
					pClients.add(wSocket);
				}
				Thread wThread = new Thread(() -> readClient(wSocket), pName + "-client");
				wThread.setDaemon(true);
				wThread.start();
			}
		}
		catch(IOException e)
		{
			pTracer.trace(this, "run", e);
		}
	}

	private void readClient(Socket aSocket)
	{
		// Closing the reader closes the socket's input stream and, with it, the socket, so each
		// client connection ends here.
		try(BufferedReader wReader = new BufferedReader(new InputStreamReader(aSocket.getInputStream(), StandardCharsets.UTF_8)))
		{
			String wRecord;
			while((wRecord = wReader.readLine())!=null)
			{
				// The limit 7 keeps everything after the sixth TAB inside the text field. A trace
				// has exactly seven fields: T, app, chanel, level, millis, who and text.
				String[] wFields = wRecord.split("\t", 7);
				// STOP is recognised from the first field alone, whatever follows it. An empty or
				// malformed line is only traced, at level 1.
				if (wFields[0].equals("STOP")) pHost.stopService();
				else if (wFields[0].equals("T") && wFields.length==7) receiveTrace(wFields);
				else if (pTracer.traceLevelFilter(1)) pTracer.trace(this, 1, ".readClient: bad record=[" + wRecord + "]");
			}
		}
		catch(Exception e)
		{
			pTracer.trace(this, "readClient", e);
		}
		// Reached at end of stream or on any exception, including a non-numeric millis field in
		// receiveTrace, so the socket always leaves the list.
		synchronized(this)
		{
			pClients.remove(aSocket);
		}
	}

	private void receiveTrace(String[] aFields)
	{
		StringBuilder wSB = new StringBuilder();
		// Example: the fields T, app, main, 5, millis, Foo, a\tb become the time from
		// time2StringSepHHMMSSmmm with ':', then app, main, 5, Foo and a, TAB, b, all separated by
		// TAB. The level stays as the text that was received.
		wSB.append(CStringFacilities.time2StringSepHHMMSSmmm(Long.parseLong(aFields[4]), ':'));
		wSB.append('\t').append(aFields[1]).append('\t').append(aFields[2]).append('\t').append(aFields[3]);
		wSB.append('\t').append(aFields[5]).append('\t');
		String wText = aFields[6];
		for (int wI=0;wI<wText.length();wI++)
		{
			char wChar = wText.charAt(wI);
			// Undoes the client's escaping. \n, \r and \t become the control characters, and any
			// other escaped character, such as a backslash, is kept alone. A backslash at the very
			// end stays as it is.
			if (wChar=='\\' && wI+1<wText.length())
			{
				wChar = wText.charAt(++wI);
				wChar = (wChar=='n') ? '\n' : (wChar=='r') ? '\r' : (wChar=='t') ? '\t' : wChar;
			}
			wSB.append(wChar);
		}
		String wLine = wSB.toString();
		synchronized(this)
		{
			pNbLines++;
		}
		// The host and the file are called outside the instance lock, and the merger's own lock
		// orders its lines.
		if (pSysOut) pHost.addLine(1, wLine);
		if (pMerger!=null) pMerger.writeLine(wLine);
	}

	/**
	 * Fermeture du port, des clients et du fichier de merge.<br>
	 */
	public synchronized void end()
	{
		try
		{
			if (pServerSocket!=null) pServerSocket.close();
			// Closing a client socket makes its readLine throw. That reader then waits for this
			// lock before removing itself, so the list never changes during this loop.
			for (Socket wSocket : pClients) wSocket.close();
		}
		catch(IOException e)
		{
			pTracer.trace(this, "end", e);
		}
		if (pMerger!=null)
		{
			pMerger.close();
			pHost.listenOpenMergerFile(pMerger, false);
		}
	}

	@Override
	public synchronized String toString()
	{
		StringBuilder wSB = new StringBuilder();
		CStringFacilities.addInStringDescr(wSB, "Name", pName);
		// The port reads -1 until open has created the server socket.
		CStringFacilities.addInStringDescr(wSB, "Port", (pServerSocket!=null) ? pServerSocket.getLocalPort() : -1);
		CStringFacilities.addInStringDescr(wSB, "Clients", pClients.size());
		CStringFacilities.addInStringDescr(wSB, "Lines", pNbLines);
		CStringFacilities.addInStringDescr(wSB, "SysOut", pSysOut);
		CStringFacilities.addInStringDescr(wSB, "Merger", pMerger);
		return wSB.toString();
	}
}
