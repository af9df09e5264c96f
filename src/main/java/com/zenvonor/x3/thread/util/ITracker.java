package com.zenvonor.x3.thread.util;

/**
 * A monitor that CHandlerThread notifies after each batch of requests.
 */
public interface ITracker {
}
