package com.ixvodex.x3.comm.protocol;

/**
 * What builds the segments of one state of a segment state list.
 */
public interface ISegmentFactory {
}
