/*
 * Local request that obtains an entry of the group in a requested context. A null user, password
 * or language is replaced by CTX_ALL_USER. The only call it builds is a standard change of
 * context, made when the entry it was given does not already match.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

/**
 * Local request that borrows an entry of a group in a context (user, password, language; null
 * for any): it only sends the change of context the entry needs.
 */
class CPoolRequestGetEntry extends CPoolRequest {

	private static String orAll(String aValue) {
		return (aValue != null) ? aValue : CTX_ALL_USER;
	}

	CPoolRequestGetEntry(CIxvodexPool aPool, String aUserId, String aUserPass, String aLang) {
		super(aPool, NO_ID, SPGMID_GETENTRY, orAll(aUserId), orAll(aUserPass), orAll(aLang), null);
	}

	@Override
	CPoolAckCalls getAckCalls() {
		CPoolAckCalls wPoolAckCalls = new CPoolAckCalls(pFather);
		if (mustChangeContextOfEntry()) {
			CPoolRequestChangeCtx wRequestChangeCtx = new CPoolRequestChangeCtxStd(pFather, getSubId(), getUserId(), getUserPass(),
					getLanguage(), isAnonymousResquest());
			// The change-of-context request runs on this request's entry, so that entry must
			// already be set when getAckCalls is called.
			wRequestChangeCtx.setEntry(getEntry());
			wPoolAckCalls.addLILO(wRequestChangeCtx.buildAckCall());
		}
		return wPoolAckCalls;
	}

	@Override
	boolean isLocalRequest() {
		return true;
	}
}
