package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

import java.text.DecimalFormat;

/**
 * CObject <code>CObject</code> is the base of the library. It defines a very useful filiation and description tools.
 */
public class CObject implements IDescriber, ITraceDescriber, IIdentifiable {

	private static final String DURATION_FORMAT = "####.##";

	/**
	 * To use for a String:
	 */
	public static final String EMPTY = "";

	/**
	 * Label Id: to use for description: "Id" <code>CObject</code>
	 */
	public static final String LABEL_ID = "Id";

	/**
	 * Library "duration".
	 */
	public static final String LIB_DURATION = "duration";

	/**
	 * Sentinel father for objects built without one. It has no father, an empty Id and the null
	 * tracer.
	 */
	private final static CObject NULLFATHER = new CObject();
	/**
	 * When there is no Father.
	 */
	protected final static String NOFATHER = "NOFATHER";

	/**
	 * Cache for two decimal numbers for duration.
	 */
	private static DecimalFormat sDurationFormatter = new DecimalFormat(DURATION_FORMAT);

	/**
	 * Stays null only for the protected no-arg constructor; the other constructors store
	 * NULLFATHER instead.
	 */
	private CObject pFather = null;

	/**
	 * Id is used for description.
	 */
	private String pId;

	/**
	 * Tracer
	 */
	protected ITracer pTracer;

	/**
	 * For duration of a trace.
	 */
	protected CTraceTimer pTraceTimer = new CTraceTimer();

	protected static String buildObjectId(Class<?> aClass) {
		return buildObjectId(null, aClass);
	}

	protected static String buildObjectId(String aId, Class<?> aClass) {
		StringBuilder wSB = new StringBuilder(32);
		if (aId != null) {
			wSB.append(aId).append('_');
		}
		wSB.append(aClass.getSimpleName());
		if (aId != null) {
			// With an Id the result is "Id_SimpleName_hash", e.g. "A_Foo_12345", and the hash of a
			// fresh Object usually makes each call distinct. Without an Id it is just the simple
			// name.
			wSB.append('_').append((new Object()).hashCode());
		}
		return wSB.toString();
	}

	/**
	 * Constructor for <code>CObject</code>
	 * @param aFather
	 *          of the built <code>CObject</code>
	 */
	public CObject(CObject aFather) {
		// aFather must be non-null. The child takes its Id and its tracer.
		this(aFather, aFather.getId());
	}

	/**
	 * Constructor for <code>CObject</code> with the tracing facility of the father.
	 * @param aFather
	 *          of the built CObject
	 * @param aId
	 *          of the object, or null
	 */
	public CObject(CObject aFather, String aId) {
		this(aFather, aFather.getTracer(), aId);
	}

	/**
	 * Constructor for <code>CObject</code>
	 * @param aId
	 *          of the object
	 */
	public CObject(String aId) {
		this(null, CTracerNull.getInstance(), aId);
	}

	/**
	 * Constructor for <code>CObject</code>
	 * @param aTracer
	 *          to trace
	 * @param aId
	 *          of the object. <code>CObject</code> has no father.
	 */
	public CObject(ITracer aTracer, String aId) {
		this(null, aTracer, aId);
	}

	/**
	 * To build a <code>CObject</code> with the null tracer and an empty Id.
	 */
	protected CObject() {
		// The trace timer is not started on this path.
		setTracer(CTracerNull.getInstance());
		pId = EMPTY;
	}

	/**
	 * Full constructor
	 * @param aFather
	 *          of the built CObject
	 * @param aTracer
	 *          to display trace, or caller Tracer
	 * @param aId
	 *          of the object
	 */
	private CObject(CObject aFather, ITracer aTracer, String aId) {
		// Started first, so durations include the rest of construction.
		pTraceTimer.start();
		pFather = (aFather != null ? aFather : NULLFATHER);
		setTracer(aTracer);
		pId = aId;
	}

	/*
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		return aSB;
	}

	/*
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, new String[] {pId});
		return aTB;
	}

	/**
	 * @return the duration of current object, after the "trace instance creation" moment, i.e. now!
	 */
	protected double getDuration() {
		// Stops the timer on each call before reading it.
		pTraceTimer.stop();
		return pTraceTimer.getDuration();
	}

	/**
	 * @return father of current object
	 */
	public CObject getFather() {
		return pFather;
	}

