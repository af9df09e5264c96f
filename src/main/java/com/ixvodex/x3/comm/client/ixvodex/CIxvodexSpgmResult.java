package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Cette classe est la superclasse des differents implementation de NDRESULT observes de par le monde Ixvodex. Elle gere le
 * stockage et l'estampillage des NDRESULT
 *
 */
public class CIxvodexSpgmResult implements IDescriber, ITraceDescriber {

    /**
     * -1 means no limit on the parameter numbers written by addDescrInSB.
     */
    private static final int NOMUNMAX = -1;
    /**
     * The separator is compared by reference with this null marker. Any non-null separator
     * replaces the default dash or space, and the ";" after each param is written only when no
     * separator is given.
     */
    private static final String NOSEPARATOR = null;
    private static final String ONETIRET = "-";
    private static final String ONESPACE = " ";
    private static final String LABEL_ERROR = "(Error)";
    private static final String LABEL_ERRM = "ErrMess";
    private static final String LABEL_ERRP = "ErrPgm";
    private static final String LABEL_ERRT = "ErrTyp";
    private static final String LABEL_ERRL = "ErrLine";
    private static final String LABEL_ERRN = "ErrNum";
    private static final String LABEL_PARAMS = "(Params)";
    private static final String LABEL_RESULT = "(Result)";
    private static final String LIB_NBPARAM = "NbParamse";
    private static final String LIB_NBPARAM_WITH_VALUE = "NbParamsWithValue";
    private static final String LIB_LIMITEDDUMP = "LimitedDump";

    /**
     * %s receives the number of parameters actually written.
     */
    private static final String LABEL_NOTDEUPED = " Only [%s] parameters dumped...";

    private final int pErrl;
    private final String pErrm;
    private final int pErrn;
    private final String pErrp;
    private final int pErrt;
    private final CStructResu pResu;
    private ArrayList<CStructParam> pArrayOfParam = new ArrayList<CStructParam>();
    private String pSpmgId = null;
    private final ITracer pTracer;

    private ArrayList<CStructResu> pDebugInfo = new ArrayList<>();
    /**
     * Default cap on parameters written to a trace when a limited dump is requested.
     */
    private static final int MAX_NBPARAM_DUMPED = 2000;

    private static final String XML_BALISE = "<?xml";

    /**
     * NDRESULT n'utilisant pas les champs listes
     *
     * @param aTracer : le log de l'appel
     *
     * @param aErrn
     * @param aErrl
     * @param aErrp
     * @param aErrt
     * @param aErrm
     * @param aResu
     * @param aArrayOfParam
     */
    public CIxvodexSpgmResult(ITracer aTracer, int aErrn, int aErrl, String aErrp, int aErrt, String aErrm, CStructResu aResu, ArrayList<CStructParam> aArrayOfParam) {
        super();
        pTracer = aTracer;
        pErrn = aErrn;
        pErrl = aErrl;
        pErrp = aErrp;
        pErrt = aErrt;
        pErrm = aErrm;
        pResu = aResu;
        // The caller's list is stored as the same reference, and getTblParam returns that same
        // list.
        pArrayOfParam = aArrayOfParam;
        pStruct = new ArrayList<CX3Structure>();

    }

    /**
     * NDRESULT avec informations de debug
     *
     * @param aTracer : le log de l'appel
     *
     * @param aErrn
     * @param aErrl
     * @param aErrp
     * @param aErrt
     * @param aErrm
     * @param aResu
     * @param aArrayOfParam
     * @param aArrayOfResu : les informations de debug
     */
    CIxvodexSpgmResult(ITracer aTracer, int aErrn, int aErrl, String aErrp, int aErrt,
                      String aErrm, CStructResu aResu, ArrayList<CStructParam> aArrayOfParam,
                      ArrayList<CStructResu> aArrayOfResu) {
        this(aTracer, aErrn, aErrl, aErrp, aErrt, aErrm, aResu, aArrayOfParam);
        // Debug info is read by position in createDebugInfo. The order is exception, total
        // duration, exec duration, trace, so at least 4 entries are expected.
        pDebugInfo = aArrayOfResu;
        // Traced after the assignment so the log shows the debug info actually received.
        traceDebugInfo();
        pStruct = new ArrayList<CX3Structure>();

    }

