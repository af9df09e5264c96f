package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlSaxHandler;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Classe gerant l'interpretation
 * au fur et a mesure du parser sax d'un flot soit par echange direct avec Syracuse soit de mani√®re asynchrone situation dans
 * les Message Pump des XATs Elle doit traiter deux types de messages : les dumps complet d'appel de spgm et les dumps limites
 * d'appel de sgmd
 */
class CIxvodexSpgmArgsHandler implements CXmlSaxHandler {
    static final String LIB_MADV = "MustAddDefaultValue";

    static final String LIB_METHOD_EE = "endElement";
    static final String LIB_ELEMENT = "Element";
    static final String LIB_METHOD_SE = "startElement";
    static final String LIB_METHOD_ED = "elementData";
    static final String LIB_NBA = "NbAttributs";
    static final String LIB_CL = "Content.length";
    static final String LIB_NBR = "NbResus";

    private ITracer pTracer = null;
    private CIxvodexSpgmArgs pSpgmArgs = null;
    private boolean pMustAddDefaultValue = false;
    private CResources pIxvodexResources = null;

    private int pCurrentParamTyp = 0;
    private int pCurrentDim = 0;
    private int pCurrentNbValue = 0;
    private int pCurrentSize = 0;
    private int pNbResus = 0;

    /**
     * constructeur fournissant les tables de stockage
     *
     * @param aTracer : le Tracer associee au handler
     * @param aIxvodexResources : ressources pour decoder les messages
     * @param aSpgmArgs : le conteneur associe
     */
    CIxvodexSpgmArgsHandler(ITracer aTracer, CResources aIxvodexResources, CIxvodexSpgmArgs aSpgmArgs) {
        super();
        pTracer = aTracer;
        pSpgmArgs = aSpgmArgs;
        pMustAddDefaultValue = aSpgmArgs.mustAddDefaultvalue();
        pIxvodexResources = aIxvodexResources;
        // The constructor trace runs only when the tracer accepts level 1. The same guard is used
        // before every trace call in this class.
        if (pTracer.traceLevelFilter(1)) {
            traceConstructor();
        }
    }

    /**
     * Ajout d'un argument dans la table de reception
     */
    private int addOneParamDef(int aDim, int aNbVal, int aSize, int aType) throws Exception {
        return pSpgmArgs.addOneParamDef(aDim, aNbVal, aSize, aType);
    }

    /**
     * Ajoute une valeur mise a une valeur par defaut
     */
    private int addOneParamDefaultValue(int aParamTyp) throws Exception {
        return pSpgmArgs.addOneParamDefaultValue(aParamTyp);
    }

    /**
     * Ajoute la valeur d'un parametre dans le tableau associe
     */
    private int addOneParamValue(int aParamTyp, String aValue) throws Exception {
        // Every value added for a parameter goes through here, so pNbResus counts the values
        // received since the last param start. endElement reads it to detect a parameter that
        // received no value.
        pNbResus += 1;
        return pSpgmArgs.addOneParamValue(aParamTyp, aValue);
    }

    /**
     * Construction d'un message pour element non reconnu
     */
    private String buildErrElementName(String aName) {
        if (hasIxvodexResources()) {
            return getIxvodexResources().getMessage("not.valid.elemt.name", aName);
        }
        return String.format("ELMT [%s] NOT_VALID", aName);
    }

    /**
     * mappage d'un label de type de donnees a une valeur entiere
     */
    private int convertResuTyp(String aType) throws Exception {
        return pSpgmArgs.convertResuTyp(aType);
    }

    /**
     * {@inheritDoc}
     */
    public void elementComment(String aContent) {
    }

    /**
     * {@inheritDoc}
     */
    public void elementData(String aContent) throws Exception {
        if (pTracer.traceLevelFilter(1)) {
            traceElementDatat(aContent);
        }
        // Text data is typed by the most recent param start. Data arriving before any param uses
        // the initial type 0.
        addOneParamValue(pCurrentParamTyp, aContent);
    }

