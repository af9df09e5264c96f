package com.zenvonor.x3.comm.protocol.object.descr;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNode;
import com.zenvonor.x3.comm.protocol.object.IX3Element;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This abstract class define the structure of the descriptive part.
 */
public abstract class CX3ElementNodeDescr extends CX3ElementNode {

	/** DOM documents for descriptive part **/
	private Map<String, Document> pListDom;
	/** Complex types for descriptive part **/
	private Map<String, String> pListcomplexType;
	/** Parameter (Dom document) for descriptive part **/
	private Document pCurrentDom;
	/** Hash table containing all nodes **/
	private Map<String, CX3ElementNodeDescr> nodeLoadedList;
	/** Flag for descriptive part **/
	private final boolean hasDescr = false;

	/**
	 * Default constructor
	 */
	public CX3ElementNodeDescr() {
		super();
		// The root node creates the map of loaded nodes; nodes built with a parent of this type
		// reuse the same instance.
		nodeLoadedList = new Hashtable<String, CX3ElementNodeDescr>();
		pListDom = new HashMap<String, Document>();
		pListcomplexType = new HashMap<String, String>();
	}

	/**
	 * Create a list of structures of this element
	 * 
	 * @param aFather
	 *            Parent element of this
	 */
	public CX3ElementNodeDescr(final IX3Element aFather, final CListOfStructure aListOf) {
		super(aFather, aListOf);
		if (aFather instanceof CX3ElementNodeDescr) {
			// The child shares its parent's map instance, so a node registered anywhere in the
			// tree is seen by every node. With any other parent the field stays null until
			// setNodeLoadedList is called.
			nodeLoadedList = ((CX3ElementNodeDescr) aFather).getNodeLoadedList();
		}
		pListDom = new HashMap<String, Document>();
		pListcomplexType = new HashMap<String, String>();
	}

	/**
	 * Add a new complex type
	 * 
	 * @param aNameType
	 * @param aNameSerp
	 */
	protected void addComplexType(final String aNameType, final String aNameSerp) {
		// setListcomplexType can store null, so the map is created again here.
		if (pListcomplexType == null) {
			pListcomplexType = new HashMap<String, String>();
		}
		// The first mapping for a type name wins, and later calls with the same name are ignored.
		if (pListcomplexType.get(aNameType) == null) {
			pListcomplexType.put(aNameType, aNameSerp);
		}
	}
	/**
	 * Method to call for initialization with Ax Element
	 * @param wStruct
	 * @param aElement
	 * @throws Exception
	 */
	protected void callInit(final CDescrStructure wStruct, final Element aElement) throws Exception {
		wStruct.init(aElement);
	}

