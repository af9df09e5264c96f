/*
 * Keeps the client-side extras a server reply can carry on top of CCommReply: session-setting
 * changes, the target structure, a sub-program result, the last pushed window, splash data and
 * several flags. Package-level setters fill these, and public has/get pairs let callers test and
 * read them. Session settings live in an inner list of {id, value} pairs that is created on the
 * first setOneSessionSetting call. Language, profile and styles changes are also kept in fields of
 * their own. Profile and styles values may arrive as "id^timestamp" and are split before they are
 * stored. Each description method writes the base class text first, then the settings, target and
 * result.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraverser;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommReply;

import java.util.ArrayList;

/**
 * Implements both describer interfaces, so a reply can print itself into a StringBuilder or a
 * CTraceBuffer. Most setters are package-private, so only this package fills a reply while outside
 * callers read it.
 */
public class CIxvodexReply extends CCommReply implements IDescriber, ITraceDescriber { 
	// The setChangedXxx methods also record the value in pSessionSettings

	class CSessionSettings extends ArrayList<String[]> {
		// Array of [2]: {id, value} ==> [0:id, 1:value]

		private static final long serialVersionUID = -3069212967006499804L;

		/**
		 * Prefills one entry per IDS_CHG id with a null value, so those ids keep the IDS_CHG order
		 * in every description and later puts update them in place. Ids outside IDS_CHG are
		 * appended after them, and the list is never empty once it exists.
		 */
		CSessionSettings() {
			super();
			for (int i = 0, max = IDS_CHG.length; i < max; i++)
				add(instanciateEntry(IDS_CHG[i], null));
		}

		StringBuilder addDescrInSB(final StringBuilder aSB) {
			String[] wEntry;
			for (int i = 0, max = size(); i < max; i++)
				if ((wEntry = get(i))[1] != null)
					CStringFacilities.addInStringDescr(aSB, wEntry[0], wEntry[1]);
			return aSB;
		}

		CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
			String[] wEntry;
			for (int i = 0, max = size(); i < max; i++)
				if ((wEntry = get(i))[1] != null)
					aTB.appendDescr(wEntry[0], new String[] { wEntry[1] }).append('\n');
			return aTB;
		}

		boolean containsProperty(String aId) {
			// True for any prefilled IDS_CHG id even while its value is null, because it tests for
			// the entry and not for its value.
			return (get(aId) != null);
		}

		String[] get(String aId) {
			for (int i = 0, wMax = size(); i < wMax; i++) {
				final String[] wEntry = get(i);
				// Matching ignores case and returns the first hit. put reuses this lookup, so an
				// id never gets a second entry.
				if (wEntry[0].equalsIgnoreCase(aId))
					return wEntry;
			}
			return null;
		}

		String getProperty(String aId) {
			final String[] wSessionSetting = get(aId);
			// Returns null both for an unknown id and for an id whose value was never set.
			return (wSessionSetting != null) ? wSessionSetting[1] : null;
		}

		String[] instanciateEntry(String aId, String aValue) {
			String[] wEntry = new String[2];
			wEntry[0] = aId;
			wEntry[1] = aValue;
			return wEntry;
		}

		void put(String aId, String aValue) {
			// An existing entry is overwritten in place, so an array returned earlier by get sees
			// the new value; otherwise a new entry is appended at the end.
			String[] wEntry = get(aId);
			if (wEntry != null)
				wEntry[1] = aValue;
			else
				add(instanciateEntry(aId, aValue));
		}

