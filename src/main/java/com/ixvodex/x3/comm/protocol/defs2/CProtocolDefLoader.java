package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.IDefsActions;
import com.ixvodex.x3.comm.protocol.defs.IDefsNodes;
import com.ixvodex.x3.comm.protocol.defs.IDefsUnMarshFuncs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * CProtocolDefLoader permet de charger les definitions d'un protocole
 * (nodes, actions, fonctions de decodage) depuis les fichiers de proprietes
 */
public class CProtocolDefLoader {
    /**
     * Key suffixes appended to a name taken from the name_node list. For key "n1" the hexadecimal
     * id is read from "n1_HexId".
     */
    private static final String ID_HEX_NODE = "_HexId";

    private static final String ID_NODE = "_id";

    private static final String LEVEL = "_level";

    private static final String KIND = "_kind";

    private static final String WFUNC = "_wFunc";

    private static final String FUNC_ID = "_wFuncId";

    private static final String FUNC_INFO = "_funcInfo";

    /**
     * Extension, argument and result suffixes are followed by "_" and an index from 0, e.g.
     * "_arg_id_0".
     */
    public static final String EXTD_TYPE = "_extd_type";

    public static final String EXTD_TYPE_D = "_extd_type_desc";

    public static final String ARG_ID = "_arg_id";

    public static final String ARG_TYPE = "_arg_type";

    public static final String ARG_D = "_arg_desc";

    public static final String RESULT_TYPE = "_result_type";

    public static final String RESULT_D = "_result_desc";

    /**
     * Each bundle lists its entry keys under name_node, separated by ';'.
     */
    private static final String default_prop = "name_node";

    private static final String PREFIX_PROP = "protocol_";

    private static final String SEPARATOR = ";";

    private static CProtocolDefLoader sProtocoleLoader = null;

    private enum ENodeKind {
        DEFNODE("defNodes"), //
        DEFACTION("defActions"), //
        DEFUNC("defUnMarshFuncs");

        String name = null;

        ENodeKind(String aName) {
            name = aName;
        }

        /**
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * protocoleLoader singleton
     */
    public static CProtocolDefLoader getProtocolDefLoader() {
        // Created on the first call and reused afterwards. The loader keeps no per-protocol state.
        if (sProtocoleLoader == null) {
            sProtocoleLoader = new CProtocolDefLoader();
        }
        return sProtocoleLoader;
    }

    /**
     * build the name prop for ProtocoleDefLoader, case : the nature of defs,
     * 
     * @return
     */
    private String buildNamePropForDefs(int aProtocoleDefsNumInt,
            ENodeKind aKind) {
        String wProtocoleDefsNum = null;
        // Every protocol number up to 150066 shares the "15006x" bundle. With this package, 150070
        // and DEFNODE give "com.ixvodex.x3.comm.protocol.defs2.prop.150070_protocol_defNodes", and
        // 150010 gives "...prop.15006x_protocol_defNodes".
        if (aProtocoleDefsNumInt <= 150066) {
            wProtocoleDefsNum = "15006x";
        } else {
            wProtocoleDefsNum = Integer.toString(aProtocoleDefsNumInt);
        }
        return new StringBuilder().append(
                CProtocolDefLoader.class.getPackage().getName()).append(
                ".prop").append(".").append(wProtocoleDefsNum).append("_")
                .append(PREFIX_PROP).append(aKind.toString()).toString();
    }

    /**
     * Renvoie l'ensemble des CDefNodes contenu dans le fichier titre
     * 
     * @return IDefsNodes les nodes charges depuis les fichiers
     * @throws CCommException
     *             Si probleme de creation de noeud
     */
    public IDefsNodes loadDefsNodesProp(CProtocolDef aProtocolDef)
            throws CCommException {
        try {
            // A missing bundle or key, or a failure in any single entry, makes the whole load fail
            // with a CCommException of code 15. In that case setDefsNodes is not called.
            ResourceBundle wProp = ResourceBundle.getBundle(buildNamePropForDefs(
                    aProtocolDef.getNumProtocolDefs(), ENodeKind.DEFNODE));
            IDefsNodes wDefsNodes = new CXDefsNodes();
            String listNode = wProp.getString(default_prop);
            // StringTokenizer skips empty tokens, so "a;;b" yields only "a" and "b".
            StringTokenizer wStrKen = new StringTokenizer(listNode, SEPARATOR);
            while (wStrKen.hasMoreTokens()) {
                String wkey = wStrKen.nextToken();
                wDefsNodes.addNodeDefinition(loadDefsNodeProp(aProtocolDef,
                        wkey, wProp));
            }
            aProtocolDef.setDefsNodes(wDefsNodes);
            return wDefsNodes;
        } catch (Exception e) {
            throw new CCommException(
                    15, e,
                    "can't load propertie file for makedefs for defsNodes");
        }
    }

