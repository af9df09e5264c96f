/*
 * Models one pool request that captures a user, password, language and email context when it is
 * created, is handed to a thread distributor or straight to a pool entry, and then blocks until a
 * reply arrives. Before it runs, mustChangeContextOfEntry compares the captured context with the
 * entry's current one and stores which parts must change. waitReplyFrom submits the request,
 * waits, records each try in a shared try list and loops while the retry controller asks for
 * another attempt, renaming the request on each retry. The final reply is then filled with routing
 * and context-change flags for the client side.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CLocker;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CWaiter;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public abstract class CPoolRequest extends CWaiter implements IDescriber, ITraceDescriber{

	// CONSTANTES STATIQUES
	static final String SPGMID_CHANGECTX  = "CHGUSR:CHGLOGINWS";
	public  static final String SPGMID_CHANGECTXSD= "CHGUSR:CHGLOGINSD";
	static final String SPGMID_FLUSHADX   = "AFLUSHADX:FLUSHADX";
	static final String SPGMID_GETENTRY   = "DUMMY:GETENTRY";
	static final String SPGMID_RECUPHDAT  = "AWEB:RECUPHDAT";

	static final boolean FLUSH_ADX = true;

	/**
	 * Sub-request ids are the root id, this separator and a counter; getRootId cuts at the first
	 * one, so "R7,3" has root "R7".
	 */
	private static final char SUB_ID_SEPARATOR = ',';
	
	/**
	 * "*" is the wildcard: a request whose user, password or language is "*" never asks the entry
	 * to change that part of its context.
	 */
	static final String CTX_ALL_USER  = "*";
	static final String CTX_EMPTY_PASS= "";
	static final String CTX_ALL_PASS  = "*";
	static final String CTX_ALL_LANG  = "*";
	static final String EMPTY = "";

	static final String LABEL_USER = "userId";
	static final String LABEL_PASS = "hasPass";
	static final String LABEL_LOCAL = "local";
	static final String LABEL_LANG = "lang";
	static final String LABEL_ID = "Id";
	static final String LABEL_SPGM = "spgmId";
	static final String LABEL_NBAR = "nbArgs";
	//
	static final String LIB_CURRENT ="current";
	static final String LIB_REQUEST = "request";
	static final String LIB_RETRYERR = "retryErr";
	static final String LIB_KINDWAIT = "waitFrom";
	static final String LIB_STATUS = "Status";
	static final String LIB_MUSTCHANGE= "MustChange";
	static final String LIB_TIACD           = "isTypeInAckCalldefs";
	//
	static final String LIB_METHOD_SETSTATUS     ="setServerStatus";
	static final String LIB_METHOD_BUILDACKCALLS ="buildAckCall";
	static final String LIB_METHOD_CLEANARGS      ="cleanIxvodexArgs";
	static final String LIB_METHOD_TESTCONTEXT   ="mustChangeContextOfEntry";
	static final String LIB_METHOD_TESTUSERID    ="testUserId";
	static final String LIB_METHOD_TESTPASSWORD  ="testPassword";
	static final String LIB_METHOD_TESTLANGUAGE  ="testLanguage";
	static final String LIB_METHOD_WAITREPLYFROM   ="waitReplyFrom";
	
	//
	static String NO_ID =  "-";
	
	// ATTRIBUTS
	private final ArrayList<Object> pIxvodexActionArgs;
	
	// la mere unique de toute les demandes
	CPoolObjectBase pFather;
	
	//
	CTraceTimer pTraceTimer;
	
	// L'entré a laquelle la demande a été affecté
	private CPoolEntry pEntry=null;
	// le numero de l'entre dans le distributeur
	int pPoolEntryIdx;
	
	// UserId Lang etc au moment ou la demande a été générée 
	String pSpgmId;
	String pUserId;
	String pUserPass;
	boolean pAnonymousRequest;
	String pLanguage;
	String pEmail ="";
	
	boolean pMustChangeEmail    = false;
	boolean pMustChangeUserId   = false;
	boolean pMustChangePassword = false;
	boolean pMustChangeLanguage = false;
	boolean pFlushAdx = false;
	
	int pDebugFlag = 0;
	
	// Pour retry l'éxécution
	// Liste des essais de declanchement d'éxécution sur une entrée
	private CPoolRequestTries pListTry=null;
	// Controleur des retry
	private CPoolRequestTryController pControlTry=null;
	// nombre de cycles de distribution
	int pNbDistributionCycle = 0;
	// logger interne interface
	IPoolEntriesLogger pEntriesLogger;

	// ACCESSEURS
	CPoolRequestTryController getControlTry() {
		return pControlTry;
	}
	String getEmail() {
		return pEmail;
	}
	CPoolEntry getEntry() { return pEntry; }
	CPoolObjectBase getFather() { return pFather; }
	String getId() { return pRequestId;	}	
	String getLanguage() { return pLanguage; }
	/**
	 * Stops the timer started in the constructor before reading it, so the result spans from
	 * creation to this call.
	 */
	double getLifeDuration() { pTraceTimer.stop(); return pTraceTimer.getDuration(); }
	int getNbDistributionCycle() { return pNbDistributionCycle; }
	int getPoolEntryIdx() {	return pPoolEntryIdx; }
	public CIxvodexPoolReply getPoolReply() { return (CIxvodexPoolReply) getReply(); }
	/**
	 * Copies routing data and the stored context-change flags onto the reply held by the waiter,
	 * so the client side can see which entry and row served it and what was changed.
	 */
	private CIxvodexPoolReply getPoolReplyComplete(int aRowInDistribStack) {
		CIxvodexPoolReply wPoolReply = getPoolReply();
		wPoolReply.setRowInDistribStack(aRowInDistribStack);
		wPoolReply.setPoolEntryIdx(getPoolEntryIdx());
		wPoolReply.setMustChangeUserId(mustChangeUserId());
		wPoolReply.setMustChangeLanguage(mustChangeLanguage());
		wPoolReply.setMustChangeEmail(mustChangeEmail());
		wPoolReply.setFlushAdx(isFlushAdx());
		wPoolReply.setNbDistributionCycle(getNbDistributionCycle());
		return wPoolReply;
	}
	CPoolResources getPoolResources() {	return pFather.getPoolResources(); }
	String getSpgmId() { return pSpgmId; }
	ITracer getTracer() { return pTracer; }
	String getUserId() { return pUserId; }
	String getUserPass() { return pUserPass; }
	/**
	 * Email shares the user wildcard "*" as its "any" value.
	 */
	boolean hasAllEmail () { return CTX_ALL_USER.equals(pEmail); }
	boolean hasAllLanguage() { return CTX_ALL_LANG.equals(pLanguage); }
	boolean hasAllPassword() { return CTX_ALL_PASS.equals(pUserPass); }
	boolean hasAllUser() { return CTX_ALL_USER.equals(pUserId); }
	boolean isAnonymousResquest() {return pAnonymousRequest;}
	boolean isFlushAdx() { return pFlushAdx; }
	/**
	 * Always false at this level; descriptions and traces report it under the local label.
	 */
	boolean isLocalRequest() { return false; }
	boolean hasControlTry() {
		if ( pControlTry != null ) return true;
		return false;
	}
	private boolean hasLogger() {
		if ( pEntriesLogger != null ) return true;
		return false;
	}//ACCESSEURS

	boolean hasUserId() { return (pUserId != null && pUserId.length()> 0 ); }
	
	//MUTATEURS
	void setEntry(CPoolEntry aEntry) {
		if ( pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setEntry");
			aEntry.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		this.pEntry = aEntry;
		setTypeInAckCalldefs(aEntry.getPoolClient().isTypeInAckCallDefs());

		if (hasControlTry()) {
			getControlTry().setMaxPoolEntry(pEntry.getEntries().getEntriesDef().getMaxNbEntries());
		}
	}
	/**
	 * The setters here return the value just stored so they can be combined in one expression
	 * while storing it.
	 */
	boolean setFlushAdx() {	return setFlushAdx(true); }
	boolean setFlushAdx(boolean aFlushAdx) {
		this.pFlushAdx = aFlushAdx;
		return pFlushAdx;
	}
	void setIdentity(String aUserId, String aUserWord) {
		pUserId = aUserId;
		pUserPass = aUserWord;
	}
	void setLogger(IPoolEntriesLogger iPoolEntriesLogger) { this.pEntriesLogger = iPoolEntriesLogger; }
	/**
	 * Returning the stored flag lets mustChangeContextOfEntry both record and OR the test results
	 * in one statement.
	 */
	boolean setMustChangeEmail(boolean aMustChange) {
		this.pMustChangeEmail = aMustChange;
		return pMustChangeEmail;
	}
	boolean setMustChangeLanguage(boolean aMustChange) {
		this.pMustChangeLanguage = aMustChange;
		return pMustChangeLanguage;
	}
	boolean setMustChangePassword(boolean aMustChange) {
		this.pMustChangePassword = aMustChange;
		return pMustChangePassword;
	}
	boolean setMustChangeUserId(boolean aMustChange) {
		this.pMustChangeUserId = aMustChange;
		return pMustChangeUserId;
	}
	void setPoolEntryIdx(int aPoolEntryIdx) { this.pPoolEntryIdx = aPoolEntryIdx; }	
	public void setSpgmId(String aSpgmId) {	pSpgmId = aSpgmId; }
	void setTypeInAckCalldefs(boolean aTypeInAckCalldefs) {	pTypeInAckCalldefs = aTypeInAckCalldefs; }
	boolean isTypeInAckCalldefs() { return pTypeInAckCalldefs; }
	
	//METHODES PUBLIQUES
	// connu des descendants
	CPoolRequest(
			CPoolObjectBase aFather,
			boolean aAnonymousRequest,
			String aRequestId,
			String aSpgmId,
			String aUserId,
			String  aUserPass,
			String aLang,
			ArrayList<Object> aIxvodexActionArgs)
	{
		// The waiter starts with a fresh CIxvodexPoolReply, which getPoolReply later casts back to
		// that type.
		super(aFather.getTracer(), CLocker.NO_THREAD, new CIxvodexPoolReply(aFather.getTracer()));
		
		// on demarre un chrono
		pTraceTimer = new CTraceTimer();
		pTraceTimer.start();
				
		// L'objet pere
		pFather = aFather;
		// id de la demande
		pRequestId = aRequestId;
		// initialise une valeur par défaut (12')
		super.setTimeWaitMax(720000L);
		pAnonymousRequest = aAnonymousRequest;
		// la ST9 de lancement
		pSpgmId = aSpgmId;
		// le context avec lequel on veut executer
		setIdentity(aUserId, aUserPass);
		// le language dans lequel on souhaite executer
		pLanguage = aLang;
		// la liste optionelle des args de l'appel
		pIxvodexActionArgs = aIxvodexActionArgs;
		
		// The try list always exists, so waitReplyFrom records tries even when there is no retry
		// controller.
		pListTry = new CPoolRequestTries();
		// Controleur des retry
		if(pFather instanceof CIxvodexPool){
			// The retry controller only exists when the father is a CIxvodexPool. With no
			// controller, waitReplyFrom runs once and never retries.
			pControlTry = new CPoolRequestTryController(this.pTracer,((CIxvodexPool)pFather).getPoolConfig(),pListTry);
		}
	}
	/**
	 * connu uniquement des sous classes internes
	 * @param aFather
	 * @param aRequestId
	 * @param aSpgmId
	 * @param aIxvodexActionArgs
	 */
	CPoolRequest(CPoolObjectBase aFather, String aRequestId, String aSpgmId, ArrayList<Object> aIxvodexActionArgs) {
		// Runs with the wildcard context for user, password and language, and is never marked
		// anonymous.
		this(
				aFather,
				false,
				aRequestId,
				aSpgmId,
				CTX_ALL_USER,
				CTX_ALL_PASS,
				CTX_ALL_LANG,
				aIxvodexActionArgs);
	}
	/**
	 * connu uniquement des sous classes internes
	 * @param aFather
	 * @param aRequestId
	 * @param aSpgmId
	 * @param aUserId
	 * @param aUserPass
	 * @param aLang
	 * @param aIxvodexActionArgs
	 */
	CPoolRequest(
			CPoolObjectBase aFather,
			String aRequestId,
			String aSpgmId,
			String aUserId,
			String aUserPass,
			String aLang,
			ArrayList<Object> aIxvodexActionArgs
			) {
		// Anonymity follows from the user id: "" or "*" makes the request anonymous.
		this(
				aFather,
				isUserAnonymous(aUserId),
				aRequestId,
				aSpgmId,
				aUserId,
				aUserPass,
				aLang,
				aIxvodexActionArgs);
	}
	
	CPoolRequest(CPoolObjectBase aFather, String aRequestId, String aSpgmId, ArrayList<Object> aIxvodexActionArgs, int aDebugFlag) {
		this(
				aFather,
				false,
				aRequestId,
				aSpgmId,
				CTX_ALL_USER,
				CTX_ALL_PASS,
				CTX_ALL_LANG,
				aIxvodexActionArgs);

		// Set after the delegated constructor, which leaves the flag at 0.
		pDebugFlag = aDebugFlag;		
	}
	
	/**
	 * A null id is not anonymous, because the literals are the receivers of equals.
	 */
	private static boolean isUserAnonymous( String aUserId ) {
		if( ( "".equals(aUserId)) || ( "*".equals(aUserId)) )
			return true;
		return false;
	}


	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pRequestId);
		CStringFacilities.addInStringDescr(aSB, LABEL_SPGM, pSpgmId);
		CStringFacilities.addInStringDescr(aSB, LABEL_USER, pUserId);
		CStringFacilities.addInStringDescr(aSB, LABEL_PASS, (( pUserPass != null ) && (pUserPass.length()>0))); 
		CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pLanguage);
		CStringFacilities.addInStringDescr(aSB, LABEL_LOCAL, isLocalRequest());
		CStringFacilities.addInStringDescr(aSB, LABEL_NBAR, getNbIxvodexActionArgs());
		return aSB;
	}
	
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_ID, pRequestId);
		aTB.appendDescr(LABEL_SPGM, pSpgmId);
		aTB.appendDescr(LABEL_USER, pUserId);
		aTB.appendDescr(LABEL_PASS, (( pUserPass != null ) && (pUserPass.length()>0))); 
		aTB.appendDescr(LABEL_LANG, pLanguage);
		aTB.appendDescr(LABEL_LOCAL, isLocalRequest());
		aTB.appendDescr(LABEL_NBAR, getNbIxvodexActionArgs());
		return aTB;
	}
	
	/**
	 * Writes id, program id, user, language, entry index and cycle count, each separated by aSep.
	 * For example "AWEB:RECUPHDAT" is written as "AWEB;RECUPHDAT".
	 */
	StringBuilder addLogInfosInSB(StringBuilder aSB, char aSep) {
		aSB.append(pRequestId);
		aSB.append(aSep);
		aSB.append(pSpgmId.replace(':', ';'));
		aSB.append(aSep);
		aSB.append(pUserId);
		aSB.append(aSep);
		aSB.append(pLanguage);
		aSB.append(aSep);
		aSB.append(getPoolEntryIdx());
		aSB.append(aSep);
		aSB.append(pNbDistributionCycle);
		return aSB;
	}
	/**
	 * The count is copied onto the reply by getPoolReplyComplete.
	 */
	void addOneDistributionCycle() { pNbDistributionCycle++; }
	
	protected void breakWaitingReply(CIxvodexPoolReply aReply) {
		super.breakWaitingReply(aReply);
	}
	/**
	 * The ack call gets its own copy of the action args from getIxvodexActionArgs.
	 */
	CPoolAckCall buildAckCall() {
		
		CPoolAckCall wPoolAckCall;
		
		wPoolAckCall = new CPoolAckCall(
				getFather(),
				this,
				getIxvodexActionArgs()
			);
		
		if(pTracer.traceLevelFilter(9)) {
			traceBuildAckCall(wPoolAckCall);
		}
		
		return wPoolAckCall;
	}
	/**
	 * Both builders use code 18 and take their text from the pool resources, filled with the
	 * program id and codes.
	 */
	CCommException buildInvalidReturnCodeException(String aSpgmId, String aReturnCode) {
		String wMess;
		wMess =getPoolResources().getMessage("error.pool.spgm.result.code", aSpgmId, String.valueOf(aReturnCode));
		return new CCommException(18, wMess);
	}
	CCommException buildNoResultException(String aSpgmId, int aReturnCode, int aNbParams) {
		String wMess;
		wMess =getPoolResources().getMessage("error.pool.spgm.no.result", aSpgmId, String.valueOf(aReturnCode), String.valueOf(aNbParams));
		return new CCommException(18, wMess);
	}

	/**
	 * Appends three shorts per parameter, plus a fourth type short when the entry's client puts
	 * types in ack call defs. For example aType 3 is stored as 259.
	 */
	void buildOneParamDef(ArrayList<Short> aCallParamsDefs, short aDim, short aNbVal, short aSize, int aType ) {
		
		//	Dimension
		aCallParamsDefs.add(new Short(aDim));
		//	Nombre de valeurs
		aCallParamsDefs.add(new Short(aNbVal));
		//	Taille unitaire
		aCallParamsDefs.add(new Short(aSize));
		
		if(isTypeInAckCalldefs())	{
			//	Type (ajouter 256 à l’enum)
			aCallParamsDefs.add( new Integer(256 + aType).shortValue() );
		}
		
	}
	/**
	 * Non-prefixed passwords come back unchanged. If decryption throws, the exception message is
	 * returned in place of a password, so testPassword compares that text with the entry's
	 * password.
	 */
	private String decryptPass(String aPassword)  {
		// passage par usage du static et abstraction des implementations
		// dans le cas ou pass n'est pas crypté les methodes CX3 ne leve pas d'exception
		String wDecryptedPass;
		try {
			
			if( !CCrypton.isCryptedPrefixedString(aPassword) ) return aPassword;
			wDecryptedPass = CCrypton.X3DecryptPrefixedString(aPassword);		
		} catch ( Exception e) {
			return e.getMessage();
		}
		
		return wDecryptedPass;

	}
	/**
	 * Builds a list that holds a single ack call for this request.
	 */
	CPoolAckCalls getAckCalls() {
		CPoolAckCalls wPoolAckCalls;
		
		// on envoie directement un ack simple
		wPoolAckCalls = new CPoolAckCalls(pFather);
		wPoolAckCalls.addLILO(buildAckCall());
		
		return wPoolAckCalls;
	}

	/**
	 * A new list is built on each call, so callers can change it without touching the request's
	 * own args.
	 */
	ArrayList<Object> getIxvodexActionArgs() {
		ArrayList<Object> wList = new ArrayList<Object>();
		wList.addAll(pIxvodexActionArgs);
		return wList;
	}
	@Override
	public int getLengthOfDescr() {
		return 128;
	}
	//MEHODES PRIVEES
	private IPoolEntriesLogger getLogger() { return pEntriesLogger; }
	String getLogInfos(char aSep) {
		return addLogInfosInSB(new StringBuilder(), aSep).toString();
	}
	/**
	 * -1 marks a missing list and 0 an empty one.
	 */
	int getNbIxvodexActionArgs() {
		return (hasIxvodexActionArgs() ? pIxvodexActionArgs.size() : -1);
	}
	/**
	 * The counter starts at 0, so the first sub-id ends in 1.
	 */
	private int getNextSubRequestId()  { pSubRequestId++; return pSubRequestId; }

	private String getRootId() {
		int wPos = pRequestId.indexOf(SUB_ID_SEPARATOR);
		
		return ( (wPos == -1) ? pRequestId : pRequestId.substring(0, wPos) );
	}
	/**
	 * For pRequestId "R7" the first call gives "R7,1" and the second "R7,2". An id that is already
	 * a sub-id keeps only its root, so "R7,1" yields "R7,3" on a third call.
	 */
	String getSubId() {
		StringBuffer wSB;
		
		wSB = new StringBuffer();
		wSB.append(getRootId());
		wSB.append(SUB_ID_SEPARATOR);
		wSB.append(getNextSubRequestId());
		
		return wSB.toString();
	}
	
	boolean hasIxvodexActionArgs() {
		if(pIxvodexActionArgs!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The entry's user id gets ";" and its email appended when it has one, then is compared
	 * case-sensitively with pUserId. For example entry user "U1" with email "E1" matches only a
	 * request user "U1;E1". A null current user never matches.
	 */
	private boolean isUserIdCurrent() {
		String wCurrentUserId=null;
		if(getEntry().getEmail()==null || getEntry().getEmail().length()==0)
			wCurrentUserId = getEntry().getCurrentUserId();
		else
			wCurrentUserId = getEntry().getCurrentUserId()+";"+getEntry().getEmail();
		
		if( (wCurrentUserId!=null) 
			&& wCurrentUserId.equals(pUserId) )
			return true;
		else
			return false;
	}
	/**
	 * Logs only when a logger is set and accepts info level. Fields are joined with ';', and
	 * newlines in the try text become ';' so the entry stays on one line.
	 */
	private void logExecErr(CPoolRequestTry aPoolRequestTry, CPoolRequestTryController aPoolController) {
		if ( hasLogger() && getLogger().isInfoLoggable() ) {
			StringBuilder wSB = new StringBuilder();
			wSB.append(getId());
			wSB.append(';');
			wSB.append(aPoolRequestTry.toString().replace('\n', ';'));
			wSB.append(';');
			wSB.append(aPoolRequestTry.getWhy());
			wSB.append(';');
			wSB.append(aPoolController.getCurrentMaxRetry());
			wSB.append(';');
			getLogger().logRequestInfo(this,"retry", wSB.toString() );
		}
	}
	
	@Deprecated
	boolean mustChangeContext() {
		return ( mustChangeUserId() || mustChangeLanguage() || mustChangeEmail() );
	}
	/**
	 * The non-short-circuit | makes all four tests run and store their flags even after one
	 * returns true. The entry must already be set, because every test reads it.
	 */
	boolean mustChangeContextOfEntry() {

		// 
		boolean wMustChange =	
			setMustChangeUserId(
					testUserId()
				) 
			 |
			setMustChangePassword(
					testPassword()
				)
			|
			setMustChangeLanguage(testLanguage())
			|
			setMustChangeEmail(testEmail())
		;
		
		if ( pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TESTCONTEXT);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChange);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		
		return wMustChange;
	}
	boolean mustChangeEmail() { return pMustChangeEmail; }
	boolean mustChangeLanguage() { return pMustChangeLanguage; }
	boolean mustChangePassword() { return pMustChangePassword; }
	boolean mustChangeUserId() { return pMustChangeUserId; }
	//

	private String pRequestId;

	private int pSubRequestId = 0;

	boolean pTypeInAckCalldefs = true;

	/**
	 * Prefers the distributor's class name, then the entry's, and gives "???" when both are null.
	 */
	private static String kindOfWaitToString( CPoolThreadDistributor aDistributor, CPoolEntry aEntry  ) {
		
		if ( aDistributor != null ) return CStringFacilities.getClasseName(aDistributor.getClass());
		if ( aEntry != null ) return CStringFacilities.getClasseName(aEntry.getClass());
		
		return "???";
	}

	//
	
	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
	void traceBuildAckCall(CPoolAckCall aPoolAckCall) {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_BUILDACKCALLS);
			wTB.appendDescr(LIB_TIACD, isTypeInAckCalldefs());
			aPoolAckCall.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}
	/**
	 * Traces without checking the level, so callers check it first.
	 */
	void traceValidReply(String aMethod, StringBuilder aInfos) {
		
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(aMethod);
		wTB.append(aInfos);
		pTracer.trace(this, 9, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
	/**
	 * Runs after the latest try is added, so wSize counts tries so far. With id "R7", the first
	 * retry gives "R7-1", the next replaces the suffix to give "R7-2", and so on.
	 */
	private void updateRequestIdTry() {
		int wSize = 0;
		if (pListTry != null) wSize = pListTry.getListTry().size();
		
		// on suffixe le premier retry par -1
		if (wSize == 1) {
			pRequestId = new StringBuilder(String.valueOf(pRequestId)).append("-1").toString();
		} else if (wSize > 1) {
			// Si le suffixe existe on le remplace
			int wPos = pRequestId.lastIndexOf('-');
			if (wPos > -1) {
				pRequestId = new StringBuilder(pRequestId.substring(0, wPos)).append('-').append(wSize).toString();
			}
		}
	}
	/**
	 * Returns 1 when the reply is ok. Otherwise it throws code 18 carrying the reply's throwable
	 * and message.
	 */
	int validReply() throws CCommException {

        boolean wPoolReplyIsOk = getPoolReply().isOk();

		if ( pTracer.isTraceDebugOn() ) {
			StringBuilder wSB = new StringBuilder();
			
			CStringFacilities.addInStringDescr(wSB, "PoolReplyIsOk", wPoolReplyIsOk);
			traceValidReply("validReply_Request",wSB);	
		} 

		if ( !wPoolReplyIsOk ) throw new CCommException(18, getPoolReply().getThrowable(), getPoolReply().getMessage());
		return 1;
	}
	/**
	 * Attente de la réponse suite au lancement de la demande (requete et/ou ackcall)
	 * gestion des retry ici
	 */
	CIxvodexPoolReply waitReplyFrom(CPoolThreadDistributor aDistributor) throws CCommException {
		return waitReplyFrom(aDistributor,null);
	}
	/**
	 * When aDistributor is null, aEntry must be non-null, since the request is then launched
	 * directly on it. Only the distributor path yields a row index; the direct path leaves it at
	 * 0.
	 */
	CIxvodexPoolReply waitReplyFrom(CPoolThreadDistributor aDistributor, CPoolEntry aEntry) throws CCommException {
		int wRowInDistribStack = 0;
		CPoolRequestTry wTry = null;
		
		if ( pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
			wTB.appendDescr(LIB_KINDWAIT,kindOfWaitToString(aDistributor,aEntry));
			if (aDistributor != null ) aDistributor.addDescrInTB(wTB);
			if (aEntry != null) aEntry.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		boolean retry = false;
		do {
			
			// Called on every pass, retries included, before the request is handed over, so the
			// waiter is set up before the other side can deliver a reply.
			prepareWaiting();
			
			if (aDistributor != null ) {
				wRowInDistribStack = aDistributor.addRequest(this);
			} else  {
				aEntry.launchRequest(0, this);
			}	

				
			wTry = new CPoolRequestTry();
			try {
				wTry.getTraceTimer().start();
				waitReply();
			} catch (CException e) {
				// A failed wait is rethrown as code 10, and that try is not recorded.
				throw new CCommException(10, e);
			} 
			wTry.getTraceTimer().stop();
			// pEntry must have been set through setEntry by this point; its hash code ties the try
			// to the entry that served it.
			wTry.setEntryHashCode(pEntry.hashCode());
			wTry.setReply(getReply());
			
			// The controller shares pListTry, so it updates its state before this try joins the
			// list.
			if (hasControlTry()) { getControlTry().updateState(wTry); }
			pListTry.addTry(wTry);
			
			retry=false;
			if (hasControlTry()) retry = getControlTry().isRetry();

			if ( retry ) {
                // A retry replaces the failed reply with a fresh one that keeps the same order id,
                // then renames the request and logs the failure.
                CIxvodexPoolReply wReplyDefault = new CIxvodexPoolReply(pFather.getTracer());
                setReply(wReplyDefault);
				getReply().setOrderId(wTry.getReply().getOrderId());
				updateRequestIdTry();
				logExecErr(wTry,getControlTry());
			}

			if (pTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
				wTB.appendDescr(LIB_RETRYERR,wTry.toString());
				pTracer.trace(this, 9, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			
		}
		while (retry);

		if ( pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_WAITREPLYFROM);
			wTB.appendDescr(LIB_RETRYERR,pListTry.toString());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		// set un ensemble de parametres nécessaires a la partie client
		return getPoolReplyComplete(wRowInDistribStack);	
	}

	/**
	 * A change is needed when the email differs, ignoring case, and is not the "*" wildcard.
	 */
	private boolean testEmail() {
		
		// init local
		boolean wMustChangeEmail = 
				 ( ( pEmail.equalsIgnoreCase(getEntry().getCurrentEmail()) == false ) 
				   && ( hasAllEmail() == false ) );

		if ( pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TESTLANGUAGE);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeEmail);
			wTB.appendDescr(LIB_REQUEST,pLanguage);
			wTB.appendDescr(LIB_CURRENT,getEntry().getCurrentLanguage());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		
		return wMustChangeEmail;
	}

	/**
	 * For example a request language "FRA" against current "fra" needs no change, and "*" never
	 * does.
	 */
	private boolean testLanguage() {
		
		// init local
		boolean wMustChangeLanguage = 
			( ( pLanguage.equalsIgnoreCase(getEntry().getCurrentLanguage()) == false ) 
			  && ( hasAllLanguage() == false ) );

		if ( pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TESTLANGUAGE);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeLanguage);
			wTB.appendDescr(LIB_REQUEST,pLanguage);
			wTB.appendDescr(LIB_CURRENT,getEntry().getCurrentLanguage());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		
		return wMustChangeLanguage;
	}

	/**
	 * Compares the decrypted password case-sensitively with the entry's current one, unless the
	 * request password is "*". The trace shows only whether each password is encrypted, and only
	 * when the entry is connected to SUPERV.
	 */
	private boolean testPassword() {
		
		String wDecrypedPass = decryptPass(pUserPass);
		boolean wNotEquals = (!wDecrypedPass.equals(getEntry().getCurrentPassword()));
		boolean wMustChange = wNotEquals && ( !hasAllPassword() );
		
		// trace uniquement sur le superviseur
		if ( pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TESTPASSWORD);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChange);
			if ( getEntry().isConnectToSUPERV() ) {
				wTB.appendDescr(LIB_REQUEST, CCrypton.isCryptedPrefixedString(pUserPass) ? "crypted" : "notcrypted" );
				wTB.appendDescr(LIB_CURRENT, getEntry().isCurrentPasswordCrypted() ? "crypted" : "notcrypted" );
				wTB.append(" Trace only on SUPERV.");
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
		return wMustChange;
	}

	private boolean testUserId() {

		// This trace is gated by debug mode rather than by the level-9 filter used in the other
		// tests.
		boolean wMustChangeUserId = (!isUserIdCurrent() && ( hasAllUser() == false ));

		if ( pTracer.isTraceDebugOn() ) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_TESTUSERID);
			wTB.appendDescr(LIB_MUSTCHANGE, wMustChangeUserId);
			wTB.appendDescr(LIB_REQUEST, pUserId);
			wTB.appendDescr(LIB_CURRENT, getEntry().getCurrentUserId()); 
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return wMustChangeUserId; 
	}
}
