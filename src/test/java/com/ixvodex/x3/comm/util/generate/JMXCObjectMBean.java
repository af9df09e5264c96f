/*
 * Empty interface that JMXCObject implements, adding nothing to IJmxObjectMBean.
 */
package com.ixvodex.x3.comm.util.generate;

import com.ixvodex.util.jmx.IJmxObjectMBean;

public interface JMXCObjectMBean extends IJmxObjectMBean {
}
