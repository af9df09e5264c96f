/*
 * One method builds a session on a socket for the sessions collection it will belong to; a failure
 * of the build is thrown to the caller.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CConnDeamon;

import java.net.Socket;

/**
 * Creates the sessions of CIxvodexSessions.
 */
public interface IIxvodexSessionFactory {

	CSession newSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon)
			throws Exception;
}
