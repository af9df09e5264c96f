/*
 * Holds one unmarshal function. Arguments and results are appended in order through
 * addDefinitionArg and addDefinitionResult. addXmlViewInBuffer writes them back in that order,
 * arguments before results.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.CStringFacilities;

/**
 * An unmarshal function: the arguments that a node or an action carries, in stream order, and
 * the results that a synchronous reply returns.
 */
public class CDefUnMarshFunc extends CDefStringId {

	private final String pId;
	private final String pInfo;
	private final CDefNodeArgs pDefinitionArgs = new CDefNodeArgs();
	private final CDefNodeArgs pDefinitionResults = new CDefNodeArgs();

	public CDefUnMarshFunc(String aId, String aInfo) {
		pId = aId;
		pInfo = aInfo;
	}

	public void addDefinitionArg(String aType, String aInfo, String aArgId) {
		pDefinitionArgs.add(new CDefNodeArg(aType, aInfo, aArgId));
	}

	public void addDefinitionResult(String aType, String aInfo) {
		// Every result gets the id "result", so results are told apart only by their order.
		pDefinitionResults.add(new CDefNodeArg(aType, aInfo, "result"));
	}

	/**
	 * Emits an unmarsh element with id and info around its args and results.
	 */
	public StringBuilder addXmlViewInBuffer(StringBuilder aSB) {
		aSB.append('<').append("unmarsh");
		CStringFacilities.addInStringAttributs(aSB, "id", pId);
		CStringFacilities.addInStringAttributs(aSB, "info", pInfo);
		aSB.append('>');
		for (CDefNodeArg wArg : pDefinitionArgs) {
			wArg.addXmlViewInBuffer(aSB, "arg");
		}
		for (CDefNodeArg wResult : pDefinitionResults) {
			wResult.addXmlViewInBuffer(aSB, "result");
		}
		return aSB.append("</unmarsh>");
	}

	/**
	 * Returns the held list, so changes made through it change this function.
	 */
	public CDefNodeArgs getDefinitionArgs() {
		return pDefinitionArgs;
	}

	@Override
	public String getDefId() {
		return pId;
	}

	public String getId() {
		return pId;
	}

	/**
	 * Initial capacity for a description: a fixed part plus a share per argument.
	 */
	public int getLengthOfDescr() {
		return 32 + 32 * pDefinitionArgs.size();
	}

	/**
	 * Initial capacity for the XML view: a fixed part plus a share per argument and result.
	 */
	public int getLengthOfXml() {
		return 64 + 64 * (pDefinitionArgs.size() + pDefinitionResults.size());
	}
}
