/*
 * Lets an object write its description into a shared builder, so nested objects chain addDescrInSB
 * calls, while toStringDescr gives the description alone.
 */
package com.ixvodex.util;

/**
 * An object that describes itself as " id=[value]" items in a StringBuilder.
 */
public interface IDescriber {

	StringBuilder addDescrInSB(StringBuilder aSB);

	/**
	 * @return the initial capacity of the builder used by toStringDescr
	 */
	int getLengthOfDescr();

	String toStringDescr();
}
