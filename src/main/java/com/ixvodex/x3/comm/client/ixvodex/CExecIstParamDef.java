/*
 * Keeps one parameter's definition, fixed at construction, and the result structures that addResu
 * adds in call order. Of these values, only the type is read back.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.x3.comm.protocol.CStructResu;

import java.util.ArrayList;

/**
 * One parameter of a method that the server asks the client to run (NDEXECI): dimension, number
 * of values, size, type (0: any) and its values.
 */
public class CExecIstParamDef {

	private final int pDim;
	private final int pNbValues;
	private final ArrayList<CStructResu> pResus = new ArrayList<CStructResu>();
	private final int pSize;
	private final int pTyp;

	CExecIstParamDef(int aDim, int aNbValues, int aSize, int aTyp) {
		pDim = aDim;
		pNbValues = aNbValues;
		pSize = aSize;
		pTyp = aTyp;
	}

	void addResu(CStructResu aResu) {
		pResus.add(aResu);
	}

	int getTyp() {
		return pTyp;
	}
}
