/*
 * Immutable holder of the solution, folder and description retriever used when reading structure
 * descriptions; values are stored as given, nulls included.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

/**
 * Where the descriptions of the structures of a flow are read: solution, folder and retriever.
 */
public class CX3StructureXmlContext {

	private final String pSolution;
	private final String pFolder;
	private final IDescriptionRetreiver pRetreiever;

	public CX3StructureXmlContext(String aSolution, String aFolder, IDescriptionRetreiver aRetreiever) {
		pSolution = aSolution;
		pFolder = aFolder;
		pRetreiever = aRetreiever;
	}

	public String getSolution() {
		return pSolution;
	}

	public String getFolder() {
		return pFolder;
	}

	public IDescriptionRetreiver getRetreiever() {
		return pRetreiever;
	}
}
