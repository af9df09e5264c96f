/*
 * Four kinds, each known one with its own test; UNKNOWN passes none of them.
 */
package com.ixvodex.x3.comm.server.ixvodex;

/**
 * Kind of a session parameter: sent in the launch segment, in the init line, or as a property of
 * the client's configuration.
 */
public enum EParameterKind {

	UNKNOWN, LAUNCH, INIT, CONFIG;

	boolean isParameterConfig() {
		return this == CONFIG;
	}

	boolean isParameterInit() {
		return this == INIT;
	}

	boolean isParameterLanch() {
		return this == LAUNCH;
	}
}
