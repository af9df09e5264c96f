/*
 * Holds a pool's definitions as a DOM parsed from an XML string at construction and serves them to
 * the rest of the pool. The parsed document is the only state. getPoolEntriesDefs lists its
 * entries elements, and getShowableDefs returns a copy with password texts hidden. The description
 * and trace methods report whether the document is present and how many entries elements it has.
 * dispose drops the document, after which hasConfigDocument returns false and getDefsDom returns
 * null.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;

import java.util.Iterator;

public class CSadfsqPoolDefs extends CPoolObjectBase
{
    static final String FILE_NAME_PREFIX = "adxpoolconfig_";
    static final String FILE_NAME_SUFFIX = ".xml";
    static final String LABEL_PATH       = "fileconfigpath";
    static final String LIB_ENTRIESID       = "entriesId";
    /**
     * Labels under which the description methods report whether a document is present and how many
     * entries elements it holds.
     */
    static final String LIB_HASCONFIG      = "hasConfigDoc";
    static final String LIB_METHOD_ADD     = "addOnePoolEntriesDef";
    static final String LIB_METHOD_INITCONF = "initialiseConfig";
    static final String LIB_METHOD_REMOVE  = "removeOnePoolEntriesDef";
    static final String LIB_METHOD_SAVECONF = "saveConfig";
    static final String LIB_METHOD_TRACEDUMP = "traceDump";
    static final String LIB_METHOD_UPDATE  = "updatePoolEntriesDef";
    static final String LIB_NBENTRIES       = "nbEntries";
    public static final String  TAG_ENTRIES = "entries";
    public  static final String TAG_POOL    = "pool";
     
    
    /**
     * The parsed definitions, set once by the constructor through initDefsDom and cleared only by
     * dispose.
     */
    CLDomDocument pDefsDoml = null;
    
    public CSadfsqPoolDefs(
        CPoolObjectBase aFather, String aId, String aXmlPoolDefs) throws CException
    {
        // The object id is built from aId and this class. Parsing comes next and may throw
        // CException, so traceEndConstructor only runs once a document has been parsed.
        super(aFather,buildObjectBaseId(aId,CSadfsqPoolDefs.class));
        initDefsDom(aXmlPoolDefs);
        traceEndConstructor();  
    }
    
     /**
     * Ajout les informations descriptives de l'objet dans le StringBuilder fourni.
     * @param aSB StringBuilder inout
     * @return la reference du StringBuilder fourni en entree.     
     */
    public   StringBuilder addDescrInSB(StringBuilder aSB)
    {
        super.addDescrInSB(aSB);
        CStringFacilities.addInStringDescr(aSB,LIB_HASCONFIG,hasConfigDocument());
        // The count is skipped once the document has been disposed. Any exception raised while
        // counting is written as the count value instead of escaping the description.
        if(hasConfigDocument())
            try
            {
                CStringFacilities.addInStringDescr(aSB,LIB_NBENTRIES
                    ,getDefsDom().getElementsByTagName(TAG_ENTRIES).getLength());
            }
            catch(Exception e) 
            {
                CStringFacilities.addInStringDescr(aSB,LIB_NBENTRIES
                        ,CException.eMiniInString(e));
            }
        return aSB;
    }

    /**
     * Ajoute les informations descriptives de l'objet dans le buffer de trace fourni.
     * @param aTB CTraceBuffer inout.
     * @return la reference du CTraceBuffer fourni en entree. */
    public   CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
        super.addDescrInTB(aTB);
        aTB.appendDescr(LIB_HASCONFIG,hasConfigDocument());
        // Same guard as addDescrInSB, but the exception text is passed wrapped in a one-element
        // array.
        if(hasConfigDocument())
            try{
                aTB.appendDescr(LIB_NBENTRIES
                            ,getDefsDom().getElementsByTagName(TAG_ENTRIES).getLength());
            }
            catch(Exception e){
                aTB.appendDescr(LIB_NBENTRIES,new String[]{CException.eMiniInString(e)});
            }
        return aTB; 
    }
    
    /**
     * Suppression les references croisees (self-grabage)
     */
    void dispose()
    {
        pDefsDoml = null;
    }
    
    CSadfsqPool getFatherPool()
    {
        // Throws ClassCastException if the father object is not a CSadfsqPool.
        return (CSadfsqPool)getFatherBase();
    }    
    
    CLDomNodeList getPoolEntriesDefs()
    {
        // Requires the document to be present, since getDefsDom returns null after dispose.
        return getDefsDom().getElementsByTagName(TAG_ENTRIES);
    }
    
    CLDomDocument  getDefsDom()
    {
        return pDefsDoml;
    }
    
    String getShowableDefs()
    {
        CLDomDocument wDef = new CLDomDocument(pTracer);
        // The root is deep-imported into a fresh document so that the masking below changes only
        // the copy and leaves the held definitions intact.
        CLDomNode wDefRootNode = wDef.importNode(getDefsDom().getDocumentElement(),true);
        wDef.appendChild(wDefRootNode);
        
        // The text of each password and ospassword element becomes ***, so for example
        // <password>abc</password> serializes as <password>***</password>.
        maskTextOfAllElmt(wDef,"password");
        maskTextOfAllElmt(wDef,"ospassword");
        
        return wDef.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
    }
    
    private void maskTextOfAllElmt(CLDomDocument aDoc,String aTagName)
    {
        CLDomNodeList wNodeList = aDoc.getAllSubNodesByTagName(aTagName);
        // Each node found is cast to CLDomElement, and null entries are skipped.
        if(wNodeList.getLength()>0)
        {
            Iterator<CLDomNode> wElmts = wNodeList.iterator();
            while(wElmts.hasNext())
            {
                CLDomElement wLDomElement = (CLDomElement)wElmts.next();
                if(wLDomElement != null) wLDomElement.setText("***");
            }                    
        }
    }
    
    boolean hasConfigDocument()
    {
        // True from construction until dispose clears the document.
        if(pDefsDoml != null) return true;
        return false;
    }
    
    boolean hasFatherPool()
    {
        return hasFather();
    }
    
    private void initDefsDom(String aXmlPoolDefs) throws CException
    {
        CLDomParser wDomParser = new CLDomParser(getTracer());
        setDefsDom(wDomParser.parse(aXmlPoolDefs));
    }
    
    private void setDefsDom(CLDomDocument aConfigDocument)
    {
        pDefsDoml = aConfigDocument;
    }
            
    void traceDump()
    {
        traceDump(pDefsDoml);
    }
    
    private void traceDump(CLDomDocument aDoc)
    {
        // Nothing is built unless level 9 tracing is on. The buffer taken from the tracer is
        // handed back after the trace call.
        if(pTracer.traceLevelFilter(9))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_METHOD_TRACEDUMP);
                final String wSep = "\n-------------------------------------------------------------\n";
                // Dashed separator lines frame three sections: the node id, the formatted XML,
                // then the raw dump.
                wTB.append(wSep);
                wTB.append(aDoc.getNodeJavaId());
                wTB.append(wSep);
                wTB.append(new CXmlFormater().format(aDoc.serialize()));        
                wTB.append(wSep);
                wTB.append(aDoc.dump());   
                wTB.append(wSep);
            pTracer.trace(this,9,wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }    
}
