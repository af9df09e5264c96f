/*
 * Names the kinds of segment read or written, with one test method per kind and a grouped test for
 * the three reply kinds. unknown matches none of the tests. toString returns the constant name, so
 * valueOf(toString()) gives the same constant back.
 */
package com.ixvodex.x3.comm.protocol;

/**
 * Le type de segment entrant ou sortant
 * 
 * 
 */
public enum ESegmentKind {

	SEGBIN, SEGFLOW, SEGLAUNCH, SEGLINE, SEGNODE, SEGREPLY_BYTE, SEGREPLY_SHORT, SEGREPLY_PROPERTIES, SEGREQUEST_ACTION, unknown;

	private static final String CONN_READ = "CONN_READ_";

	/**
	 * Nom de lecture du segment : CONN_READ_ suivi du nom du type.
	 * 
	 * @return
	 */
	public String getKindOfReadSeg() {
		// For SEGLINE this gives "CONN_READ_SEGLINE".
		return new StringBuilder(CONN_READ).append(name()).toString();
	}

	public boolean isPopable() {

		// True for SEGREPLY_BYTE, SEGREPLY_SHORT and SEGREPLY_PROPERTIES only; every other kind,
		// unknown included, gives false.
		if (isSegmentReplyByte() | isSegmentReplyShort()
				| isSegmentReplyProperties())
			return true;
		else
			return false;
	}

	public boolean isSegmentAction() {
		if (this == SEGREQUEST_ACTION)
			return true;
		else
			return false;
	}

	public boolean isSegmentBinary() {
		if (this == SEGBIN)
			return true;
		else
			return false;
	}

	public boolean isSegmentFlow() {
		if (this == SEGFLOW)
			return true;
		else
			return false;
	} // isSegmentFlow

	public boolean isSegmentLaunch() {
		if (this == SEGLAUNCH)
			return true;
		else
			return false;
	}

	public boolean isSegmentLine() {
		if (this == SEGLINE)
			return true;
		else
			return false;
	}

	public boolean isSegmentNode() {
		if (this == SEGNODE)
			return true;
		else
			return false;
	} // isSegmentNode

	public boolean isSegmentReplyByte() {
		if (this == SEGREPLY_BYTE)
			return true;
		else
			return false;
	}

	public boolean isSegmentReplyShort() {
		if (this == SEGREPLY_SHORT)
			return true;
		else
			return false;
	}

	public boolean isSegmentReplyProperties() {
		if (this == SEGREPLY_PROPERTIES)
			return true;
		else
			return false;
	}

	public String toString() {
		return name();
	}
}
