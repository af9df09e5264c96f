/*
 * Runtime-retained method annotation, so the name can be read by reflection; name has no default
 * and must be given.
 */
package com.zenvonor.x3.thread.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a handler object that CHandlerThread runs for requests of this name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HandlerThread {
	String name();
}
