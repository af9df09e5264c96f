package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructureTab;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Node structure element to group other if sheet attributes Other elem, you will find those node :
 * <ul>
 * <li>Tab</li>
 * <li>Elem</li>
 * </ul>
 */

public abstract class CX3ElementNodeStructure extends CX3ElementNode implements IX3Element {

	/**
	 * Return element with same params
	 * 
	 * @param aElem
	 *            element whose name and name id are searched
	 * @return wItem element corersponding
	 */
	public IX3Element getElementFromName(IX3Element aElem) {
		// Returns the first son whose name id and name both match, or, for a son with no father
		// (built from a description), whose name alone matches. Every son must have a non-null
		// name.
		String aElemName = aElem.getElementName();
		String aElemNameId = aElem.getElementNameId();
		IX3Element wElem = null;
		for (int i = 0; i < getListElement().size() && wElem == null; i++) {
			IX3Element wItem = getListElement().get(i);
			if (wItem.getElementNameId() != null && wItem.getElementNameId().equals(aElemNameId) && wItem.getElementName().equals(aElemName)) {
				wElem = wItem;
				// From description
			} else if (wItem.getFather() == null && wItem.getElementName().equals(aElemName)) {
				wElem = wItem;
			}
		}
		return wElem;
	}

	/** Id of element */
	private String pId;
	/** X3 id of element */
	private int pX3Id = -1;
	/** Index of sheet */
	private int pIndex = -1;

	/**
	 * set the index ABX of this sheet in its father
	 * 
	 * @param aIndex
	 *            the index, kept only if none is set yet
	 */

	public void setIndex(int aIndex) {
		// preserve to car this too be look at from de tree walk
		if (this.pIndex == -1) {
			// -1 means unset; only the first real index is kept, so initCurrent or a later walk
			// cannot overwrite it.
			this.pIndex = aIndex;
		}
	}

	/**
	 * get the index ABX of this sheet in its father
	 * 
	 * @return the pIndice
	 */
	public int getIndex() {
		return this.pIndex;
	}

	public abstract Element toXmlId(CXDomUtils aUtil);

	/**
	 * Add untrated description sheet not only Node, sheet is built in descr, element is not
	 * 
	 * @param descr
	 *            description
	 * @param aNewListSon
	 *            ne list describing current structure
	 * @throws Exception
	 */
	protected void doAddMissedStructure(IX3Element descr, ArrayList<IX3Element> aNewListSon) throws Exception {
		if (descr instanceof CDescrStructure) {
			// The new son's id is this id, '_' and the described name: id 12 and name ADDR give
			// "12_ADDR". Adding at size() appends, keeping description order.
			CX3StructureImpl wStruct = new CX3StructureImpl(this, getId() + "_" + descr.getElementName(), getAllStructure());
			wStruct.setElementName(descr.getElementName());
			wStruct.setElementNameId(descr.getElementNameId());
			aNewListSon.add(aNewListSon.size(), wStruct);
		} else if (descr instanceof CDescrStructureTab) {
			CX3StructureTab wStruct = new CX3StructureTab(this, getId() + "_" + descr.getElementName(), getAllStructure());
			wStruct.setElementNameId(descr.getElementNameId());
			wStruct.setElementName(descr.getElementName());
			aNewListSon.add(aNewListSon.size(), wStruct);
		} else {
			// Anything that is neither a structure nor a table description becomes a leaf field
			// with no id.
			CX3StructElem wResu = new CX3StructElem(this, getAllStructure());
			wResu.setElementNameId(descr.getElementNameId());
			wResu.setElementName(descr.getElementName());
			aNewListSon.add(aNewListSon.size(), wResu);
		}
	}

	/**
	 * Add an existing son to the new list and set its names from the description.
	 * 
	 * @param item
	 *            existing son
	 * @param descr
	 *            description of the son
	 * @param aNewListSon
	 *            new list of structure wich can not have same order than current one
	 * @throws Exception
	 */
	protected void doAddExistsStructure(IX3Element item, IX3Element descr, ArrayList<IX3Element> aNewListSon) throws Exception {
		// The existing son is moved into the new list and renamed from the description, so the
		// description's name and name id win over the received ones.
		aNewListSon.add(aNewListSon.size(), item);
		item.setElementNameId(descr.getElementNameId());
		item.setElementName(descr.getElementName());
	}

	/**
	 * Update one son from its description, adding it when missing.
	 * 
	 * @param elem
	 *            description of the son
	 * @param i
	 *            position of the description
	 * @param aNewListSon
	 *            new list of structure
	 * @throws Exception
	 */
	protected void doUpdateSonExec(IX3Element elem, int i, ArrayList<IX3Element> aNewListSon) throws Exception {
		IX3Element item = getElementFromName(elem);
		if (item == null) {
			doAddMissedStructure(elem, aNewListSon);
		} else {
			doAddExistsStructure(item, elem, aNewListSon);
		}
	}

