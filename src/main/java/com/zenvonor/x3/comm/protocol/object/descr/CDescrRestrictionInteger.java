package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXStringUtils;

import org.w3c.dom.Element;

/**
 * Range check on an integer value. While initialized is false, isMatch accepts every value.
 */
public class CDescrRestrictionInteger extends CDescrRestriction {
	private final int min = -1;
	private final int max = -1;
	boolean initialized = false;

	public CDescrRestrictionInteger(Element restricton) {
		super(restricton);
	}

	public CDescrRestrictionInteger() {

	}

	@Override
	protected void intialise() {
	}

	@Override
	public boolean isMatch(String aValue) {
		if (initialized == false)//pas de restriction
		{
			return true;
		}
		int value = CXStringUtils.strToInt(aValue, -1);
		if (value >= min && value <= max) {
			return true;
		}
		return false;
	}

}
