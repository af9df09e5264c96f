/*
 * Loads and caches reading automata. getListOfState keys a static map by "<protocol>_<client>". On
 * first use it parses the class-path resource of that name plus ".xml" into State objects, one per
 * <segment> element, indexed by name. The first state whose kind is START becomes the start state,
 * and findState resolves names. Loads happen under the class lock, so each key is parsed once and
 * later callers share the instance.
 */
package com.zenvonor.x3.comm.protocol;

import com.ixvodex.util.CExceptionInternal;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The reading automaton of a client: the states of a protocol, loaded once per protocol number and
 * client from the resource "&lt;protocol&gt;_&lt;client&gt;.xml" of this package, as Ctester2 prints them.
 */
public class CListOfState implements IAutomate {

	private static final Map<String, CListOfState> sListsOfState = new HashMap<String, CListOfState>();

	private State pStartState = null;
	private final Map<String, State> pStates = new HashMap<String, State>();

	/**
	 * @throws CExceptionInternal
	 *             when the resource is missing or can't be read
	 */
	public static synchronized CListOfState getListOfState(int aProtocolNum, String aClientName) {
		String wId = aProtocolNum + "_" + aClientName;
		CListOfState wListOfState = sListsOfState.get(wId);
		// A failed load throws before the put, so nothing is cached and the next call for the same
		// key tries again.
		if (wListOfState == null) {
			wListOfState = new CListOfState(wId + ".xml");
			sListsOfState.put(wId, wListOfState);
		}
		return wListOfState;
	}

	private static String getText(Element aSegment, String aTag) {
		NodeList wNodes = aSegment.getElementsByTagName(aTag);
		String wText = (wNodes.getLength() > 0) ? wNodes.item(0).getTextContent().trim() : "";
		// A missing tag and blank text both give null; only the first matching descendant is read.
		return wText.isEmpty() ? null : wText;
	}

	private CListOfState(String aResourceName) {
		InputStream wStream = CListOfState.class.getResourceAsStream(aResourceName);
		if (wStream == null) {
			throw new CExceptionInternal("no list of states [" + aResourceName + "]");
		}
		try (wStream) {
			NodeList wSegments = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wStream).getElementsByTagName("segment");
			for (int wI = 0; wI < wSegments.getLength(); wI++) {
				Element wSegment = (Element) wSegments.item(wI);
				String wState = getText(wSegment, "state");
				// A missing <state> defaults to RUNNING. A missing <segKind> makes valueOf fail,
				// and the catch below turns that into a CExceptionInternal for the whole list.
				State wNew = new State(this, getText(wSegment, "name"), (wState != null) ? ESTATE.valueOf(wState) : ESTATE.RUNNING,
						SEGMENTKIND.valueOf(getText(wSegment, "segKind")), null, getText(wSegment, "next"));
				// A later segment with the same name replaces the earlier one in the map.
				pStates.put(wNew.getName(), wNew);
				if (pStartState == null && wNew.getState() == ESTATE.START) {
					// Only the first START kept; with none, getStartState returns null.
					pStartState = wNew;
				}
			}
		} catch (Exception e) {
			throw new CExceptionInternal(e);
		}
	}

	public State findState(String aName) {
		return pStates.get(aName);
	}

	public State getStartState() {
		return pStartState;
	}
}
