package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/** Patch of a repository delivery (version and patch number) */
public class CHistoryDeliveryPatch extends CHistoryObject implements IDescriber, ITraceDescriber {

  private final static String BUILD_PREFIX  = "Build_";
  private final static String LABEL_PATCH   = "Patch";
  private final static String LABEL_VERSION = "Vers";

  //  Names used to build the id 
  public static final String VERS_CODE_141 = "foxtrot"; // Version 141 : alias for id
  public static final String VERS_CODE_142 = "golf";    // Version 142 : alias for id
  public static final String VERS_CODE_14w = "head";    // Version 14w : alias for id
  public static final String VERS_CODE_15w = "india";   // Version 15w : alias for id
  public static final String VERS_CODE_16w = "juliet";  // Version 16w : alias for id

  public static final int    VERS_NUM_141  = 141;       // Version value for 141 
  public static final int    VERS_NUM_142  = 142;       // Version value for 142  
  /**
   * The "w" versions map to numbers ending in 9, so 14w (149) ranks above 142.
   */
  public static final int    VERS_NUM_14w  = 149;       // Version value for 14w  
  public static final int    VERS_NUM_15w  = 159;       // Version value for 15w  
  public static final int    VERS_NUM_16w  = 169;       // Version value for 16w  

  public static final String VERS_ID_141   = "141";     // Version id 
  public static final String VERS_ID_142   = "142";     // Version id 
  public static final String VERS_ID_14w   = "14w";     // Version id 
  public static final String VERS_ID_15w   = "15w";     // Version id 
  public static final String VERS_ID_16w   = "16w";     // Version id 
  public static final String VERS_ID_CURRENT = VERS_ID_16w; //latest release for the moment 
  
  /**
   * VERSION_CODES, VERSION_IDS and VERSION_NUMS are parallel, newest first: one index must name
   * the same version in all three. A new version goes at index 0 of each.
   */
  public static final String VERSION_CODES[] = new String[] {
      VERS_CODE_16w, // Current last version
      VERS_CODE_15w, // previous version N-1
      VERS_CODE_14w, // previous version N-2 
      VERS_CODE_142, // previous version N-3
      VERS_CODE_141, // previous version N-4
  };

  public static final String VERSION_IDS[] = new String[] {
      VERS_ID_16w, // Current last version
      VERS_ID_15w, // previous version N-1
      VERS_ID_14w, // previous version N-2
      VERS_ID_142, // previous version N-3
      VERS_ID_141, // previous version N-4
  };

  public static final int VERSION_NUMS[] = new int[] {
      VERS_NUM_16w,
      VERS_NUM_15w, // previous version N-1
      VERS_NUM_14w, // previous version N-2
      VERS_NUM_142, // previous version N-3
      VERS_NUM_141, // previous version N-4
   };

  /** Calculates a patch code: leading 'p' replaced by '0', prefixed by '0' and padded with trailing zeros */
  public static String calcPatchCode(String aPatchNum) {
    // Null or shorter input is returned unchanged. Inputs of 3 to 5 chars come out 6 chars long,
    // e.g. "p12" gives "001200" and "12345" gives "012345".
    if ((aPatchNum != null) && (aPatchNum.length() >= 3)) { // 999, p99, or above
      // String.replace changes every 'p' in the string, not only the first one.
      if (aPatchNum.charAt(0) == 'p') aPatchNum = aPatchNum.replace('p', '0');
      StringBuilder wSB = new StringBuilder(); 
      wSB.append('0');
      wSB.append(aPatchNum);
      if (aPatchNum.length() < 4) wSB.append('0');
      if (aPatchNum.length() < 5) wSB.append('0');
      aPatchNum = wSB.toString();
    }
    return aPatchNum;
  }
  
  /** Converts a version index to its version code (null if unknown) */
  public static String calcVersionCode(int aVersionIdx) {
    // Unknown ids arrive as Integer.MAX_VALUE, which fails this test. A negative index would throw
    // instead.
    return (aVersionIdx < VERSION_CODES.length) ? VERSION_CODES[aVersionIdx] : null;
  }

  /** Converts a version id to its version code (null if unknown) */
  public static String calcVersionCode(String aVersion) {
    return calcVersionCode(calcVersionIdx(aVersion));
  }

  /** Converts a version id into its index in VERSION_IDS (Integer.MAX_VALUE if unknown) */
  public static int calcVersionIdx(String aVersion) {
    int wIdx = 0;
    for (String wVers : VERSION_IDS) {
      // equalsIgnoreCase(null) is false, so a null version also yields Integer.MAX_VALUE.
      if (wVers.equalsIgnoreCase(aVersion)) return wIdx;
      wIdx++;
    }
    return Integer.MAX_VALUE;
  }

  /** Converts the version index to a number (999 if unknown) */
  public static long calcVersionNum(int aVersionIdx) {
    // 999 ranks an unknown version above every known one when nums are compared.
    return (aVersionIdx < VERSION_NUMS.length) ? VERSION_NUMS[aVersionIdx] : 999L;
  }

  private String pId         = null;
  private long   pNum        = 0;
  private String pPatchNum;
  private String pVersion;
  private String pVersionName;
  private long   pVersionNum;

  /** Constructor */
  CHistoryDeliveryPatch(ITracer aTracer, String aPatch) {
    super(aTracer);
    init(aPatch);
  }

