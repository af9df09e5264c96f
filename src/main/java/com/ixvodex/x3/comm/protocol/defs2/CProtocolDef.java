package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.IDefsActions;
import com.ixvodex.x3.comm.protocol.defs.IDefsNodes;
import com.ixvodex.x3.comm.protocol.defs.IDefsUnMarshFuncs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

/**
 * La classe CProtocolDef d√©finit des classes de d√©finition d'un protocole.
 * Elle contient les s√©ries de d√©finitions <br> - nodes (Id des noeuds de
 * lecture) <br> - Actions (informations dans les messages dont bes Id
 * d'action) <br> - UnMarsh (fonctions de d√©codage),
 */
@JmxGenerate
public class CProtocolDef implements IIdentifiable {
    /**
     * Trace labels written at level 9 by the load and lookup methods below.
     */
    private static String LIB_LOAD = "loadDefsProp.";
    private static String LIB_FIND_NODE = "findNode.";
    private static String LIB_FIND_ACTION = "findAction.";
    private static String LIB_FIND_FUNCTION = "findUnMarshFunc.";
    private static String LIB_PROTOCOL_USE = "ProtocolNum.";
    private static String LIB_SUCCESS_LOAD = "Loaded.";
    private IDefsNodes pDefsNodes = null;
    private IDefsActions pDefsActions = null;
    private IDefsUnMarshFuncs pDefsUnMarshFunc = null;
    private Integer pNumProtocolDefs = null;
    private ITracer pTracer = null;
    private boolean pLoaded = false;

    /**
     * Constructeur, enregistre l'instance comme MBean
     * 
     * @param aNumProtocolDefs
     *            numero du protocole
     */
    public CProtocolDef(Integer aNumProtocolDefs) {
        // Only this constructor registers the instance as an MBean and starts with the null
        // tracer. The two-argument constructor does neither.
        pNumProtocolDefs = aNumProtocolDefs;
        pTracer = CTracerNull.getInstance();
        CMBeanLoader.getMBeanServer().addMBean(this);
    }

    /**
     * constructeur
     * 
     * @param aNumProtocolDefs
     *            numero du protocole
     * @param aTracer
     *            tracer a utiliser
     */
    public CProtocolDef(Integer aNumProtocolDefs, ITracer aTracer) {
        pNumProtocolDefs = aNumProtocolDefs;
        pTracer = aTracer;
    }

    /**
     * 
     * @return le protocole recherchÈ
     */
    @JmxGenerate
    public Integer getNumProtocolDefs() {
        return pNumProtocolDefs;
    }