	/**
	 * Method to retrieve the first xs:complexType element
	 * 
	 * @param aElt
	 * @return
	 */
	private Element getComplexType(final Element aElt) {
		try {
			// The match is on the qualified name "xs:complexType", ignoring case. The search is
			// depth-first and returns the first hit in document order.
			if (aElt.getNodeName().equalsIgnoreCase("xs:complexType")) {
				return aElt;
			}
			Element wFind = null;
			final NodeList wList = aElt.getChildNodes();
			for (int i = 0; wList != null && i < wList.getLength() && wFind == null; i++) {
				final Node wItem = wList.item(i);
				if (wItem != null && wItem instanceof Element) {
					wFind = getComplexType((Element) wItem);
				}

			}
			return wFind;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Return current Dom document
	 * 
	 * @return
	 */
	public Document getCurrentDom() {
		return pCurrentDom;
	}

	/**
	 * Return the List of complex type
	 * 
	 * @return
	 */
	public Map<String, String> getListcomplexType() {
		return pListcomplexType;
	}

	/**
	 * Returns the DOM document list
	 * 
	 * @return
	 */
	public Map<String, Document> getListDom() {
		return pListDom;
	}

	/**
	 * Returns the loaded nodes list
	 * 
	 * @return
	 */
	public Map<String, CX3ElementNodeDescr> getNodeLoadedList() {
		return nodeLoadedList;
	}

	/**
	 * This method allows you to retrieve the documents for schema
	 * 
	 * @return
	 */
	public Element getSchemaDocument() {
		try {
			final CXDomUtils wDom = new CXDomUtils();
			final Document wResultDom = wDom.getDom();
			final Element wFirst = pCurrentDom.getDocumentElement();
			final List<String> pComplexTypeDef = new ArrayList<String>();
			// On va commencer par copier le premier document
			final Element wEltRoot = CXDomUtils.cloneElement(wResultDom, wFirst, false);
			wEltRoot.removeAttribute("xmlns");
			// On boucle sur la liste des attributs pour virer les espaces de noms serp non techniques
			final NamedNodeMap wNodeList = wEltRoot.getAttributes();
			final List<String> wNodeListDel = new ArrayList<String>();
			// Names are collected first and removed afterwards, because removing from the live
			// attribute map while indexing it would shift the remaining items. Only serp namespace
			// declarations whose value contains "technical" are kept.
			for (int i = 0; i < wNodeList.getLength(); i++) {
				final Node wNode = wNodeList.item(i);
				if (wNode.getNodeName().contains("xmlns:serp") && !wNode.getTextContent().contains("technical")) {
					wNodeListDel.add(wNode.getNodeName());
				}
			}
			// on efface les attributs
			for (final String item : wNodeListDel) {
				wEltRoot.removeAttribute(item);
			}
			// Puis on boucle sur les Dom pour y copier les éléments
			for (final Document item : pListDom.values()) {
				Node wElt = item.getDocumentElement().getFirstChild();
				do {
					if (wElt instanceof Element && !wElt.getNodeName().equals("xs:import") && !wElt.getNodeName().equals("xs:schema")) {
						final Element wEltCloned = CXDomUtils.cloneElement(wResultDom, (Element) wElt, true);
						// hasSameSonNode records the name even when isInvalideElement then rejects
						// the node, so a later duplicate is still dropped. Across documents, the
						// first one iterated wins, and HashMap iteration order is unspecified.
						if (!hasSameSonNode(pComplexTypeDef, wEltCloned)) {
							// test si node mis à jour nécessaire
							if (!isInvalideElement(wEltCloned)) {
								wEltRoot.appendChild(wEltCloned);
							}

						}
					}
					wElt = wElt.getNextSibling();
				} while (wElt != null);
			}
			final StringWriter wBuffer = new StringWriter();
			flushElement(wEltRoot, wBuffer, true);
			String wDomStr = wBuffer.toString();
			// This strips the prefixes serp0 to serp9 from type attributes, e.g. type="serp3:ABC"
			// becomes type="ABC".
			for (int i = 0; i < 10; i++) {
				wDomStr = wDomStr.replaceAll("type=\"serp" + i + ":", "type=\"");
			}
			return CDomFacilities.getDocument(wDomStr).getDocumentElement();
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * This checks and records in one call: it returns true for a repeat and adds the key on first
	 * sight. Untyped elements use the key "def_"+name and typed ones "link_"+name, so a definition
	 * and a reference with the same name are both kept. Non-elements always give false.
	 */
	private boolean hasSameSonNode(final List<String> aListOfString, final Node aDestNode) {
		if (aDestNode instanceof Element) {
			boolean result = true;
			final String wName = ((Element) aDestNode).getAttribute("name");
			final String wType = ((Element) aDestNode).getAttribute("type");
			if (wType == null || wType.length() == 0) {
				result = result && aListOfString.contains("def_" + wName);
				if (result) {
					return true;
				} else {
					aListOfString.add("def_" + wName);
				}
			} else {
				result = result && aListOfString.contains("link_" + wName);
				if (result) {
					return true;
				} else {
					aListOfString.add("link_" + wName);
				}
			}
		}
		return false;
	}

	/**
	 * Method to initialize description elements
	 * 
	 * @param aXmlFlow
	 * @throws Exception
	 */
	public void init(final Element aXmlFlow) throws Exception {
		pCurrentDom = aXmlFlow.getOwnerDocument();
		// On va commencer par rechercher la structure courante
		final Element wDescr = initCurrent(aXmlFlow);
		// The node is registered before its sons are initialised, so a recursive type that reaches
		// the same name_id key stops here instead of recursing again.
		if (nodeLoadedList.get(getElementName() + "_" + getElementNameId()) == null) {
			nodeLoadedList.put(getElementName() + "_" + getElementNameId(), this);
			// Puis on initialise les noeuds filles
			initSons(wDescr);
		}

	}

	/**
	 * Initialize complexType method
	 */
	protected void initComplexType() {
		// This replaces the map object, so maps handed earlier to sub-structures are not updated.
		// The keys are "<dom key>:<element name>", e.g. "A_STC" and "LINE" give "A_STC:LINE".
		pListcomplexType = new HashMap<String, String>();
		if (pListDom != null) {
			final Iterator<Entry<String, Document>> wIterator = pListDom.entrySet().iterator();
			Element wElt, wElt2;
			while (wIterator.hasNext()) {
				final Entry<String, Document> wElemDom = wIterator.next();
				final Document Dom = wElemDom.getValue();
				wElt = Dom.getDocumentElement();
				wElt2 = getComplexType(wElt);
				if (wElt2 != null) {
					// When the document has no complexType, the document element is searched
					// instead.
					wElt = wElt2;
				}
				// getElementsByTagName searches all descendants, so an element under nested
				// sequences is seen more than once, and addComplexType keeps the first.
				final NodeList wList = wElt.getElementsByTagName("xs:sequence");
				final List<NodeList> wListElem = new ArrayList<NodeList>();
				for (int i = 0; i < wList.getLength(); i++) {
					final Node witem = wList.item(i);
					if (witem instanceof Element) {
						wListElem.add(((Element) witem).getElementsByTagName("xs:element"));
					}
				}
				if (wListElem != null) {
					for (int i = 0; i < wListElem.size(); i++) {
						for (int j = 0; j < wListElem.get(i).getLength(); j++) {
							final Node item = wListElem.get(i).item(j);
							if (item instanceof Element) {
								if (((Element) item).getAttribute("type").startsWith("serp")) {
									addComplexType(wElemDom.getKey() + ":" + ((Element) item).getAttribute("name"), ((Element) item).getAttribute("type"));
								}
							}
						}
					}
				}
			}
		}

	}
	/**
	 * Method to initialize from a DOM element
	 * @param aXmlFlow
	 * @return
	 */
	protected Element initCurrent(final Element aXmlFlow) {
		final Element wElt = aXmlFlow;
		if (wElt.getNodeName().equalsIgnoreCase("xs:element")) {
			if (wElt.getAttribute("name") != null) {
				initCurrentNode(wElt);
				return wElt;
			}
		}
		Element wFound = null;
		for (int i = 0; aXmlFlow.getChildNodes() != null && i < aXmlFlow.getChildNodes().getLength() && wFound == null; i++) {
			final Node wNode = aXmlFlow.getChildNodes().item(i);
			if (wNode instanceof Element) {
				wFound = initCurrent((Element) wNode);
			}
		}
		return wFound;

	}

	/**
	 * Method to initialize element
	 * 
	 * @param aElt
	 */
	protected void initCurrentNode(final Element aElt) {
		setElementName(aElt.getAttribute("name"));
	}

	/**
	 * Initialize a nex node
	 * 
	 * @param aElt
	 *            XML Element (reference)
	 * @param aNode
	 *            the element created
	 * @throws Exception
	 */
	protected void initNewNode(final Element aElt, final IX3Element aNode) throws Exception {
		aNode.setElementNameId(aElt.getAttribute("name"));

	}

	/**
	 * Method to initialize sons
	 * 
	 * @param aElt
	 */
	protected void initSons(final Element aElt) throws Exception {
		if (aElt == null) {
			return;
		}
		final String wName = aElt.getAttribute("name");
		final String wType = aElt.getAttribute("type");
		// This recurses until it finds an xs:element with both a name and a type. Each such
		// element becomes one son.
		if (!aElt.getNodeName().equalsIgnoreCase("xs:element") || wName == null || wName.length() == 0 || wType == null || wType.length() == 0) {
			Element wFound = null;
			for (int i = 0; aElt.getChildNodes() != null && i < aElt.getChildNodes().getLength() && wFound == null; i++) {
				final Node wNode = aElt.getChildNodes().item(i);
				if (wNode instanceof Element) {
					initSons((Element) wNode);
				}
			}
		} else {
			final String maxOccurs = aElt.getAttribute("maxOccurs");
			final int maxIOccurs = CXStringUtils.strToInt(maxOccurs, 0);
			// Only a maxOccurs read as greater than 1, or unbounded, makes a table.
			if (maxIOccurs > 1 || "unbounded".equals(maxOccurs)) {
				final IX3Element wList = newTab(aElt);
				addX3Element(wList);
			} else {
				final String aType = aElt.getAttribute("type");
				// For an unprefixed type, indexOf gives -1, so index is 0 and the whole type is
				// kept. For example, "serp1:ORDER" is looked up as "ORDER_STC".
				final int index = aType.indexOf(":") + 1;
				final String aTypetemp = aType.substring(index);
				Document wDomDescr = getListDom().get(aTypetemp + "_STC");
				if (wDomDescr == null && getListcomplexType().get(getElementName() + ":" + aTypetemp) != null) {
					// Dropping six characters assumes a single-digit prefix such as "serp1:".
					final String aTypetemp1 = getListcomplexType().get(getElementName() + ":" + aTypetemp).substring(6);
					wDomDescr = getListDom().get(aTypetemp1 + "_STC");
				}
				// If no description DOM is found, the element becomes a leaf.
				if (wDomDescr != null) {
					final IX3Element wNode = newNode(wDomDescr.getDocumentElement());
					initNewNode(aElt, wNode);
					addX3Element(wNode);
				} else {
					addX3Element(newSheet(aElt));
				}

			}
		}
	}

	/**
	 * This is true only for an xs:complexType that carries a non-empty type attribute. Such nodes
	 * are not appended to the schema.
	 */
	private boolean isInvalideElement(final Node aDestNode) {
		if (aDestNode instanceof Element) {
			if (aDestNode.getNodeName().equals("xs:complexType")) {
				final Element wElt = (Element) aDestNode;
				final String wAttrType = wElt.getAttribute("type");
				if (wAttrType == null || wAttrType.length() == 0) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Method to create a node
	 * 
	 * @param aElement
	 * @return
	 * @throws Exception
	 */
	protected IX3Element newNode(final Element aElement) throws Exception {
		CDescrStructure wStruct;

		// The new structure gets the same DOM and complex-type map instances as this node.
		wStruct = new CDescrStructure(this, aElement, getListDom(), getListcomplexType(), getAllStructure());
		callInit(wStruct, aElement);
		return wStruct;
	}

	/**
	 * Method to create a sheet
	 * 
	 * @param aElement
	 * @return
	 */
	protected IX3Element newSheet(final Element aElement) {
		CDescrRestriction wRestriction = null;
		// Each xs:restriction child replaces the previous one, so the last one wins.
		for (int i = 0; i < aElement.getChildNodes().getLength(); i++) {
			final Node wItem = aElement.getChildNodes().item(i);
			if (wItem instanceof Element) {
				if (wItem.getNodeName().equalsIgnoreCase("xs:restriction")) {
					final String type = ((Element) wItem).getAttribute("base");
					if (type.contains("string")) {
						wRestriction = new CDescrRestrictionString();
					} else if (type.contains("boolean")) {
						wRestriction = null;
					} else {
						wRestriction = new CDescrRestrictionInteger();
					}
					if (wRestriction != null) {
						wRestriction.setRestriction((Element) wItem);
					}
				}
			}
		}
		final CX3DescrElem wElem = new CX3DescrElem(this, getAllStructure(), aElement.getAttribute("type"), wRestriction);
		wElem.setElementName(aElement.getAttribute("name"));
		return wElem;

	}

	/**
	 * Method to create a table
	 * 
	 * @param aElement
	 * @return
	 * @throws Exception
	 */
	protected IX3Element newTab(final Element aElement) throws Exception {
		CDescrStructureTab wTAb;
		wTAb = new CDescrStructureTab(this, aElement, getListDom(), getListcomplexType(), getAllStructure());
		wTAb.getElementName();
		wTAb.init(aElement);
		return wTAb;
	}

	/**
	 * Update current DOM
	 * 
	 * @param pCurrentDom
	 */
	public void setCurrentDom(final Document pCurrentDom) {
		this.pCurrentDom = pCurrentDom;
	}

	/**
	 * Update type list
	 * 
	 * @param aListcomplexType
	 */
	public void setListcomplexType(final Map<String, String> aListcomplexType) {
		pListcomplexType = aListcomplexType;
	}

	/**
	 * Update DOM list
	 * 
	 * @param pListDom
	 */
	public void setListDom(final Map<String, Document> pListDom) {
		this.pListDom = pListDom;
	}

	/**
	 * Update node lists
	 * 
	 * @param nodeLoadedList
	 */
	public void setNodeLoadedList(final Map<String, CX3ElementNodeDescr> nodeLoadedList) {
		this.nodeLoadedList = nodeLoadedList;
	}
}
