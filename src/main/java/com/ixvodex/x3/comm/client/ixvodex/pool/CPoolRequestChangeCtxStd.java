/*
 * Builds the change-of-context call for a standard session, sending only the new user, password
 * and language as string parameters.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import java.util.ArrayList;

/**
 * Change of context of a standard session (CHGUSR:CHGLOGINWS): user, password, language.
 */
class CPoolRequestChangeCtxStd extends CPoolRequestChangeCtx {

	CPoolRequestChangeCtxStd(CPoolObjectBase aFather, String aSubId, String aUserId, String aUserPass, String aLang,
			boolean aAnonymous) {
		super(aFather, aSubId, SPGMID_CHANGECTX, aUserId, aUserPass, aLang, aAnonymous);
	}

	@Override
	void addContextParams(ArrayList<Short> aDefs, ArrayList<Object> aValues) {
		addStringParam(aDefs, aValues, getNewUserId());
		addStringParam(aDefs, aValues, getNewUserPass());
		addStringParam(aDefs, aValues, getNewLanguage());
	}

	@Override
	String getNewEmail() {
		return EMPTY;
	}
}
