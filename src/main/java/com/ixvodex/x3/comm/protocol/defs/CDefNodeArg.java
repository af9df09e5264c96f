/*
 * Holds one argument definition and maps its type name to a numeric code at construction.
 * instaciateDefNodeArg goes the other way, from a code back to a name, and both feed the same
 * constructor.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.CStringFacilities;

/**
 * One argument of an unmarshal function: its id, its type and what it holds. Definitions name the
 * type; the segments work with its code.
 */
public class CDefNodeArg {

	/**
	 * Type names and their codes, arguments first (8x are tables), then the extends (9x).
	 */
	private static final String[] TYPE_NAMES = { "byte", "short", "int", "string", "ist", "istdatas",
			"tbl_byte", "tbl_resu", "tbl_resu_old", "tbl_resu_act", "tbl_short", "tbl_int", "tbl_string",
			"tbl_param", "tbl_booleans", "textutf8", "resu_old", "resu_old_tbl", "short_tbl", "param_tbl",
			"properties", "properties2", "property2" };
	/**
	 * Parallel to TYPE_NAMES: the code at each index belongs to the name at the same index.
	 */
	private static final int[] TYPE_CODES = { 16, 32, 64, 96, 128, 129, 80, 81, 82, 83, 84, 85, 86, 87, 88, 90,
			91, 92, 93, 94, 95, 97, 98 };

	private final String pId;
	private final String pInfo;
	private final String pTypeName;
	private final int pType;

	/**
	 * An unknown type name gets the code 0.
	 */
	public CDefNodeArg(String aType, String aInfo, String aId) {
		pTypeName = aType;
		pInfo = aInfo;
		pId = aId;
		int wType = 0;
		// Linear search by name; when nothing matches, the code stays 0.
		for (int wI = 0; wI < TYPE_NAMES.length; wI++) {
			if (TYPE_NAMES[wI].equals(aType)) {
				wType = TYPE_CODES[wI];
			}
		}
		pType = wType;
	}

	public static CDefNodeArg instaciateDefNodeArg(String aId, int aType) {
		// An unknown code keeps its decimal text as the name, which the constructor then maps to
		// code 0; for example, 99 gives name "99" and type 0.
		String wName = String.valueOf(aType);
		for (int wI = 0; wI < TYPE_CODES.length; wI++) {
			if (TYPE_CODES[wI] == aType) {
				wName = TYPE_NAMES[wI];
			}
		}
		return new CDefNodeArg(wName, "", aId);
	}

	StringBuilder addXmlViewInBuffer(StringBuilder aSB, String aTag) {
		aSB.append('<').append(aTag);
		CStringFacilities.addInStringAttributs(aSB, "id", pId);
		CStringFacilities.addInStringAttributs(aSB, "typ", pTypeName);
		CStringFacilities.addInStringAttributs(aSB, "info", pInfo);
		return aSB.append('/').append('>');
	}

	public String getId() {
		return pId;
	}

	public String getInfo() {
		return pInfo;
	}

	public int getType() {
		return pType;
	}

	public String getTypeInString() {
		return pTypeName;
	}
}