    /**
     * Renvoie l'ensemble des fonctions de decodage contenues dans le fichier
     * titre
     * 
     * @return IDefsUnMarshFuncs les fonctions chargees depuis les fichiers
     * @throws CCommException
     *             Si probleme de chargement
     */
    public IDefsUnMarshFuncs loadDefsUnMarshFuncProp(CProtocolDef aProtocolDef)
            throws CCommException {
        try {
            ResourceBundle wProp = ResourceBundle.getBundle(buildNamePropForDefs(
                    aProtocolDef.getNumProtocolDefs(), ENodeKind.DEFUNC));
            String listNode = wProp.getString(default_prop);
            IDefsUnMarshFuncs wDefsUnMarshFunc = new CXDefsUnMarshFuncs();
            StringTokenizer wStrKen = new StringTokenizer(listNode, SEPARATOR);
            while (wStrKen.hasMoreTokens()) {
                String wKey = wStrKen.nextToken();
                if (wKey != null && wKey.length() != 0) {
                    wDefsUnMarshFunc.addDefUnMarsh(loadDefsUnMarshFuncProp(
                            wKey, wProp));
                }
            }
            // Set only after every function has been read, so a failed load leaves the previous
            // value in place.
            aProtocolDef.setDefsUnMarshFunc(wDefsUnMarshFunc);
            return wDefsUnMarshFunc;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CCommException(
                    15, e,
                    "can't load propertie file for makedefs for defsNodes");
        }
    }

    /**
     * Renvoie l'ensemble des definitions d'actions contenues dans le fichier
     * titre
     * 
     * @return IDefsActions les actions chargees depuis les fichiers
     * @throws CCommException
     *             Si probleme de chargement
     */
    public IDefsActions loadDefsActionsProp(CProtocolDef aProtocolDef)
            throws CCommException {
        try {
            ResourceBundle wProp = ResourceBundle.getBundle(buildNamePropForDefs(
                    aProtocolDef.getNumProtocolDefs(), ENodeKind.DEFACTION));
            String listNode = wProp.getString(default_prop);
            StringTokenizer wStrKen = new StringTokenizer(listNode, SEPARATOR);
            IDefsActions wDefsActions = new CXDefsActions();
            while (wStrKen.hasMoreTokens()) {
                String wKey = wStrKen.nextToken();
                wDefsActions.addActionDefinition(loadDefsActionProp(
                        aProtocolDef, wKey, wProp));
            }
            aProtocolDef.setDefsActions(wDefsActions);
            return wDefsActions;
        } catch (Exception e) {
            throw new CCommException(
                    15, e,
                    "can't load propertie file for makedefs for defsNodes");
        }
    }

    /**
     * Cree un node a partir d'une cle du fichier
     * 
     * @param aProtocolDef
     *            definition du protocole fournissant les fonctions de decodage
     * @param aKey
     *            la cle qui definit le node a charger
     * @param aProp
     *            les proprietes lues
     * @see CDefNode
     */
    private CDefNode loadDefsNodeProp(CProtocolDef aProtocolDef, String aKey,
            ResourceBundle aProp) {
        // Every suffix read here must exist for the key. Otherwise getString throws
        // MissingResourceException and the whole node load fails.
        String wHexId = aProp.getString(aKey + ID_HEX_NODE);
        String wLibId = aProp.getString(aKey + ID_NODE);
        String wLevel = aProp.getString(aKey + LEVEL);
        String wKind = aProp.getString(aKey + KIND);
        // Resolves the function through the protocol definition, so its decoding functions must
        // already be loaded.
        CDefUnMarshFunc wDefNodeUnMarshFunc = aProtocolDef
                .findUnMarshFunc(aProp.getString(aKey + FUNC_ID));
        String wWinFunc = aProp.getString(aKey + WFUNC);
        CDefNode wDefNode = new CDefNode(wHexId, wLibId, wLevel, wKind,
                wDefNodeUnMarshFunc, wWinFunc);
        // RECUPERATION DES DONNEES STOCKER EN FONCTIONS DE NAME_CLE_EXTD
        int i = 0;
        String wCurrentType = null;
        String wCurrentTypeD = null;
        boolean stop = false;
        do {
            // Extension keys are built from the _id value, not from aKey. With id "X" the pairs
            // are "X_extd_type_0"/"X_extd_type_desc_0", then "X_extd_type_1"/"X_extd_type_desc_1".
            // The scan stops at the first missing index, so entries after a gap are ignored.
            stop = !aProp.containsKey(wLibId + EXTD_TYPE + "_" + i);
            if (!stop) {
                wCurrentType = aProp.getString(wLibId + EXTD_TYPE + "_" + i);
                // i is advanced here, after both keys of the pair have been built with the same
                // index.
                wCurrentTypeD = aProp.getString(wLibId + EXTD_TYPE_D + "_"
                        + (i++));
                if (wCurrentType != null && wCurrentTypeD != null) {
                    wDefNode.addDefinitionExtend(wCurrentType, wCurrentTypeD);
                }
            }
        } while (!stop);
        return wDefNode;
    }

