/*
 * Forwards the three-argument visit to the two-argument one, so subclasses implement only that and
 * ignore the moment.
 */
package com.ixvodex.util;

/**
 * Base of the traversers that do the same work before and after the children of a value.
 */
public abstract class CTraverser implements ITraverser {

	public boolean doWhenTraverse(Object aValue, int aIdx, When aWhen) {
		return doWhenTraverse(aValue, aIdx);
	}
}
