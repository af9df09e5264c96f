/*
 * Builds the connection settings for a test client from an XML configuration document. The
 * constructor reads each value by a path expression such as //x3server/adxd/host and stores it in
 * a CIxvodexContext, along with the secure flag, the session weight and an optional protocol
 * number. The getters then turn that stored state into either a CIxvodexConfig or a CSadfsqConfig.
 * Every read goes through getConfigParam: failures on required values propagate, while the typed
 * and optional variants catch them and fall back to a default. Both config getters depend on
 * fields the constructor fills, so they are only usable on a fully constructed object.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.util.CCommConfig;

/**
 * test prise en compte de parametre d'un document XML pour instancier un CIxvodexClient
 */
class CTesterConfigIxvodexClient {
    /**
     * Filled once by the constructor; getSadfsqConfig later reads its host, port and OS
     * credentials.
     */
    CIxvodexContext pIxvodexContext;
    ITracer pTracer;
    /** (structure XML du) fichier de configuration */
    CLDomDocument pXmlDocument;

	/**
	 * Poids de session du serveur X3, par defaut
	 */
    private int pSessionWeight = 21;
	/**
	 * connexion securisee, par defaut
	 */
    private boolean pSecure = true;
	/**
	 * protocole de session du client X3, optionnel
	 */
    private String pConfigProtocolNum = null;
    
	/**
	 *  Par defaut la connexion est securisee
	 * @return la connexion securisee a la session superviseur
	 */
    boolean isSecure() {
    	return pSecure;
    }

    public CTesterConfigIxvodexClient(ITracer aTracer, CLDomDocument aXmlDocument) throws Exception {
        // The tracer and document must be assigned before any getConfigParam call, because that
        // method traces through pTracer and reads from pXmlDocument.
        pTracer = aTracer;
        pXmlDocument = aXmlDocument;
        
        pIxvodexContext = new CIxvodexContext();
        // These required reads are not guarded, so an exception while reading any of them leaves
        // the constructor and no tester object is produced.
        pIxvodexContext.setX3ServerHostname(getConfigParam("//x3server/adxd/host"));
        pIxvodexContext.setX3ServerPort(getConfigParam("//x3server/adxd/port"));
        // Boolean.parseBoolean yields true only for the text true in any letter case, so a present
        // node holding yes gives false; only a failed read falls back to true.
        pSecure = getConfigBoolParam("//x3server/os/secure",true);
        pIxvodexContext.setOSUserId(getConfigParam("//x3server/os/user"));
        pIxvodexContext.setOSPassword(getConfigParam("//x3server/os/password"));
        pIxvodexContext.setX3Folder(getConfigParam("//x3server/x3/folder"));
        pIxvodexContext.setX3UserId(getConfigParam("//x3server/x3/user"));
        pIxvodexContext.setX3Password(getConfigParam("//x3server/x3/password"));
        pIxvodexContext.setX3Language(getConfigParam("//x3server/x3/lang"));
        
        // The date comes from the current clock at construction time, not from the document.
        pIxvodexContext.setX3Date(CStringFacilities.getValueTimeStringAAAAMMJJ());
        // A missing node or non-numeric text such as 2x makes parseInt fail and the weight stays
        // 21; the same value is kept in pSessionWeight for getSessionWeight.
        pSessionWeight = getConfigIntParam("//x3server/session/weight",21);
        pIxvodexContext.setX3SessionWeight(pSessionWeight);
        // An absent protocol node leaves null here, which hasConfigProtocolNum treats the same as
        // an empty string.
        pConfigProtocolNum = getConfigParamOptional("//x3server/protocol/num");
    }
    
    public CIxvodexContext getIxvodexContext() {
    	return pIxvodexContext;
    }
    
	/**
	 * @return la presence d'une information de protocole
	 */
    private boolean hasConfigProtocolNum() {
    	// Both null and empty text count as absent, so a node that exists but is empty does not
    	// set a protocol number on the built configs.
    	if (pConfigProtocolNum != null && pConfigProtocolNum.length() > 0) return true;
		return false;
    }
        
    /**
     * Standard StandardConfig
     * @return le descritpteur de session de protocole client X3 standard - contexte francais
     * @throws Exception
     */
    CIxvodexConfig getIxvodexConfig() throws Exception {
        CIxvodexConfig wIxvodexConfig = CIxvodexConfig.getDefaultConfig(pTracer);
        wIxvodexConfig.setFrenchDefaultParams();
        setSpecificProtocolNum(wIxvodexConfig);
        return wIxvodexConfig;
    }
    
