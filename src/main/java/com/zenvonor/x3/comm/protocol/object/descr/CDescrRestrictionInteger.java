/*
 * Integer range facet of an XSD restriction: intialise reads the inclusive bounds from the
 * restriction element and isMatch tests a value against them.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CDescrRestrictionInteger extends CDescrRestriction {
	/**
	 * The -1 defaults never take part in a check: intialise replaces both before initialized is
	 * set.
	 */
	private int min = -1;
	private int max = -1;
	boolean initialized = false;

	public CDescrRestrictionInteger(Element restricton) {
		super(restricton);
	}

	public CDescrRestrictionInteger() {

	}

	/**
	 * Reads the bounds from the minInclusive and maxInclusive facets; a missing one sets no bound.
	 */
	@Override
	protected void intialise() {
		min = Integer.MIN_VALUE;
		max = Integer.MAX_VALUE;
		for (Node wItem = getRestriction().getFirstChild(); wItem != null; wItem = wItem.getNextSibling()) {
			// contains matches prefixed facet names such as "xs:minInclusive".
			if (wItem.getNodeName().contains("minInclusive")) {
				min = CXStringUtils.strToInt(((Element) wItem).getAttribute("value"), min);
			} else if (wItem.getNodeName().contains("maxInclusive")) {
				max = CXStringUtils.strToInt(((Element) wItem).getAttribute("value"), max);
			}
		}
		initialized = true;
	}

	@Override
	public boolean isMatch(String aValue) {
		// Until intialise has run, every value matches.
		if (initialized == false)//pas de restriction
		{
			return true;
		}
		int value = CXStringUtils.strToInt(aValue, -1);
		// With bounds 1 and 10, "5" matches and "11" does not.
		if (value >= min && value <= max) {
			return true;
		}
		return false;
	}

}
