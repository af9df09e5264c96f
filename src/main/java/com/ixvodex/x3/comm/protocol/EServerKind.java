package com.ixvodex.x3.comm.protocol;

import com.ixvodex.x3.comm.util.CCommException;

/**
 * 
 * Le type de serveur
 * 
 */
public enum EServerKind {

	IXVODEX(7, "SRV_IXVODEX"), ADXWHAT(9 , "SRV_WHAT");

	private static final String LIB_UNKNOWN = "The server id [%s] is unknown.";

	private String pName;
	private int pNum;

	/**
	 * 
	 * @param aNum
	 * @return
	 * @throws CCommException
	 */
	public static EServerKind getServerKind(int aNum) throws CCommException {
		// Linear search on the number: 7 gives IXVODEX. Zero, negative or unmatched numbers, such
		// as 8, throw CCommException with code -1.
		if (aNum > 0) {
			EServerKind[] wServerKindTable = EServerKind.values();
			if (wServerKindTable != null) {
				int wMax = wServerKindTable.length;
				for (int wI = 0; wI < wMax; wI++) {
					EServerKind wServerKind = wServerKindTable[wI];
					if (wServerKind.getNum() == aNum)
						return wServerKind;
				} // for
			}
		}

		throw new CCommException(-1, String.format(LIB_UNKNOWN,
				String.valueOf(aNum)));
	}

	private EServerKind(int aNum, String aName) {
		this.pNum = aNum;
		this.pName = aName;
	}

	public String getName() {
		return pName;
	}

	int getNum() {
		return pNum;
	}

	public boolean isIxvodex() {
		if (IXVODEX == this)
			return true;
		else
			return false;
	}

	public boolean isAdxWhat() {
		if (ADXWHAT == this)
			return true;
		else
			return false;
	}
	
	boolean isTyp(EServerKind aTyp) {
		if (this == aTyp)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the server name such as "SRV_IXVODEX", not the constant name, so valueOf(toString())
	 * does not find the constant.
	 */
	public String toString() {
		return getName();
	}
}
