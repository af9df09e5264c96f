/*
 * Gives the pool's localized messages in one language from the resource set RES_ID, and keeps the
 * language it was built with.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CResources;

/**
 * Localized messages of the pools, read from the resource set named by RES_ID.
 */
public class CPoolResources extends CResources {

	final static String RES_ID = "com.ixvodex.x3.comm.client.ixvodex.pool.CPool";

	private final String pLang;

	public CPoolResources(String aLang) {
		super(RES_ID, aLang);
		pLang = aLang;
	}

	/**
	 * @return the language the resources were asked in
	 */
	public String getCurrentAdonxiLang() {
		return pLang;
	}
}
