/*
 * Runtime method annotation for a getter of parameter-holding objects: paramNum is the first
 * number, isCollection (default false) marks a list, and dim defaults to empty.
 */
package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A getter of an object (or a list of objects) whose class holds parameters, numbered from paramNum on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface X3ParamObject {
	int paramNum();

	boolean isCollection() default false;

	String dim() default "";
}
