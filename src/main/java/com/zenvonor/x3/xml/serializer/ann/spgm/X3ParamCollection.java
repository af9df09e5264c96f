/*
 * Runtime method annotation for a list parameter, shaped like the scalar one except that dim is a
 * string, empty by default, so it can hold a number or a getter name.
 */
package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A getter of a list parameter; dim is a number, empty (the list size) or the name of the getter of a list whose size it takes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface X3ParamCollection {
	String id();

	String type();

	int size() default 0;

	String dim() default "";

	int paramNum();
}
