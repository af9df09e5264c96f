/*
 * Visitor contract: one call visits a value at an index, the other also says whether it comes
 * before or after the value's children; returning true stops the walk.
 */
package com.ixvodex.util;

/**
 * Visitor called for each value of an ITraversable; returning true stops the traversal.
 */
public interface ITraverser {

	/**
	 * When a value is visited: before or after its children.
	 */
	enum When {
		BEFORE, AFTER
	}

	boolean doWhenTraverse(Object aValue, int aIdx);

	boolean doWhenTraverse(Object aValue, int aIdx, When aWhen);
}