	public String getIdObservable() {
		return getId();
	}

	/**
	 * @return the duration of current object, after the "trace instance creation" moment, i.e. now!, as a double string, with
	 *         two decimals at most
	 */
	protected String getFormatedDuration() {
		// The "####.##" pattern drops trailing zeros: 3.0 gives "3" and 2.456 gives "2.46".
		return sDurationFormatter.format(getDuration());
	}

	/**
	 * @return the Id of current object
	 */
	public String getId() {
		return pId;
	}

	/*
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	public int getLengthOfDescr() {
		// Initial capacity of 16 plus the Id length, e.g. 21 for Id "Alpha".
		return pId != null ? 16 + pId.length() : 16;
	}

	/**
	 * @return the tracer
	 */
	public ITracer getTracer() {
		return pTracer;
	}

	/**
	 * @return has -- inherited -- father
	 */
	public boolean hasFather() {
		// Both null and the sentinel mean no father.
		if (pFather != null && pFather != NULLFATHER) {
			return true;
		}
		return false;
	}

	/*
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * set a tracer
	 * @param aTracer
	 */
	protected void setTracer(ITracer aTracer) {
		pTracer = aTracer;
	}

	/**
	 * @return has Tracer
	 */
	protected boolean hasTracer() {
		if (getTracer() != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return has a tracer for calls.
	 */
	protected boolean hasTracerOpened() {
		if (hasTracer() && getTracer().isTraceCallsOn()) {
			return true;
		}
		return false;
	}

	/**
	 * Trace the current method
	 * @param aMethod
	 *          to trace
	 */
	protected void trace(String aMethod) {
		trace(aMethod, null, null, null, null);
	}

	/**
	 * Trace a method with a given level
	 * @param aMethod
	 *          method to trace
	 * @param aLevel
	 *          DEBUG|CALL>ERROR
	 */
	protected void trace(String aMethod, int aLevel) {
		trace(aMethod, null, null, null, null, aLevel);
	}

	/**
	 * Trace a method
	 * @param aMethod
	 *          method to trace
	 * @param aId
	 *          Id of description or null
	 * @param aValue
	 *          value of description
	 */
	protected void trace(String aMethod, String aId, String aValue) {
		trace(aMethod, aId, aValue, null, null);
	}

	/**
	 * Trace a method with specified level
	 * @param aMethod
	 *          method to trace
	 * @param aId
	 *          Id of description or null
	 * @param aValue
	 *          value of description
	 * @param aLevel
	 *          DEBUG|CALL>ERROR
	 */
	protected void trace(String aMethod, String aId, String aValue, int aLevel) {
		trace(aMethod, aId, aValue, null, null, aLevel);
	}

	/**
	 * Trace a method
	 * @param aMethod
	 *          method to trace
	 * @param aId
	 *          1st Id of description or null
	 * @param aValue1
	 *          value of 1st description or null
	 * @param aId2
	 *          2th Id of description or null
	 * @param aValue2
	 *          value of 2th description or null
	 */
	protected void trace(String aMethod, String aId, String aValue1, String aId2, String aValue2) {
		// The default level is 1.
		trace(aMethod, aId, aValue1, aId2, aValue2, 1);
	}

	/**
	 * Trace a method
	 * @param aMethod
	 *          method to trace
	 * @param aId
	 *          1st Id of description or null
	 * @param aValue1
	 *          value of 1st description or null
	 * @param aId2
	 *          2th Id of description or null
	 * @param aValue2
	 *          value of 2th description or null
	 * @param aLevel
	 *          , folloaing levels CALL, ERROR, DEBUG
	 */
	protected void trace(String aMethod, String aId, String aValue1, String aId2, String aValue2, int aLevel) {
		// pTracer must be non-null here; hasTracer() is not consulted.
		if (pTracer.traceLevelFilter(aLevel)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod);
			if (aId != null) {
				wTB.appendDescr(aId, new String[] {aValue1});
			}
			if (aId2 != null) {
				wTB.appendDescr(aId2, new String[] {aValue2});
			}
			pTracer.trace(this, aLevel, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceEndConstructor() {
		// Traced at level 9, with the duration since construction to at most two decimals, e.g.
		// "12.5".
		trace("<init>", LIB_DURATION, getFormatedDuration(), 9);
	}
}
