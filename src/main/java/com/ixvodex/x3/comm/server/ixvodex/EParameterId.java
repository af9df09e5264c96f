package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

/**
 * Id of parameters into Segment Initialized.
 *
 */
public enum EParameterId {

  /**
   * Fallback returned by both lookups. It has no rank and no X3 id, so it never matches either
   * lookup itself.
   */
  UNKNOWN(EParameterKind.UNKNOWN),

  LAUNCHLOCALUSERID(EParameterKind.LAUNCH),
  LAUNCHLOCALUSERPASS(EParameterKind.LAUNCH),
  LAUNCHREMOTEUSERID(EParameterKind.LAUNCH),

  /**
   * INIT ranks run 1 to 17, with 12 and 13 unused, so getParameterIdFromRank(12) returns UNKNOWN.
   * The highest rank equals NBINITIALVALUES.
   */
  DOSSIER(EParameterKind.INIT, 1),
  CLIENTPROTOCOLID(EParameterKind.INIT, 2),
  LANG(EParameterKind.INIT, 3),
  X3USER(EParameterKind.INIT, 4),
  X3PASS(EParameterKind.INIT, 5),
  DATE(EParameterKind.INIT, 6),
  ADXCTX(EParameterKind.INIT, 7),
  PORT(EParameterKind.INIT, 8),
  OSUSERID(EParameterKind.INIT, 9),
  OSPASS(EParameterKind.INIT, 10),
  ADXTYP(EParameterKind.INIT, 11),
  // unused parameter index=12
  // unused parameter index=13
  LOCALRUNTIMEHOST(EParameterKind.INIT, 14),
  LOCALRUNTIMEPORT(EParameterKind.INIT, 15),
  BACKGROUND(EParameterKind.INIT, 16),
  LOCALRUNTIMESTARTED(EParameterKind.INIT, 17),

  /**
   * CONFIG entries with an X3 id can be found by getParameterIdFromX3Id, ignoring case. For
   * example, "computername" returns UI_COMPUTERNAME.
   */
  UI_COMPUTERNAME(EParameterKind.CONFIG, "ComputerName"),// "Computer" name
  UI_USERNAME(EParameterKind.CONFIG, "UserName"), // Name of the "current" user
                                                  // running X3
  UI_X3VERSION(EParameterKind.CONFIG, "X3Version"), // X3 Version
  UI_IDATE(EParameterKind.CONFIG, "IDate"), // System date denoter
  UI_SHORTDATE(EParameterKind.CONFIG, "SShortDate"), // Short date format
  UI_SEPDATE(EParameterKind.CONFIG, "SDate"), // Date separator
  UI_SEPDECIMAL(EParameterKind.CONFIG, "SDecimal"), // Decimal separator
  UI_STHOUSAND(EParameterKind.CONFIG, "SThousand"), // Thousands separator
  UI_APPHOSTNAME(EParameterKind.CONFIG, "AppHostName"), // Host name of the
                                                        // application server
  UI_CNXHOSTNAME(EParameterKind.CONFIG, "CnxHostName"), // Host name of the
                                                        // connection
                                                        // passed in CnxPool
  UI_X3FILEVERSION(EParameterKind.CONFIG, "X3FileVersion"), // X3 file version

  /**
   * These three have no X3 id, so getParameterIdFromX3Id never returns them.
   */
  TECHNO_SESSION_VERSION(EParameterKind.CONFIG),

  TECHNO_SESSION_PID(EParameterKind.CONFIG),

  TECHNO_SESSION_ID(EParameterKind.CONFIG),

  TECHNO_CLIENT_ID(EParameterKind.CONFIG, "Id"),

  TECHNO_CLIENT_VERSION(EParameterKind.CONFIG, "Version"),

  TECHNO_PROTOCOLNUM(EParameterKind.CONFIG, "Protocol"),

  ;

  final static String LABEL_KIND = "Kind";
  final static String LABEL_NAME = "Name";
  final static String LABEL_RANK = "Rank";
  final static String LABEL_X3ID = "X3Id";
  final static int NBINITIALVALUES = 17;
  /**
   * Rank given to non-INIT entries. hasRank depends on the kind, not on this value, so
   * getParameterIdFromRank(-1) returns UNKNOWN.
   */
  final static int NO_RANK = -1;

  /**
   * Parameter id from its rank.
   * 
   * @param aIdx parameter rank.
   * @return the parameter id, UNKNOWN if none has this rank.
   */
  public static EParameterId getParameterIdFromRank(int aIdx) {

    // Linear scan in declaration order where the first match wins. If two entries shared a rank,
    // the earlier one would hide the later one.
    EParameterId[] wParameterIds = EParameterId.values();
    int wMax = wParameterIds.length;
    for (int wI = 0; wI < wMax; wI++) {
      EParameterId wParameterId = wParameterIds[wI];
      if (wParameterId.hasRank(aIdx))
        return wParameterId;
    }
    return EParameterId.UNKNOWN;
  }

