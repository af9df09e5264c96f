/*
 * Loads the pool's messages and labels from the resources named by RES_ID, in the given language.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.util.CResources;

/**
 * Messages and labels of the file server pool, in a connection language.
 */
class CPoolResources extends CResources {

	static final String RES_ID = "com.ixvodex.x3.comm.client.sadfsq.pool.CPool";

	CPoolResources(String aLang) {
		super(RES_ID, aLang);
	}
}