    /**
     * Cree une action a partir d'une cle du fichier
     * 
     * @param aProtocolDef
     *            definition du protocole fournissant les fonctions de decodage
     * @param aKey
     *            la cle qui definit l'action a charger
     * @param aProp
     *            les proprietes lues
     * @see CDefAction
     */
    private CDefAction loadDefsActionProp(CProtocolDef aProtocolDef,
            String aKey, ResourceBundle aProp) {
        int wId = CXStringUtils.strToInt(aProp.getString(aKey + ID_NODE), -1);
        String wKind = aProp.getString(aKey + KIND);
        CDefUnMarshFunc wUnMarshFunc = aProtocolDef
                .findUnMarshFunc(aProp.getString(aKey + FUNC_ID));
        CDefAction wDefAction = new CDefAction(wId, wKind, wUnMarshFunc);
        // RECUPERATION DES DONNEES STOCKER EN FONCTIONS DE NAME_CLE_EXTD
        int i = 0;
        String wCurrentType = null;
        String wCurrentTypeD = null;
        boolean stop = false;
        do {
            // The numeric id, not aKey, prefixes the extension keys. Id 12 gives "12_extd_type_0"
            // and "12_extd_type_desc_0".
            stop = !aProp.containsKey(wId + EXTD_TYPE + "_" + i);
            if (!stop) {
                wCurrentType = aProp.getString(wId + EXTD_TYPE + "_" + i);
                wCurrentTypeD = aProp
                        .getString(wId + EXTD_TYPE_D + "_" + (i++));
                if (wCurrentType != null && wCurrentTypeD != null) {
                    wDefAction.addDefinitionExtend(wCurrentType, wCurrentTypeD);
                }
            }
        } while (!stop);
        return wDefAction;
    }

    /**
     * Cree une fonction de decodage a partir d'une cle du fichier, avec ses
     * arguments et ses resultats
     * 
     * @param aKey
     *            la cle qui definit la fonction a charger
     * @param aProp
     *            les proprietes lues
     * @see CDefUnMarshFunc
     */
    private CDefUnMarshFunc loadDefsUnMarshFuncProp(String aKey,
            ResourceBundle aProp) {
        // RECUPERATION DES DONNEES STOCKER EN FONCTIONS DE NAME_CLE_EXTD
        String wId = aProp.getString(aKey + FUNC_ID);
        String wInfo = aProp.getString(aKey + FUNC_INFO);
        int i = 0;
        String wCurrentType = null;
        String wCurrentType_ID = null;
        String wCurrentTypeD = null;
        CDefUnMarshFunc wDefUnMarsh = new CDefUnMarshFunc(wId, wInfo);
        boolean stop = false;
        do {
            // Arguments are indexed from 0 and end at the first missing _arg_id. For each index
            // present, _arg_type and _arg_desc must also exist.
            stop = !aProp.containsKey(aKey + ARG_ID + "_" + i);
            if (!stop) {
                wCurrentType_ID = aProp.getString(aKey + ARG_ID + "_" + i);
                wCurrentType = aProp.getString(aKey + ARG_TYPE + "_" + i);
                wCurrentTypeD = aProp.getString(aKey + ARG_D + "_" + (i++));
                if (wCurrentType != null && wCurrentTypeD != null) {
                    wDefUnMarsh.addDefinitionArg(wCurrentType, wCurrentTypeD,
                            wCurrentType_ID);
                }
            }
        } while (!stop);
        // Reset so the result scan starts again at index 0, with nothing carried over from the
        // arguments.
        wCurrentType = null;
        wCurrentType_ID = null;
        wCurrentTypeD = null;
        i = 0;
        stop = false;
        do {
            stop = !aProp.containsKey(aKey + RESULT_TYPE + "_" + i);
            if (!stop) {
                // The _result_type value is passed as the first argument of addDefinitionResult.
                // Results also end at the first missing index.
                wCurrentType_ID = aProp.getString(aKey + RESULT_TYPE + "_"
                        + i);
                wCurrentTypeD = aProp.getString(aKey + RESULT_D + "_"
                        + (i++));
                if (wCurrentType_ID != null && wCurrentTypeD != null) {
                    wDefUnMarsh.addDefinitionResult(wCurrentType_ID,
                            wCurrentTypeD);
                }
            }
        } while (!stop);
        return wDefUnMarsh;
    }

}
