/*
 * Checks the static helpers of CException on a CCommException that wraps a CException: the why
 * codes of the exception and of its cause, the user message built from message, complements and
 * cause, the short and descriptive strings, the XML form and the first stack line, which here lies
 * in this test class.
 */
package com.ixvodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixvodex.x3.comm.util.CCommException;

public class CExceptionTest {

	@Test
	public void keepsTheCauseWhyAndDescribesComplementsAndCauses() {
		CCommException wE = new CCommException(18, new CException(54, "inner"));
		wE.addComplement("more");
		assertEquals(18, wE.getWhy());
		assertEquals(54, wE.getCauseWhy());
		// The own message comes first, then each complement and the cause message, each indented
		// by two spaces.
		assertEquals("inner\n  more\n  inner", CException.eUserMessagesInString(wE));
		assertEquals("CCommException(18): inner", CException.eMiniInString(wE));
		// Every field starts with a space and ends with the given separator.
		assertEquals(" why=[18]; message=[inner]; complement=[more]", wE.toStringDescr(';'));
		assertEquals("exception", CException.eInXml(wE).getFirstChild().getNextSibling().getNodeName());
		assertTrue(CException.firstIxvodexLineOfStackInString(wE).startsWith(getClass().getName() + '.'));
		assertTrue(CException.numLineOfFirstIxvodexLineOfStack(wE) > 0);
		assertFalse(CException.isValidWhy(-1));
	}
}
