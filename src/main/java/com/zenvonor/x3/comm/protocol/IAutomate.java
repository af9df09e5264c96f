package com.zenvonor.x3.comm.protocol;

/**
 * The reading automaton of a comm client.
 */
public interface IAutomate {
}
