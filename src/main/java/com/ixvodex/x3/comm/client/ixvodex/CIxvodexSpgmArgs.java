/*
 * Collects the arguments of a subprogram call for the protocol in use. Parameter definitions are
 * appended as groups of shorts and values as CStructResu objects, either by direct calls or by the
 * XML handler fed from toArgs. getArgs then shapes them to the argument and extend counts that the
 * protocol's action 1077 declares.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CXmlParser;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The arguments of a subprogram call (action 1077): its id, the definitions of its parameters and
 * their values, given one by one or read from a &lt;spgm&gt; element.
 */
public class CIxvodexSpgmArgs {

	/**
	 * No resources: messages are then built in English by the handler.
	 */
	public static final CResources NORESOURCES = null;

	/**
	 * Id of the action looked up in the protocol definitions by getArgs.
	 */
	static final int ACTION_CALL_SPGM = 1077;

	/**
	 * The types accepted by convertResuTyp, tried in this order, so the first one that matches
	 * wins.
	 */
	private static final int[] RESU_TYPS = { CStructResu.TYP_NULL, CStructResu.TYP_DEC, CStructResu.TYP_SHORT,
			CStructResu.TYP_DCB, CStructResu.TYP_DATE, CStructResu.TYP_STR, CStructResu.TYP_CLOB, CStructResu.TYP_BLOB };

	/**
	 * Flat list holding 3 shorts per parameter (dim, count, size), or 4 when the protocol also
	 * carries the type.
	 */
	private final ArrayList<Short> pParamDefs = new ArrayList<Short>();
	private final ArrayList<Object> pParamValues = new ArrayList<Object>();
	private final int pProtocolNum;
	private final CResources pResources;
	private String pSpgmId;
	private final ITracer pTracer;

	public CIxvodexSpgmArgs(ITracer aTracer, CResources aResources, String aSpgmId, int aProtocolNum) {
		pTracer = aTracer;
		pResources = aResources;
		pSpgmId = aSpgmId;
		pProtocolNum = aProtocolNum;
	}

	/**
	 * Serialises aElement and reads it as a call.
	 *
	 * @return the arguments of action 1077 for aIst, as the protocol aProtocolNum defines them
	 */
	public static ArrayList<Object> toArgs(ITracer aTracer, String aIst, Element aElement, int aProtocolNum) throws Exception {
		// The subprogram id starts as null and stays so unless setSpgmName is called while the
		// element is parsed.
		CIxvodexSpgmArgs wSpgmArgs = new CIxvodexSpgmArgs(aTracer, NORESOURCES, null, aProtocolNum);
		new CXmlParser(aTracer, new CIxvodexSpgmArgsHandler(aTracer, NORESOURCES, wSpgmArgs)).parse(CDomFacilities.toXml(aElement));
		return wSpgmArgs.getArgs(aIst);
	}

	/**
	 * @return the number of parameters defined
	 */
	public int addOneParamDef(int aDim, int aNbValues, int aSize, int aTyp) {
		// Each value is narrowed to a short, so only numbers within the short range come through
		// unchanged.
		pParamDefs.add((short) aDim);
		pParamDefs.add((short) aNbValues);
		pParamDefs.add((short) aSize);
		boolean wTyped = CIxvodex.isTypeInAckCallDefs(pProtocolNum);
		if (wTyped) {
			// The type is sent offset by 256: a type of 5 is stored as 261.
			pParamDefs.add((short) (256 + aTyp));
		}
		// With a typed protocol, two definitions fill 8 shorts and 8 / 4 gives 2.
		return pParamDefs.size() / (wTyped ? 4 : 3);
	}

	/**
	 * Adds the empty value of aTyp: 0 for a number, no date, an empty text.
	 *
	 * @return the number of values
	 */
	public int addOneParamDefaultValue(int aTyp) {
		// The value is built from an empty string, so what "empty" means for each type is up to
		// CStructResu.
		return addOneParamValue(new CStructResu(pTracer, aTyp, ""));
	}

	/**
	 * @return the number of values
	 */
	public int addOneParamValue(CStructResu aResu) {
		pParamValues.add(aResu);
		return pParamValues.size();
	}

	/**
	 * @return the number of values
	 */
	public int addOneParamValue(int aTyp, String aValue) {
		return addOneParamValue(new CStructResu(pTracer, aTyp, aValue));
	}

	/**
	 * @param aLabel
	 *            a type number ("122") or label ("STR", case ignored)
	 * @throws CCommException
	 *             (54) for an unknown type
	 */
	public int convertResuTyp(String aLabel) throws CCommException {
		// A null label becomes empty and is then matched like any other text.
		String wLabel = (aLabel != null) ? aLabel.trim() : "";
		for (int wTyp : RESU_TYPS) {
			String wTypLib = CStructResu.x3typeToString(wTyp);
			// Only the part after the first '|' of the type's text is compared. When there is no
			// '|', indexOf gives -1 and the whole text is compared.
			if (wLabel.equals(String.valueOf(wTyp)) || wLabel.equalsIgnoreCase(wTypLib.substring(wTypLib.indexOf('|') + 1))) {
				return wTyp;
			}
		}
		// Without resources the error text is a fixed English format, for example "TYP [XYZ]
		// NOT_VALID".
		String wMess = (pResources != NORESOURCES) ? pResources.getMessage(CIxvodexResources.KEYMESS_NOT_AN_RESUTYP, aLabel)
				: String.format("TYP [%s] NOT_VALID", aLabel);
		throw new CCommException(54, wMess);
	}

	/**
	 * The call's arguments, as many as action 1077 has in the protocol (ist, subprogram id, debug
	 * flag 0), then its extends (the definitions, the values).
	 */
	ArrayList<Object> getArgs(String aIst) {
		CDefAction wDefAction = CProtocolDefs.getProtocoleDefs().getProtocolDef(pProtocolNum).findAction(ACTION_CALL_SPGM);
		Object[] wArgs = { aIst, pSpgmId, Integer.valueOf(0) };
		Object[] wExtends = { pParamDefs, pParamValues };
		ArrayList<Object> wList = new ArrayList<Object>();
		// Only as many leading arguments as the action declares are sent: if it declares two, the
		// debug flag 0 is dropped.
		for (int wI = 0, wMax = Math.min(wArgs.length, wDefAction.getDefinitionArgs().size()); wI < wMax; wI++) {
			wList.add(wArgs[wI]);
		}
		// In the same way, the values are left out when the action declares only one extend.
		for (int wI = 0, wMax = Math.min(wExtends.length, wDefAction.getDefinitionExtends().size()); wI < wMax; wI++) {
			wList.add(wExtends[wI]);
		}
		return wList;
	}

	/**
	 * An empty parameter gets one default value.
	 */
	boolean mustAddDefaultvalue() {
		// Always true, so every empty parameter gets its one default value.
		return true;
	}

	void setSpgmName(String aSpgmId) {
		pSpgmId = aSpgmId;
	}
}
