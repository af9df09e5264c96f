package com.ixvodex.x3.comm.util;

/**
 * What starts a sequence that runs asynchronously (see CSequence.runSequenceAsync).
 */
public interface ISequenceLauncher {
}
