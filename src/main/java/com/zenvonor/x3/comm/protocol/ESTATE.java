/*
 * RUNNING is the default kind; the first START begins the reading.
 */
package com.zenvonor.x3.comm.protocol;

/**
 * Kind of a state: where the reading starts, goes on, or ends.
 */
public enum ESTATE {
	START, RUNNING, END
}
