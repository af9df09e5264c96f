/*
 * Base for field-value checks built from a schema restriction element; subclasses read the element
 * in intialise and test values in isMatch.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import org.w3c.dom.Element;

/**
 * A check of a field value read from an xs:restriction element.
 */
public abstract class CDescrRestriction {

	private Element pRestriction;

	public CDescrRestriction() {
		super();
	}

	public CDescrRestriction(Element aRestriction) {
		this();
		setRestriction(aRestriction);
	}

	public Element getRestriction() {
		return pRestriction;
	}

	public void setRestriction(Element aRestriction) {
		pRestriction = aRestriction;
		// intialise runs after every set, so the new element is already stored when it runs.
		intialise();
	}

	protected abstract void intialise();

	public abstract boolean isMatch(String aValue);
}
