/*
 * Hands the parameter string to CParamsTable, then requires the port, sysout and file parameters.
 * The port is turned into an Integer and the two flags into Booleans, all kept in one hashtable.
 * Typed getters read from that table and fall back to a default when a lookup or cast fails.
 */
package com.ixvodex.traceserver;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <CODE>CServerConfig</CODE> recevoir et vérifie les paramètres du serveur<br>
 */
public class CServerConfig
{
	public static String	PARAM_TRUE						= "on";
	public static String	PARAM_SERVER_PORT				= "trace.server.port";
	public static String	PARAM_SERVER_LOCAL_SYSOUT		= "trace.server.sysout";
	public static String	PARAM_SERVER_LOCAL_FILE			= "trace.server.file";

	private static String	PARAM_ERROR						= "Undefined parameter";

	private Hashtable<String, Object>		pParams = new Hashtable<String, Object>();

	public CServerConfig(String aParamsString) throws CServerException
	{
		CParamsTable wParamsTable = new CParamsTable();
		wParamsTable.setParams(aParamsString);
		pParams = new Hashtable<String, Object>();
		try
		{
			// All three keys are required; the first missing or non-numeric one ends construction
			// with a CServerException.
			pParams.put(PARAM_SERVER_PORT,			verifyIntParam	(wParamsTable, PARAM_SERVER_PORT));
			pParams.put(PARAM_SERVER_LOCAL_SYSOUT,	verifyBoolParam	(wParamsTable, PARAM_SERVER_LOCAL_SYSOUT));
			pParams.put(PARAM_SERVER_LOCAL_FILE,	verifyBoolParam	(wParamsTable, PARAM_SERVER_LOCAL_FILE));
		}
		catch(CServerException e)
		{
			pParams = null;
			throw e;
		}
	}

	private Boolean verifyBoolParam(CParamsTable aParamsTable, String aKey) throws CServerException
	{
		String 		wValue 	= verifyStringParam(aParamsTable, aKey);
		// Only the exact string "on" gives true; "ON", "yes" or "1" all give false.
		return new Boolean(wValue.equals(PARAM_TRUE));
	}

	private Integer verifyIntParam(CParamsTable aParamsTable, String aKey) throws CServerException
	{
		Integer 	wInt 	= new Integer(-1);
		String 		wValue 	= verifyStringParam(aParamsTable, aKey);
		try
		{
			// "1815" gives 1815, while "18a" throws NumberFormatException, which is rethrown
			// naming both key and value.
			wInt = new Integer(wValue);
		}
		catch(NumberFormatException e)
		{
			throw new CServerException(1, "Param=[" + aKey + "]not numeric : value=[" + wValue + "]");
		}
		return wInt;
	}

	private String verifyStringParam(CParamsTable aParamsTable, String aKey) throws CServerException
	{
		String 	wValue 	= aParamsTable.getValue(aKey);
		if (wValue == null) throw new CServerException(1, "Unknown param=[" + aKey + "]");
		return wValue;
	}

	public String getStringValue(String aKey)
	{
		// An absent key returns null; a stored value that is not a String makes the cast fail and
		// leaves this default.
		String wValue = PARAM_ERROR;
		try
		{
			wValue = (String)pParams.get(aKey);
		}
		catch(Exception e) {}
		return wValue;
	}

	public int getIntValue(String aKey)
	{
		int wValue = -1;
		try
		{
			// An absent key yields null, whose unboxing throws NullPointerException, which is
			// caught so -1 is returned.
			wValue = (Integer)pParams.get(aKey);
		}
		catch(Exception e) {}
		return wValue;
	}

	public boolean getBoolValue(String aKey)
	{
		boolean wValue = false;
		try
		{
			// As with the int getter, an absent or non-Boolean entry ends in false.
			wValue = (Boolean)pParams.get(aKey);
		}
		catch(Exception e) {}
		return wValue;
	}

	public int getTracePort()
	{
		return getIntValue(PARAM_SERVER_PORT);
	}

	public boolean getTraceSysOut()
	{
		return getBoolValue(PARAM_SERVER_LOCAL_SYSOUT);
	}

	public boolean getTraceFile()
	{
		return getBoolValue(PARAM_SERVER_LOCAL_FILE);
	}

	@Override
	public String toString()
		{
		StringBuilder wSB = new StringBuilder();
		// Gives e.g. "trace.server.port=(1815)," with a trailing comma; keys come in hashtable
		// order, not insertion order.
		Enumeration<String> 	wKeys 		= pParams.keys();
		Enumeration<Object>	wElements 	= pParams.elements();
		while(wKeys.hasMoreElements())
		{
			wSB.append(wKeys.nextElement());
			wSB.append('=').append('(').append(wElements.nextElement()).append(')').append(',');
		}
		return wSB.toString();
	}
}
