/*
 * Carries one engine command as an event: its source, the command name and the parameter vector.
 * The vector is stored as given, not copied, so later changes to it show through getParameters.
 */
package com.ixvodex.trace.ftp.event;

import java.util.EventObject;
import java.util.Vector;

/**
* A command given to the FTP engine: its name, kept as the very String passed in, and its parameters.
*/
public class CommandEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String pCommand;

	private final Vector<String> pParameters;

	/**
	 * @param aSource the engine that runs the command
	 * @param aCommand the command name
	 * @param aParameters the parameters of the command
	 * @param aStarted true when the command is started at once
	 */
	public CommandEvent(Object aSource, String aCommand, Vector<String> aParameters, boolean aStarted) {
		super(aSource);
		pCommand = aCommand;
		pParameters = aParameters;
	}

	public String getCommand() {
		return pCommand;
	}

	public Vector<String> getParameters() {
		return pParameters;
	}
}
