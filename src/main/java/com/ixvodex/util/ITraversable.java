package com.ixvodex.util;

/**
 * Holder of values that an ITraverser can visit.
 */
public interface ITraversable {

	/**
	 * @return true when the traverser stopped the traversal
	 */
	boolean traverseChilds(ITraverser aTraverser);
}
