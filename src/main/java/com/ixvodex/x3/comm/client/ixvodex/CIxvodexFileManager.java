package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;

/**
 * The files of a session: they are reached through the file server of the session's connection
 * daemon (same host and port, same OS user), whose activity goes to a listener.
 */
public class CIxvodexFileManager {

	private final ISadfsqActivityListner pActivityListner;
	private final CIxvodexContext pIxvodexContext;

	CIxvodexFileManager(CIxvodexContext aIxvodexContext, ISadfsqActivityListner aActivityListner) {
		pIxvodexContext = aIxvodexContext;
		pActivityListner = aActivityListner;
	}
}
