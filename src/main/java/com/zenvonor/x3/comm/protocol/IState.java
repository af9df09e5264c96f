package com.zenvonor.x3.comm.protocol;

/**
 * A state of a list of states.
 */
public interface IState {
}
