/*
 * Runtime type annotation naming the process traitement and the subprogram subProg a class is
 * called through; version defaults to 1, and 2 numbers nested parameters as one flat sequence.
 */
package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A class whose objects are the parameters of a call of the subprogram subProg of the process traitement.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface X3Spgm {
	String traitement();

	String subProg();

	/** 2: parameters of nested objects are numbered in one flat sequence */
	int version() default 1;
}
