/*
 * Represents a node segment: a three-byte big-endian node id followed by the arguments of the node
 * definition. load reads the id and looks the node up in the protocol. It builds a
 * CSegmentNodeExtended when the definition has extends and a plain node otherwise, then fills the
 * arguments, and any extends, from offset 3. The public constructor never has extends.
 * isNodeWaitUser and setAutoReplied share pAutoReplied to tell whether a message box still waits
 * for the user.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * A node segment: the node id in three bytes, then the arguments of its definition.
 */
public class CSegmentNode extends CSegmentArgs {

	static final int ID_LENGTH = 3;
	/**
	 * Level string that marks a request node.
	 */
	static final String LEVEL_REQUEST = "Req";
	/** The message box, which waits for the button of the user unless it is replied automatically. */
	static final int NODE_OBOXI = 0xE0108;

	private final CDefNode pDefNode;
	/**
	 * Set once by setAutoReplied and never cleared.
	 */
	private boolean pAutoReplied = false;

	public CSegmentNode(ITracer aTracer, CDefNode aDefNode) throws CCommException {
		this(aTracer, aDefNode, null);
	}

	/**
	 * aDefExtends may be null, giving a node with no extends.
	 */
	CSegmentNode(ITracer aTracer, CDefNode aDefNode, CDefNodeExtends aDefExtends) throws CCommException {
		super(aTracer, true, ESegmentKind.SEGNODE, aDefNode.getIdInString(), aDefNode.getDefinitionArgs(), aDefExtends);
		pDefNode = aDefNode;
	}

	/**
	 * The node in aBody, extended when its definition has extends.
	 */
	static CSegmentNode load(ITracer aTracer, int aProtocolNum, byte[] aBody) throws CCommException {
		// Big-endian: the bytes 0E 01 08 give 0xE0108.
		int wId = ((aBody[0] & 0xFF) << 16) | ((aBody[1] & 0xFF) << 8) | (aBody[2] & 0xFF);
		CDefNode wDefNode = getProtocolDef(aProtocolNum).findNode(wId);
		if (wDefNode == null)
			throw new CCommException(5, "unknown node [" + Integer.toHexString(wId) + "] in protocol " + aProtocolNum);
		// The subclass is chosen here, so a definition with extends always loads them after the
		// arguments.
		CSegmentNode wSegment = (wDefNode.getDefinitionExtends() != null) ? new CSegmentNodeExtended(aTracer, wDefNode)
				: new CSegmentNode(aTracer, wDefNode);
		wSegment.load(aBody, ID_LENGTH);
		return wSegment;
	}

	public int getNodeId() {
		return pDefNode.getId();
	}

	public String getNodeIdInString() {
		return pDefNode.getIdInString();
	}

	int getSerializedLength() {
		return ID_LENGTH + super.getSerializedLength();
	}

	public boolean isNodeLevelRequest() {
		return LEVEL_REQUEST.equals(pDefNode.getLevelInString());
	}

	public boolean isNodeWaitUser() {
		// True only for NODE_OBOXI before setAutoReplied is called.
		return (getNodeId() == NODE_OBOXI) && !pAutoReplied;
	}

	int serialize(byte[] aStream, int aOffset) {
		int wId = getNodeId();
		// Each shift leaves the wanted byte in the low eight bits, writing the id in the same
		// order load reads it.
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wId >> 16);
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wId >> 8);
		aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, wId);
		return super.serialize(aStream, aOffset);
	}

	public void setAutoReplied() {
		pAutoReplied = true;
	}
}
