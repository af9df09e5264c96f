/*
 * Exception type for trace server failures, passing a numeric why code and a message on to
 * CException.
 */
package com.ixvodex.traceserver;

import com.ixvodex.util.CException;

/**
 * <CODE>CServerException</CODE> erreur du serveur de traces (paramètres, démarrage)<br>
 */
public class CServerException extends CException
{
	private static final long serialVersionUID = 1L;

	public CServerException(int aWhy, String aMess)
	{
		super(aWhy, aMess);
	}
}