    /**
     * <finalite> Chargement de toutes les donnees
     * 
     * @throws CCommException
     *             si probleme de chargement des propri√©t√©s
     * 
     */
    public void loadDefsProp() throws CCommException {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_LOAD);
            wTB.appendDescr(LIB_PROTOCOL_USE, getNumProtocolDefs()
                    .intValue());
            pTracer.trace(CProtocolDef.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Decoding functions must be loaded first. Node and action loading resolve each entry's
        // function through findUnMarshFunc, which reads the pDefsUnMarshFunc set by this call.
        CProtocolDefLoader.getProtocolDefLoader().loadDefsUnMarshFuncProp(
                this);
        CProtocolDefLoader.getProtocolDefLoader().loadDefsNodesProp(this);
        CProtocolDefLoader.getProtocolDefLoader().loadDefsActionsProp(this);
        // Reached only when all three loads succeed. A CCommException from any of them leaves
        // pLoaded false, and the sets already applied stay in place.
        pLoaded = true;
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_LOAD);
            wTB.appendDescr(LIB_SUCCESS_LOAD, isLoaded());
            pTracer.trace(CProtocolDef.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * <finalite> Recherche une definition de node dans le stockage
     * 
     * @param aNodeId
     *            Id du node a trouver
     * @return CDefNode
     * 
     */
    public CDefNode findNode(int aNodeId) {
        // Relies on loadDefsProp having run; before that pDefsNodes is null.
        CDefNode wDefNode = pDefsNodes.findNodes(aNodeId);
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_FIND_NODE);
            wTB.appendDescr("Id node ", new String[] { wDefNode
                    .getIdInString() });
            pTracer.trace(CProtocolDef.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wDefNode;
    }

    /**
     * <finalite> Recherche une definition de node dans le stockage
     * 
     * @param aTracer
     *            tracer a definir
     * @param aNodeId
     *            Id du node a trouver
     * @return CDefNode
     * 
     */
    public CDefNode findNode(ITracer aTracer, int aNodeId) {
        // The given tracer replaces the instance tracer for this call and every later one, not
        // just this lookup.
        pTracer = aTracer;
        return findNode(aNodeId);
    }

    /**
     * <finalite> Recherche une definition d'action dans le stockage
     * 
     * @param aActionId
     *            Id de l'action a trouver
     * @return CDefAction, null en cas d'erreur de recherche
     * 
     */
    public CDefAction findAction(int aActionId) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_FIND_ACTION);
            wTB.appendDescr("Id action ", aActionId);
            pTracer.trace(CProtocolDef.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Any exception from the lookup, including a null pDefsActions before loading, is turned
        // into a null result.
        try {
            return pDefsActions.findAction(aActionId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * <finalite> Recherche une definition d'action dans le stockage
     * 
     * @param aTracer
     *            tracer a definir
     * @param aActionId
     *            Id de l'action a trouver
     * @return CDefAction, null en cas d'erreur de recherche
     * 
     */
    public CDefAction findAction(ITracer aTracer, int aActionId) {
        // As with findNode, the tracer stays in place after this call.
        pTracer = aTracer;
        return findAction(aActionId);
    }

    /**
     * <finalite> Recherche une definition de fonction de decodage dans le
     * stockage
     * 
     * @param aId
     *            Id de la fonction a trouver
     * @return CDefUnMarshFunc
     * 
     */
    public CDefUnMarshFunc findUnMarshFunc(String aId) {
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_FIND_FUNCTION);
            wTB.appendDescr("Id UnMarshFunction ", new String[] { aId });
            pTracer.trace(CProtocolDef.class, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // The loader also calls this while building nodes and actions, so pDefsUnMarshFunc must
        // already be set at that point.
        return pDefsUnMarshFunc.findDefUnMarshFunc(aId);
    }

    /**
     * <finalite> Recherche une definition de fonction de decodage dans le
     * stockage
     * 
     * @param aTracer
     *            tracer a definir
     * @param aId
     *            Id de la fonction a trouver
     * @return CDefUnMarshFunc
     * 
     */
    public CDefUnMarshFunc findUnMarshFunc(ITracer aTracer, String aId) {
        // As with findNode, the tracer stays in place after this call.
        pTracer = aTracer;
        return findUnMarshFunc(aId);
    }

    /**
     * Renvoie la valeur de pDefsNodes
     * 
     * @return pDefsNodes IDefsNodes
     */
    public IDefsNodes getDefsNodes() {
        return pDefsNodes;
    }

    /**
     * Sets the value of pDefsNodes
     * 
     * @param aDefsNodes
     *            aValue
     */
    public void setDefsNodes(IDefsNodes aDefsNodes) {
        pDefsNodes = aDefsNodes;
    }

    /**
     * Renvoie la valeur de pDefsActions
     * 
     * @return pDefsActions IDefsActions
     */
    public IDefsActions getDefsActions() {
        return pDefsActions;
    }

    /**
     * Sets the value of pDefsActions
     * 
     * @param aDefsActions
     *            aValue
     */
    public void setDefsActions(IDefsActions aDefsActions) {
        pDefsActions = aDefsActions;
    }

    /**
     * Renvoie la valeur de pDefsUnMarshFunc
     * 
     * @return pDefsUnMarshFunc IDefsUnMarshFuncs
     */
    public IDefsUnMarshFuncs getDefsUnMarshFunc() {
        return pDefsUnMarshFunc;
    }

    /**
     * Sets the value of pDefsUnMarshFunc
     * 
     * @param aDefsUnMarshFunc
     *            aValue
     */
    public void setDefsUnMarshFunc(IDefsUnMarshFuncs aDefsUnMarshFunc) {
        pDefsUnMarshFunc = aDefsUnMarshFunc;
    }

    /**
     * True only after loadDefsProp has loaded nodes, actions and decoding functions without error.
     */
    @JmxGenerate
    public boolean isLoaded() {
        return pLoaded;
    }

    /**
     * @see com.ixvodex.util.IIdentifiable#getIdObservable()
     */
    @Override
    public String getIdObservable() {
        // For protocol 150070 this gives "CProtocolDef_150070".
        return "CProtocolDef_" + getNumProtocolDefs();
    }
}
