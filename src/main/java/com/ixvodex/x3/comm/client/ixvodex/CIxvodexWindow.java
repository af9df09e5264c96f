/*
 * Wraps a window pushed by the server, keeping only its id.
 */
package com.ixvodex.x3.comm.client.ixvodex;

/**
 * A window that the server pushed (NDOWIN), known by its id.
 */
public class CIxvodexWindow {

	private final String pId;

	/**
	 * Only the window id is kept: the function and the stamp serve no caller.
	 */
	public CIxvodexWindow(String aWindow, String aFunction, String aStamp) {
		pId = aWindow;
	}

	public String getId() {
		return pId;
	}
}
