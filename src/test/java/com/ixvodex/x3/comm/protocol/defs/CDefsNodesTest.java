/*
 * Checks the in-code definition tables: CDefsNodes and CDefsActions find definitions by id, with
 * their arg and extend types, and the node count is 68. It also checks that
 * CDefDumpeOfDefs.dumpAllNodes writes XML holding one defnode element per node.
 */
package com.ixvodex.x3.comm.protocol.defs;

import static org.junit.Assert.assertEquals;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class CDefsNodesTest {

	private static final ITracer TRACER = CTracerNull.getInstance();

	@Test
	public void oldTablesGiveNodesActionsAndTheirXml() throws Exception {
		CDefNode wNode = CDefsNodes.findNode(TRACER, 0x0E0108);
		// The id prints as six hex digits joined to the name by '|', and in decoded form as its
		// three bytes separated by dots.
		assertEquals("0E0108|NDOBOXI", wNode.getIdInString());
		assertEquals("0E.01.08", wNode.getDecodedIdInString());
		assertEquals(96, wNode.getDefinitionArgs().get(2).getType());
		assertEquals(68, CDefsNodes.getNbDefs());
		CDefAction wAction = CDefsActions.findAction(TRACER, 1077);
		assertEquals(93, wAction.getDefinitionExtends().get(0).getType());
		String wXml = CDefDumpeOfDefs.dumpAllNodes(TRACER);
		// Parsing with a DOM builder also proves the dump is well-formed XML.
		Document wDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(wXml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(68, wDoc.getElementsByTagName("defnode").getLength());
	}
}
