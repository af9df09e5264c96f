/*
 * Checks that CMBeanLoader registers a CObject as an MBean in the platform MBean server and
 * unregisters it. The attributes of the JMXClass info bean are read to confirm that the creation
 * was counted.
 */
package com.ixvodex.util.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import com.ixvodex.util.CObject;

public class CMBeanLoaderTest {

	@Test
	public void registersAndRemovesBeans() throws Exception {
		MBeanServer wServer = ManagementFactory.getPlatformMBeanServer();
		CMBeanLoader wLoader = CMBeanLoader.getMBeanServer();
		ObjectName wInfo = new ObjectName("com.ixvodex.util.jmx:name=JMXClass");
		// The test relies on the info bean being registered once getMBeanServer has returned.
		assertEquals("ClassCount", wServer.getAttribute(wInfo, "Name"));

		CObject wObservable = new CObject("Obs12");
		ObjectName wPattern = new ObjectName("com.ixvodex.utilObs:*");
		wLoader.addMBean(wObservable);
		// Observables are registered in the com.ixvodex.utilObs domain, so exactly one match shows
		// that addMBean registered this object.
		assertEquals(1, wServer.queryNames(wPattern, null).size());
		// NbCreate is read as a String of counts per class, and here it begins with the entry for
		// CObject.
		assertTrue(((String) wServer.getAttribute(wInfo, "NbCreate")).startsWith("com.ixvodex.util.CObject=("));

		wLoader.removeMBean(wObservable);
		assertEquals(0, wServer.queryNames(wPattern, null).size());
	}
}
