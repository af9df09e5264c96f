/*
 * Gives the id under which an object is registered for observation.
 */
package com.ixvodex.util;

/**
 * An object observable through JMX under an id.
 */
public interface IIdentifiable {

	String getIdObservable();
}
