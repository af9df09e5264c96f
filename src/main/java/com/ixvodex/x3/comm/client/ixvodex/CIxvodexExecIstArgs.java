/*
 * Carries a method call that the server asks the client to run: the target ist, the method id and
 * the debug flag are fixed at construction. The parameter definitions are then appended one by one
 * with addParam, in the order of the call.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.x3.comm.protocol.CStructIst;

import java.util.ArrayList;

/**
 * A method that the server asks the client to run (NDEXECI): target ist, method id, debug flag
 * and parameters.
 */
public class CIxvodexExecIstArgs {

	private final int pDebugFlag;
	private final CStructIst pIst;
	private final String pMethodId;
	private final ArrayList<CExecIstParamDef> pParams = new ArrayList<CExecIstParamDef>();

	/**
	 * The tracer and resources are accepted but not kept.
	 */
	CIxvodexExecIstArgs(ITracer aTracer, CResources aResources, CStructIst aIst, String aMethodId, int aDebugFlag) {
		pIst = aIst;
		pMethodId = aMethodId;
		pDebugFlag = aDebugFlag;
	}

	/**
	 * Each definition is appended in call order and returned, so the caller can go on filling it.
	 */
	CExecIstParamDef addParam(int aDim, int aNbValues, int aSize, int aTyp) {
		CExecIstParamDef wParamDef = new CExecIstParamDef(aDim, aNbValues, aSize, aTyp);
		pParams.add(wParamDef);
		return wParamDef;
	}
}
