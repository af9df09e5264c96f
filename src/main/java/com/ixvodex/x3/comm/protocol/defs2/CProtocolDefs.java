package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IIdentifiable;
import com.ixvodex.util.jmx.CMBeanLoader;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;

import java.util.HashMap;
import java.util.Map;

/**
 * La classe CProtocolDefs est la classe s'occupant du chargement en mÈmoire de toutes les dÈfinitions.
 */
public class CProtocolDefs implements IIdentifiable {
    private static CProtocolDefs sProtocolDefs = null;
    private static String LIB_EXECEPTION = "LoadProtocolDefsException.";
    private static String LIB_PROTOCOlDEFS = "getProtocolDef.";
    private static String PROTOCOL_DEFS_ID = "CProtocol_Def_List";

    /**
     * Loaded definitions by protocol number. An entry is added only after its load has succeeded,
     * so a failed protocol is retried on the next request.
     */
    private Map<Integer, CProtocolDef> pListProtocolDefs;

    /**
     * singleton
     */
    public static CProtocolDefs getProtocoleDefs() {
        if (sProtocolDefs == null) {
            // The shared instance gets a null tracer argument, so it traces through CTracerNull
            // and registers itself as an MBean.
            sProtocolDefs = new CProtocolDefs(null);
        }
        return sProtocolDefs;
    }

    ITracer pTracer = null;

    /**
     * 
     * @return la liste de tout les protocoles charges
     */
    @JmxGenerate
    public String getProtocolLoaded() {
        // Returns "none" when empty. Otherwise it lists the numbers, each followed by ';', e.g.
        // "150066;150070;", in HashMap iteration order.
        String result = "none";
        if (pListProtocolDefs == null || pListProtocolDefs.size() == 0) {
            return result;
        } else {
            result = "";
            for (Integer wKey : pListProtocolDefs.keySet()) {
                if (wKey != null && pListProtocolDefs.get(wKey) != null) {
                    result = result+ pListProtocolDefs.get(wKey).getNumProtocolDefs()+";";
                }
            }
            return result;
        }

    }

    /**
     * Constructeur
     * 
     * @param aTracer
     *            tracer a utiliser, tracer nul si null
     */
    private CProtocolDefs(ITracer aTracer) {
        if (aTracer == null) {
            pTracer = CTracerNull.getInstance();
        } else {
            pTracer = aTracer;
        }
        CMBeanLoader.getMBeanServer().addMBean(this);
        pListProtocolDefs = new HashMap<Integer, CProtocolDef>();
    }

    /**
     * Charge la definition du protocole et l'ajoute a la liste
     * 
     * @param aProtocolNum
     * @throws CCommException
     */
    private void addProtocolDef(int aProtocolNum) throws CCommException {
        CProtocolDef wProtocolDef = null;
        if (pTracer != null) {
            wProtocolDef = new CProtocolDef(aProtocolNum);
        } else {
            wProtocolDef = new CProtocolDef(aProtocolNum, pTracer);
        }
        // Loaded before being stored, so a CCommException here leaves no entry in the map.
        wProtocolDef.loadDefsProp();
        pListProtocolDefs.put(aProtocolNum, wProtocolDef);
    }

    /**
     * 
     * @param aProtocolNum
     * @return le protocole recherche
     */
    public CProtocolDef getProtocolDef(int aProtocolNum) {
        // Load failures are traced at level 10 and reach the caller only as null.
        return getProtocolDef(aProtocolNum, null);
    }

    /**
     * 
     * @param aProtocolNum
     * @param aTracer
     *            tracer a remplacer
     * @return le protocole recherche
     */
    public CProtocolDef getProtocolDef(int aProtocolNum, ITracer aTracer) {
        try {
            // A non-null tracer replaces the shared tracer for all later calls. This overload
            // checks, loads and reads under the map lock.
            if (aTracer != null) {
                pTracer = aTracer;
            }
            synchronized (pListProtocolDefs) {
                if (pListProtocolDefs.get(aProtocolNum) == null) {
                    addProtocolDef(aProtocolNum);
                }
                return pListProtocolDefs.get(aProtocolNum);
            }
        } catch (CCommException excep) {
            if (pTracer.traceLevelFilter(10)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName(LIB_PROTOCOlDEFS);
                wTB.append(LIB_EXECEPTION);
                wTB.append(excep);
                wTB.append("Error while load protocol definition ");
                pTracer.trace(CProtocolDefs.class, 10, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
            return null;
        }
    }

    /**
     * @see com.ixvodex.util.IIdentifiable#getIdObservable()
     */
    @Override
    public String getIdObservable() {
        return PROTOCOL_DEFS_ID;
    }
}
