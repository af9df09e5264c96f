/*
 * Fills a print-server context from five XPath lookups in a configuration document at
 * construction, then hands that one context out through getX3ImpContext.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpContext;

/**
 * Print server connection read from a configsx3imp document: //x3imp/host, port, os/user,
 * os/password and lang.
 */
class CTesterConfigX3ImpClient {

	private final CX3ImpContext pX3ImpContext = new CX3ImpContext();

	CTesterConfigX3ImpClient(ITracer aTracer, CLDomDocument aXmlDocument) throws Exception {
		pX3ImpContext.setHost(aXmlDocument.selectSingleNode("//x3imp/host").getTextValue());
		// Integer.parseInt throws NumberFormatException on a non-numeric port, which aborts
		// construction.
		pX3ImpContext.setPort(Integer.parseInt(aXmlDocument.selectSingleNode("//x3imp/port").getTextValue()));
		pX3ImpContext.setUser(aXmlDocument.selectSingleNode("//x3imp/os/user").getTextValue());
		pX3ImpContext.setPassword(aXmlDocument.selectSingleNode("//x3imp/os/password").getTextValue());
		pX3ImpContext.setLanguage(aXmlDocument.selectSingleNode("//x3imp/lang").getTextValue());
		// The tracer must not be null. The context description is built only when level 5 passes
		// the filter.
		if (aTracer.traceLevelFilter(5)) {
			aTracer.trace(this, 5, pX3ImpContext.toStringDescr());
		}
	}

	CX3ImpContext getX3ImpContext() {
		return pX3ImpContext;
	}
}
