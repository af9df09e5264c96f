package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Classe de reponse &agrave; un appel d'action externe (classe v5, ou web service)<TBR>
 * CPoolRequestSpgm se charge d'analyser une reponse @code CIxvodexSpgmResult@endcode
 */
public class CPoolRequestSpgm extends CPoolRequestServer {

    /**
     * For WS wrappers, the reply parameter numbered 0 carries the status.
     */
    static final int     IDX_OK                      = 0;
    
    static final String LIB_METHOD_MUSTRESIGN = "mustResign";
    static final String LIB_METHOD_VALIDREPLY = "validReply";

    static final String LIB_MUSTRESIGN        = "MustResign";

    private static final String WS_WRAPPER_PREFIX = "WJ";
    public enum ETypeCtx  { SDATA, SDATADEV, SDATASYNC, X3 }

    /**
     * When set, reply parameters are scanned for a status instead of forcing status 1.
     */
    private boolean pIsWsWrapper = false; //Signifie que la fonction appelee est une fonction wrapper de web service (bypass des controles).
    private boolean pMustResign  = false;
    /**
     * Limits the automatic FLUSHADX to one per request; a second flush-triggering status throws.
     */
    private int     pNbFlushAdx  = 0;
    /**
     * Created fresh by getAckCalls; validReply appends its retries to this same list.
     */
    private CPoolAckCalls pPoolAckCalls;
    private ETypeCtx pTypeChangeCtx =null;

    /**
     * Les infos de connexion sont autoporteuses (userid, password, language) - necessite un changement de contexte.
     * @param aFather Donnee autoporteuse.
     * @param aTypeChangeCtx Type de changement de contexte pour avant utilisation web.
     * @param aLang Donnee autoporteuse.
     * @param aIxvodexActionArgs Donnee autoporteuse.
     * @param aSpgmId Donnee autoporteuse.
     * @param aUserPass Donnee autoporteuse.
     */
    CPoolRequestSpgm (CPoolObjectBase aFather, ETypeCtx aTypeChangeCtx, String aRequestId, String aSpgmId, String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs) {
        super (aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs); 
        // True only for an id starting with "WJ" and non-null args.
        pIsWsWrapper = calcIsWsWrapper (aSpgmId, aIxvodexActionArgs);
        pTypeChangeCtx = aTypeChangeCtx;
    }

    /**
     * Demande l'utilisation du userid du proprietaire , mais dans un contexte specifique (contexte erreur genere par X3 par exemple)
     * @param aFather Donnee autoporteuse.
     * @param aUserPass Donnee autoporteuse.
     * @param aUserId Donnee autoporteuse.
     * @param aLang Donnee autoporteuse.
     * @param aIxvodexActionArgs Donnee autoporteuse.
     * @param aSpgmId Donnee autoporteuse.
     */
    @Deprecated
    CPoolRequestSpgm (CPoolObjectBase aFather, String aRequestId, String aSpgmId, String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs) { 
        super (aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs); 
        pIsWsWrapper = calcIsWsWrapper (aSpgmId, aIxvodexActionArgs);
        // Forces the standard X3 context change.
        pTypeChangeCtx = ETypeCtx.X3;
    }

