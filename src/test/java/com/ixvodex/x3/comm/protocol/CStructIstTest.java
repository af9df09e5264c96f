/*
 * Checks that CStructIst parses its text forms, adding ",0" when the last part is left out, and
 * refuses other forms with IllegalArgumentException. It also checks that CStructIstDatas writes
 * the expected bytes.
 */
package com.ixvodex.x3.comm.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;

import org.junit.Test;

public class CStructIstTest {

	private static final ITracer TRACER = CTracerNull.getInstance();

	@Test
	public void istParsesItsFormsAndRefusesOthers() {
		assertEquals("A,@,@0,0", new CStructIst(TRACER, true, "A,@,@0").toStringDescr());
		assertEquals("B,A,A1,0", new CStructIst(TRACER, true, "B,A,A1,0").toStringDescr());
		// A three-character third part and a form of only two parts are both refused.
		assertThrows(IllegalArgumentException.class, () -> new CStructIst(TRACER, true, "B,A,A12,0"));
		assertThrows(IllegalArgumentException.class, () -> new CStructIst(TRACER, true, "B,A"));
	}

	@Test
	public void istDatasWriteTheRootIstThenTheValue() {
		CStructIstDatas wDatas = new CStructIstDatas(TRACER, 46, 2);
		byte[] wStream = new byte[wDatas.getSerializedLength()];
		// The buffer is sized by getSerializedLength, so any byte too many or too few shows up in
		// the hex string.
		wDatas.serialize(wStream, 0);
		assertEquals(".x41.x40.x40.x30.x00.x00.x2E.x02.x00.x02", CBytesFacilities.byteBufferBin2Hexa(wStream));
	}
}
