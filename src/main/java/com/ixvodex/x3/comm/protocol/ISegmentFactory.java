package com.ixvodex.x3.comm.protocol;

/**
 * Builds the segments read in a state of a list of states.
 */
public interface ISegmentFactory {
}
