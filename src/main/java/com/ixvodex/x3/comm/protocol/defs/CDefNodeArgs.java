/*
 * Ordered list of argument definitions, iterated in insertion order.
 */
package com.ixvodex.x3.comm.protocol.defs;

import java.util.ArrayList;

/**
 * The arguments of an unmarshal function, in stream order.
 */
public class CDefNodeArgs extends ArrayList<CDefNodeArg> {
	private static final long serialVersionUID = 1L;
}
