/*
 * Models a single leaf value inside a structure: it keeps a name, a string value, a one-time
 * position index and a separate indice, and writes itself as one XML element. Its restriction is
 * looked up lazily from the descriptor of its father structure, matching entries by element name
 * ignoring case. isMatchRestriction then checks the current value against that restriction. Each
 * instance gets its own CStructResu container, which only setType fills.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrRestriction;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.CX3DescrElem;

import org.w3c.dom.Element;

public class CX3StructElem extends CX3Element implements IX3Element {
	private String pElementName;
	private String pElementNameId;
	private ITracer pTracer;
	private int pX3Type;
	/**
	 * Filled only by setType, which copies the value current at that moment; later setValue calls
	 * do not reach it.
	 */
	private final CStructResu pResu; //Conteneur technique.

	/**
	 * Both default to -1, meaning unset; toXml emits the IND attribute only when pIndex differs
	 * from -1.
	 */
	private int pIndex = -1;
	private int pIndice = -1;
	private String pValue;
	CDescrRestriction restriction;

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure) {
		super(aFather, aListOfStructure);
		this.setTracer(CTracerNull.getInstance());
		this.pResu = new CStructResu();
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure, ITracer aTracer) {
		super(aFather, aListOfStructure);
		this.setTracer(aTracer);
		this.pResu = new CStructResu();
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure, ITracer aTracer,String aValue) {
		this(aFather, aListOfStructure, aTracer);
		pValue= aValue;
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure, ITracer aTracer,String aValue,String aElementname) {
		this(aFather, aListOfStructure, aTracer, aValue); 
		setElementName(aElementname);
	}

	public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure,String aValue) {
		this(aFather, aListOfStructure); 
		pValue= aValue;
	}
	
	public CX3StructElem(IX3Element aFather, CListOfStructure aListOfStructure,String aValue,String aElementName) {
		this(aFather, aListOfStructure, aValue); 
		setElementName(aElementName);
	}
	
	@Override
	public String getElementName() {
		return this.pElementName;
	}

	@Override
	public String getElementNameId() {
		return this.pElementName;
	}

	@Override
	public String getId() {
		// Concatenates name, indice and value with no separator, e.g. name QTY, indice -1 and
		// value 5 give QTY-15; a null value appears as the text null.
		return this.getElementName() + pIndice + pValue;
	}

	@Override
	public int getIndex() {
		return this.pIndex;
	}

	public int getIndice() {
		return pIndice;
	}

	public com.zenvonor.x3.comm.protocol.object.descr.CDescrRestriction getRestriction() {
		// Computed once and cached; if no matching descriptor entry is found the field stays null
		// and the scan repeats on the next call. The father's descriptor must be a
		// CDescrStructure, as it is cast without a check.
		if (restriction == null && this.getFather() != null && this.getFather() instanceof CX3Structure) {
			CDescrStructure wDescrFather = (CDescrStructure) ((CX3Structure) this.getFather()).getDescrElement();
			CX3DescrElem find = null;
			// Stops at the first CX3DescrElem whose name matches this element's name ignoring
			// case; entries of other types are skipped.
			for (int i = 0; i < wDescrFather.getListElement().size() && find == null; i++) {
				IX3Element wDescr = wDescrFather.getListElement().get(i);
				if (wDescr instanceof CX3DescrElem) {
					if (wDescr.getElementName().equalsIgnoreCase(this.getElementName())) {
						find = (CX3DescrElem) wDescr;
					}
				}
			}
			if (find != null) {
				this.restriction = find.getRestriction();
			}
		}
		return this.restriction;
	}

	@Override
	public ITracer getTracer() {
		return this.pTracer;
	}

	public String getValue() {
		return this.pValue;
	}

	@Override
	public int getX3Id() {
		return 0;
	}

	public int getX3Type() {
		return this.pX3Type;
	}

	public boolean isMatchRestriction() {
		if (this.getRestriction() != null) {
			return this.getRestriction().isMatch(this.getValue());
		}
		// With no restriction any value, including null, is accepted.
		return true;
	}

	@Override
	public CListOfStructure newLisfOfStructure() {
		return new CListOfStructure();
	}

	@Override
	public void setElementName(String pElementName) {
		this.pElementName = pElementName;
	}

	@Override
	public void setElementNameId(String pElementName) {
		this.pElementNameId = pElementName;
	}

	@Override
	public void setIndex(int aIndex) {
		// Only the first index set sticks: once pIndex is not -1 later calls are ignored, and
		// passing -1 leaves it unset.
		if (pIndex == -1)
			this.pIndex = aIndex;
	}

	public void setIndice(int pIndice) {
		this.pIndice = pIndice;
	}

	public void setRestriction(CDescrRestriction restriction) {
		this.restriction = restriction;
	}

	@Override
	public void setTracer(ITracer pTracer) {
		this.pTracer = pTracer;
	}

	public void setType(int ax3Type) {
		this.pResu.setValue(ax3Type, this.pValue);
	}

	public void setValue(String aValue) {
		// Ends with pValue equal to aValue in every case, null included.
		if (pValue == null || !pValue.equals(aValue)) {
			pValue = aValue;
		}
	}

	public void setX3Type(int pX3Type) {
		this.pX3Type = pX3Type;
	}

	@Override
	public byte[] toBinary() {
		return null;
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		Element wElt = aDom.createElement(this.pElementName);
		if (this.getIndex() != -1) {
			wElt.setAttribute("IND", Integer.toString(getIndex()));
		}
		// A null value leaves the element with no text content.
		if (pValue != null)
			wElt.setTextContent(this.pValue);
		return wElt;
	}
}
