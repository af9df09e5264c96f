package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/**
 * <code>CObjectBase</code> is a <code>CObject</code> with a logger and resources.
 */
public class CObjectBase extends CObject implements IDescriber, ITraceDescriber {

	protected static String buildObjectBaseId(Class<?> aClass) {
		return buildObjectBaseId(null, aClass);
	}

	protected static String buildObjectBaseId(String aId, Class<?> aClass) {
		// Same format as buildObjectId.
		return buildObjectId(aId, aClass);
	}

	/**
	 * To log main events
	 */
	protected IFormatedLog pLogger = null;

	/**
	 * To configure/translate this <code>CObjectBase</code>
	 */
	protected CResources pResources = null;

	/**
	 * Constructor with the tracing facility of given <code>CObjectBase</code>. It will be member of <code>CObjectBase</code> tree,
	 * and will clone Id of <code>CObjectBase</code>.
	 * @param aFather
	 *          of the built <code>CObjectBase</code>
	 */
	public CObjectBase(CObjectBase aFather) {
		// aFather must be non-null. The child takes the father's Id.
		this(aFather, aFather.getId());
	}

	/**
	 * Constructor with the tracing facility of given <code>CObjectBase</code>. It will be member of <code>CObjectBase</code> tree.
	 * @param aFather
	 *          of the built <code>CObjectBase</code>
	 * @param aId
	 *          of the object or null
	 */
	public CObjectBase(CObjectBase aFather, String aId) {
		super(aFather, aId);
		// Logger and resources are the father's references. Replacing one in the father later does
		// not reach this child.
		pLogger = aFather.getLogger();
		pResources = aFather.getResources();
	}

	/**
	 * Constructor for <code>CObjectBase</code> without resources.
	 * @param aTracer
	 *          to trace
	 * @param aLogger
	 *          to log
	 * @param aId
	 *          of this <code>CObjectBase</code>
	 */
	public CObjectBase(ITracer aTracer, IFormatedLog aLogger, String aId) {
		this(aTracer, aLogger, null, aId);
	}

	/**
	 * Main constructor for <code>CObjectBase</code>
	 * @param aTracer
	 *          to trace
	 * @param aLogger
	 *          to log
	 * @param aResources
	 *          to read
	 * @param aId
	 *          of this <code>CObjectBase</code>
	 */
	public CObjectBase(ITracer aTracer, IFormatedLog aLogger, CResources aResources, String aId) {
		// No father here, so getFather() returns the CObject sentinel.
		super(aTracer, aId);
		pLogger = aLogger;
		pResources = aResources;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Adds only the Id. Logger and resources are not described.
		super.addDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		return aTB;
	}

	/**
	 * @return father of this <code>CObjectBase</code>
	 */
	public CObjectBase getFatherBase() {
		// Call only when hasFather() is true. A root's father is the plain CObject sentinel, and
		// this cast then throws ClassCastException.
		return (CObjectBase) super.getFather();
	}

	/**
	 * @return the logger of this <code>CobjectBase</code>
	 */
	public IFormatedLog getLogger() {
		return pLogger;
	}

	/**
	 * @return the resources to configure/translate this <code>CObjectBase</code>, null by default
	 */
	public CResources getResources() {
		return pResources;
	}

	/**
	 * @return hasLogger
	 */
	public boolean hasLogger() {
		if (getLogger() != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return has resources
	 */
	public boolean hasResources() {
		if (getResources() != null) {
			return true;
		}
		return false;
	}

	protected void setLogger(IFormatedLog aLogger) {
		pLogger = aLogger;
	}

	/**
	 * @param aResources
	 *          the resources to configure/translate this <code>CObjectBase</code>
	 */
	public void setResources(CResources aResources) {
		pResources = aResources;
	}
}
