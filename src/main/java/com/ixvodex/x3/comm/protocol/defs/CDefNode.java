/*
 * Holds one node definition, built from a hexadecimal id and fixed attributes, with descriptions
 * and extends added after construction. The numeric id drives getHeaderSize, which decides how
 * much of the hex id getDecodedIdInString shows. addXmlViewInBuffer writes the whole definition,
 * including its unmarshal function and extends, for the XML dump.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CXmlFacilities;

/**
 * A node definition: its id in six hexadecimal digits (three bytes), its name, level, kind, the
 * unmarshal function of its arguments, the client handler and its extends.
 */
public class CDefNode extends CDefIntId {

	private final int pId;
	private final String pHexId;
	private final String pName;
	private final String pLevel;
	private final String pKind;
	private final CDefUnMarshFunc pDefUnMarshFunc;
	private final String pWinFunc;
	/**
	 * Both descriptions default to empty, so the XML view always writes the serv and cli elements.
	 */
	private String pServDescr = "";
	private String pCliDescr = "";
	private CDefNodeExtends pDefinitionExtends = null;

	public CDefNode(String aHexId, String aName, String aLevel, String aKind, CDefUnMarshFunc aDefUnMarshFunc,
			String aWinFunc) {
		// The hex text must parse in base 16, e.g. "0E1500" gives 0x0E1500; the text itself is
		// kept for display.
		pId = Integer.parseInt(aHexId, 16);
		pHexId = aHexId;
		pName = aName;
		pLevel = aLevel;
		pKind = aKind;
		pDefUnMarshFunc = aDefUnMarshFunc;
		pWinFunc = aWinFunc;
	}

	/**
	 * The container is created on first use, so getDefinitionExtends stays null until an extend
	 * is added.
	 */
	public void addDefinitionExtend(String aType, String aInfo) {
		if (pDefinitionExtends == null)
			pDefinitionExtends = new CDefNodeExtends();
		pDefinitionExtends.addExtend(new CDefNodeExtend(aType, aInfo));
	}

	/**
	 * Emits a defnode element with its attributes around the descriptions, the unmarshal function
	 * and the extends.
	 */
	StringBuilder addXmlViewInBuffer(StringBuilder aSB) {
		aSB.append('<').append("defnode");
		CStringFacilities.addInStringAttributs(aSB, "id", pHexId);
		CStringFacilities.addInStringAttributs(aSB, "name", pName);
		CStringFacilities.addInStringAttributs(aSB, "level", pLevel);
		CStringFacilities.addInStringAttributs(aSB, "kind", pKind);
		CStringFacilities.addInStringAttributs(aSB, "wfunc", pWinFunc);
		aSB.append('>');
		aSB.append(CXmlFacilities.genXmlOneTagFlow("serv", pServDescr));
		aSB.append(CXmlFacilities.genXmlOneTagFlow("cli", pCliDescr));
		// Nodes without an unmarshal function get no unmarsh element.
		if (pDefUnMarshFunc != null)
			pDefUnMarshFunc.addXmlViewInBuffer(aSB);
		if (pDefinitionExtends != null) {
			for (CDefNodeExtend wExtend : pDefinitionExtends) {
				wExtend.addXmlViewInBuffer(aSB, "extend");
			}
		}
		return aSB.append("</defnode>");
	}

	public String getCliDescription() {
		return pCliDescr;
	}

	/**
	 * The header bytes of the id, in hexadecimal joined by '.', e.g. "0E.15" or "0E.01.08".
	 */
	public String getDecodedIdInString() {
		StringBuilder wSB = new StringBuilder(8);
		// Takes two hex characters per header byte: "0E1500" has header size 2 and gives "0E.15",
		// while "0E0108" gives "0E.01.08".
		for (int wI = 0; wI < getHeaderSize(); wI++) {
			if (wI > 0)
				wSB.append('.');
			wSB.append(pHexId, 2 * wI, 2 * wI + 2);
		}
		return wSB.toString();
	}

	/**
	 * Null when the node has no unmarshal function; a function without arguments gives an empty list.
	 */
	public CDefNodeArgs getDefinitionArgs() {
		return (pDefUnMarshFunc != null) ? pDefUnMarshFunc.getDefinitionArgs() : null;
	}

	/**
	 * This is null until addDefinitionExtend has been called.
	 */
	public CDefNodeExtends getDefinitionExtends() {
		return pDefinitionExtends;
	}

	@Override
	public Integer getDefId() {
		return pId;
	}

	/**
	 * Sub-nodes (a third byte other than 0, as 0E0108) have a three-byte header, the others two.
	 */
	public int getHeaderSize() {
		// Example: 0x0E0108 has low byte 08, so 3; 0x0E1500 has low byte 00, so 2.
		return ((pId & 0xFF) != 0) ? 3 : 2;
	}

	public String getHexIdInString() {
		return pHexId;
	}

	public int getId() {
		return pId;
	}

	/**
	 * The hexadecimal id and the name, e.g. "0E1500|ND_CLT".
	 */
	public String getIdInString() {
		return pHexId + '|' + pName;
	}

	public String getKindLibInString() {
		return pKind;
	}

	public String getLevelInString() {
		return pLevel;
	}

	public void setCliDescr(String aCliDescr) {
		pCliDescr = aCliDescr;
	}

	public void setServDescr(String aServDescr) {
		pServDescr = aServDescr;
	}
}
