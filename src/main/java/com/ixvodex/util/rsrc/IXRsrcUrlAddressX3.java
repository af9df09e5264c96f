/*
 * Holds no state of its own: each setter hands one value to the implementation, and generateX3Url
 * turns the collected values into URL text. generateX3Url is declared to throw any Exception.
 * setPort, setRetour and setTrtSrvPort take ints, setSilentClose takes a flag, setKeys takes an
 * array of strings, and every other setter takes a string.
 */
package com.ixvodex.util.rsrc;

/**
 * Builder of the direct-connect URL of an X3 function: its settings, then generateX3Url.
 */
public interface IXRsrcUrlAddressX3
	{
	public String generateX3Url() throws Exception;

	public void setServer(String aServer);

	public void setPort(int aPort);

	public void setUser(String aUser);

	public void setPassword(String aPassword);

	public void setLang(String aLang);

	public void setFolder(String aFolder);

	public void setSupVers(String aSupVers);

	public void setSolution(String aSolution);

	public void setFonction(String aFonction);

	public void setRetour(int aRetour);

	public void setSilentClose(boolean aSilentClose);

	public void setOperation(String aOperation);

	public void setEvent(String aEvent);

	public void setVariante(String aVariante);

	public void setTrtSrvHost(String aTrtSrvHost);

	public void setTrtSrvPort(int aTrtSrvPort);

	public void setKeys(String[] aKeys);
	}
