/*
 * Delegates every class load to its parent as a plain ClassLoader does, adding only a level-9
 * trace of each requested name.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;

/**
 * Context class loader of the session threads: the classes that a session loads by name (its
 * subprogram engine) are resolved through it.
 */
public class CIxvodexClassLoader extends ClassLoader {

	private final ITracer pTracer;

	public CIxvodexClassLoader(ITracer aTracer, ClassLoader aParent) {
		super(aParent);
		pTracer = aTracer;
	}

	@Override
	protected Class<?> loadClass(String aName, boolean aResolve) throws ClassNotFoundException {
		// The filter comes first so the message string is built only when it will be traced.
		if (pTracer.traceLevelFilter(9)) {
			pTracer.trace(this, 9, "loadClass " + aName);
		}
		return super.loadClass(aName, aResolve);
	}
}
