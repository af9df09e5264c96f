/*
 * serialize is called once for the class and once for each positioned getter. The position map
 * lets a handler add to an element written before rather than create another; unSerialize sets one
 * member from a value read back.
 */
package com.ixvodex.util.xml.serialiser;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A handler that writes one annotated member (a getter, or the class itself) of an object as an
 * XML element, and sets a member from a read value of type T.
 */
public interface IXSerialiserHandlerXml<T> extends ISerialiserHandler {

	/**
	 * @param aMapFather
	 *            elements already written, by parameter position
	 * @param aLangReflect
	 *            the Method or the Class annotated by aAnnotations
	 * @param aRoot
	 *            the element the written elements go in
	 * @param aChild
	 *            the element written before for this position, to add to; null for a new one
	 * @return the element written, null when none
	 */
	Element serialize(Object aObject, Map<Integer, Object> aMapFather, Object aLangReflect, List<Annotation> aAnnotations, Element aRoot,
			Element aChild) throws Exception;

	/**
	 * aLangReflect is the member to set, as given to serialize.
	 */
	void unSerialize(Object aObject, Object aLangReflect, T aValue, List<Annotation> aAnnotations) throws Exception;
}