		public boolean traverseValues(ITraverser aTraverser) {
			String[] wEntry;
			for (int i = 0, max = size(); i < max; i++)
				if (((wEntry = get(i))[1] != null) && aTraverser.doWhenTraverse(wEntry, i))
					return true;
			return false;
		}
	}

	final static String ID_CHG_DATE = "date";
	final static String ID_CHG_FOLDER_SRC = "foldersrc";
	final static String ID_CHG_LANG = "lang";
	final static String ID_CHG_MONTH_LIBS = "months";
	final static String ID_CHG_PROFILE = "profil";
	final static String ID_CHG_PROFILE_TSTAMP = "profiltstamp";
	final static String ID_CHG_STYLES = "styles";
	final static String ID_CHG_STYLES_TSTAMP = "styleststamp";
	final static String ID_CHG_USER = "user";

	/**
	 * Only these six ids are prefilled; date and the two timestamp ids get their entries on first
	 * set.
	 */
	final static String[] IDS_CHG = new String[] { ID_CHG_FOLDER_SRC, ID_CHG_LANG, ID_CHG_MONTH_LIBS, ID_CHG_PROFILE, ID_CHG_STYLES, ID_CHG_USER };
	private final static String LIB_METHOD_SETONESET = "setOneSessionSetting";
	private final static String LIB_SPGMRESULT = "SpgmResult";
	private final static String LIB_TARGETIST = "TargetIst";
	CIxvodexWindow pIxvodexWindow = null;
	protected boolean pAskCloseSession;
	/**
	 * The lang, profile and styles setters keep a copy of the value here, so callers can test it
	 * without a settings lookup.
	 */
	private String pChangedIxvodexLang = null;
	private String pChangedIxvodexProfileId = null;
	private String pChangedIxvodexProfileTStamp = null;
	private String pChangedIxvodexStylesFileName = null;
	private String pChangedIxvodexStylesTStamp = null;
	private boolean pEndNodeReceived = false;
	private CIxvodexExecIstArgs pExecIstArgs = null;
	/**
	 * Null until setOneSessionSetting creates it through initSessionSettings.
	 */
	private CSessionSettings pSessionSettings = null;
	CIxvodexSpgmResult pSpgmResult = null;
	private CSplashInfos pSplashInfos = null;
	private boolean pStayInCommandMode = false;
	private CStructIst pTargetIst = null;
	protected ITracer pTracer;

	public ITracer getTracer() {
		return this.pTracer;
	}

	public void setTracer(ITracer tracer) {
		this.pTracer = tracer;
	}

	public CIxvodexReply(ITracer aTracer, CReply aReply) {
		super(aReply);
		pTracer = aTracer;
	}

	public CIxvodexReply(ITracer aTracer, CReply aReply, CReplyMessages aReplyMessages) {
		super(aReply, aReplyMessages);
		pTracer = aTracer;
	}

	public CIxvodexReply(ITracer aTracer, int aStatus) {
		super(aStatus);
		pTracer = aTracer;
	}

	public CIxvodexReply(ITracer aTracer, int aOrderId, CCommException e) {
		super(aOrderId, e);
		pTracer = aTracer;
	}

	public CIxvodexReply(ITracer aTracer, int aOrderId, int aStatus) {
		super(aOrderId, aStatus);
		pTracer = aTracer;
	}

	public CIxvodexReply(ITracer aTracer, int aOrderId, int aSTAT, CReplyMessages aReplyMessages) {
		super(aOrderId, aSTAT, aReplyMessages);
		pTracer = aTracer;
	}

	public CIxvodexReply(ITracer aTracer, Throwable e) {
		super(e);
		pTracer = aTracer;
	}

	/**
	 * Shared by the short and full StringBuilder forms, so both add the same settings, target and
	 * result after the base text. Each part is labelled and left out when absent.
	 */
	private StringBuilder addCommonDescrInSB(final StringBuilder aSB) {
		if (hasSessionSettings())
			pSessionSettings.addDescrInSB(aSB);
		if (pTargetIst != null)
			pTargetIst.addDescrInSB(aSB.append(LIB_TARGETIST).append(':'));
		if (hasSpgmResult())
			pSpgmResult.addDescrInSB(aSB.append(LIB_SPGMRESULT).append(':'));
		return aSB;
	}

	@Override
	public StringBuilder addDescrFullInSB(final StringBuilder aSB) {
		super.addDescrFullInSB(aSB);
		addCommonDescrInSB(aSB);
		return aSB;
	}

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		super.addDescrInSB(aSB);
		addCommonDescrInSB(aSB);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
		// Unlike the StringBuilder form, each part is followed by a newline, so the trace shows
		// one item per line.
		super.addDescrInTB(aTB);
		if (hasSessionSettings())
			pSessionSettings.addDescrInTB(aTB);
		if (pTargetIst != null)
			pTargetIst.addDescrInTB(aTB.append(LIB_TARGETIST).append(':')).append('\n');
		if (hasSpgmResult())
			pSpgmResult.addDescrInTB(aTB.append(LIB_SPGMRESULT).append(':')).append('\n');
		return aTB;
	}

	public void addMessage(CIxvodexMessage aIxvodexMessage) {
		getMessages().addMessage(aIxvodexMessage);
	}

	protected CIxvodexMessage addMessage(int aType, int aAction, String aMessage, String aTitre, int aDefBtn, int aSleep, int aChx) {
		final CIxvodexMessage wIxvodexMessage = new CIxvodexMessage(this.pTracer, aType, aMessage, aTitre, aDefBtn, aSleep, aChx);
		// The trace text is built only when debug tracing is on. The buffer taken from the tracer
		// is handed back after tracing at level 9.
		if (this.pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			wTB.appendMethodName("addMessage").appendDescr("OK", isOk());
			wIxvodexMessage.addDescrInTB(wTB);
			this.pTracer.trace(this, 9, wTB);
			this.pTracer.pushTraceBuffer(wTB);
		}
		addMessage(wIxvodexMessage);
		return wIxvodexMessage;
	}

	public CIxvodexMessage addMessage(int aType, String aMessage) {
		// Fills the other message fields with defaults: an empty title and zero for action,
		// default button, sleep and choice.
		return addMessage(aType, 0, aMessage, "", 0, 0, 0);
	}

	// Composite ids have the form "id^timestamp"
	private String extractId(String aCompositeId) {
		// For "abc^123" this returns "abc". Without a '^' the whole string is returned, and null
		// stays null.
		final int wPosSeparator = (aCompositeId != null) ? aCompositeId.indexOf('^') : -1;
		if (wPosSeparator > -1)
			return aCompositeId.substring(0, wPosSeparator);
		return aCompositeId;
	}

	private String extractTimeStamp(String aCompositeId) {
		final int wPosSeparator = (aCompositeId != null) ? aCompositeId.indexOf('^') : -1;
		// For "abc^123" this returns "123". A trailing separator as in "abc^", a missing separator
		// or null input all give null.
		if ((wPosSeparator > -1) && (wPosSeparator < aCompositeId.length() - 1))
			return aCompositeId.substring(wPosSeparator + 1);
		return null;
	}

	public int getActionId() {
		return getOrderId();
	}

	public CIxvodexSpgmResult getIxvodexSpgmResult() {
		return this.pSpgmResult;
	}

	public String getChangedIxvodexLang() {
		return this.pChangedIxvodexLang;
	}

	public String getChangedIxvodexProfileId() {
		return this.pChangedIxvodexProfileId;
	}

	public String getChangedIxvodexProfileTStamp() {
		return this.pChangedIxvodexProfileTStamp;
	}

	public String getChangedIxvodexStylesFileName() {
		return this.pChangedIxvodexStylesFileName;
	}

	public String getChangedIxvodexStylesTStamp() {
		return this.pChangedIxvodexStylesTStamp;
	}

	public CIxvodexExecIstArgs getExecIstArgs() {
		return this.pExecIstArgs;
	}

	public CIxvodexWindow getLastPushedWindow() {
		return this.pIxvodexWindow;
	}

	@Override
	public int getLengthOfDescr() {
		// Sizes the builder used by toStringDescr and toStringDescrFull: 128 characters on top of
		// the base estimate, for the parts this class appends.
		return 128 + super.getLengthOfDescr();
	}

	public String[] getSessionSetting(String aSessionSettingId) {
		// Needs a prior setOneSessionSetting call, because pSessionSettings is created only there;
		// before that this throws NullPointerException.
		return pSessionSettings.get(aSessionSettingId);
	}

	public String getSessionSettingValue(String aSessionSettingId) {
		// Same precondition as getSessionSetting: the settings list must already exist.
		return pSessionSettings.getProperty(aSessionSettingId);
	}

	public CSplashInfos getSplashInfos() {
		return pSplashInfos;
	}

	public boolean getStayInCommandMode() {
		return pStayInCommandMode;
	}

	public CStructIst getTargetIst() {
		return pTargetIst;
	}

	public boolean hasAskCloseSession() {
		return pAskCloseSession;
	}

	public boolean hasChangedIxvodexLang() {
		if (pChangedIxvodexLang != null)
			return true;
		return false;
	}

	public boolean hasChangedIxvodexProfileId() {
		if (pChangedIxvodexProfileId != null)
			return true;
		return false;
	}

	public boolean hasChangedIxvodexProfileTStamp() {
		if (pChangedIxvodexProfileTStamp != null)
			return true;
		return false;
	}

	public boolean hasChangedIxvodexStylesFileName() {
		if (pChangedIxvodexStylesFileName != null)
			return true;
		return false;
	}

	public boolean hasChangedIxvodexStylesTStamp() {
		if (pChangedIxvodexStylesTStamp != null)
			return true;
		return false;
	}

	public boolean hasEndNodeReceived() {
		return this.pEndNodeReceived;
	}

	public boolean hasExecIstArgs() {
		if (this.pExecIstArgs != null)
			return true;
		return false;
	}

	boolean hasMessagesStop() {
		return getMessages().hasTypOfMessage(4);
	}

	public boolean hasPushedWindow() {
		if (this.pIxvodexWindow != null)
			return true;
		return false;
	}

	public boolean hasSessionSetting(String aSessionSettingId) {
		// True for every prefilled id once settings exist, even if no value was set for that id.
		if (hasSessionSettings() && pSessionSettings.containsProperty(aSessionSettingId))
			return true;
		return false;
	}

	public boolean hasSessionSettings() {
		// Once created, the list holds the six prefilled entries, so this is true after the first
		// setOneSessionSetting call whatever the values are.
		if (pSessionSettings != null && pSessionSettings.size() > 0)
			return true;
		return false;
	}

	public boolean hasSpgmResult() {
		if (pSpgmResult != null)
			return true;
		return false;
	}

	public boolean hasSplashInfos() {
		if (pSplashInfos != null)
			return true;
		return false;
	}

	public boolean hasStayInCommandMode() {
		return pStayInCommandMode;
	}

	public boolean hasTargetIst() {
		if (pTargetIst != null)
			return true;
		return false;
	}

	private void initSessionSettings() {
		if (pSessionSettings == null)
			pSessionSettings = new CSessionSettings();
	}

	@Override
	public String orderToString() {
		// Treats the order id as an action id, the same value getActionId returns.
		return CDefAction.actionToString(pOrderId);
	}

	public void setAskCloseSession(boolean aAskCloseSession) {
		this.pAskCloseSession = aAskCloseSession;
	}

	void setChangedIxvodexDate(String aIxvodexDate) {
		setOneSessionSetting(ID_CHG_DATE, aIxvodexDate);
	}

	void setChangedIxvodexFolderSource(String aIxvodexFolderSource) {
		setOneSessionSetting(ID_CHG_FOLDER_SRC, aIxvodexFolderSource);
	}

	void setChangedIxvodexLang(String aChangedIxvodexLang) {
		this.pChangedIxvodexLang = aChangedIxvodexLang;
		setOneSessionSetting(ID_CHG_LANG, aChangedIxvodexLang);
	}

	void setChangedIxvodexProfileId(String aIxvodexProfileId) {
		// The id part always replaces the profile id, but the timestamp field and setting change
		// only when a timestamp is present. For example, "P1^55" sets P1 and 55, and a later "P2"
		// sets P2 while 55 stays.
		String wProfileId = extractId(aIxvodexProfileId);
		this.pChangedIxvodexProfileId = wProfileId;
		setOneSessionSetting(ID_CHG_PROFILE, wProfileId);
		String wProfileTStamp = extractTimeStamp(aIxvodexProfileId);
		if (wProfileTStamp != null) {
			this.pChangedIxvodexProfileTStamp = wProfileTStamp;
			setOneSessionSetting(ID_CHG_PROFILE_TSTAMP, wProfileTStamp);
		}
	}

	void setChangedIxvodexUserId(String aIxvodexUserId) {
		setOneSessionSetting(ID_CHG_USER, aIxvodexUserId);
	}

	public void setChangedMonthLibs(String aMonthLibs) {
		setOneSessionSetting(ID_CHG_MONTH_LIBS, aMonthLibs);
	}

	void setChangedStylesFileName(String aChangedStylesFileName) {
		// Works like the profile setter: the file name is always replaced, and the timestamp only
		// when one is given.
		String wStylesFileName = extractId(aChangedStylesFileName);
		this.pChangedIxvodexStylesFileName = wStylesFileName;
		setOneSessionSetting(ID_CHG_STYLES, wStylesFileName);
		String wStylesFileNameTStamp = extractTimeStamp(aChangedStylesFileName);
		if (wStylesFileNameTStamp != null) {
			this.pChangedIxvodexStylesTStamp = wStylesFileNameTStamp;
			setOneSessionSetting(ID_CHG_STYLES_TSTAMP, wStylesFileNameTStamp);
		}
	}

	void setEndNodeReceived(boolean aEndNodeReceived) {
		this.pEndNodeReceived = aEndNodeReceived;
	}

	void setExecIstArgs(CIxvodexExecIstArgs aExecIst) {
		this.pExecIstArgs = aExecIst;
	}

	void setLastPushedWindow(CIxvodexWindow aIxvodexWindow) {
		this.pIxvodexWindow = aIxvodexWindow;
	}

	public void setOneSessionSetting(String aId, String aValue) {
		// Creates the list on first use, then updates or appends the entry. A null value is
		// allowed and keeps that id out of descriptions and traversal.
		initSessionSettings();
		pSessionSettings.put(aId, aValue);
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SETONESET).appendDescr(aId, new String[] { aValue });
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	void setSpgmResult(CIxvodexSpgmResult aSpgmResult) {
		this.pSpgmResult = aSpgmResult;
	}

	void setSplashInfos(byte[] aData) {
		// Replaces any earlier splash data with an object built from the given bytes.
		pSplashInfos = new CSplashInfos(pTracer, false, aData);
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			pSplashInfos.addDescrInTB(wTB.appendMethodName("setSplashInfos"));
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

	}

	void setStayInCommandMode() {
		// The flag can only be turned on; nothing in this class turns it off.
		pStayInCommandMode = true;
	}

	public void setTargetAdxId(CStructIst aTargetIst) {
		// Stores the target read back by getTargetIst and hasTargetIst and printed under the
		// TargetIst label.
		pTargetIst = aTargetIst;
	}

	@Override
	public String toStringDescr() {
		// Differs from toStringDescrFull only in starting from the base class short description.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public String toStringDescrFull() {
		return addDescrFullInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	public void traverseSessionSettings(ITraverser aTraverser) {
		// Same precondition as getSessionSetting. The traverser's early-stop result is not passed
		// back to the caller.
		pSessionSettings.traverseValues(aTraverser);
	}
}
