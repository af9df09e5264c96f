package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CObjectBase;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.util.CCommException;

/**<p>CPoolObjectBase class.</p>
 *
 * <p>Description: <br>
 * Base class to help developpement of Traceable / Loggable objects
 * organized in a tree.</p>
 */

abstract class CPoolObjectBase extends CObjectBase {
    static final String LIB_DISPOSE_START = " StartDispose";
    static final String LIB_DISPOSE_END = " EndDispose  ";
    static final String LIB_METHOD_DISPOSE = "dispose";
    public static final String ATTR_ID = "id";
    static final String ATTR_STATE = "state";
    static final String ATTR_STATELIB = "statelib";
    static final String ATTR_ALIAS = "alias";
    static final String TAG_DESCR = "descr";
    static final String TAG_DEFAULT = "poolobjectbase";
    static final String TAG_ERROR = "error";
    static final String TAG_MESSAGE = "message";

    // =========================================================================
    // Constructors
    // =========================================================================

    /**
     * <p>CPoolObjectBase first constructor.
     * <br>Allocate a new object base linked to it 's ancestor.
     * <br>@see com.ixvodex.util.CObjectBase#CObjectBase(CObjectBase).
     * @param aFather CPoolObjectBase : the father of the current
     * CPoolObjectBase.
     */
    CPoolObjectBase(final CPoolObjectBase aFather) {
	super(aFather);

    }

    /**
     * <p>CPoolObjectBase second constructor.
     * <br>Allocate a new object base linked to it 's ancestor and having an id.
     * <br>@see com.ixvodex.util.CObjectBase#CObjectBase(CObjectBase, String).
     *
     * @param  aFather The father of the current CObjectBase.
     * @param aId String : the id of the current CObjectBase.
     **/

    CPoolObjectBase(final CPoolObjectBase aFather, final String aId) {
	super(aFather, aId);

    }

    /**
     * <p>CPoolObjectBase third constructor.
     * <br>Allocate a new object base with its own tracer and logger.
     *
     * @param aTracer The tracing facility.
     * @param aLogger The logging facility.
     * @param aId The id of the current object.
     */
    CPoolObjectBase(final ITracer aTracer, final IFormatedLog aLogger, final String aId) {
	super(aTracer, aLogger, aId);
    }

    // =========================================================================
    // Exceptions
    // =========================================================================
    /***
     * There was an error configuration file or a not defined value...
     * Just throw the resourced CCommException with configuration error code.
     * @param aMessKey
     * @param aValue
     */
    void throwConfigException(final String aMessKey, final String aValue)
	    throws CException {
	// This never returns normally. The message is looked up in the pool resources with aValue as
	// its argument.
	throw new CCommException(
		54,
		getPoolResources().getMessage(aMessKey, aValue)
	);
    }

    CPoolResources getPoolResources() {
	// The resources held by CObjectBase must be a CPoolResources, otherwise this cast throws
	// ClassCastException.
	return (CPoolResources) super.getResources();
    }

    // =========================================================================
    // State methods
    // =========================================================================

    /**
     * Execute this dispose action.
     */
    abstract void dispose();

    // =========================================================================
    // Utils.
    // =========================================================================

    /**
     * Trace the start of dispose if the trace level 9 is enabled.
     */
    void traceStartDispose() {
	// The timer starts only if level 9 is on here, and stops only if it is on in endOfDispose. If
	// the level changes between the two calls, the reported duration does not cover the dispose.
	if (pTracer.traceLevelFilter(9)) {
	    // Start the trace timer only when tracing.
	    pTraceTimer.start();

	    // The trace buffer is borrowed from the tracer and handed back once the trace is written.
	    // Every pop is paired with a push.
	    final CTraceBuffer wTB = pTracer.popTraceBuffer();
	    wTB.appendMethodName(LIB_METHOD_DISPOSE);
	    wTB.append(LIB_DISPOSE_START);
	    wTB.appendDescr("Id", getId());
	    pTracer.trace(this, 9, wTB);
	    pTracer.pushTraceBuffer(wTB);
	}
    }

    /**
     * Trace the end of dispose if the trace level 9 is enabled.
     */
    void endOfDispose() {
	if (pTracer.traceLevelFilter(9)) {
	    // Stop the trace timer only when tracing.
	    pTraceTimer.stop();

	    final CTraceBuffer wTB = pTracer.popTraceBuffer();
	    wTB.appendMethodName(LIB_METHOD_DISPOSE);
	    wTB.append(LIB_DISPOSE_END);
	    wTB.appendDescr("Id", getId());
	    wTB.appendDescr("duration", getFormatedDuration());
	    pTracer.trace(this, 9, wTB);
	    pTracer.pushTraceBuffer(wTB);
	}
    }

    /**
     * Build a description of the current object as a CLDomElement.
     * The result is a "descr" element containing the element added by
     * addDescrInDOM(CLDomElement).
     * @return Object description as a CLDomElement.
     */
    public CLDomElement toXmlDescr() {
	CLDomElement wElement;
	CLDomDocument wEmptyDocument;

	// A fresh document is built on each call and the returned element is its root, so two
	// descriptions never share nodes.
	wEmptyDocument = new CLDomDocument();
	wElement = wEmptyDocument.createElement(CPoolObjectBase.TAG_DESCR);
	wEmptyDocument.appendChild(wElement);

	// This dispatches to the subclass override. A CPoolEntry adds a "poolentry" child, giving
	// descr > poolentry with id, free, available, connected and pid attributes.
	addDescrInDOM(wElement);

	return wElement;
    }

    /**
     * Add self describer in children of given element
     * @param aDescrElement The parent descr element
     * @param aTagName The tag of current element
     * @return Current object created element
     */
    public CLDomElement addDescrInDOM(final CLDomElement aDescrElement,
	    final String aTagName) {
	// The child is created from the parent's owner document, so it belongs to the document it is
	// appended to.
	final CLDomElement wPoolElmt = aDescrElement.getOwnerDocument()
		.createElement(aTagName);
	aDescrElement.appendChild(wPoolElmt);
	wPoolElmt.setAttribute(ATTR_ID, getId());

	return wPoolElmt;
    }

    /**
     * Add self describer in children of given element.
     * @param aDescrElement The parent descr element
     * @return Current object created element
     */
    public CLDomElement addDescrInDOM(final CLDomElement aDescrElement) {
	// Subclasses without their own tag get a "poolobjectbase" element.
	return addDescrInDOM(aDescrElement, TAG_DEFAULT);
    }
}
