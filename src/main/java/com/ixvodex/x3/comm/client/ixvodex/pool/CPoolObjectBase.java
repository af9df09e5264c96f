/*
 * Base of the pool objects, each built with an id from a father object or from a tracer, logger
 * and id. It reaches the pool resources by casting the inherited resources. It adds dispose with
 * timed level 9 tracing of its start and end, an XML description built into a new document, and a
 * helper that raises configuration errors as communication exceptions with code 54.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Base of the traceable objects of the pools, organized in a tree.
 */
public abstract class CPoolObjectBase extends CObjectBase {

	public static final String ATTR_ID = "id";

	protected CPoolObjectBase(final CPoolObjectBase aFather) {
		super(aFather);
	}

	protected CPoolObjectBase(final CPoolObjectBase aFather, final String aId) {
		super(aFather, aId);
	}

	protected CPoolObjectBase(final ITracer aTracer, final IFormatedLog aLogger, final String aId) {
		super(aTracer, aLogger, aId);
	}

	/**
	 * Does nothing here; CPoolEntry overrides it and wraps its work between traceStartDispose and
	 * endOfDispose.
	 */
	protected void dispose() {
	}

	/**
	 * @return the resources of the tree, which must be a CPoolResources
	 */
	public CPoolResources getPoolResources() {
		// A tree whose resources are of another class makes this throw ClassCastException.
		return (CPoolResources) getResources();
	}

	/**
	 * Traces the start of dispose at level 9.
	 */
	protected void traceStartDispose() {
		traceDispose(false);
	}

	/**
	 * Traces the end of dispose and its duration at level 9.
	 */
	protected void endOfDispose() {
		traceDispose(true);
	}

	private void traceDispose(boolean aEnd) {
		// The timer is started and stopped only when level 9 is on, so the traced duration covers
		// exactly the span between the two trace calls.
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			if (aEnd) {
				pTraceTimer.stop();
			} else {
				pTraceTimer.start();
			}
			wTB.appendMethodName("dispose").append(aEnd ? " EndDispose  " : " StartDispose");
			wTB.appendDescr("Id", getId());
			if (aEnd) {
				wTB.appendDescr("duration", getFormatedDuration());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Adds an element aTagName, with the id of this object, to aDescrElement.
	 *
	 * @return the element added
	 */
	public CLDomElement addDescrInDOM(CLDomElement aDescrElement, String aTagName) {
		// The new element is created in the owner document of aDescrElement, so it can be appended
		// there.
		CLDomElement wElmt = aDescrElement.getOwnerDocument().createElement(aTagName);
		aDescrElement.appendChild(wElmt);
		wElmt.setAttribute(ATTR_ID, getId());
		return wElmt;
	}

	public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
		// Subclasses override this one-argument form with their own tag and attributes, as
		// CPoolEntry does with poolentry.
		return addDescrInDOM(aDescrElement, "poolobjectbase");
	}

	/**
	 * Throws the configuration error (54) aMessKey of the pool resources, about aValue.
	 */
	protected void throwConfigException(String aMessKey, String aValue) throws CException {
		throw new CCommException(54, getPoolResources().getMessage(aMessKey, aValue));
	}

	/**
	 * @return a "descr" element, root of a new document, holding the description of this object
	 */
	public CLDomElement toXmlDescr() {
		CLDomDocument wDocument = new CLDomDocument(pTracer);
		CLDomElement wElement = wDocument.createElement("descr");
		wDocument.appendChild(wElement);
		// The call dispatches to the subclass override, so the document holds the description of
		// the actual class.
		addDescrInDOM(wElement);
		return wElement;
	}
}