    /**
     * Contruction et transmission des appels de service pour effectuer le but de cette classe.
     * @param aPoolAckCalls Donnee autoporteuse.
     */
    CPoolAckCalls buildAckCalls (CPoolAckCalls aPoolAckCalls) {
        //flush de l'ixvodex pour un SData
        if((pTypeChangeCtx!= null) && (pTypeChangeCtx == ETypeCtx.SDATADEV)) {
            // SDATADEV queues a flush first, ahead of any context change and the call itself.
            CPoolRequestFlushAdx wFluxAdx = new CPoolRequestFlushAdx (pFather, getId());
            wFluxAdx.setEntry(getEntry());
            getTracer().trace(this, "CALL for SData FluxAdx");
            aPoolAckCalls.addLILO(wFluxAdx.buildAckCall());
        }

        // The resign flag is set by validReply on status 7, so rebuilding after that always adds a
        // context change.
        if (mustResign() || mustChangeContextOfEntry()) {
        	CPoolRequestChangeCtx wRequestChangeCtx = null;
        	if(pTypeChangeCtx == ETypeCtx.X3) 
        		wRequestChangeCtx = new CPoolRequestChangeCtxStd (pFather, getSubId(), getUserId(), getUserPass(), getLanguage(), isAnonymousResquest());
            else if((pTypeChangeCtx == ETypeCtx.SDATA) || (pTypeChangeCtx == ETypeCtx.SDATADEV) || (pTypeChangeCtx == ETypeCtx.SDATASYNC)) {
            	//gerer le cas userid;ctx
            	String userFullSD = getUserId();
            	String userId = "";
            	String aContext = "";
            	int modSync = 0;
            	// Sync mode is 1 only for SDATASYNC.
            	if(pTypeChangeCtx == ETypeCtx.SDATASYNC) modSync =1;
            	String aTypeContext = "";
            	// A "user;context" id is split, e.g. "U1;C1" gives user "U1" and context "C1".
            	// "U1;" or "U1" give an empty context.
            	if(userFullSD.contains(";")) {
            		String[] users = userFullSD.split(";");
            		userId = users[0];
            		if(users.length > 1) {
            			aContext= users[1];
            		}
            	} else userId = getUserId();

            	// The context type is always "Email" here.
            	aTypeContext = "Email";

            	wRequestChangeCtx = new CPoolRequestChangeCtxSD (this , pFather, getSubId(),  userId, getUserPass(), getLanguage(), isAnonymousResquest(), modSync, aTypeContext, aContext);
            }
            wRequestChangeCtx.setEntry(getEntry());
            aPoolAckCalls.addLILO(wRequestChangeCtx.buildAckCall());
        }
        // The call itself is added last, after any flush and context change.
        aPoolAckCalls.addLILO(buildAckCall());
        return aPoolAckCalls;
    }

    /**
     * Si c'est un wrapper de webservice
     * @param aSpgmId Identifiant du programme ou du service WEB.
     * @param aIxvodexActionArgs Arguments du programme ou du service WEB.
     */
    private boolean calcIsWsWrapper (String aSpgmId, ArrayList<Object> aIxvodexActionArgs) {
        //Si l'identifiant commence par WJ, c'est qu'une fonction interne WJ est appelee directement.
        boolean hasWsPrefix = ((aSpgmId != null) && aSpgmId.startsWith (WS_WRAPPER_PREFIX));
        // An id without the prefix, or a prefixed id with null args, is not a wrapper.
        if (!hasWsPrefix) return false; 
        if (aIxvodexActionArgs != null) return true; 
        return false;
    }

    @Override
    CPoolAckCalls getAckCalls () {
        // Each call discards the previous list.
        pPoolAckCalls = new CPoolAckCalls(pFather);
    	return buildAckCalls (pPoolAckCalls);
    }

    /**
     * Savoir si la fonction appelee est un wrapper de web service.
     * @return boolean true = oui, wrapper de web service.
     */
    boolean isWsWrapper () {return pIsWsWrapper;}

    /**
     * Obtenir &agrave; qui sait si la resignature &agrave; un utilisateur autorise doit &ecirc;tre faite.
     * @return boolean true = oui, resigner.
     */
    boolean mustResign () {
        if (pMustResign) {
            if (pTracer.traceLevelFilter(9)) {
                CTraceBuffer wTB = pTracer.popTraceBuffer();
                wTB.appendMethodName (LIB_METHOD_MUSTRESIGN);
                wTB.appendDescr (LIB_MUSTRESIGN, pMustResign);
                pTracer.trace (this, 9, wTB);
                pTracer.pushTraceBuffer(wTB);
            }
        }

        return pMustResign;
    }

    /**
     * Lecture des parametres en retour d'action externe et positionnement du ServerStatus
     * @param wReplyTblParam contient les parametres en retour d'action externe
     * @return int nombre de params
     */
    private int readReplyTblPrams (ArrayList<CStructParam> wReplyTblParam) throws CCommException {
        int wMax= wReplyTblParam.size();
        // Non-wrapper calls get status 1 without reading parameters. Wrappers take the first
        // parameter numbered 0 and stop. If none exists, the status keeps its reset value.
        if (isWsWrapper()) // Cas ou c'est une fonction interne WJ qui est appelee directement
            for (int wI = 0; wI < wMax; wI++) {
                CStructParam wStructParam = wReplyTblParam.get (wI);
                switch (wStructParam.getParamNum()) {
                    case IDX_OK:
                        setServerStatus (wStructParam);
                        wI=wMax;
                        break;
                    default:
                }
                }
                else setServerStatus (OK_1);
        return wMax;
        }

    /**
     * Changer le flag de MustResign
     */
    void setMustResign () {
        pMustResign = true;
    }

