/*
 * Immutable holder of a resource's text, as a provider read it.
 */
package com.ixvodex.util.rsrc;

/**
 * The text content of a resource.
 */
public class CXRsrcTxt {

	private final String pContent;

	public CXRsrcTxt(String aContent) {
		pContent = aContent;
	}

	public String getContent() {
		return pContent;
	}
}
