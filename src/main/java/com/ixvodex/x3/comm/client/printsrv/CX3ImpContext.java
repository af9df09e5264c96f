/*
 * Mutable holder of the target and credentials of a print server client, filled through setters
 * before connect reads it.
 */
package com.ixvodex.x3.comm.client.printsrv;

import com.ixvodex.util.CStringFacilities;

/**
 * Where and as whom a print server client connects: host, port, OS user and password, language.
 */
public class CX3ImpContext {

	private String pHost;
	/**
	 * Stays 0 until setPort is called.
	 */
	private int pPort;
	private String pUser;
	/**
	 * The password is left out of toStringDescr, so it does not appear in traced descriptions.
	 */
	private String pPassword;
	private String pLanguage;

	public String getHost() {
		return pHost;
	}

	public String getLanguage() {
		return pLanguage;
	}

	public String getPassword() {
		return pPassword;
	}

	public int getPort() {
		return pPort;
	}

	public String getUser() {
		return pUser;
	}

	public void setHost(String aHost) {
		pHost = aHost;
	}

	public void setLanguage(String aLanguage) {
		pLanguage = aLanguage;
	}

	public void setPassword(String aPassword) {
		pPassword = aPassword;
	}

	public void setPort(int aPort) {
		pPort = aPort;
	}

	public void setUser(String aUser) {
		pUser = aUser;
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "Host", pHost);
		CStringFacilities.addInStringDescr(wSB, "Port", pPort);
		CStringFacilities.addInStringDescr(wSB, "User", pUser);
		// addInStringDescr returns the builder, so the last call gives the text directly.
		return CStringFacilities.addInStringDescr(wSB, "Language", pLanguage).toString();
	}
}
