package com.zenvonor.x3.comm.protocol.object;

/**
 * An empty structure that only has a name.
 */
public class CX3StructureNull extends CX3Structure {

	public CX3StructureNull(String aName) {
		super();
		setElementName(aName);
	}

	@Override
	protected void init(Object aXmlFlow) {
	}

	@Override
	protected IX3Element newSheet(IX3Element aElem) {
		return null;
	}

	@Override
	protected IX3Element newNodeElem(IX3Element aElem) {
		return null;
	}

	@Override
	protected IX3Element newNodeTab(IX3Element aElem) {
		return null;
	}
}
