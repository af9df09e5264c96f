/*
 * Builds the change-of-context call for a data service session. It sends the standard user,
 * password and language, then a sync mode, a context type and a context value. The context value
 * is also reported as the entry's new email.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.ArrayList;

/**
 * Change of context of a data service session (CHGUSR:CHGLOGINSD), whose context becomes the email
 * of the entry.
 */
class CPoolRequestChangeCtxSD extends CPoolRequestChangeCtx {

	private final String pContext;
	private final int pModSync;
	private final String pTypeContext;

	CPoolRequestChangeCtxSD(CPoolRequestSpgm aParent, CPoolObjectBase aFather, String aSubId, String aUserId, String aUserPass,
			String aLang, boolean aAnonymous, int aModSync, String aTypeContext, String aContext) {
		super(aFather, aSubId, SPGMID_CHANGECTXSD, aUserId, aUserPass, aLang, aAnonymous);
		pModSync = aModSync;
		pTypeContext = aTypeContext;
		pContext = aContext;
	}

	@Override
	void addContextParams(ArrayList<Short> aDefs, ArrayList<Object> aValues) {
		addStringParam(aDefs, aValues, getNewUserId());
		addStringParam(aDefs, aValues, getNewUserPass());
		addStringParam(aDefs, aValues, getNewLanguage());
		// The sync mode is the only parameter that is not a string, so its definition is built by
		// hand as a short while its value is added as an Integer.
		buildOneParamDef(aDefs, (short) 1, (short) 1, (short) 0, CStructResu.TYP_SHORT);
		aValues.add(Integer.valueOf(pModSync));
		addStringParam(aDefs, aValues, pTypeContext);
		addStringParam(aDefs, aValues, pContext);
	}

	@Override
	String getNewEmail() {
		return pContext;
	}
}
