package com.zenvonor.x3.comm.protocol.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Node structure element to group other if sheet attributes Other elem, you will find those node :
 * <ul>
 * <li>Tab</li>
 * <li>Elem</li>
 * </ul>
 */
public abstract class CX3ElementNode extends CX3Element {

	/**
	 * Factory methods used by init(CX3ElementNodeStructure) to copy a son according to its kind:
	 * leaf field, structure or table.
	 */
	protected abstract IX3Element newSheet(IX3Element aElem) throws Exception;

	protected abstract IX3Element newNodeElem(IX3Element aElem) throws Exception;

	protected abstract IX3Element newNodeTab(IX3Element aElem) throws Exception;

	/** List of X3 structures subordinate */
	private List<IX3Element> pListElement;
	/** Name of element */
	private String pElementName;
	/** Name of element */
	private String pElementNameId;
	/** for descr validation */
	private boolean hasDescr = false;

	/**
	 * validat or not a received node by description element
	 * 
	 * @return true if there is a descr
	 */
	public boolean hasDescr() {
		return hasDescr;
	}

	/**
	 * set whether this node has a description element
	 * 
	 * @param aBool
	 *            true if there is a descr
	 */
	public void setDescr(boolean aBool) {
		this.hasDescr = aBool;
	}

	/**
	 * Constructor for deserialisation
	 * 
	 */
	public CX3ElementNode() {
		super();
		// The son list exists from construction on, so addX3Element and getListElement can be used
		// at once.
		this.pListElement = new ArrayList<IX3Element>();
	}

	/**
	 * Constructor for deserialisation
	 * 
	 */
	public CX3ElementNode(CListOfStructure aListOfStructure) {
		super(aListOfStructure);
		this.pListElement = new ArrayList<IX3Element>();
	}

	/**
	 * Constructor
	 * 
	 * @param aFather
	 *            father of this node
	 */
	public CX3ElementNode(IX3Element aFather, CListOfStructure aListOfStructure) {
		super(aFather, aListOfStructure);
		this.pListElement = new ArrayList<IX3Element>();
	}

	/**
	 * ad element to this structure
	 * 
	 * @param aStruct
	 *            X3 structure element
	 */
	public void addX3Element(IX3Element aStruct) {
		// Adding the same son twice (by equals) is ignored and its father is left as is; a new son
		// is reparented to this node.
		if (!this.pListElement.contains(aStruct)) {
			this.pListElement.add(aStruct);
			aStruct.setFather(this);
		}
	}

	/**
	 * @see IX3Element#getElementName()
	 */
	@Override
	public String getElementName() {
		return pElementName;
	}

	/**
	 * @see IX3Element#getElementNameId()
	 */
	@Override
	public String getElementNameId() {
		return pElementNameId;
	}

	/**
	 * Return all elements
	 * 
	 * @return pListElement element list
	 */
	public List<IX3Element> getListElement() {
		return pListElement;
	}

	// Methods building low level structure

	/**
	 * methods for setting structure description
	 * 
	 * @param aDescr
	 *            description wich was found
	 * @throws Exception
	 */
	public void setDescrElement(IX3Element aDescr) throws Exception {
		// The flag is set only after the parent call returns; if that call throws, hasDescr keeps
		// its previous value.
		super.setDescrElement(aDescr);
		this.hasDescr = true;
	}

	/**
	 * @see IX3Element#setElementName(java.lang.String)
	 */
	@Override
	public void setElementName(String pName) {
		this.pElementName = pName;
	}

	/**
	 * @see IX3Element#setElementNameId(java.lang.String)
	 */
	@Override
	public void setElementNameId(String pName) {
		this.pElementNameId = pName;
	}

	protected void setListElement(ArrayList<IX3Element> arrayList) {
		this.pListElement = null;
		this.pListElement = arrayList;

	}

}
