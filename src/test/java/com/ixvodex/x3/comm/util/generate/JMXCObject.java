/*
 * Test JMX bean that holds one observable object and reports its class name; getObjectName always
 * gives null.
 */
package com.ixvodex.x3.comm.util.generate;

import javax.management.ObjectName;

/**
 * Test JMX bean of CObject, found by CMBeanLoader under its generated-bean name.
 */
public class JMXCObject implements JMXCObjectMBean {

	private Object pObservable;

	public Object getObservable() {
		return pObservable;
	}

	public void setObservable(Object aObservable) {
		pObservable = aObservable;
	}

	public String getObservableClassName() {
		// Throws NullPointerException until setObservable has been given an object.
		return pObservable.getClass().getName();
	}

	public ObjectName getObjectName() {
		return null;
	}
}
