/*
 * Runtime method annotation giving a scalar parameter its id, type, size (default 0), dimension
 * (default 1) and its parameter number paramNum.
 */
package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A getter (and its setter) of a scalar parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface X3Param {
	String id();

	String type();

	int size() default 0;

	int dim() default 1;

	int paramNum();
}
