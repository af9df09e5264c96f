/*
 * Holds the daemon address, OS credentials and session identity used to open an application
 * session. Plain setters fill it, the file manager reads the host, port and OS user from it, and
 * changeX3Profil swaps the profile. The description methods print every field but mask both
 * passwords.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Where and as whom a session opens: the connection daemon (host, port), the OS user, the folder,
 * user, password, language and date of the session, its weight, and its current profile.
 */
public class CIxvodexContext implements IDescriber {

	/**
	 * Printed in place of both passwords, so a description never carries them.
	 */
	private static final String HIDDEN = "****";

	private String pOSPassword;
	private String pOSUserId;
	private String pServerHostname;
	private int pServerPort;
	private String pX3Date;
	private String pX3Folder;
	private String pX3Language;
	private String pX3Password;
	private String pX3Profil;
	private int pX3SessionWeight;
	private String pX3UserId;

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// With an empty separator the label/value pairs follow each other directly.
		return aSB.append(toStringDescr(""));
	}

	/**
	 * @return true when aX3Profil differs from the current profile, which it then replaces
	 */
	public boolean changeX3Profil(String aX3Profil) {
		// A null profile never replaces the current one, and an equal one reports no change, so
		// only a real switch returns true.
		boolean wChanged = (aX3Profil != null) && !aX3Profil.equals(pX3Profil);
		if (wChanged) {
			pX3Profil = aX3Profil;
		}
		return wChanged;
	}

	@Override
	public int getLengthOfDescr() {
		// Initial capacity of the description buffers, not a limit on the text.
		return 256;
	}

	public String getOSPassword() {
		return pOSPassword;
	}

	public String getOSUserId() {
		return pOSUserId;
	}

	public String getServerHostname() {
		return pServerHostname;
	}

	public int getServerPort() {
		return pServerPort;
	}

	String getX3Date() {
		return pX3Date;
	}

	String getX3Folder() {
		return pX3Folder;
	}

	String getX3Language() {
		return pX3Language;
	}

	String getX3Password() {
		return pX3Password;
	}

	/**
	 * Returns the same port as getServerPort, the one set by setX3ServerPort.
	 */
	public int getX3ServerPort() {
		return pServerPort;
	}

	int getX3SessionWeight() {
		return pX3SessionWeight;
	}

	String getX3UserId() {
		return pX3UserId;
	}

	public void setOSPassword(String aOSPassword) {
		pOSPassword = aOSPassword;
	}

	public void setOSUserId(String aOSUserId) {
		pOSUserId = aOSUserId;
	}

	public void setX3Date(String aX3Date) {
		pX3Date = aX3Date;
	}

	public void setX3Folder(String aX3Folder) {
		pX3Folder = aX3Folder;
	}

	public void setX3Language(String aX3Language) {
		pX3Language = aX3Language;
	}

	public void setX3Password(String aX3Password) {
		pX3Password = aX3Password;
	}

	public void setX3ServerHostname(String aServerHostname) {
		pServerHostname = aServerHostname;
	}

	/**
	 * @param aServerPort
	 *            the port number as text, e.g. "1805"
	 */
	public void setX3ServerPort(String aServerPort) {
		// Spaces around the number are dropped first, so " 1805 " gives 1805. Text that is not an
		// integer throws NumberFormatException and leaves the port unchanged.
		pServerPort = Integer.parseInt(aServerPort.trim());
	}

	public void setX3SessionWeight(int aX3SessionWeight) {
		pX3SessionWeight = aX3SessionWeight;
	}

	public void setX3UserId(String aX3UserId) {
		pX3UserId = aX3UserId;
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * The passwords are shown as "****".
	 */
	public String toStringDescr(String aSeparator) {
		// Labels and values alternate: even slots are labels, odd slots are the values that follow
		// them.
		Object[] wDescr = { "Host", pServerHostname, "Port", pServerPort, "OSUser", pOSUserId, "OSPassword", HIDDEN, "Folder",
				pX3Folder, "User", pX3UserId, "Password", HIDDEN, "Lang", pX3Language, "Date", pX3Date, "Weight",
				pX3SessionWeight, "Profil", pX3Profil };
		StringBuilder wSB = new StringBuilder(getLengthOfDescr());
		for (int wI = 0; wI < wDescr.length; wI += 2) {
			// The separator goes before every pair but the first, so "Host" opens the text with no
			// separator in front of it.
			CStringFacilities.addInStringDescr(wSB.append((wI > 0) ? aSeparator : ""), (String) wDescr[wI], wDescr[wI + 1]);
		}
		return wSB.toString();
	}
}
