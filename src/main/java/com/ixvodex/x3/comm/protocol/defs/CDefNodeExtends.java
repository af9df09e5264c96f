/*
 * Ordered list of extends, added one by one and described as type and info pairs.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.CStringFacilities;

import java.util.ArrayList;

/**
 * The extends of a node or an action, in stream order.
 */
public class CDefNodeExtends extends ArrayList<CDefNodeExtend> {
	private static final long serialVersionUID = 1L;

	public void addExtend(CDefNodeExtend aDefNodeExtend) {
		add(aDefNodeExtend);
	}

	/**
	 * Writes one entry per extend, keyed by its type name with its info as the value.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		for (CDefNodeExtend wExtend : this) {
			CStringFacilities.addInStringDescr(aSB, wExtend.getTypeInString(), wExtend.getInfo());
		}
		return aSB;
	}
}
