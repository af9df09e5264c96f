/*
 * Describes one queued call by handler, method name and arguments, and performs it through
 * reflection.
 */
package com.zenvonor.x3.thread.util;

import java.lang.reflect.Method;

/**
 * A request queued to a CHandlerThread: the handler object, the name of its method and the
 * parameters.
 */
public interface IHandlerThreadRequest {

	Object getHandlerObject();

	String getMethod();

	Object[] getParameter();

	/**
	 * Invokes aMethod on the handler object with the parameters.
	 */
	default Object invokeMethod(Method aMethod) throws Exception {
		// Method.invoke wraps anything the method throws in InvocationTargetException.
		return aMethod.invoke(getHandlerObject(), getParameter());
	}
}
