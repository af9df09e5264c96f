/*
 * Receives each segment a connection reads, and names itself through whichListnerAmI.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

/**
 * Is told of the segments that a connection reads.
 */
public interface ISegmentListner {

	boolean listenSegment(CSegment aSegment) throws CCommException;

	String whichListnerAmI();
}
