/*
 * Exposes through JMX an observed object, which can be replaced, its class name and an ObjectName.
 */
package com.ixvodex.util.jmx;

import javax.management.ObjectName;

/**
 * A JMX bean that observes one object of the code (its "observable").
 */
public interface IJmxObjectMBean {

	Object getObservable();

	void setObservable(Object aObservable);

	String getObservableClassName();

	ObjectName getObjectName();
}
