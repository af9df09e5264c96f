/*
 * Adds nothing to CNodeArgTblResu: the constructor passes its tracer, trace flag and definition
 * straight up, so loading and serializing are inherited.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

/**
 * Table of resus of the definition type tbl_resu_old; same layout as CNodeArgTblResu.
 */
public class CNodeArgTblResuOld extends CNodeArgTblResu {

	CNodeArgTblResuOld(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}
}