    /**
     * Verifier que le ServerStatus est valide a l'aide de CIxvodexPoolReply puis le positionner
     * @param aStructParam parametre du retour d'action
     */
    private void setServerStatus (CStructParam aStructParam) throws CCommException {
        int wStatus = aStructParam.getResu().getIntValue();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName ("setServerStatus");
            wTB.appendDescr ("Status", wStatus);
            pTracer.trace (this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Unlike the timestamp request, the range accepted here comes entirely from
        // isServerStatusValid.
        if (!isServerStatusValid (wStatus)) throw buildInvalidReturnCodeException (getSpgmId(), aStructParam.getValue());
        setServerStatus (wStatus);
    }
    
    /**
     * Validation de la reponse d'invocation plus approfondie indispensable ici ("super.validReply" en 1er)<TBR>
     * traitements automatiques pour resignature, flush ixvodex <TBR>
     * <TBR>
     * Dans le cas d'un resign, un premier appel est fait pour le chggon, mais celui-ci renvoi un code differend de OK,<TBR>
     * du coup l'appel qui suit reproccesse le retour par cet appel, donc il ne defini pas de setServerStatus
     * @return int retour serveur
     */
    @Override
    int validReply () throws CCommException {
    	// Must run first; it guarantees an SPGM result exists before it is read.
    	super.validReply();
		CIxvodexSpgmResult wIxvodexSpgmResult = getPoolReply().getIxvodexSpgmResult();
		int wNbParams = readReplyTblPrams (wIxvodexSpgmResult.getTblParam());
		boolean wHasErrr = wIxvodexSpgmResult.hasErr();

		if (pTracer.isTraceDebugOn()) {
			StringBuilder wSB = new StringBuilder();
			CStringFacilities.addInStringDescr (wSB, "NbParams", wNbParams);
			CStringFacilities.addInStringDescr (wSB, "ServerStatus()", getServerStatus());
			CStringFacilities.addInStringDescr (wSB, "HasErrr", wHasErrr);
			CStringFacilities.addInStringDescr (wSB, "NbAckCalls", pPoolAckCalls.size());
			traceValidReply ("validReply_Spgm", wSB);
		}
		if (wHasErrr) {

			CCommException wE = new CCommException (18, getPoolReply().getIxvodexSpgmResult().getErrDescr());
			// Entries are marked in error only when no status was read, i.e. it is still -1.
			if (getServerStatus() == -1) getEntry().getEntries().setOnError (wE);
			throw wE; // On sort, c'est une erreur metier
		}
		if (!isServerStatusNormal()){ //si le retour x3 actionspgm est normal on rentre pas dedans
			if(isServerStatusAbnormal()) {
				// The first 7 flags resign and appends flush, context change and call again to the
				// same list. A second 7 throws, so resign is tried once per request.
				if (isServerStatus (OK_7)) { //7 : MUSTRESIGN
					if (mustResign()) { //Resignature deja demandee
						String wMess = getPoolResources().getMessage ("error.already.resign.entry", "CHGUSR:CHGLOGINWS", serverStatusToString (getServerStatus()));
						throw new CCommException (18, wMess);    
					} else { 
						setMustResign();
						buildAckCalls (pPoolAckCalls);
					}
				} else if (isServerStatus (OK_6)) { //6 : injoignable
					// Status 6 marks entries in error with code 104 but does not throw, so 6 is
					// returned.
					String wMess = getPoolResources().getMessage ("error.sgbd.closed");
					getEntry().getEntries().setOnError (new CCommException (104, wMess));
				} else { //si c'est un erreur FLUSHADX
					// Other abnormal statuses queue one flush. Only 8 also repeats the call.
					if (pNbFlushAdx > 0) {
						String wMess = getPoolResources().getMessage ("error.already.flush.adx", "AFLUSHADX:FLUSHADX", serverStatusToString (getServerStatus()));
						throw new CCommException (18,wMess);
					}
					CPoolRequestFlushAdx wRequestFlushAdx = new CPoolRequestFlushAdx (pFather, getSubId());
					wRequestFlushAdx.setEntry(getEntry());
					pPoolAckCalls.addLILO(wRequestFlushAdx.buildAckCall());
					setFlushAdx();
					pNbFlushAdx ++;
					if (isServerStatus (OK_8)) { //8 car si c'est des erreurs de flushAdx alors il faut refaire l'appel x3, mais pas le recover PID
						pPoolAckCalls.addLILO(buildAckCall());
					}
				}
			} else throw buildNoResultException (getSpgmId(), getServerStatus(), wNbParams);
		}
		// For 7 and 8 the status is returned while the retry calls are already queued.
		return getServerStatus();
	}
}
