/*
 * Server parameter table: a query-style string is parsed into a temporary CQueryString and its
 * pairs are merged in.
 */
package com.ixvodex.traceserver;

import com.ixvodex.util.CQueryString;

/**
 * <CODE>CParamsTable</CODE> table des paramètres du serveur, lus au format "param1=valeur&param2=val&..."<br>
 */
public class CParamsTable extends CQueryString
{
	private static final long serialVersionUID = 1L;

	/**
	 * Lecture des paramètres.<br>
	 * @param aParamsString Chaine "param1=valeur&param2=val&..."
	 */
	public void setParams(String aParamsString)
	{
		// Map putAll semantics apply, so a key given again replaces the value set by an earlier
		// call.
		putAll(new CQueryString(aParamsString));
	}
}
