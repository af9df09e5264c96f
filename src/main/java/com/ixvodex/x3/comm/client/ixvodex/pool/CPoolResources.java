package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CResources;

/**
 * Localized messages of the pools, read from the resource set named by RES_ID.
 */
public class CPoolResources extends CResources {

	final static String RES_ID = "com.ixvodex.x3.comm.client.ixvodex.pool.CPool";

	public CPoolResources(String aLang) {
		super(RES_ID, aLang);
	}
}
