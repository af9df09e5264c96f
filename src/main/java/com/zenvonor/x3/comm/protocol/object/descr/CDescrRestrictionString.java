/*
 * Maximum-length facet of a string-based XSD restriction, read from the maxLength child and
 * checked by isMatch.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CDescrRestrictionString extends CDescrRestriction {

	private int maxLength = -1;

	public CDescrRestrictionString(Element restricton) {
		super(restricton);
	}

	public CDescrRestrictionString() {

	}

	@Override
	public boolean isMatch(String aValue) {
		// -1 : pas de longueur maximale
		if (maxLength == -1 || aValue.length() <= maxLength)
			return true;
		return false;
	}

	@Override
	protected void intialise() {
		// Only restrictions whose base contains "string", such as "xs:string", are read; any other
		// base leaves the length unlimited.
		if (getRestriction().getAttribute("base").contains("string")) {
			// The loop stops once maxLength holds a value other than -1.
			for (int i = 0; i < getRestriction().getChildNodes().getLength() && maxLength == -1; i++) {
				Node wItem = getRestriction().getChildNodes().item(i);
				if (wItem instanceof Element) {
					if (wItem.getNodeName().contains("maxLength")) {
						maxLength = CXStringUtils.strToInt(((Element) wItem).getAttribute("value"), -1);
					}
				}
			}
		}

	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

}
