/*
 * Keeps a tracer and a call document. On each getSrvCallRemoteFuncArgs call it builds a new
 * argument list from the document's root element, using CIxvodexSpgmArgs.toArgs with the fixed IST
 * and PROTOCOL_NUM values.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;

import java.util.ArrayList;

/**
 * A call file (&lt;spgm id="TRT:SUB"&gt;&lt;param dim nb size typ&gt;&lt;resu&gt;...) read as the
 * arguments of a subprogram call, the list that sendActionCallRemote takes.
 */
class CTesterSpgmCall {

	private static final String IST = "A,@,@0";
	private static final int PROTOCOL_NUM = 150067;

	private final CLDomDocument pDocument;
	private final ITracer pTracer;

	CTesterSpgmCall(ITracer aTracer, CLDomDocument aDocument) {
		pTracer = aTracer;
		pDocument = aDocument;
	}

	ArrayList<Object> getSrvCallRemoteFuncArgs() throws Exception {
		return CIxvodexSpgmArgs.toArgs(pTracer, IST, pDocument.getDocumentElement(), PROTOCOL_NUM);
	}
}
