package com.ixvodex.util.xml.serialiser;

/**
 * A handler that turns the annotated members of an object into output, and back.
 */
public interface ISerialiserHandler {
}
