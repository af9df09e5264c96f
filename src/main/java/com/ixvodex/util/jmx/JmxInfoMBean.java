/*
 * Exposes through JMX a name and a count of creations as text.
 */
package com.ixvodex.util.jmx;

/**
 * JMX interface of JmxInfo: its name and the bean creations per observable class.
 */
public interface JmxInfoMBean {

	String getName();

	String getNbCreate();
}
