/*
 * Gives handlers the serialiser that uses them and the DOM document that
 * CXSerialiserXmlTo.serialize sets before each run, so the elements they create belong to that
 * document. Tracing goes to CTracerNull's instance at level 9.
 */
package com.ixvodex.util.xml.serialiser;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import org.w3c.dom.Document;

/**
 * Base of the XML handlers: the serialiser that uses it and the document the elements are made in.
 */
public abstract class CXSerialiserHandlerXmlTo<T> implements IXSerialiserHandlerXml<T> {

	private CXSerialiserXmlTo<?> pSerialiser;
	private Document pDomBuilder;
	private final ITracer pTracer = CTracerNull.getInstance();

	public CXSerialiserXmlTo<?> getSerialiser() {
		return pSerialiser;
	}

	public void setSerialiser(CXSerialiserXmlTo<?> aSerialiser) {
		pSerialiser = aSerialiser;
	}

	public Document getDomBuilder() {
		return pDomBuilder;
	}

	public void setDomBuilder(Document aDomBuilder) {
		pDomBuilder = aDomBuilder;
	}

	protected void trace(String aLine) {
		pTracer.trace(this, 9, aLine);
	}
}