  /** Add in a String Buffer the versions and patch */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB) {
    CStringFacilities.addInStringDescr(aSB, LABEL_VERSION, getVersion());
    CStringFacilities.addInStringDescr(aSB, LABEL_PATCH  , getPatchNum());
    return aSB; 
  }

  /** Add in the Tracer the versions and patch */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
    aTB.appendDescr(LABEL_VERSION, new String[] {getVersion()});
    aTB.appendDescr(LABEL_PATCH  , new String[] {getPatchNum()});
    return aTB;
  }

  /** Calculates the id as version name, '_' and patch code */ 
  private String calcId() {
    StringBuilder aSB = new StringBuilder();
    aSB.append(getVersionName());
    aSB.append('_');
    aSB.append(getPatchCode());
    return aSB.toString();
  }

  /** Concatenates versionNum and patch code */
  private long calcNum() {
    StringBuilder aSB = new StringBuilder();
    aSB.append(getVersionNum());
    aSB.append(getPatchCode());
    // Example: version 16w (169) and patch "p12" (code "001200") give 169001200. A patch code with
    // non-digits makes parseLong throw NumberFormatException, which escapes through init and the
    // constructor.
    return Long.parseLong(aSB.toString());
  }

  /** Calculates the exact patch identification (Build_version_patch) */
  String calcPatchAttr() {
    StringBuilder wSB = new StringBuilder();
    wSB.append(BUILD_PREFIX);
    wSB.append(getVersion());
    wSB.append('_');
    wSB.append(getPatchNum());
    return wSB.toString();
  }

  /** Calculates the tag as version and patch number joined by '_' */
  String calcCvsTagAttr() {
    StringBuilder wSB = new StringBuilder();
    wSB.append(getVersion());
    wSB.append('_');
    wSB.append(getPatchNum());
    return wSB.toString();
  }

  /** Tests if VersionId==id was calculated */
  boolean couldCalcId() {
    return (getId() != null);
  }

  /** Tests if VersionNumId==num was calculated */
  boolean couldCalcNum() {
    // The value 0 means init could not split the attribute, because a parsed num always starts
    // with a version number of 141 or more.
    return (getNum() != 0);
  }

  /** Returns VersionId==id calculated as version name + '_' + patch code */
  String getId() {
    return pId;
  }

  /** Redefined to display correctly the fields */
  @Override
  public int getLengthOfDescr() {
    return 256;
  }

  /** Returns VersionNumId==num calculated as VersionNum + patch code */
  long getNum() {
    return pNum;
  }

  /** Returns VersionNumId ==num calculated as VersionNum + patch code */
  String getNumInStr() {
    return String.valueOf(pNum);
  }

  /** Calculates the patch code from the patch id */
  private String getPatchCode() {
    return calcPatchCode(getPatchNum());
  }

  /** Returns the patch i.e. its complete id */
  public String getPatchNum() {
    return pPatchNum;
  }

  /** Returns the version i.e. its id */
  public String getVersion() {
    return pVersion;
  }

  /** Calculates the version code from the version id */
  private String getVersionCode() {
    String wCode = calcVersionCode(getVersionIdx());
    // An unknown version keeps its own id as its name, e.g. "17w" stays "17w".
    return (wCode != null) ? wCode : getVersion();
  }

  /** Calculates the version index from the version id */
  private int getVersionIdx() {
    return calcVersionIdx(getVersion());
  }

  /** Returns the version name (version code, or the version id if unknown) */
  public String getVersionName() {
    return pVersionName;
  }

  /** Returns the version number */
  public long getVersionNum() {
    return pVersionNum;
  }

  /** Initialisation from a patch attribute ([Build_]version_patch) */
  private void init(String aPatchAttr) {
    // The input must be longer than "Build_" (6 chars), even without the prefix. So "1_2" leaves
    // every field null or 0.
    if ((aPatchAttr != null) && (aPatchAttr.length() > BUILD_PREFIX.length())) {
      if (aPatchAttr.startsWith(BUILD_PREFIX)) {
        aPatchAttr = aPatchAttr.substring(BUILD_PREFIX.length());
      }
      // Only the first '_' splits. "Build_16w_p12" gives version "16w", patch "p12", name "juliet"
      // and id "juliet_001200".
      int wPos = aPatchAttr.indexOf('_');
      // A trailing '_' would leave an empty patch, so the parse is skipped. A leading '_' is
      // accepted and gives an empty version.
      if ((wPos > -1) && (wPos < aPatchAttr.length() - 1)) {
        setVersion(aPatchAttr.substring(0, wPos));
        setPatchNum(aPatchAttr.substring(wPos + 1));
        // The order matters: calcId and calcNum read the version name, version number and patch
        // through getters, so those must be set first.
        setVersionName(getVersionCode());
        setVersionNum(calcVersionNum(getVersionIdx()));
        setId(calcId());
        setNum(calcNum());
      }
    }
  }
  
  /** Sets VersionId==id : to be called before setNum() */
  void setId(String aId) {
    pId = aId;
  }

  /** Sets VersionNumId==num calculated as VersionNum + patch code */
  void setNum(long aNum) {
    pNum = aNum;
  }
  
  /** Sets the patch id */
  void setPatchNum(String aPatchNum) {
    pPatchNum = aPatchNum;
  }

  /** Sets the version id */
  void setVersion(String aVersion) {
    pVersion = aVersion;
  }

  /** Sets VersionName==pVersionName : to be called before setId() */
  void setVersionName(String aVersionName) {
    pVersionName = aVersionName;
  }

  /** Sets the version number */
  void setVersionNum(long aVersionNum) {
    pVersionNum = aVersionNum;
  }

}