  /**
   * Parameter id from its X3 id.
   * 
   * @param aX3Id parameter X3 id (case insensitive).
   * @return the parameter id, UNKNOWN if none has this X3 id.
   */
  public static EParameterId getParameterIdFromX3Id(String aX3Id) {

    // A null aX3Id matches nothing, because equalsIgnoreCase(null) is false, so the result is
    // UNKNOWN.
    EParameterId[] wParameterIds = EParameterId.values();
    int wMax = wParameterIds.length;
    for (int wI = 0; wI < wMax; wI++) {
      EParameterId wParameterId = wParameterIds[wI];
      if (wParameterId.hasX3Id(aX3Id))
        return wParameterId;
    }
    return EParameterId.UNKNOWN;
  }

  private EParameterKind pParameterKind;

  private int pRank;
  private String pX3Id;

  /**
   * Parameter Id constructors.
   * 
   * @param aParameterKind parameter kind.
   */
  EParameterId(EParameterKind aParameterKind) {
    this(aParameterKind, NO_RANK, null);
  }

  /**
   * Parameter Id constructors.
   * 
   * @param aParameterKind parameter kind.
   * @param aRank parameter rank.
   */
  EParameterId(EParameterKind aParameterKind, int aRank) {
    this(aParameterKind, aRank, null);
  }

  /**
   * Parameter Id constructors.
   * 
   * @param aParameterKind parameter kind.
   * @param aX3Id parameter X3 id.
   */
  EParameterId(EParameterKind aParameterKind, String aX3Id) {
    this(aParameterKind, NO_RANK, aX3Id);
  }

  /**
   * Parameter Id constructors.
   * 
   * @param aParameterKind parameter kind.
   * @param aRank parameter rank.
   * @param aX3Id parameter X3 id.
   */
  EParameterId(EParameterKind aParameterKind, int aRank, String aX3Id) {
    pParameterKind = aParameterKind;
    pRank = aRank;
    pX3Id = aX3Id;
  }

  /**
   * add description in buffer.
   *
   * @param aSB the buffer to add description.
   */
  public StringBuilder addDescrInSB(StringBuilder aSB) {

    CStringFacilities.addInStringDescr(aSB, LABEL_KIND, getKindInString());
    CStringFacilities.addInStringDescr(aSB, LABEL_NAME, name());
    // Only INIT entries print a rank. Entries that print no X3 id have none.
    if (hasRank()) {
      CStringFacilities.addInStringDescr(aSB, LABEL_RANK, getRank());
    }
    if (hasX3Id()) {
      CStringFacilities.addInStringDescr(aSB, LABEL_X3ID, getX3Id());
    }
    return aSB;
  }

  /**
   * add description in buffer.
   *
   * @param aTB the buffer to add description.
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr(LABEL_KIND, getKindInString());
    aTB.appendDescr(LABEL_NAME, name());
    if (hasRank()) {
      aTB.appendDescr(LABEL_RANK, getRank());
    }
    if (hasX3Id()) {
      aTB.appendDescr(LABEL_X3ID, getX3Id());
    }
    return aTB;
  }

  /**
   * Parameter kind.
   * 
   * @return parameter kind.
   */
  EParameterKind getKind() {
    return pParameterKind;
  }

  /**
   * Parameter kind name.
   * 
   * @return parameter kind name.
   */
  private String getKindInString() {
    return pParameterKind.name();
  }

  /**
   * Rank in Enumeration.
   * 
   * @return Rank in Enumeration.
   */
  int getRank() {
    return pRank;
  }

  /**
   * get X3id.
   * 
   * @return X3id.
   */
  String getX3Id() {
    return pX3Id;
  }

  /**
   * has Rank.
   *
   * @return true, if has Rank.
   */
  boolean hasRank() {
    // The answer comes from the kind alone. An INIT entry declared without a rank would still
    // report NO_RANK as its rank.
    return (isParameterInit());
  }

  /**
   * has X3Id.
   *
   * @return true, if has X3Id.
   */
  boolean hasX3Id() {
    if (pX3Id != null)
      return true;
    return false;
  }

  /**
   * has X3Id.
   *
   * @return true, if has X3Id.
   */
  boolean hasX3Id(String aX3Id) {
    // The hasX3Id() check comes first so that a null pX3Id is never dereferenced.
    if ((hasX3Id()) && (pX3Id.equalsIgnoreCase(aX3Id)))
      return true;
    return false;
  }

  /**
   * has Rank.
   *
   * @return true, if has Rank.
   */
  boolean hasRank(int aRank) {
    if ((hasRank()) && (pRank == aRank))
      return true;
    return false;
  }

  /**
   * Is parameter CONFIG.
   * 
   * @return true if Is parameter CONFIG.
   */
  boolean isParameterConfig() {
    return getKind().isParameterConfig();
  }

  /**
   * Is parameter INI.
   * 
   * @return true if Is parameter INI.
   */
  boolean isParameterInit() {
    return getKind().isParameterInit();
  }

  /**
   * Is parameter launch.
   * 
   * @return true if Is parameter launch.
   */
  boolean isParameterLaunch() {
    return getKind().isParameterLanch();
  }

  /**
   * Is Unkown.
   * 
   * @return true if Is Unkown.
   */
  boolean isUnknown() {
    // Enum constants are singletons, so this is an identity test.
    return equals(UNKNOWN);
  }
}
