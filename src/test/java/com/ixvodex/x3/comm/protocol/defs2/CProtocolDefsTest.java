/*
 * Checks the per-protocol definitions held by CProtocolDefs. For 150067, nodes, actions and
 * unmarshalling functions are found by id or name, and unknown ids or protocols give null. For
 * 150066, the bundle must hold as many nodes as the in-code CDefsNodes table, each with the same
 * arg and extend types.
 */
package com.ixvodex.x3.comm.protocol.defs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.protocol.defs.CDefIntId;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefsNodes;

import org.junit.Test;

public class CProtocolDefsTest {

	@Test
	public void findsTheDefinitionsOfAProtocolAndNoneOfAnUnknownOne() {
		CProtocolDef wDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(150067);
		assertEquals(3, wDef.findNode(0x130100).getDefinitionExtends().size());
		assertEquals(3, wDef.findAction(1077).getDefinitionArgs().size());
		assertEquals(96, wDef.findUnMarshFunc("tsrmsg").getDefinitionArgs().get(2).getType());
		assertNull(wDef.findNode(0x123456));
		assertNull(CProtocolDefs.getProtocoleDefs().getProtocolDef(150068));
	}

	/**
	 * The "15006x" bundles hold the definitions of the old in-code tables.
	 */
	@Test
	public void oldTablesMatchThe15006xBundles() {
		CProtocolDef wDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(150066);
		CDefsNodes.prepareDefs(CTracerNull.getInstance());
		assertEquals(CDefsNodes.getNbDefs(), ((CXDefsNodes) wDef.getDefsNodes()).size());
		for (CDefIntId wElem : CDefsNodes.getDefs()) {
			CDefNode wOld = (CDefNode) wElem;
			assertEquals(types(wOld), types(wDef.findNode(wOld.getId())));
		}
	}

	/**
	 * Builds one line per node: the hex id, then a space and each arg type, then " +" and each
	 * extend type. A node without extends gives only its args, so any mismatch between the tables
	 * shows as two differing strings.
	 */
	private static String types(CDefNode aNode) {
		StringBuilder wSB = new StringBuilder(aNode.getHexIdInString());
		for (CDefNodeArg wArg : aNode.getDefinitionArgs()) {
			wSB.append(' ').append(wArg.getTypeInString());
		}
		if (aNode.getDefinitionExtends() != null) {
			for (CDefNodeArg wExtend : aNode.getDefinitionExtends()) {
				wSB.append(" +").append(wExtend.getTypeInString());
			}
		}
		return wSB.toString();
	}
}
