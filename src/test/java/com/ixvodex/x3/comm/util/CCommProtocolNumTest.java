/*
 * Checks the two forms of a protocol number: "15000A" gives 150065, "14000Z" gives 140090 and
 * 150067 gives back "15000C". Strings that are too short, hold a dot or other wrong characters, or
 * end in an unaccepted letter, such as "15000D", make newFromProtocolNum throw CCommException.
 */
package com.ixvodex.x3.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import org.junit.Test;

public class CCommProtocolNumTest {

	private static final ITracer TRACER = CTracerNull.getInstance();

	@Test
	public void convertsTheServerFormsAndRefusesBadOnes() throws Exception {
		assertEquals(150065, CCommProtocolNum.newFromProtocolNum(TRACER, "15000A").getProtocolNum());
		assertEquals(140090, CCommProtocolNum.newFromProtocolNum(TRACER, "14000Z").getProtocolNum());
		assertEquals("15000C", CCommProtocolNum.newFromProtocolNum(TRACER, "150067").getRemoteProtocolNumSrv());
		for (String wBad : new String[] { "140", "150.65", "15x00A", "14000@", "999xxB", "15000D" }) {
			assertThrows(wBad, CCommException.class, () -> CCommProtocolNum.newFromProtocolNum(TRACER, wBad));
		}
	}
}