    /**
     * positionne une information de protocole specifique
     * @param aCommConfig
     * @throws Exception
     */
    private void setSpecificProtocolNum(CCommConfig aCommConfig) throws Exception {
        if (hasConfigProtocolNum()) {
	    	String wProtocolNum = getConfigProtocolNum();
	    	// Tracing happens only when level 1 passes the filter; the buffer is taken from the
	    	// tracer and handed back after the trace call.
	    	if (pTracer.traceLevelFilter(1)) {
	    		CTraceBuffer wTB = pTracer.popTraceBuffer();
	    		wTB.appendMethodName("setSpecificProtocolNum");
	    		wTB.appendDescr("ProtocolNum", wProtocolNum);
	    		pTracer.trace(this, 1, wTB);
	    		pTracer.pushTraceBuffer(wTB);
	    	}
	    	aCommConfig.setConfigProtocolNum(wProtocolNum);
        }
    }
    /**
     * Standard Sadfsq Config
     * @return un objet client SADFSQ
     * @throws Exception
     */
    CSadfsqConfig getSadfsqConfig() throws Exception {
        CSadfsqConfig wSadfsqConfig = new CSadfsqConfig(pTracer);
        // Unlike getIxvodexConfig, this config takes host, port and credentials from the context
        // the constructor filled.
        setSpecificProtocolNum(wSadfsqConfig);
        wSadfsqConfig.setStandardTimeOuts();
        wSadfsqConfig.setHost(pIxvodexContext.getServerHostname());
        wSadfsqConfig.setPort(pIxvodexContext.getX3ServerPort());
        // When the secure flag is false, the OS user and password are not passed to the config at
        // all.
        if (!isSecure()) wSadfsqConfig.setUnSecureConnexion();
        else {
            wSadfsqConfig.setOsUser(pIxvodexContext.getOSUserId());
            wSadfsqConfig.setOsPass(pIxvodexContext.getOSPassword());
        }
        return wSadfsqConfig;
    }
    
	/**
	 * @return le poids utilisé pour obtenir une session Ixvodex.
	 */
	int getSessionWeight() {
		return pSessionWeight;
	}
	
	String getConfigProtocolNum() {
		return pConfigProtocolNum;
	}

	private int getConfigIntParam(String aPath, int aDefaultValue) throws Exception {
		try {
			// Any Throwable from the inner read, including NumberFormatException, is caught here,
			// so this overload returns the default rather than throwing.
			return getConfigIntParam(aPath);
		} catch(Throwable aThrowable) {
			return aDefaultValue;
		}
	}

	private boolean getConfigBoolParam(String aPath, boolean aDefaultValue) throws Exception {
		try {
			return getConfigBoolParam(aPath);
		} catch(Throwable aThrowable) {
			return aDefaultValue;
		}
	}

	private int getConfigIntParam(String aPath) throws Exception {
		return Integer.parseInt(getConfigParam(aPath));
	}

	private boolean getConfigBoolParam(String aPath) throws Exception {
		return Boolean.parseBoolean(getConfigParam(aPath));
	}

	private String getConfigParamOptional(String aPath) throws Exception {
		return getConfigParamOptional(aPath, null);
	}

	private String getConfigParamOptional(String aPath, String aDefault) throws Exception {
		try {
			// On failure, the path and the exception message are traced at level 1 without
			// consulting traceLevelFilter, and then aDefault is returned.
			return getConfigParam(aPath);
		} catch(Throwable aThrowable) {
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("getConfigParamOptional");
    		wTB.appendText("Optional param [%s] reading  => [%s]", aPath, aThrowable.getMessage());
    		pTracer.trace(this, 1, wTB);
    		pTracer.pushTraceBuffer(wTB);
			return aDefault;
		}
	}

    private String getConfigParam(String aPath) throws Exception {
    	if (pTracer.traceLevelFilter(1)) {
    		CTraceBuffer wTB = pTracer.popTraceBuffer();
    		wTB.appendMethodName("getConfigParam");
    		wTB.appendDescr("aPath", aPath);
    		pTracer.trace(this, 1, wTB);
    		pTracer.pushTraceBuffer(wTB);
    	}
    	// Resolves the path to a single node and returns its text; the optional and typed readers
    	// above all build on this.
    	return (pXmlDocument.selectSingleNode(aPath).getTextValue());
    }
}
