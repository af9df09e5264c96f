/*
 * Represents a repeated group, a table of items under a father structure. Items get a one-based
 * IND position as they are added. The table's XML name joins the father's name and the first
 * item's name with an underscore. In tree output the table emits no element of its own and only
 * passes the walk on to its node children.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.util.CCommException;

import org.w3c.dom.Element;

public class CX3StructureTab extends CX3ElementNodeStructure implements IX3Element {

	public CX3StructureTab(CX3ElementNodeStructure aFather, String aId, CListOfStructure aListOfStructure) {
		super(aFather, aId, aListOfStructure);
	}

	public CX3StructureTab(String aId) {
		super(aId);
	}

	public CX3StructureTab(CX3ElementNodeStructure aFather, String aId,
			String aElementName, CListOfStructure aListOfStructure) {
		super(aFather, aId, aListOfStructure);
		this.setElementName(aElementName);
	}

	public CX3StructureTab(String aId, String aElementName) {
		this(aId);
		this.setElementName(aElementName);
	}

	@Override
	public void addX3Element(IX3Element aElem) {
		super.addX3Element(aElem);
		// Index is the position after adding plus one, e.g. the third item gets 3; indexOf returns
		// the first equal entry, so a duplicate gets the first copy's position.
		aElem.setIndex(getListElement().indexOf(aElem)+1);	
	}

	@Override
	public String getId() {
		// Depends on the father, which must be set; e.g. a father with id 12 gives tab_12.
		return "tab_"+this.getFather().getId();
	}

	public CX3StructureTab(CX3ElementNodeStructure aFather, String aId,
			Element aElement, CListOfStructure aListOfStructure)
					throws Exception {
		super(aFather, aId, aElement, aListOfStructure);
	}

	public CX3StructureTab(String aId, Element aElement) throws Exception {
		super(aId, aElement);
	}

	@Override
	public byte[] toBinary() {
		return null;
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		Element wElt = null;
		if (this.getListElement() != null && this.getListElement().size() != 0 ) {
			// An empty table yields null; otherwise e.g. father ORDER and first item LINE give
			// ORDER_LINE.
			wElt = aDom.createElement(this.getFather().getElementName()+"_"+this.getListElement().get(0).getElementName());
			int i=0;
			for (IX3Element item : this.getListElement()) {
				if (item instanceof CX3Structure){
					Element wEltItem = ((CX3Structure)item).toXmlId(aDom);
					if (wEltItem != null){
						wElt.appendChild(wEltItem);
					}
				}else {
					Element wEltItem =item.toXml(aDom);
					if (wEltItem != null){
						wElt.appendChild(wEltItem);
					}
				}
				i++;
			}
		}
		return wElt;
	}
	
	@Override
	public Element TreeToXml(int profondeur , Element aObjectElement, CXDomUtils aDom) throws CCommException{
		
		Element aObjectElt=aObjectElement;
		for (IX3Element item : this.getListElement()) {
			if (item instanceof CX3ElementNodeStructure) {
				// Depth is still reduced here, so the table counts as one level between its father
				// and its items.
				aObjectElt=((CX3ElementNodeStructure) item).TreeToXml(profondeur-1,aObjectElt,  aDom);
			} 
		}
		return aObjectElt;
	}

	@Override
	protected void init(Object xmlFlow) {
		
	}

	@Override
	protected void init(Element aElt) throws Exception {
		super.init(aElt);
		// Only a name with exactly one underscore sets the element name id, e.g. ORDER_LINE sets
		// LINE; A_B_C is left as is.
		String [] deuxString = aElt.getNodeName().split("_");
		if (deuxString.length == 2){
			this.setElementNameId(deuxString[1]);	
		}
	}

	@Override
	protected IX3Element newNodeElem(IX3Element aStruct) throws Exception {
		return null;
	}
	
	@Override
	public Element toXmlId(CXDomUtils aDom) {
		String aElementId = null;
		// The suffix comes from the first item, or, for an empty table, from its own name when
		// that equals the father's name ignoring case.
		if(this.getListElement().size() !=0){
			aElementId = this.getListElement().get(0).getElementName();
		}else if(this.getElementName().equalsIgnoreCase(this.getFather().getElementName())){
			aElementId=this.getElementName();
		}
		Element wElt = aDom.createElement(this.getFather().getElementName()+"_"+aElementId);
		// Unlike CX3Structure, the reference uses getId, the tab_ form, not an X3 id.
		wElt.setAttribute("xlink:href", "#xpointer(id('"+ getId()+"'))" );
		wElt.setAttribute("xlink:type", "simple");
		 
		return wElt;
	}

	@Override
	protected IX3Element newSheet(IX3Element aStruct) {
		return null;
	}

	@Override
	protected IX3Element newNodeTab(IX3Element aStruct) throws Exception {
		return null;
	}
}