    /**
     * Methode generant le descriptif des Resu lues par le pool associe
     *
     * @param aSB : le script de construction du descriptif
     * @param aSeparator : le separateur utilise
     * @param aNumMaxDumpedParams : num maxi des parametres a dumper
     * @return le script de construction du descriptif
     */
    private StringBuilder addArrayOfParamDescrInSB(StringBuilder aSB, int aNumMaxDumpedParams, String aSeparator) {
        int wMax = getNbParams();
        int wI = 0;
        while (wI < wMax) {
            CStructParam wStructParam = pArrayOfParam.get(wI);
            // The limit applies to each param's own number, not its position. The loop stops at
            // the first param numbered above the limit, so later params are skipped whatever their
            // numbers.
            if (aNumMaxDumpedParams != NOMUNMAX && wStructParam.getParamNum() > aNumMaxDumpedParams) {
                break;
            }
            wI++;
            aSB.append(aSeparator != NOSEPARATOR ? aSeparator : ONETIRET);
            aSB.append('(').append(wI).append(')');
            wStructParam.addDescrInSB(aSB);
            if (aSeparator == NOSEPARATOR) {
                aSB.append(";");
            }
        }
        // The limited-dump footer is written whenever a limit is given, even if every param fit
        // within it.
        if (aNumMaxDumpedParams != NOMUNMAX) {
            aSB.append(aSeparator != NOSEPARATOR ? aSeparator : ONETIRET);
            aSB.append('(').append(LIB_LIMITEDDUMP).append(')');
            // wI is the count written. With limit 3 and params numbered 1 to 5, the footer reads "
            // Only [3] parameters dumped...".
            aSB.append(CStringFacilities.sprintf(LABEL_NOTDEUPED, String.valueOf(wI)));
        }
        return aSB;
    }

    /**
     * Methode generant le descriptif des Resu lues par le pool associe
     *
     * @param aTB : le script de construction du descriptif
     * @param aNbDumpedParams : nombre maxi des parametres a dumper
     * @return le script de construction du descriptif
     */
    private CTraceBuffer addArrayOfParamDescrInTB(CTraceBuffer aTB, int aNbDumpedParams) {
        // Here the limit is a count of positions. With a limit of 2000 and 2500 params, the first
        // 2000 are written and the footer reports 2000.
        int wMax = Math.min(aNbDumpedParams, getNbParams());
        int wI = 0;
        while (wI < wMax) {
            CStructParam wStructParam = pArrayOfParam.get(wI);
            wI++;
            aTB.append('-').append('(').append(wI).append(')');
            wStructParam.addDescrInTB(aTB);
            aTB.append(';');
        }
        // Unlike the StringBuilder variant, this footer appears only when params were actually
        // left out.
        if (aNbDumpedParams < getNbParams()) {
            aTB.append('-').append('(').append(LIB_LIMITEDDUMP).append(')');
            aTB.append(CStringFacilities.sprintf(LABEL_NOTDEUPED, String.valueOf(wI)));
        }
        return aTB;
    }

