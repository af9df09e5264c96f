/*
 * Writes an object as a DOM tree. The handler from getHandler makes the root from the class
 * annotations. serializeSub then asks it for one element per getter that mustSerialised accepts
 * and getPosition places, in rising position. Elements are kept in a map by absolute position, so
 * an element already there is handed back as aChild and reused instead of a second one being
 * added. Reading back is left to unSerialize.
 */
package com.ixvodex.util.xml.serialiser;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an object as XML through its handler (root element from the class annotations, a child
 * element per serialised getter, by position) and reads it back from values of type T.
 */
public abstract class CXSerialiserXmlTo<T> {

	private final ITracer pTracer = CTracerNull.getInstance();

	/**
	 * Must return a CXSerialiserHandlerXmlTo, since getXmlHandler casts the result.
	 */
	public abstract ISerialiserHandler getHandler(Object aObject);

	/**
	 * @return the position of the getter among the parameters, -1 when it is none
	 */
	public abstract int getPosition(Method aMethod);

	public abstract boolean mustSerialised(Object aObject);

	public abstract Object unSerialize(T aValues, Object aObject) throws Exception;

	protected void trace(String aLine) {
		pTracer.trace(this, 9, aLine);
	}

	private CXSerialiserHandlerXmlTo<?> getXmlHandler(Object aObject) {
		return (CXSerialiserHandlerXmlTo<?>) getHandler(aObject);
	}

	/**
	 * @return the root element, in a new document; null when the class gives none
	 */
	public Element serialize(Object aObject) throws Exception {
		// Each call makes a new document and gives it to the handler before anything is written.
		Document wDom = new CXDomUtils().getDom();
		CXSerialiserHandlerXmlTo<?> wHandler = getXmlHandler(aObject);
		wHandler.setDomBuilder(wDom);
		// For the root the handler gets the class as aLangReflect, and no map, root or child; a
		// null result skips the getters entirely.
		Element wRoot = wHandler.serialize(aObject, null, aObject.getClass(), Arrays.asList(aObject.getClass().getAnnotations()), null, null);
		if (wRoot != null) {
			wDom.appendChild(wRoot);
			// The root's children start at position 0 and get no dim or nb attribute.
			serializeSub(aObject, new TreeMap<Integer, Object>(), 0, wRoot, -1, -1);
		}
		return wRoot;
	}

	/**
	 * Writes the getters of aObject in aRoot, their positions counted from aParamBase.
	 * 
	 * @param aDim
	 *            the dim attribute of the elements written, when not negative
	 * @param aNb
	 *            the nb attribute of the elements written, when not negative
	 */
	public void serializeSub(Object aObject, Map<Integer, Object> aMapFather, int aParamBase, Element aRoot, int aDim, int aNb) throws Exception {
		List<Method> wMethods = new ArrayList<Method>();
		for (Method wMethod : aObject.getClass().getMethods()) {
			// getMethods includes inherited public methods. getPosition is asked again for the
			// sort and for each entry, so it must give the same answer every time.
			if (mustSerialised(wMethod) && getPosition(wMethod) >= 0) {
				wMethods.add(wMethod);
			}
		}
		// List.sort is stable, so getters with the same position keep getMethods order, which the
		// JDK leaves unspecified.
		wMethods.sort(Comparator.comparingInt(this::getPosition));
		CXSerialiserHandlerXmlTo<?> wHandler = getXmlHandler(aObject);
		for (Method wMethod : wMethods) {
			// Example: with aParamBase 10, a getter at position 2 files its element under 12.
			int wPos = aParamBase + getPosition(wMethod);
			Element wChild = (Element) aMapFather.get(wPos);
			Element wElt = wHandler.serialize(aObject, aMapFather, wMethod, Arrays.asList(wMethod.getAnnotations()), aRoot, wChild);
			if (wElt == null) {
				continue;
			}
			// Only a new element is appended and recorded; an element written into aChild came
			// from the map and is not appended again.
			if (wChild == null) {
				aRoot.appendChild(wElt);
				aMapFather.put(wPos, wElt);
			}
			// dim and nb go on new and reused elements alike, overwriting any earlier value.
			if (aDim >= 0) {
				wElt.setAttribute("dim", Integer.toString(aDim));
			}
			if (aNb >= 0) {
				wElt.setAttribute("nb", Integer.toString(aNb));
			}
		}
	}
}
