package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Classe technique de requete, utilisee par CPoolObjectEntries<TBR>
 * Implemente les notions de retour serveur <TBR>
 * <TBR>
 * Classe abstraite, utilisee par les classes descendantes en fonction du type d'appel d'action demande
 */
public abstract class CPoolRequestServer extends CPoolRequest {

	/**
	 * Defaults to true and is copied into the reply on every getPoolReply call, so a change
	 * applies from the next call on.
	 */
	private boolean authorized = true;

	public void setAuthorized(boolean aBool) {
		authorized = aBool;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	@Override
	public CIxvodexPoolReply getPoolReply() {
		// Assumes the reply is a CIxvodexPoolReply; any other type throws ClassCastException.
		// setServerStatus also goes through here, so it re-applies the flag too.
		CIxvodexPoolReply reply = (CIxvodexPoolReply)getReply();

		reply.setAutorized(authorized);

		return reply;
	}



    /**
     * validReply in CPoolRequestSpgm reads 7 as a resign request, 6 as unreachable and 8 as a
     * flush-and-retry case.
     */
    static final int    OK_0                        =  0;
    static final int    OK_1                        =  1;
    static final int    OK_7                        =  7;
    static final int    OK_6                        =  6;
    static final int    OK_8                        =  8;
    static final int    OK_9                        =  9;

    /**
     * -1 means no status read yet. razServerStatus puts it back.
     */
    private int pServerStatus = -1;

	/**
	 * Both stay 0 until initDefAction runs, and at 0 initArgs and initExtends return empty lists.
	 */
	protected int pSizeArg = 0;
	protected int pSizeExtend = 0;

	

	/**
     * Construction de base.
     * @param aPoolEntries CPoolEntries possedant cette CPoolRequest
     * @param aRequestId identifiant de la requete
     * @param aSpgmId identifiant interne X3 ou dereferencement d'un nom de lien web service
     * @param aIxvodexActionArgs arguments de la requete
     */
     public CPoolRequestServer (CPoolObjectBase aPoolEntries, String aRequestId, String aSpgmId, ArrayList<Object> aIxvodexActionArgs) {
        super (aPoolEntries, aRequestId, aSpgmId, aIxvodexActionArgs);
    }

    /**
     * Construction de base, avec le magic flag.
     * @param aPoolEntries CPoolEntries possedant cette CPoolRequest
     * @param aRequestId identifiant de la requete
     * @param aSpgmId identifiant interne X3 ou dereferencement d'un nom de lien web service
     * @param aIxvodexActionArgs arguments de la requete
     * @param aDebugFlag le magic flag
     */
    public CPoolRequestServer (CPoolObjectBase aPoolEntries, String aRequestId, String aSpgmId, ArrayList<Object> aIxvodexActionArgs, int aDebugFlag) {
        super (aPoolEntries, aRequestId, aSpgmId, aIxvodexActionArgs, aDebugFlag);
    }

    /**
     * Construction plus avancee, avec le userid, password, et language pour le changement de contexte.
     * @param aFather CPoolObjectBase possedant cette CPoolRequest
     * @param aRequestId identifiant de la requete
     * @param aSpgmId identifiant interne X3 ou dereferencement d'un nom de lien web service
     * @param aUserId le userid
     * @param aUserPass le password
     * @param aLang le langage
     * @param aIxvodexActionArgs arguments de la requete
     */
    public CPoolRequestServer (CPoolObjectBase aFather, String aRequestId, String aSpgmId, String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs) {
        super (aFather, aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
    }

    /**
     * Construction et transmission d'un CPoolAckCall correspondant &agrave; une Action X3 particuli&egrave;re.<TBR>
     * A ce niveau, les param&egrave;tre sont les 2 classiques (PID, FLG) et raz de ServerStatus.
     * @return CPoolAckCall transmis par transmit et traite par CPoolObjectLinkServer
     */
    @Override
    CPoolAckCall buildAckCall () {
     	// Sizes and status reset come before the parent builds the call, so the build sees fresh
     	// values.
     	initDefAction();
        razServerStatus ();
        return super.buildAckCall();
    }

    /**
     * Obtenir la valeur du ServerStatus (valeur retour d'X3)
     * @return ServerStatus (valeur retour d'X3)
     */
    int getServerStatus () {return pServerStatus;}

    /**
     * Verifier que le ServerStatus est valide a l'aide de CIxvodexPoolReply
     * @return true si ServerStatus est valide
     */
    boolean isServerStatusNormal () {return CIxvodexPoolReply.isServerStatusNormal (pServerStatus);}

    /**
     * Verifier que le ServerStatus fourni est valide a l'aide de CIxvodexPoolReply
     * @param aServerStatus ServerStatus a valider
     * @return true si ServerStatus est valide
     */
    boolean isServerStatusNormal (int aServerStatus) {return CIxvodexPoolReply.isServerStatusNormal (aServerStatus);}

    boolean isServerStatus (int aStatus) {if (pServerStatus == aStatus) return true; return false;}

    /**
     * Lecture du nombre d'arguments et d'extends de l'action SPGM selon le protocole distant
     */
    public void initDefAction () {
    	// Argument and extend counts come from the definition of action 1077 in the remote
    	// protocol, so the call shape follows the server's protocol version.
    	int protocolNum = getEntry().getPoolClient().getRemoteProtocolNum();
    	pSizeArg = CProtocolDefs.getProtocoleDefs().getProtocolDef(protocolNum).findAction(CIxvodexPoolReply.ACTION_CALL_SPGM) .getDefinitionArgs().size();
    	pSizeExtend = CProtocolDefs.getProtocoleDefs().getProtocolDef(protocolNum).findAction(CIxvodexPoolReply.ACTION_CALL_SPGM) .getDefinitionExtends().size();
    }

    /**
     * Verifier que le ServerStatus est normal a l'aide de CIxvodexPoolReply
     * @return true si ServerStatus est valide
     */
    boolean isServerStatusValid() {
        return CIxvodexPoolReply.isServerStatusValid (pServerStatus);
    }

    /**
     * Verifier que le ServerStatus fourni est normal a l'aide de CIxvodexPoolReply
     * @param aServerStatus ServerStatus a valider
     * @return true si ServerStatus est valide
     */
    boolean isServerStatusValid(int aServerStatus) {
        return CIxvodexPoolReply.isServerStatusValid (aServerStatus);
    }

    /**
     * Verifier que le ServerStatus courant n'est pas une erreur a l'aide de CIxvodexPoolReply
     * @return true si ce n'est pas une erreur
     */
    boolean isServerStatusAbnormal () {return CIxvodexPoolReply.isServerStatusAbnormal (pServerStatus);}

	/**
	 * Remettre a &agrave; l'etat initial (-1) le ServerStatus
	 */
    void razServerStatus () {setServerStatus (-1);}

    /**
     * Positionner le ServerStatus
     * @param aStatus ServerStatus
     */
    void setServerStatus (int aStatus) {
        pServerStatus = aStatus;
        // Mirrored into the reply so request and reply report the same status.
        getPoolReply().setServerStatus(aStatus);
    }

    /**
     * Transformer un ServerStatus en une description de chaine traduite
     * @param aStatus ServerStatus a traduire
     * @return Chaine de retour serveur traduite
     */
    String serverStatusToString (int aStatus) {return getPoolResources().getLabel("status.spgm." + aStatus);}


    /**
     * Construction des parametres Args pour la generation d'un appel d'action SPGM 
     * @return ArrayList<Object> arguments pour la generation d'appel d'action
     */    
    protected ArrayList<Object> initArgs() {
    	 ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object> ();
    	 int i = 0;
    	 // Post-increment gates each argument on the count, e.g. pSizeArg 2 gives [level-zero IST,
    	 // spgm id] without the debug flag. Counts above 3 still yield only 3.
    	 if(pSizeArg > i++)wIxvodexActionArgs.add(CStructIst.getLevelZeroStructIst(getTracer()));
    		if(pSizeArg > i++) wIxvodexActionArgs.add(getSpgmId()); 
    		if(pSizeArg > i++) wIxvodexActionArgs.add(Integer.valueOf(pDebugFlag));
    	 return wIxvodexActionArgs;
    }
    
    /**
     * Construction des extends Args pour la generation d'un appel d'action SPGM 
     * @return ArrayList<Object> arguments des extends pour la generation d'appel d'action
     */    
    protected ArrayList<Object> initExtends(ArrayList<Short> aParamDefs, ArrayList<Object> aParamValue) {
   	 	 ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object> ();
   	 	int i =0;
   	 	// pSizeExtend 1 sends only the definitions; 2 or more sends definitions and values.
   	 	if(pSizeExtend>i++)wIxvodexActionArgs.add(aParamDefs);
    	if(pSizeExtend>i++)wIxvodexActionArgs.add(aParamValue);
    	 return wIxvodexActionArgs;
    }


    /**
     * Validation de la reponse d'invocation plus approfondie indispensable ici ("super.validReply()" a faire en 1er)<TBR>
     * Ajoute : temoin effectif d'au moins un objet retour.
     * @return 1 Si la validation est positive
     * @throws CCommException En cas d'invalidite de reponse
     */
    @Override
    int validReply () throws CCommException {
        super.validReply();
		boolean wHasSpgmResult = getPoolReply().hasSpgmResult();
		if (pTracer.isTraceDebugOn()) {
			StringBuilder wSB = new StringBuilder();
			CStringFacilities.addInStringDescr (wSB, "HasSpgmResult", wHasSpgmResult);
			traceValidReply ("validReply_Server", wSB);
		}
		// With no SPGM result, the message gathers server messages, then the pushed window, and
		// falls back to the target IST only when both are empty.
		if (!wHasSpgmResult) {

			StringBuilder wInfo = new StringBuilder();

			if(getPoolReply().hasMessages())
				wInfo.append(getPoolReply().getMessages().getAllMess());

			if(getPoolReply().hasPushedWindow()) {
				// Newline separator only when messages were already added.
				if (wInfo.length() != 0) wInfo.append ('\n');
				wInfo.append(getPoolResources().getMessage("error.open.win", getPoolReply().getLastPushedWindow().getId()));
			}

			if((wInfo.length() == 0) && (getPoolReply().getTargetIst() != null))
				wInfo.append("AdxId returned by X3 server\n").append(getPoolReply().getTargetIst().toStringDescr());


			final String wMess = getPoolResources().getMessage ("error.no.ndresult", wInfo.toString());
			// Code 18 is also used for business errors in subclasses.
			throw new CCommException (18, wMess);
		}
		return OK_1;
	}
 }