    /**
     * {@inheritDoc}
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        return addDescrInSB(aSB, NOMUNMAX, NOSEPARATOR);
    }

    /**
     * Methode generant le descriptif des Resu lues par le pool associe
     *
     * @param aSeparator : le separateur utilise
     * @param aSB : le script de construction du descriptif
     * @param aNumMaxDumpedParams : num maxi des parametres a dumper
     * @return le script de construction du descriptif
     */
    public StringBuilder addDescrInSB(StringBuilder aSB, int aNumMaxDumpedParams, String aSeparator) {
        aSB.append(aSeparator != NOSEPARATOR ? aSeparator : ONESPACE).append(LABEL_ERROR);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRN, pErrn);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRL, pErrl);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRP, pErrp);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRT, pErrt);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRM, pErrm);
        aSB.append(aSeparator != NOSEPARATOR ? aSeparator : ONESPACE).append(LABEL_RESULT);
        pResu.addDescrInSB(aSB);
        aSB.append(aSeparator != NOSEPARATOR ? aSeparator : ONESPACE).append(LABEL_PARAMS);
        CStringFacilities.addInStringDescr(aSB, LIB_NBPARAM, getNbParams());
        CStringFacilities.addInStringDescr(aSB, LIB_NBPARAM_WITH_VALUE, getNbParamsWithValue());
        CStringFacilities.addInStringDescr(aSB, LIB_LIMITEDDUMP, aNumMaxDumpedParams != getNbParams());
        aSB.append(aSeparator != NOSEPARATOR ? aSeparator : ONESPACE);
        addArrayOfParamDescrInSB(aSB, aNumMaxDumpedParams, aSeparator);
        return aSB;
    }

    /**
     * Methode generant le descriptif des Resu lues par le pool associe dans un log buffer
     *
     * @param aTB : le TraceBuffer de construction
     * @return le script de construction du descriptif
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        return addDescrInTB(aTB, true);
    }

    /**
     * Methode generant le descriptif des Resu lues par le pool associe dans un le log buffer
     *
     * @param aTB : le TraceBuffer de construction
     * @return le script de construction du descriptif
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB, boolean aLimitedDump) {
        // true caps the dump at MAX_NBPARAM_DUMPED; false writes every param.
        return addDescrInTB(aTB, aLimitedDump ? MAX_NBPARAM_DUMPED : getNbParams());
    }

    /**
     * Methode generant le descriptif des Resu lues par le pool associe dans un le log buffer
     *
     * @param aTB : le TraceBuffer de construction
     * @param aNbDumpedParams : num maxi des parametres a dumper
     * @return le script de construction du descriptif
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB, int aNbDumpedParams) {
        aTB.append(' ').append(LABEL_ERROR);
        aTB.appendDescr(LABEL_ERRN, pErrn);
        aTB.appendDescr(LABEL_ERRL, pErrl);
        aTB.appendDescr(LABEL_ERRP, new String[] { pErrp });
        aTB.appendDescr(LABEL_ERRT, pErrt);
        aTB.appendDescr(LABEL_ERRM, new String[] { pErrm });
        aTB.append(LABEL_RESULT);
        pResu.addDescrInTB(aTB);
        aTB.append(LABEL_PARAMS);
        aTB.appendDescr(LIB_NBPARAM, getNbParams());
        aTB.appendDescr(LIB_NBPARAM_WITH_VALUE, getNbParamsWithValue());
        aTB.appendDescr(LIB_LIMITEDDUMP, (aNbDumpedParams < getNbParams()));
        addArrayOfParamDescrInTB(aTB, aNbDumpedParams);
        return aTB;
    }

    private Element createDebugInfo(Document aDocument) {
        Element wDebugInfo = null;

        // A null or empty list produces no debuginfo element at all.
        if (pDebugInfo != null && pDebugInfo.size() != 0) {
            wDebugInfo = aDocument.createElement("debuginfo");

            // The assert is checked only when assertions are enabled. Indexes 0 to 3 are then read
            // directly, so a list of 1 to 3 entries throws IndexOutOfBoundsException from
            // ArrayList.get.
            assert (pDebugInfo.size() > 3) : "Debug info size error";
            int i = 0;

            CStructResu excep = pDebugInfo.get(i++);

            Element wCurrentElem = null;

            if (excep != null && excep.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("exceptiondetail");
                wCurrentElem.appendChild(aDocument.createCDATASection(excep.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }

            CStructResu totalTime = pDebugInfo.get(i++);

            if (totalTime != null && totalTime.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("totalduration");
                wCurrentElem.appendChild(aDocument.createCDATASection(totalTime.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }

            CStructResu execTime = pDebugInfo.get(i++);

            if (execTime != null && execTime.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("execduration");
                wCurrentElem.appendChild(aDocument.createCDATASection(execTime.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }

            CStructResu trace = pDebugInfo.get(i++);

            if (trace != null && trace.isNotNullResu()) {
                wCurrentElem = aDocument.createElement("trace");
                wCurrentElem.appendChild(aDocument.createCDATASection(trace.getCDataValue()));
                wDebugInfo.appendChild(wCurrentElem);
            }
        }

        if (wDebugInfo != null && wDebugInfo.hasChildNodes()) {
            return wDebugInfo;
        }
        return null;
    }

    /**
     * @return la representation DOM des valeurs reponses de l'appel Spgm
     */
    public CLDomDocument getDom() {
        CLDomDocument wDom = new CLDomDocument(pTracer);
        CLDomElement wSpgmElmt = (CLDomElement) toDomElement(wDom);
        wDom.appendChild(wSpgmElmt);
        return wDom;
    }

    /**
     * @return the Err descr
     */
    public String getErrDescr() {
        StringBuilder wSB = new StringBuilder();
        CStringFacilities.addInStringDescr(wSB, LABEL_ERRN, pErrn);
        CStringFacilities.addInStringDescr(wSB, LABEL_ERRL, pErrl);
        CStringFacilities.addInStringDescr(wSB, LABEL_ERRP, pErrp);
        CStringFacilities.addInStringDescr(wSB, LABEL_ERRT, pErrt);
        CStringFacilities.addInStringDescr(wSB, LABEL_ERRM, pErrm);
        return wSB.toString();
    }

    /**
     * @return the errl
     */
    public int getErrl() {
        return pErrl;
    }

    /**
     * @return the errm
     */
    public String getErrm() {
        return pErrm;
    }

    /**
     * @return the errn
     */
    public int getErrn() {
        return pErrn;
    }

    /**
     * @return the errp
     */
    public String getErrp() {
        return pErrp;
    }

    /**
     * @return the errt
     */
    public int getErrt() {
        return pErrt;
    }

    /**
     * {@inheritDoc}
     */
    public int getLengthOfDescr() {
        // Initial StringBuilder capacity used by toStringDescr. The builder grows past it as
        // needed.
        return 512;
    }

    /**
     * @return le nb de param de l'appel
     */
    public int getNbParams() {
        return pArrayOfParam.size();
    }

    /**
     * @return le nombre de parametres renseignes d'un Spgm Call
     */
    public int getNbParamsWithValue() {
        int wNb = 0;
        int wMax = getNbParams();
        for (int wI = 0; wI < wMax; wI++) {
            CStructParam wStructParam = pArrayOfParam.get(wI);
            // A param counts only when its resu reports a value, not merely when it is present.
            if (wStructParam.getResu().hasValue()) {
                wNb++;
            }
        }
        return wNb;
    }

    /**
     * @return the resu
     */
    public CStructResu getResu() {
        return pResu;
    }

    /**
     * @return le pSpmgId de l'appel
     */
    public String getSpmgId() {
        return pSpmgId;
    }

    private List<CX3Structure> pStruct;

    /**
     * Récupère les structures XML contenues dans les parametres clob du ndresult
     * 
     * @param aContext : le contexte de lecture des structures
     * @param withDescr : avec descriptif
     * @param aForced : lecture forcee
     * @return la liste des structures lues
     * @throws Exception en cas de problem
     */
    public List<CX3Structure> getStructure(CX3StructureXmlContext aContext, boolean withDescr, boolean aForced) throws Exception {
        int size = getTblParam().size();

        List<CX3Structure> listStructure = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            CStructResu wStruct = getTblParam().get(i).getResu();

            if (wStruct.isClob()) {
                String wBuffer = wStruct.getClobValue().getValue();
                // Only clob values that begin exactly with "<?xml" are parsed. Leading whitespace
                // or any other content is skipped without a trace.
                if (wBuffer.startsWith(XML_BALISE)) {
                    pTracer.trace(this, "Structure Received :" + wBuffer);
                    try {
                        Document wDom = CDomFacilities.getDocument(wBuffer);
                        CX3Structure wStructure = CX3Structure.getStructureFromXml(wDom.getDocumentElement(), aContext, withDescr, aForced, wBuffer);
                        listStructure.add(wStructure);
                    } catch (Exception e) {
                        // In forced mode, a parse or conversion failure propagates to the caller.
                        if (aForced) {
                            throw e;
                        } else {
                            return getStructure(aContext, withDescr, true);
                        }
                    }
                }

            }
        }

        return listStructure;

    }

    /**
     * @return the tblParam
     */
    public ArrayList<CStructParam> getTblParam() {
        return pArrayOfParam;
    }

    /**
     * @return the Xml String
     */
    public String getXml() {
        return getXml(new CLDomOutputFormat(true, true));
    }

    /**
     * @param aOutputFormat : format de sortie du document xml
     * @return the Xml String
     */
    public String getXml(CLDomOutputFormat aOutputFormat) {
        return getDom().serialize(aOutputFormat);
    }

    /**
     * @return true s'il y a une erreur associee
     */
    public boolean hasErr() {
        // The error state depends only on errn. A message or program name with errn 0 is not an
        // error.
        if (pErrn != 0) {
            return true;
        }
        return false;
    }

    /**
     * @return true s'il y a des parametres retournes
     */
    public boolean hasReturnedParams() {
        if ((pArrayOfParam != null) && (pArrayOfParam.size() > 0)) {
            return true;
        }
        return false;
    }

    /**
     * @return true s'il y a des parametres renseignes retournes
     */
    public boolean hasReturnedParamsWithValue() {
        if (hasReturnedParams() && getNbParamsWithValue() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @return true si le pSpgmId n'est pas null
     */
    public boolean hasSpmgId() {
        if (pSpmgId != null) {
            return true;
        }
        return false;
    }

    /**
     * @param aSpmgId the spmgId to set
     */
    public void setSpmgId(String aSpmgId) {
        pSpmgId = aSpmgId;
    }

    /**
     * @param aDocument : le document DOM associe
     * @return l'element DOM associe
     */
    public Element toDomElement(Document aDocument) {

        // Tag racine
        final Element wSpgmElmt = aDocument.createElement("spgm");
        // The id attribute is omitted when no id was set.
        if (hasSpmgId()) {
            wSpgmElmt.setAttribute("id", getSpmgId());
        }
        wSpgmElmt.setAttribute("errn", String.valueOf(getErrn()));
        wSpgmElmt.setAttribute("errm", getErrm());
        wSpgmElmt.setAttribute("errp", getErrp());
        wSpgmElmt.setAttribute("errl", String.valueOf(getErrl()));
        wSpgmElmt.setAttribute("errt", String.valueOf(getErrt()));
        // Child order is fixed: optional debuginfo, then the result, then the params in list
        // order.
        final Element wElementDebug = createDebugInfo(aDocument);
        if (wElementDebug != null) {
            wSpgmElmt.appendChild(wElementDebug);
        }
        wSpgmElmt.appendChild(pResu.toDomElement(aDocument));

        int wMax = getNbParams();
        for (int wI = 0; wI < wMax; wI++) {
            final CStructParam wStructParam = pArrayOfParam.get(wI);
            wSpgmElmt.appendChild(wStructParam.toDomElement(aDocument));
        }

        return wSpgmElmt;
    }

    /**
     * Methode generant le descriptif des Resu lues par le pool associe
     *
     * @return le descriptif complet de l'appel
     */
    public String toStringDescr() {
        return (toStringDescr(NOMUNMAX, NOSEPARATOR));
    }

    public String toStringDescr(int aNbDumpedParams, String aSeparator) {
        return addDescrInSB(new StringBuilder(getLengthOfDescr()), aNbDumpedParams, aSeparator).toString();
    }

    /**
     * Log du debuginfo
     */
    private void traceDebugInfo() {
        // Nothing is logged unless the trace buffer is on. An empty or null list is logged as
        // "none".
        if (pTracer.isTraceBufferOn()) {
            pTracer.trace("NDRESULT debugInfo :");
            if (pDebugInfo != null && pDebugInfo.size() != 0) {

                for (CStructResu item : pDebugInfo) {
                    pTracer.trace("\t -> " + item + '\n');
                }
            } else {
                pTracer.trace("\t -> none\n");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean traverseNode(CTraverser aTraverser, int aLevel) throws CException {
        // Returns true without visiting the result or the params.
        return true;
    }

}
