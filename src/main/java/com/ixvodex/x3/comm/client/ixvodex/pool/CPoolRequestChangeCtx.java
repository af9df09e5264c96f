/*
 * Builds the subprogram call that changes the session context of an entry, and applies the change
 * once the reply confirms it. buildAckCall resets the action and status, lets the subclass add the
 * context parameters, then appends a short status parameter and remembers its position. validReply
 * finds that parameter in the reply. Only a status equal to OK_1 makes the entry take the new
 * user, password, language and email.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Change of the context of the session of an entry by a subprogram: the new context, then a status
 * (1 when done); an anonymous request and "*" keep the entry's own values.
 */
abstract class CPoolRequestChangeCtx extends CPoolRequestServer {

	private final boolean pAnonymous;
	/**
	 * Position of the status parameter, set by buildAckCall; validReply relies on buildAckCall
	 * having run first.
	 */
	private int pStatusParamNum = -1;

	CPoolRequestChangeCtx(CPoolObjectBase aFather, String aSubId, String aSpgmId, String aUserId, String aUserPass, String aLang,
			boolean aAnonymous) {
		super(aFather, aSubId, aSpgmId, aUserId, aUserPass, aLang, null);
		pAnonymous = aAnonymous;
	}

	void addStringParam(ArrayList<Short> aDefs, ArrayList<Object> aValues, String aValue) {
		buildOneParamDef(aDefs, (short) 1, (short) 1, (short) 255, CStructResu.TYP_STR);
		aValues.add(aValue);
	}

	/**
	 * Adds the parameters of the new context, before the status.
	 */
	abstract void addContextParams(ArrayList<Short> aDefs, ArrayList<Object> aValues);

	@Override
	CPoolAckCall buildAckCall() {
		initDefAction();
		razServerStatus();
		ArrayList<Short> wDefs = new ArrayList<Short>();
		ArrayList<Object> wValues = new ArrayList<Object>();
		addContextParams(wDefs, wValues);
		// The status index is the number of values before it: with two context parameters it is 2,
		// the third value.
		pStatusParamNum = wValues.size();
		buildOneParamDef(wDefs, (short) 1, (short) 1, (short) 0, CStructResu.TYP_SHORT);
		// The status sent is the value just reset by razServerStatus; the reply carries the value
		// read back in validReply.
		wValues.add(Integer.valueOf(getServerStatus()));
		ArrayList<Object> wArgs = initArgs();
		wArgs.addAll(initExtends(wDefs, wValues));
		CPoolAckCall wPoolAckCall = new CPoolAckCall(getFather(), this, wArgs);
		if (pTracer.traceLevelFilter(9)) {
			traceBuildAckCall(wPoolAckCall);
		}
		return wPoolAckCall;
	}

	abstract String getNewEmail();

	String getNewLanguage() {
		// The language falls back to the entry's own value only for an all-language request; an
		// anonymous request does not change this.
		return hasAllLanguage() ? getEntry().getCurrentLanguage() : getLanguage();
	}

	String getNewUserId() {
		// An anonymous request keeps the entry's user and password, so the session stays under
		// that identity.
		return (pAnonymous || hasAllUser()) ? getEntry().getCurrentUserId() : getUserId();
	}

	String getNewUserPass() {
		return (pAnonymous || hasAllPassword()) ? getEntry().getCurrentPassword() : getUserPass();
	}

	/**
	 * A status other than 1 refuses the change (18); else the entry takes the new context.
	 */
	@Override
	int validReply() throws CCommException {
		super.validReply();
		for (CStructParam wParam : getPoolReply().getIxvodexSpgmResult().getTblParam()) {
			if (wParam.getParamNum() == pStatusParamNum) {
				// If several parameters share the number, the last one wins.
				setServerStatus(wParam.getResu().getIntValue());
			}
		}
		// When the change is refused, the context of the entry is left unchanged.
		if (!isServerStatus(OK_1)) {
			String wMess = getPoolResources().getMessage("error.pool.change.context", getSpgmId(), getNewUserId(),
					serverStatusToString(getServerStatus()));
			throw new CCommException(18, wMess);
		}
		// The new values are worked out again here, after the reply, falling back to the entry's
		// current values where the request asks for that.
		getEntry().setCurrentContext(getNewUserId(), getNewUserPass(), getNewLanguage(), getNewEmail());
		return OK_1;
	}
}
