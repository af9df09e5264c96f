/*
 * Any segKind text other than SEGNODE makes valueOf fail.
 */
package com.zenvonor.x3.comm.protocol;

/**
 * Kind of the segment read in a state.
 */
public enum SEGMENTKIND {
	SEGNODE
}
