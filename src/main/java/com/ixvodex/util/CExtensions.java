/*
 * Holds the CExtension values split from one separator-delimited string. load adds each token and
 * records whether any reports isMultiple. contains checks a value for equality with each getExt,
 * and match checks whether a filename ends with any getExt.
 */
package com.ixvodex.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Extensions to a String utility
 */
class CExtensions extends HashSet<CExtension> {

	private boolean pHasMultiple = false;

	private static final long serialVersionUID = 3085394256462223179L;

	CExtensions(String aExtensions, String aSep) {
		if (aExtensions != null && aSep != null) {
			this.load(aExtensions, aSep);
		}
	}

	void load(String aExtensions, String aSep) {
		StringTokenizer wSt = new StringTokenizer(aExtensions, aSep);
		while (wSt.hasMoreTokens()) {
			CExtension wExtension = new CExtension(wSt.nextToken());
			add(wExtension);
			// Once one multiple extension is seen the flag stays true, so later tokens cannot
			// clear it.
			if (!pHasMultiple) {
				pHasMultiple = wExtension.isMultiple();
			}
		}
	}

	boolean hasMultipleExtension() {
		return pHasMultiple;
	}

	boolean contains(String aExt) {
		if ((aExt != null) && (aExt.length() != 0)) {
			for (Iterator<CExtension> wExtensions = iterator(); wExtensions.hasNext();) {
				if (aExt.equals(wExtensions.next().getExt())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	boolean match(String aFilename) {
		// Names under two characters or with no dot never match, even when some getExt would be a
		// suffix of them.
		if ((aFilename == null) || (aFilename.length() < 2) || aFilename.indexOf('.') == -1) {
			return false;
		}
		for (Iterator<CExtension> wExtensions = iterator(); wExtensions.hasNext();) {
			String wFilterExt = wExtensions.next().getExt();
			if (aFilename.endsWith(wFilterExt)) {
				return true;
			}
		}
		return false;
	}
}