	/**
	 * Method wich update all son which are not updated yet.
	 * 
	 * @param aStructDescr
	 *            father description
	 * @throws Exception
	 */
	protected void updateStructureSon(CX3ElementNodeDescr aStructDescr) throws Exception {
		// Builds the son list in description order: described sons are reused or created, and sons
		// absent from the description are dropped. A description with no sons leaves the current
		// list untouched.
		ArrayList<IX3Element> wNewListSon = new ArrayList<IX3Element>();
		int i = 0;
		for (IX3Element elem : aStructDescr.getListElement()) {
			doUpdateSonExec(elem, i, wNewListSon);
			i += 1;
		}
		// ne pas toucher à ça
		if (wNewListSon != null && wNewListSon.size() != 0) {
			setListElement(wNewListSon);
		}

	}

	/**
	 * Get the schema of this structure from its description.
	 * 
	 * @return schema element
	 */
	protected Element getSchemaDocument() {
		IDescrStructure wDescr = (IDescrStructure) getDescrElement();
		return wDescr.getSchemaDocument();
	}

	/**
	 * Method validate or not a received node check env var if protocol is valid or not. Important element for this method built a complete
	 * document like object :
	 * <p>
	 * the structure need to get'it schema from its descr even if it there is no descr.
	 * </p>
	 * 
	 * @param aStructElt
	 *            element to verify
	 * @return true or not
	 */
	public boolean validate(Element aStructElt) {

		Element wSchemaDom = null;

		if (wSchemaDom == null)
			return true;
		else
			wSchemaDom = getSchemaDocument();

		if (wSchemaDom == null)
			return true;

		try {
			SchemaFactory wFactSchema = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			DOMSource wSource = new DOMSource(wSchemaDom);
			Schema wSchema = wFactSchema.newSchema(wSource);
			Validator wValidator = wSchema.newValidator();
			DOMSource wSourceElt = new DOMSource(aStructElt);
			wValidator.validate(wSourceElt);
			return true;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Dump this structure tree as an XML string.
	 */
	public String DumpXml() throws Exception {
		try {
			// The walk starts at level -1 with no parent; the xlink namespace is declared on the
			// top element so xlink:href references in the tree have a declared prefix.
			Element wElt = TreeToXml(-1, null, new CXDomUtils());
			wElt.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
			if (!validate(wElt))
				throw new CCommException(50, "flux XML non valide");
			StringWriter wOut = new StringWriter();
			flushElement(wElt, wOut, true);

			String wBuffer = wOut.toString();
			// replaceAll takes a regular expression and changes every "root" in the output, tag
			// names and values alike, to "ROOT".
			wBuffer = wBuffer.replaceAll("root", "ROOT");
			return wBuffer;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CCommException(50, "flux XML non valide");
		}
	}

	/** root state */
	private boolean pRoot = false;
	/** struct to link */
	private Map<Integer, String> pStructTolink = new TreeMap<Integer, String>();

	/**
	 * methods for setting structure description also set structure description provide with this descr. <br>
	 * This description wich was found
	 * 
	 * @param aEleme
	 *            description wich was found
	 * @throws Exception
	 */
	public void setDescrElement(IX3Element aEleme) throws Exception {
		super.setDescrElement(aEleme);
		// Only a CDescrStructure completes and reorders the sons; any other description is just
		// stored.
		if (aEleme instanceof CDescrStructure) {
			updateStructureSon((CDescrStructure) aEleme);
		}
	}

	/**
	 * init structure from another initialisation
	 * 
	 * @param aStruct
	 *            exemple structure
	 * @throws Exception
	 */
	protected void initCurrent(CX3ElementNodeStructure aStruct) throws Exception {
		// Attributes are copied first; index and X3 id are taken only if none is set here yet.
		this.setElementName(aStruct.getElementName());
		this.setElementNameId(aStruct.getElementNameId());
		// Attributs
		this.setId(aStruct.getId());
		this.setX3Id(aStruct.getX3Id());
		this.setRoot(aStruct.isRoot());
		this.setIndex(aStruct.getIndex());
	}

	/**
	 * full init structure from another strcture
	 * 
	 * @param aStruct
	 *            exemple structure
	 * @throws Exception
	 */
	protected void init(CX3ElementNodeStructure aStruct) throws Exception {
		if (aStruct == null) {
			return;
		} else {
			initCurrent(aStruct);
			IX3Element wNew = null;
			// Elements
			for (IX3Element item : aStruct.getListElement()) {
				if (item instanceof CX3Structure) {
					wNew = newNodeElem(item);
				} else if (item instanceof CX3StructureTab) {
					wNew = newNodeTab(item);
				} else {
					wNew = newSheet(item);
				}
				addX3Element(wNew);
			}
		}

	}

	/**
	 * link this structure with the structures referenced by id
	 */
	public void linkStructure() {
		if (pStructTolink == null) {
			return;
		} else {
			IX3Element wCurrentStruct = null;
			// Ids are looked up with getStructure, i.e. by string id, in ascending numeric order.
			// Each found structure is reparented here and renamed with the child tag read from the
			// XML; ids not found are skipped.
			for (Integer itemid : pStructTolink.keySet()) {
				wCurrentStruct = getAllStructure().getStructure(itemid.toString());
				if (wCurrentStruct != null) {
					wCurrentStruct.setFather(this);
					wCurrentStruct.setElementNameId(pStructTolink.get(itemid));
					addX3Element(wCurrentStruct);
				}

			}
		}

	}

	/**
	 * full init structure from an XML flow
	 * 
	 * @param aXmlFlow
	 *            Récupération du flux XML
	 * @throws Exception
	 */
	protected abstract void init(Object aXmlFlow) throws Exception;

	/**
	 * full init structure from dom node
	 * 
	 * @param xmlFlow
	 *            Récupération du flux XML
	 * @throws Exception
	 */
	protected void init(Element xmlFlow) throws Exception {
		xmlFlow.getNodeName();
		this.setElementName(xmlFlow.getNodeName());

		// Attributs on init root just here
		if (xmlFlow.getAttribute("ROOT").equals("1")) {
			this.setRoot(true);
		}

		this.setId(xmlFlow.getAttribute("ID"));
		// The same ID attribute is kept as text and as number. A non-numeric ID gives -1, which
		// leaves the X3 id unset, so getX3Id later assigns a serial.
		this.setX3Id(CXStringUtils.strToInt(xmlFlow.getAttribute("ID"), -1));

		NodeList wlistChild = xmlFlow.getChildNodes();
		for (int i = 0; i < wlistChild.getLength(); i++) {
			Node item = wlistChild.item(i);
			// Text and comment nodes between elements are skipped.
			if (item instanceof Element) {
				// DOM returns "" for a missing attribute, hence the length test.
				String aIdRef = ((Element) item).getAttribute("xlink:href");
				String nodeNameSon = ((Element) item).getNodeName();
				if (aIdRef != null && aIdRef.length() != 0) {
					// Only the digits are kept: "#S42" becomes 42. The reference is stored for
					// linkStructure instead of being resolved here; a value with no digits gives
					// -1 and is dropped.
					aIdRef = aIdRef.replaceAll("[^0-9]", "");
					int aId = CXStringUtils.strToInt(aIdRef, -1);
					if (aId != -1) {
						this.getStructTolink().put(aId, nodeNameSon);
					}
					// On s'apprête à ajouter un tableau à la structure.
				} else if (item.getNodeName().startsWith(this.getElementName() + "_")) {
					// A child whose tag starts with this name and '_', e.g. ADDR_LINES under ADDR,
					// is read as a table with id "<id>_TAB".
					this.addX3Element(new CX3StructureTab(this, this.getId() + "_TAB", (Element) item, getAllStructure()));
				} else {
					// On s'apprête à ajouter un champ à la structure courante.
					CX3StructElem wResu = new CX3StructElem(this, getAllStructure(), ((Element) item).getTextContent());
					// Any other element becomes a field holding its text content; IND is optional,
					// and a non-numeric value gives index -1.
					wResu.setElementName(item.getNodeName());
					String wInd = ((Element) item).getAttribute("IND");
					if (wInd != null && wInd.length() != 0) {
						wResu.setIndice(CXStringUtils.strToInt(wInd, -1));
					}

					this.addX3Element(wResu);
				}
			}
		}

	}

	public CX3ElementNodeStructure() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param aListOfstruCListOfStructure
	 *            global list of structure
	 * @param aFather
	 *            structure parent
	 */
	public CX3ElementNodeStructure(CListOfStructure aListOfstruCListOfStructure, CX3ElementNodeStructure aFather) {
		super(aFather, aListOfstruCListOfStructure);
	}

	/**
	 * Constructor
	 * 
	 * @param aId
	 *            structure id
	 * @param aListOfstruCListOfStructure
	 *            global list of structure
	 */
	public CX3ElementNodeStructure(CX3ElementNodeStructure aFather, String aId,
			CListOfStructure aListOfstruCListOfStructure) {
		this(aListOfstruCListOfStructure, aFather, aId);
	}

	/**
	 * Constructor
	 * 
	 * @param aId
	 *            structure id
	 * @param aListOfstruCListOfStructure
	 *            global list of structure
	 */
	public CX3ElementNodeStructure(CListOfStructure aListOfstruCListOfStructure, CX3ElementNodeStructure aFather, String aId) {
		super(aFather, aListOfstruCListOfStructure);
		this.setId(aId);
	}

	/**
	 * Constructor
	 * 
	 * @param aId
	 *            structure id
	 */
	public CX3ElementNodeStructure(String aId) {
		super();
		this.setId(aId);
	}

	/**
	 * Constructor
	 * 
	 * @param aId
	 *            structure id
	 * @throws Exception
	 * @param aFather
	 * @param aElement
	 */
	public CX3ElementNodeStructure(CX3ElementNodeStructure aFather, String aId, Element aElement,
			CListOfStructure aListOfstruCListOfStructure) throws Exception {
		this(aListOfstruCListOfStructure, aFather, aId, aElement);
	}

	public CX3ElementNodeStructure(CListOfStructure aListOfstruCListOfStructure, CX3ElementNodeStructure aFather, String aId,
			Element aElement) throws Exception {
		// Father, global list and id are set before init, so sons created while parsing share this
		// node's global list.
		this(aListOfstruCListOfStructure, aFather, aId);
		this.init(aElement);
	}

	/**
	 * Constructor
	 * 
	 * @param aId
	 *            structure id
	 * @param aElement
	 *            DOM element describing current structure
	 * @throws Exception
	 */
	public CX3ElementNodeStructure(String aId, Element aElement) throws Exception {
		this(aId);
		this.init(aElement);
	}

	/**
	 * Constructor
	 * 
	 * @param aFather
	 *            structure parent
	 * @param aId
	 *            structure id
	 * @param aXmlFlow
	 *            XML flow describing current structure
	 * @param aListOfstruCListOfStructure
	 *            global list of structure
	 * @throws Exception
	 */
	public CX3ElementNodeStructure(CX3ElementNodeStructure aFather, String aId, String aXmlFlow,
			CListOfStructure aListOfstruCListOfStructure) throws Exception {
		// Here init runs before father and global list are set, so init(Object) sees neither.
		this(aId, aXmlFlow);
		this.setFather(aFather);
		this.setAllStructure(aListOfstruCListOfStructure);
	}

	/**
	 * Constructor
	 * 
	 * @param aId
	 *            structure id
	 * @param aXmlFlow
	 *            XML flow describing current structure
	 * @throws Exception
	 */
	public CX3ElementNodeStructure(String aId, String aXmlFlow) throws Exception {
		this(aId);
		this.init(aXmlFlow);
	}

	public CX3ElementNodeStructure(CListOfStructure aListOfstruCListOfStructure, CX3ElementNodeStructure aFather, String aId,
			String aXmlFlow) throws Exception {
		// Unlike the (father, id, flow, list) constructor, father and global list are set before
		// init runs.
		this(aListOfstruCListOfStructure, aFather, aId);
		this.init(aXmlFlow);
	}

	// Methods for tree to xml
	/**
	 * node to string new instance of abx or xml dom
	 * 
	 * @param aLevel
	 *            level node inside tree
	 * @param aParent
	 *            parent of this node
	 * @param oUtil
	 *            build for dom parent
	 * @return element built for this node
	 * @throws CCommException
	 */
	public abstract Element TreeToXml(int aLevel, Element aParent, CXDomUtils oUtil) throws CCommException;

	@Override
	public byte[] toBinary() {
		return null;
	}

	@Override
	public abstract Element toXml(CXDomUtils aUtil) throws Exception;

	// Getter setter for atrributes of the classe

	/**
	 * @param pId
	 *            set Id
	 */
	public void setId(String pId) {
		this.pId = pId;
	}

	/**
	 * @return pId get Id
	 */
	public String getId() {
		return pId;
	}

	/**
	 * @return the pStructTolink
	 */
	public Map<Integer, String> getStructTolink() {
		return pStructTolink;
	}

	/**
	 * @param pStructTolink
	 *            the pStructTolink to set
	 */
	public void setStructTolink(Map<Integer, String> pStructTolink) {
		this.pStructTolink = pStructTolink;
	}

	/**
	 * @return root
	 */
	public boolean isRoot() {
		return pRoot;
	}

	/**
	 * set root value
	 */
	public void setRoot(boolean pRoot) {
		this.pRoot = pRoot;
	}

	/**
	 * set Id
	 * 
	 * @param aId
	 *            id x3
	 */
	public void setX3Id(int aId) {
		// preserve to car this too be look at from de tree walk
		if (this.pX3Id == -1) {
			// Same rule as setIndex: once a real X3 id is held, later calls are ignored.
			this.pX3Id = aId;
		}
	}

	/**
	 * @return pId get Id X3
	 */
	public int getX3Id() {
		if (this.pX3Id == -1) {
			// The first read fixes the number from the shared counter: two unnumbered structures
			// read in turn with the counter at 5 get 5 and 6. This needs a global list to be set.
			this.pX3Id = this.getAllStructure().getNbCurrentStructSerialised();
		}
		return pX3Id;
	}

}