    /**
     * {@inheritDoc}
     */
    public void endElement(String aName) throws Exception {
        if (pTracer.traceLevelFilter(1)) {
            traceEndElement(aName);
        }
        if (aName.equals("param")) {
            // A param that closes with no value gets exactly one default value of its type, and
            // only when the container asked for defaults.
            if (pNbResus == 0 && pMustAddDefaultValue) {
                addOneParamDefaultValue(pCurrentParamTyp);
                pNbResus = 0;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void error(CXmlException ex) {
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void fatalError(CXmlException ex) throws CXmlException {
        return;
    }

    /**
     * @return les ressources Ixvodex
     */
    private CResources getIxvodexResources() {
        return pIxvodexResources;
    }

    /**
     * @return true si le gestionnaire d'erreurs n'est pas null
     */
    private boolean hasIxvodexResources() {
        // This compares identity with the NORESOURCES sentinel, not with null. Without resources,
        // the message falls back to the fixed English format.
        if (getIxvodexResources() != CIxvodexSpgmArgs.NORESOURCES) {
            return true;
        }
        return false;
    }

    int getNbParssedParams() {
        return pNbParssedParams;
    }

    private int pNbParssedParams = 0;

    /**
     * {@inheritDoc}
     */
    public void localAddLineObj(Object aObject, int aLevel, String aLine) {
        return;
    }

    private void setSpgmName(String aSpgmName) {
        pSpgmArgs.setSpgmName(aSpgmName);
    }

    /**
     * {@inheritDoc}
     */
    public void startDocument() throws Exception {
    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String aName, CXmlAttributs attrs, String aContent) throws Exception {
        if (pTracer.traceLevelFilter(1)) {
            traceStartElement(aName, attrs, aContent);
        }

        if (aName.equals("param")) {
            // Counts param starts, whether or not values follow. getNbParssedParams exposes this
            // count.
            pNbParssedParams += 1;
            pCurrentDim = attrs.getIntPropertySecure("dim");
            pCurrentNbValue = attrs.getIntPropertySecure("nb");
            pCurrentSize = attrs.getIntPropertySecure("size");
            pCurrentParamTyp = convertResuTyp(attrs.getProperty("typ"));
            // With defaults enabled, a declared count below 1 is raised to 1. This matches the
            // single default value endElement adds when nothing arrives.
            if (pCurrentNbValue < 1 && pMustAddDefaultValue) {
                pCurrentNbValue = 1;
            }
            addOneParamDef(pCurrentDim, pCurrentNbValue, pCurrentSize, pCurrentParamTyp);
            // The counter is reset only after the definition is added, so the values of the
            // previous param never count toward this one.
            pNbResus = 0;
        } else if (aName.equals("resu")) {
            // Null or empty inline content adds nothing. A resu like that leaves pNbResus at 0, so
            // the param can still receive a default at its end.
            if ((aContent != null) && (aContent.length() > 0)) {
                addOneParamValue(pCurrentParamTyp, aContent);
            }
        } else if (aName.equals("spgm")) {
            setSpgmName(attrs.getProperty("id"));

        } else {
            if ("ROOT".equals(aName)) {
                // element racine accepte sans traitement
            } else {
                // Any element other than param, resu, spgm or ROOT stops the parse with error code
                // 56.
                throw new CCommException(56, buildErrElementName(aName));
            }
        }
    }

    /* gestion de la trace sur la classe */
    /**
     * Trace le constructeur de l'objet
     */
    private void traceConstructor() {
        // The buffer is borrowed from the tracer and must be pushed back after tracing. Every
        // trace helper here keeps this pop/push pairing.
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendConstructorName();
        wTB.appendDescr(LIB_MADV, pMustAddDefaultValue);
        pTracer.trace(this, 1, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Trace la fin d'un element
     */
    private void traceEndElement(String aName) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_EE);
        wTB.appendDescr(LIB_ELEMENT, new String[] { aName });
        wTB.appendDescr(LIB_NBR, pNbResus);
        pTracer.trace(this, 1, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Trace le debut d'un element
     */
    private void traceStartElement(String aName, CXmlAttributs attrs, String aContent) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_SE);
        wTB.appendDescr(LIB_ELEMENT, new String[] { aName });
        // A value of -1 marks missing attributes or content in the trace, as opposed to an empty
        // value.
        wTB.appendDescr(LIB_NBA, attrs != null ? attrs.size() : -1);
        wTB.appendDescr(LIB_CL, aContent != null ? aContent.length() : -1);
        wTB.appendDescr(LIB_NBR, pNbResus);
        pTracer.trace(this, 1, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Trace les donnees d'un element
     */
    private void traceElementDatat(String aContent) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_ED);
        wTB.appendDescr(LIB_CL, aContent != null ? aContent.length() : -1);
        wTB.appendDescr(LIB_NBR, pNbResus);
        pTracer.trace(this, 1, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * {@inheritDoc}
     */
    public void warning(CXmlException ex) {
        return;
    }
}
