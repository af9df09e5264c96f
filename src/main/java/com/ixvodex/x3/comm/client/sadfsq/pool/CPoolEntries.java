package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversable;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.Vector;

/***
 * CPoolEntries : Group of entries attached to a CSadfsqPool
  */
public class CPoolEntries extends CPoolObjectBase
implements IDescriber, ITraceDescriber {

	/***
	 * CEntries : group of connection entries located in this CPoolEntries
	 */
	class CEntries extends CPoolObjectBase implements ITraversable {
		/***
		 * CEntriesDescriberInDOM : Traverser registering entries descriptions in the DOM
		 */
		class CEntriesDescriberInDOM implements ITraverser {

			/**
			 * Element under which every traversed entry appends its own description.
			 */
			CLDomElement pDescrElement;

			CEntriesDescriberInDOM(CLDomElement aDescrElement) {
				pDescrElement = aDescrElement;
			}

			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx) {
				((CPoolEntry) aValue).addDescrInDOM(pDescrElement);
				// Returning false lets the traversal visit every entry.
				return false;
			}

			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen) {
				// Délègue à la variante doWhenTraverse à 2 paramètres
				return doWhenTraverse( aValue, aIdx);
			}

		}

		/***
		 * CEntriesDestroyer : Traverser destroying CPoolEntrys
		 */
		class CEntriesDestroyer implements ITraverser {

			CEntriesDestroyer() {
			}

			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx) {
				((CPoolEntry) aValue).dispose();
				// Returning false keeps the traversal going, so every entry is disposed even after
				// the first one.
				return false;
			}

			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen) {
				// Délègue à la variante doWhenTraverse à 2 paramètres
				return doWhenTraverse( aValue, aIdx);
			}
		}

		/***
		 * CEntriesOnErrorSetter : Traverser setting all CPoolEntry on error
		 */
		class CEntriesOnErrorSetter implements ITraverser {

			CEntriesOnErrorSetter() {
			}

			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx) {
				((CPoolEntry) aValue).setOnError();
				return false;
			}

			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen) {
				// Délègue à la variante doWhenTraverse à 2 paramètres
				return doWhenTraverse( aValue, aIdx);
			}
		}

		/***
		 * CEntriesPurger : Traverser purging the CPoolEntry which are on error
		 */
		class CEntriesPurger implements ITraverser {
			/**
			 * Entry group the purger removes entries from while it is still being traversed.
			 */
			CEntries pEntries;
			int pNbPurgedEntries; // Number of entries purged

			CEntriesPurger(CEntries aEntries) {
				pNbPurgedEntries = 0;
				pEntries = aEntries;
			}

			/***
			 * Disposes and removes the entry if it is on error
			 */
			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx) {
				// This runs inside the traversal's lock on the Vector. The nested synchronized
				// block in remove() re-enters that lock on the same thread.
				CPoolEntry wPoolEntry = (CPoolEntry) aValue;
				if (wPoolEntry.isOnError()) {
					wPoolEntry.dispose();
					// Removing here is only sound because the purger is driven by
					// traverseValuesReverse. Going from the end, removing index i leaves indexes
					// below i unchanged. traverseChilds caches the size, so a removal during it
					// would shift later entries and end in an out-of-range elementAt.
					pEntries.remove(wPoolEntry);
					pNbPurgedEntries++;
				}
				return false;
			}

			@Override
			public boolean doWhenTraverse(Object aValue, int aIdx, ITraverser.When aWhen) {
				// Délègue à la variante doWhenTraverse à 2 paramètres
				return doWhenTraverse( aValue, aIdx);
			}

			/***
			 * getNbPurgedEntries : Number of entries purged
			 * @return
			 */
			int getNbPurgedEntries() {
				return pNbPurgedEntries;
			}
		}

		public static final String LABEL_LIST = "list";
		public static final String LABEL_SIZE = "size";

		/***
		 * pEntries : Group of entries
		 */
		private Vector <CPoolEntry> pEntries;

		/***
		 * Constructor
		 */
		CEntries(CPoolObjectBase aFather, String aId) {
			// The id is built from aId and this class, so it differs from the owning CPoolEntries
			// id.
			super(aFather, CPoolObjectBase.buildObjectBaseId(aId, CEntries.class));
			pEntries = new Vector <>();
		}

		/***
		 * add : Adds an entry in the list
		 * @param aPoolEntry
		 * @return the new size of the list
		 */
		synchronized int add(CPoolEntry aPoolEntry) {
			int wSize = -1;
			// The size is read under the same lock as the insertion, so the returned size includes
			// this entry even with concurrent add/remove.
			synchronized (pEntries) {
				pEntries.addElement(aPoolEntry);
				wSize  = pEntries.size();
			}
			return wSize;
		}

		/***
		 * addDescrInDOM : Description of the entries in the DOM describing the pool entries
		 */
		@Override
		public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
			// The size attribute is taken before the entries are described. Each entry then adds
			// its own child element.
			CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_LISTENTRIES );
			wDescrElmt.setAttribute(LABEL_SIZE, size());
			traverseChilds(new CEntriesDescriberInDOM(wDescrElmt));
			return wDescrElmt;
		}

		/***
		 * addDescrInSB : Description of this entries group
		 */
		@Override
		public StringBuilder addDescrInSB(StringBuilder aSB) {
			super.addDescrInSB(aSB);
			CStringFacilities.addInStringDescr(aSB, LABEL_SIZE, size());
			return aSB;
		}

		/***
		 * addDescrInTB : Description of this entries group
		 */
		@Override
		public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
			super.addDescrInTB(aTB);
			aTB.appendDescr(LABEL_SIZE, size());
			return aTB;
		}

		/***
		 * dispose : Destructor
		 */
		@Override
		void dispose() {
			// Entries are disposed while still in the list, so the destroyer can reach them. Only
			// then is the list emptied.
			super.traceStartDispose();
			// Détruit toutes les entrées
			traverseChilds(new CEntriesDestroyer());
			// Vide la liste des entrées
			pEntries.removeAllElements();
			super.endOfDispose();
		}

		/***
		 * disposeOneEntry
		 * @param aEntry
		 */
		void disposeOneEntry(CPoolEntry aEntry) {
			aEntry.dispose();
			// The entry is disposed before it leaves the list. Removing an entry not in the list
			// leaves the list unchanged.
			pEntries.removeElement(aEntry);
		}

		/***
		 * get : Getter for one CPoolEntry
		 * @param aIndex : Index of the wanted entry
		 * @return
		 */
		CPoolEntry get(int aIndex) {
			// Throws ArrayIndexOutOfBoundsException when aIndex is negative or not below size().
			return pEntries.elementAt(aIndex);
		}


		/***
		 * purgeOnErrorEntries
		 * @return the number of purged entries
		 */
		int purgeOnErrorEntries() {
			CEntriesPurger wEntriesPurger = new CEntriesPurger(this);
			// The reverse order is required by CEntriesPurger, which removes entries during the
			// walk.
			traverseValuesReverse(wEntriesPurger); // Entries parcourues de la plus récente à la plus ancienne
			return wEntriesPurger.getNbPurgedEntries();
		}

		/***
		 * remove
		 * @param aPoolEntry
		 * @return
		 */
		int remove(CPoolEntry aPoolEntry) {
			int wSize = -1;
			synchronized (pEntries) {
				// Removing an absent entry is a no-op. The returned size is then unchanged.
				pEntries.removeElement(aPoolEntry);
				wSize = pEntries.size();
			}
			return wSize;
		}

		/***
		 * setOnError : Sets all entries on error
		 */
		void setOnError() {
			CEntriesOnErrorSetter wOnErrorSetter = new CEntriesOnErrorSetter();
			traverseValuesReverse(wOnErrorSetter); // En inverse, la plus récente à la plus ancienne
		}

		/***
		 * size : Getter for the quantity of entries
		 * @return
		 */
		int size() {
			return pEntries.size();
		}

		/***
		 * traverseChilds : The traverser passed in param travels through
		 * all its childs. If the callBack method doWhenTraverse(Object aValue, int aIdx)
		 * returns true, the traversing is interrupted.
		 * traverseChilds returns the true if the traversing was interrupted else false.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public boolean traverseChilds(ITraverser aTraverser) {
			boolean wTraversingState = false;
			// The lock is held for the whole walk, so add/remove from other threads wait until the
			// traverser has seen every entry. Traverser callbacks run under this lock.
			synchronized (pEntries) {
				int wMax = pEntries.size();
				Object wObject;
				for (int wI = 0; wI < wMax; wI++) {
					wObject = pEntries.elementAt(wI);
					wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
					if (wTraversingState == true) {
						break;
					}
				}
				return wTraversingState;
			}
		}

		/***
		 * traverseValuesReverse : The traverser passed in param travels through
		 * all its childs from the most recent to the most old values.
		 * If the callBack method doWhenTraverse(Object aValue, int aIdx)
		 * returns true, the traversing is interrupted.
		 * traverseValuesReverse returns the true if the traversing was interrupted else false.
		 */
		public boolean traverseValuesReverse(ITraverser aTraverser) {
			boolean wTraversingState = false;
			synchronized (pEntries) {
				Object wObject;
				// On an empty list the loop body never runs and false is returned.
				for (int wI = pEntries.size() - 1; wI > -1; wI--) {
					wObject = pEntries.elementAt(wI);
					wTraversingState = aTraverser.doWhenTraverse(wObject, wI);
					if (wTraversingState == true) {
						break;
					}
				}
				return wTraversingState;
			}
		}


	}


	// ID des pool poolEntries spéciaux
	static final char CHAR_ALL_POOLENTRIES = '*';
	/**
	 * Only the first character is tested by isAllPoolEntriesId, so any id starting with '*' means
	 * all pool entries.
	 */
	static final String ID_ALL_POOLENTRIES = String.valueOf(CHAR_ALL_POOLENTRIES);
	static final String LABEL_HOST = "Host";
	static final String LABEL_ISSTARTED = "isStarted";
	static final String LABEL_PORT = "Port";
	static final String CHANEL_CNX = "POOLCN";
	// Valeurs standard
	static final String TAG_LISTENTRIES = "listentries";
	static final String TAG_POOLENTRIES = "poolentries";

	// Timeout pour les actions d'administration
	static final long TIMEOUT_ADM_ACTIONS = 60000L; // 1 mn (en ms)
	// Variable d'état générale du pool poolEntries
	static final int STATE_PAUSING = 5; // En cours de pause
	static final int STATE_PAUSED = 6; // Pause effectuée
	static final int STATE_CONTINUING = 7; // En cours de redémarrage
	static final int STATE_STARTING = 1; // Les mécanismes se mettent en place
	static final int STATE_STARTED = 2; // Status actif en fonctionnement
	static final int STATE_STOPING = 3; // Arrêt en cours
	static final int STATE_STOPPED = 4; // Pool poolEntries arrêté, il pourra être redémarré
	static final int STATE_CREATED = 11; // Etat créé, à initialiser
	static final int STATE_UPDATED = 12;
	static final int STATE_DELETED = 13; // Pool poolEntries détruit
	static final int STATE_UNAVAILABLE = 31; // Etat indisponible
	private static int sEntriesCounter = 0;

	/**
	 * Waiting for STARTED or STOPPED lets startSynchrone return on a start that fails back to
	 * stopped, not only on success.
	 */
	static final int[] WANTED_STATES_START = { STATE_STARTED, STATE_STOPPED };

	final static boolean isAllPoolEntriesId( String aPoolEntriesId ){
		// Null or empty ids are never the "all" id. "*" and "*abc" both are.
		if (aPoolEntriesId != null && aPoolEntriesId.length() > 0 && aPoolEntriesId.charAt(0) == CHAR_ALL_POOLENTRIES) {
			return true;
		}
		return false;
	}

	/***
	 * pState : General state of the current pool entries
	 */
	private int pState;



	/***
	 * Reference of the father pool (associate pool)
	 */
	private CSadfsqPool pPool;

	/***
	 * reference for the distributor which manages the effective treatments in the entries
	 */
	private CPoolThreadDistributor pDistributor;

	/***
	 * pEntries : list of the entries of this pool entries
	 */
	private CEntries pEntries;

	/***
	 * Configuration of this pool entries
	 */
	private CPoolEntriesConfig pEntriesConfig;

	/***
	 * Description of this pool entries
	 */
	CPoolEntriesDef pPoolEntriesDef;


	/***
	 * pSupervisor : Superviser of entries of the current pool
	 */
	CPoolThreadSupervisor pSupervisor;


	/***
	 * Constructor
	 * @param aPool
	 * @param aId
	 * @param aPoolEntriesDef
	 * @throws CCommException
	 */
	CPoolEntries(CSadfsqPool aPool, String aId, CPoolEntriesDef aPoolEntriesDef)
			throws CCommException {
		// pPoolEntriesDef and pPool must be set before initPoolEntries. It reads host and port
		// from the def and the configuration from the pool.
		super(aPool, aId);
		// Set before initPoolEntries, because auto-start there moves the state to STARTING.
		pState = STATE_CREATED;
		pPoolEntriesDef = aPoolEntriesDef;
		pPool = aPool;
		// Counts instances ever built. It is never decremented.
		sEntriesCounter++;
		initPoolEntries();
		traceEndConstructor();
	}

	/***
	 * addDescrInDOM : Description of this pool entries in the DocumentElement
	 */
	@Override
	public CLDomElement addDescrInDOM(CLDomElement aDescrElement) {
		CLDomElement wDescrElmt = super.addDescrInDOM(aDescrElement, TAG_POOLENTRIES);
		wDescrElmt.setAttribute("state", getState());
		wDescrElmt.setAttribute("statelib", getStateInString());
		pEntries.addDescrInDOM(wDescrElmt);
		return wDescrElmt;
	}

	/***
	 * addDescrInSB : Description of this pool entries
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_HOST, getHostSecure());
		CStringFacilities.addInStringDescr(aSB, LABEL_PORT, getPortSecure());
		CStringFacilities.addInStringDescr(aSB, LABEL_ISSTARTED, isStarted());
		pEntries.addDescrInSB(aSB);
		return aSB;
	}

	/***
	 * addDescrInTB : Description of this pool entries
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_ISSTARTED, isStarted());
		pEntries.addDescrInTB(aTB);
		return aTB;
	}

	CSadfsqPoolReply askSadfsq(CPoolRequest aPoolRequest)
			throws CCommException {

		// Only STARTED accepts requests. STARTING, STOPING, STOPPED and the other states fail with
		// code 13.
		if (!isAvailable()) {
			String wMess = getPoolResources().getMessage(
					"error.pool.entries.unavailable", // NOI18N
					aPoolRequest.getOrderLib(), getId(), getStateInString(),
					String.valueOf(getEntries().size()));
			throw new CCommException(13,
					wMess);
		}

		// A started pool whose entries have all been purged or disposed also fails with code 13.
		// This message reports the configured count, not the current one.
		if (getEntries().size() == 0) {
			String wMess = getPoolResources().getMessage(
					"error.pool.entries.noentries", // NOI18N
					aPoolRequest.getOrderLib(), getId(), getStateInString(),
					String.valueOf(getInitialNbEntries()));
			throw new CCommException(13,
					wMess);
		}

		// Requests are handed to the distributor, which picks the entry that handles them.
		return aPoolRequest.waitReplyFrom(pDistributor);
	}

	/***
	 * dispose : Destructor
	 */
	@Override
	void dispose() {
		super.traceStartDispose();
		// stopAlways skips the STARTED check of stop(), so disposal works from any state. The
		// supervisor is told to stop before the distributor, supervisor and entries are disposed.
		stopAlways();
		pDistributor.dispose();
		pSupervisor.dispose();
		pEntries.dispose();
		setStateDeleted();
		pSupervisor = null;
		pDistributor = null;
		// After disposal pEntries is null. size(), askSadfsq and the descriptions then throw
		// NullPointerException.
		pEntries = null;
		pEntriesConfig = null;
		super.endOfDispose();
	}

	/***
	 * disposeOneEntry
	 * @param aEntry
	 */
	void disposeOneEntry(CPoolEntry aEntry) {
		pEntries.disposeOneEntry(aEntry);
	}

	/***
	 * getConfig : Getter for the configuration of this pool entries
	 * @return
	 */
	CPoolEntriesConfig getConfig() {
		return pEntriesConfig;
	}

	/***
	 * getEntries : Getter for the entries manager
	 * @return
	 */
	CEntries getEntries() {
		return pEntries;
	}

	/***
	 * getFatherPool : Getter for the father pool
	 * cast as CSadfsqPool
	 * @return
	 */
	CSadfsqPool getFatherPool() {
		return (CSadfsqPool) getFatherBase();
	}

	String getHost() throws CCommException {
		return pPoolEntriesDef.getHost();
	}

	/**
	 * Descriptions must not fail, so an unreadable host is shown as "".
	 */
	String getHostSecure(){
		try {
			return getHost();
		} catch ( Exception e) {
			return "";
		}
	}

	int getInitialNbEntries() throws CCommException {
		return pPoolEntriesDef.getNbEntries();
	}

	@Override
	public int getLengthOfDescr() {
		return super.getLengthOfDescr() + 32;
	}

	int getPort() throws CCommException {
		return pPoolEntriesDef.getPort();
	}

	/**
	 * An unreadable port is shown as -1.
	 */
	int getPortSecure(){
		try {
			return getPort();
		} catch ( Exception e) {
			return -1;
		}
	}


	/***
	 * getSadfsqClientTracer
	 * @return pTracer
	 */
	ITracer getSadfsqClientTracer() {
		return pTracer;
	}

	synchronized int getState() {
		return pState;
	}

	/***
	 * getDefDom : Getter for the def dom of this pool entries
	 * @return DOM describing this pool entries
	 */
	CLDomDocument getDefDom() {
		CLDomDocument wDom = pPoolEntriesDef.getDom();
		//trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("getDefDom");
			wTB.append(new CXmlFormater().format( wDom.serialize(CLDomOutputFormat.getOutputFormatForSubTree()) ));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wDom;
	}

	/***
	 * getInfosDom : Getter for the document dom describing this pool entries
	 * @return DOM describing this pool entries
	 */
	CLDomDocument getInfosDom() {
		CLDomDocument wDom = new CLDomDocument();
		wDom.appendChild(wDom.createElement("descr"));
		addDescrInDOM(wDom.getDocumentElement());
		return wDom;
	}

	/***
	 * getStateInString : Getter for the state of this pool entries
	 * as a string value
	 */
	String getStateInString() {
		return stateToString(pState);
	}

	boolean hasFatherPool() {
		return hasFather();
	}

	/***
	 * initPoolEntries
	 */
	private void initPoolEntries()
			throws CCommException {
		// The pool-level parameters are copied first. Host and port from the def then replace any
		// copied values.
		pEntriesConfig = new CPoolEntriesConfig(this, getId(), pPool.getPoolConfig());
		pEntriesConfig.setHost(getHost());
		pEntriesConfig.setPort(getPort());
		pEntriesConfig.setTraceOn(true);
		// The entries, supervisor and distributor must all exist before start(). start() calls the
		// supervisor.
		pEntries = new CEntries(this, getId());
		pSupervisor = new CPoolThreadSupervisor(this, getId());
		pDistributor = new CPoolThreadDistributor(this, getId());
		// isAutoStart always returns true, so every new instance is already STARTING when the
		// constructor returns.
		if (isAutoStart()) {
			start();
		}

	}

	boolean isAutoStart(){
		return true;
	}

	boolean isAvailable() {
		return isState(STATE_STARTED);
	}

	boolean isGoingToStart(){
		// True for STARTED or STARTING only.
		if ( ! isStarted() && ! isState(STATE_STARTING) ){
			return false;
		}
		return true;
	}

	boolean isStarted(){
		return isState(STATE_STARTED);
	}

	boolean isState(int aState){
		if (getState() == aState ){
			return true;
		}
		return false;
	}

	boolean isStopped(){
		return isState(STATE_STOPPED);
	}

	boolean isUnAvailable() {
		return isState(STATE_UNAVAILABLE);
	}

	/***
	 * setOnError
	 */
	void setOnError() {
		//Afficher le nombre d'entries avant setOnError
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("setOnError");
			wTB.appendDescr("nbEntries", getEntries().size());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Each entry is only flagged. Flagged entries leave the list when purgeOnErrorEntries
		// runs.
		getEntries().setOnError();
	}

	/***
	 * setState : setting the state
	 * @param aState
	 */
	synchronized void setState(int aState) {
		pState = aState;
	}

	void setStateDeleted(){
		setState(STATE_DELETED);
	}

	void setStateStarting(){
		setState(STATE_STARTING);
	}

	void setStateStoping(){
		setState(STATE_STOPING);
	}

	void setStateStopped(){
		setState(STATE_STOPPED);
	}

	void setStateUnavailable(){
		setState(STATE_UNAVAILABLE);
	}




	/***
	 * size : Getter for the quantity of entries
	 * @return
	 */
	int size() {
		return pEntries.size();
	}

	/***
	 * start : Asking for the starting of the entry manager
	 * In asynchrone
	 * @return
	 */
	boolean start() {
		// This is asynchronous: it sets STARTING and asks the supervisor to start, with no check
		// of the current state. It always returns true.
		setStateStarting();
		pSupervisor.setStateStarted();
		return true;
	}

	boolean startSynchrone()
			throws CException {

		//trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startSynchrone");
			wTB.appendDescr("state",	new String[] { getStateInString()} );
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		// Only a STOPPED pool can be started synchronously. Any other state throws code 54.
		if (! isState(STATE_STOPPED)) {
			String wMess = getPoolResources().getMessage("error.adm.cant.start", getId()); // NOI18N
			throw new CCommException(54, wMess);
		}
		start();
		long wSequenceTimeOut = getConfig().getPoolSequenceTimeOut();
		int wInitialNbEntries = getInitialNbEntries();
		// The allowed wait grows with the configured entry count. For example, 5 entries × 720000
		// ms gives 3600000 ms. The int operand is widened to long before multiplying.
		long wTimeOut = wInitialNbEntries * wSequenceTimeOut;
		CStateWaiter wStateWaiter = new CStateWaiter( this, WANTED_STATES_START, wTimeOut);
		wStateWaiter.execWaiting();

		//trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("startSynchrone");
			wTB.appendDescr("duration", wStateWaiter.getDuration());
			wTB.appendDescr("timeOut", wTimeOut);
			wTB.appendDescr("initialNbEntries", wInitialNbEntries);
			wTB.appendDescr("SequenceTimeOut", wSequenceTimeOut);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return true;
	}


	/**
	 * stateToString
	 * @return
	 */
	String stateToString(int aState) {
		switch (aState) {
		case STATE_CREATED:
			return getPoolResources().getLabel("state.created"); // NOI18N
		case STATE_STARTED:
			return getPoolResources().getLabel("state.started"); // NOI18N
		case STATE_STARTING:
			return getPoolResources().getLabel("state.starting"); // NOI18N
		case STATE_STOPING:
			return getPoolResources().getLabel("state.stoping"); // NOI18N
		case STATE_STOPPED:
			return getPoolResources().getLabel("state.stopped"); // NOI18N
		case STATE_UPDATED:
			return getPoolResources().getLabel("state.updated"); // NOI18N
		case STATE_DELETED:
			return getPoolResources().getLabel("state.deleted"); // NOI18N
		case STATE_UNAVAILABLE:
			return getPoolResources().getLabel("state.unavailable"); // NOI18N
		default:
			// States without a label, such as STATE_PAUSING (5), come out as "5_???".
			return new StringBuilder(String.valueOf(aState)).append("_???").toString();
		}
	}

	/***
	 * stop : Asking for stoping this pool entries
	 * @throws CException
	 */
	boolean stop()
			throws CException {
		// Only a STARTED pool can be stopped. Any other state throws code 54.
		if (! isState(STATE_STARTED)) {
			String wMess = getPoolResources().getMessage("error.adm.cant.stop", getId());
			throw new CCommException(54, wMess);
		}
		return stopAlways();
	}

	/***
	 * stopAlways : Asking for stoping this pool entries whatever happens
	 */
	boolean stopAlways() {
		// This sets STOPING and asks the supervisor to stop. The final STOPPED state is set
		// elsewhere.
		setStateStoping();
		pSupervisor.setStateStopped();
		return true;
	}


	boolean stopSynchrone()
			throws CException {

		//trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("stopSynchrone");
			wTB.appendDescr("state",	new String[] { getStateInString()} );
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		stop();
		// Waits at most TIMEOUT_ADM_ACTIONS (60000 ms) for STOPPED.
		CStateWaiter wStateWaiter = new CStateWaiter( this, STATE_STOPPED, TIMEOUT_ADM_ACTIONS);
		wStateWaiter.execWaiting();

		//trace
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("stopSynchrone");
			wTB.appendDescr("duration", wStateWaiter.getDuration());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		return true;
	}


	/***
	 * wantedStateToActionLabel
	 * @return
	 */
	String wantedStateToActionLabel(int aState) {
		switch (aState) {
		case STATE_STARTED:
			// The mapping is crossed: STARTED yields the stop label and STOPPED the start label.
			// Every other state yields "".
			return getPoolResources().getLabel("adm.stop"); // NOI18N
		case STATE_STOPPED:
			return getPoolResources().getLabel("adm.start"); // NOI18N
		default:
			return ""; // NOI18N
		}
	}

}
