package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.IDescriber;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * CHistoryWork : <br/>
 * - It manipulates a correction or an evolution
 */
public abstract class CHistoryWork extends CHistoryElement implements IDescriber, ITraceDescriber
{
  static final String TAG_BUGS         = "bugs";                          //$NON-NLS-1$
  static final String TAG_DESCRIPTIONPUB = "descriptionpub";                //$NON-NLS-1$
  static final String TAG_DEVELOPMENT  = "development";                     //$NON-NLS-1$
  static final String TAG_SOURCES      = "sources";                         //$NON-NLS-1$
  static final String TAG_VOIR         = "voir";                            //$NON-NLS-1$
  public static final String TAG_DESCRIPTION = "description";               //$NON-NLS-1$
  public static final String TAG_P         = "p";                           //$NON-NLS-1$
  public static final String TAG_BR        = "br";                          //$NON-NLS-1$
  private static final String TAG_BUG      = "bug";                         //$NON-NLS-1$
  static final String TAG_SOURCE   = "source";                              //$NON-NLS-1$
  static final String WSUBTAGS[] = {TAG_DEVELOPMENT, TAG_BUGS,            //
      TAG_VOIR, TAG_DESCRIPTION, TAG_SOURCES};
  static final String ATT_DATE   = "date";                                  //$NON-NLS-1$
  static final String ATT_AUTHOR = "author";                                //$NON-NLS-1$
  static final String ATT_ID     = "id";                                    //$NON-NLS-1$
  static final String ATTD_DATE_BEGIN    = "begin_date";                          //$NON-NLS-1$
  static final String ATTD_DATE_END      = "end_date";                            //$NON-NLS-1$
  static final String LABEL_AUTHOR = "Author";                           //$NON-NLS-1$
  static final String LABEL_BUILD = "Build";                             //$NON-NLS-1$
  static final String LABEL_DATE   = "Date";                                //$NON-NLS-1$
  /** Counter used to generate bug numbers */
  private static int  sNumBug      = 0;

  /**
   * Generate a bug number for the Build of this Work
   */
  private static String generateBugNum()
  {
    // The counter is static, so numbers run on across every work built in the process: the first
    // generated number is "1101", the next "1102".
    sNumBug++;
    return String.valueOf(1100 + sNumBug);
  }

  /**
   * newWork : build a work from an xml file, with a null tracer <br/>
   * 
   * @param CXFileUtf8 aXmlFile : XmlFile
   * @return CHistoryWork : a CHistoryWork
   * @throws Exception : when the work can't be instanciated
   */
  public static CHistoryWork newWork(CXFileUtf8 aXmlFile) throws Exception
  {
    // Uses the null tracer, so nothing is traced while the file is loaded.
    return newWork(CTracerNull.getInstance(), aXmlFile);
  }
  
  static CHistoryWork newWork(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception
  {
      CHistoryWork wHistoryWork = null;
      // Picks the subclass by exact, case-sensitive node name. Any other name goes to throwErr, so
      // no work is built.
      if(aElmt.getNodeName().equals("correction"))
      {
        wHistoryWork = new CHistoryCorrection(aTracer, aTargetDir, aElmt);
      }
      else if(aElmt.getNodeName().equals("evolution"))
      {
        wHistoryWork = new CHistoryEvolution(aTracer, aTargetDir, aElmt);
      }
      else throwErr("Can't instanciate an HistoryWork : unknwon NodeName (%s)", aElmt.getNodeName());
      // Checks that the root name matches the subclass and counts unexpected children before the
      // work is handed back.
      wHistoryWork.validSchema();
      return wHistoryWork;
  }

  /**
   * newWork : build a work from an xml file, depending on the prefix of its name <br/>
   * 
   * @param ITracer aTracer : the tracer
   * @param CXFileUtf8 aXmlFile : XmlFile
   * @return CHistoryWork : a CHistoryWork
   * @throws Exception : when the work can't be instanciated
   */
  public static CHistoryWork newWork(ITracer aTracer, CXFileUtf8 aXmlFile)
      throws Exception
  {
    CHistoryWork wHistoryWork = null;
    // The subclass is chosen by a case-sensitive file name prefix, so names produced by
    // getFileName ("correction_..." or "evolution_...") load back as the same kind. Unlike the
    // element variant, this path never calls validSchema.
    if(aXmlFile.getName().startsWith("correction"))
    {
      wHistoryWork = new CHistoryCorrection(aTracer, aXmlFile);
    }
    else if(aXmlFile.getName().startsWith("evolution"))
    {
      wHistoryWork = new CHistoryEvolution(aTracer, aXmlFile);
    }
    else
    {
      throwErr("Can't instanciate an HistoryWork : unknwon prefix of filename (%s)", aXmlFile.getName());
    }
    return wHistoryWork;
  }

  /**
   * Read the BugNum inside attribute "id" of the first descendant element "bug".
   * - spaces are replaced by '-'
   * - Use generation of bug number if there is none
   */
  private static String readBugNum(Element aElmt)
  {
    // Searches all descendants, not only direct children, and keeps the first "bug" found in
    // document order.
    Element wBugElmt = CXDomUtils.getFirstDescElmtByTag(aElmt, TAG_BUG);
    if(wBugElmt == null) return generateBugNum();
    String wBugNum = wBugElmt.getAttribute(ATT_ID);
    // Both a missing "bug" element and an empty id fall back to a generated number, so pBugNum is
    // never empty after init.
    if(wBugNum==null || wBugNum.length()==0) return generateBugNum();
    // Spaces become dashes so the number can sit inside the file name, for example "12 34" gives
    // "correction_12-34.xml".
    return wBugNum.replace(' ', '-');
  }

  /** Filed : The Author of the Work */
  private String pAuthor;
  /** Filed : The Lib Bug of the Work */
  private String pWorkLib;
  /** Filed : bug Num is the BUG number */
  private String pBugNum;
  /** Filed : bug Date is Field to manipulate Bug Date */
  private String pDate;
  /** Filed : bug Description is Field to manipulate Work Description */
  private String pDescr;
  /** Filed : Date Dev Time */
  private String pDevDate;
  /** Filed : bug Description is Field to manipulate Work String Description */
  private String pWorkText;

  /**
   * CHistoryWork : constructor of an HistoryWork
   * 
   * @param tracer the tracer
   * @param aTargeDir , the destination file
   * @throws Exception when tracer has an Exception
   */
  CHistoryWork(ITracer aTracer, CXFileDir aTargeDir, Element aElmt)
      throws Exception
  {
    super(aTracer, aTargeDir, aElmt);
    // Must run after super, which supplies the element that getElmt returns.
    init(getElmt());
  }

  /**
   * Constructor from a file
   * 
   * @param aFile the file to parse
   * @throws Exception when the file is not correct
   */
  CHistoryWork(ITracer aTracer, CXFileUtf8 aFile, String aNodeName) throws Exception
  {
    super(aTracer, aFile, aNodeName);
    init(getElmt());
  }

  /**
   * add Attribute Descr
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, LABEL_DATE, getDate());
    CStringFacilities.addInStringDescr(aSB, LABEL_BUILD, getBugNum());
    return aSB;
  }

  /**
   * addDescrInTB : <br/>
   * 
   * @param CTraceBuffer
   *          the TraceBuffer
   * @return CTraceBuffer
   *         the TraceBuffer
   */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr(LABEL_DATE, new String[] {getDate()});
    aTB.appendDescr(LABEL_BUILD, new String[] {getBugNum()});
    aTB.appendDescr(LABEL_AUTHOR, new String[] {getAuthor()});
    return aTB;
  }

  void convertToWork() throws Exception
  {
  }

  /**
   * getAuthor : here get element "author"
   * 
   * @return the current attribute value of element
   */
  public String getAuthor()
  {
    return pAuthor;
  }

  /**
   * 
   * getBugElmt : Get Bug Element => ADD IN BUG DESCRIPTION TAGS <bug id="...">
   * 
   * @param aBugsElmt : Bugs Elmt
   * @return wElmtBug : Bug Elmt
   */
  private Element getBugElmt(Element aBugsElmt)
  {
    // Reuses the first direct "bug" child and creates one only when none exists.
    Element wElmtBug = CXDomUtils.getFirstChildElmtByTag(aBugsElmt, TAG_BUG);
    // Adding if not an info
    if(wElmtBug == null)
    {
      wElmtBug = getDom().createElement(TAG_BUG);
      aBugsElmt.appendChild(wElmtBug);
    }
    // Adding NUM BUG for evolution
    if(wElmtBug.getAttribute(ATT_ID).length() == 0) wElmtBug.setAttribute(ATT_ID, getBugNum());
    // When there is a description, existing paragraphs are replaced by the description lines.
    addTextContext(wElmtBug, getDescription());
    return wElmtBug;
  }

  /**
   * getWorkLib : here get element "workLib"
   * 
   * @return the current attribute value of element
   */
  public String getWorkLib()
  {
    return pWorkLib;
  }

  /**
   * getBugNum : here get element "bug num"
   * 
   * @return the current attribute value of element
   */
  public String getBugNum()
  {
    return pBugNum;
  }

  /**
   * 
   * getBugsElmt : Get Bugs Element <bugs><bug id="..."></bug></bugs>
   * 
   * @param aWorkElmt : Work Elmt
   * @return wElmtBugs : Bugs Elmt
   */
  private Element getBugsElmt(Element aWorkElmt)
  {
    Element wElmtBugs = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_BUGS);
    // Adding if not an info
    if(wElmtBugs == null)
    {
      wElmtBugs = getDom().createElement(TAG_BUGS);
      aWorkElmt.appendChild(wElmtBugs);
    }
    return wElmtBugs;
  }

  /**
   * getDate : here get element "date of bug"
   * 
   * @return the current attribute value of element
   */
  public String getDate()
  {
    return pDate;
  }

  /**
   * getDescription : here get element "description"
   * 
   * @return the current attribute value of element
   */
  public String getDescription()
  {
    return pDescr;
  }

  /**
   * Get El<description> to write in xml file
   */
  private Element getDescrOneElmtToStore(Element aWorkElmt)
  {
    Element wElmtDescription = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_DESCRIPTION);
    // Adding if not an info
    if(wElmtDescription == null)
    {
      wElmtDescription = getDom().createElement(TAG_DESCRIPTION);
      aWorkElmt.appendChild(wElmtDescription);
    }
    addTextContext(wElmtDescription, getWorkText());
    return wElmtDescription;
  }

  /**
   * Add Text in Elmtnode (compute line in <p></p>)
   * 
   * @param aElmt
   *          Node Elemt
   * @param aText
   *          Added Text
   */
  private void addTextContext(Element aElmt, String aText)
  {
    // Parse The text to get one <p> per line
    if(aText!=null && aText.length()>0)
    {
      // StringTokenizer drops empty tokens, so blank lines give no <p>: "a\n\nb" gives two
      // paragraphs. A '\r' before '\n' stays in the text.
      StringTokenizer wST = new StringTokenizer(aText, "\n");
      Element wOldP;
      while ((wOldP = CXDomUtils.getFirstChildElmtByTag(aElmt, TAG_P)) != null)
      {
        aElmt.removeChild(wOldP);
      }
      while (wST.hasMoreTokens())
      {
        Element wP = getDom().createElement(TAG_P);
        aElmt.appendChild(wP);
        wP.setTextContent(wST.nextToken());
      }
    }
  }

  /**
   * Get El<descriptionpub> to write in xml file
   */
  private Element getDescrTwoElmtToStore(Element aWorkElmt)
  {
    Element wElmtDescription = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_DESCRIPTIONPUB);
    // Adding if not an info
    if(wElmtDescription == null)
    {
      wElmtDescription = getDom().createElement(TAG_DESCRIPTIONPUB);
      aWorkElmt.appendChild(wElmtDescription);
    }
    return wElmtDescription;
  }

  /**
   * getDevDate : here get element "date of dev"
   * 
   * @return the current attribute value of element
   */
  public String getDevDate()
  {
    return pDevDate;
  }

  /**
   * get Development element of cwork
   * 
   * @param aWorkElmt : Work element to ADD Development tag
   * @return Development element
   */
  private Element getDevelopmentElmtToStore(Element aWorkElmt)
  {
    Element wElmtDevelopment = CXDomUtils.getFirstChildElmtByTag(aWorkElmt, TAG_DEVELOPMENT);
    // Adding if not an info
    if(wElmtDevelopment == null)
    {
      wElmtDevelopment = getDom().createElement(TAG_DEVELOPMENT);
      aWorkElmt.appendChild(wElmtDevelopment);
    }
    // Begin and end are always set to the same development date.
    wElmtDevelopment.setAttribute(ATTD_DATE_BEGIN, getDevDate());
    wElmtDevelopment.setAttribute(ATTD_DATE_END, getDevDate());
    return wElmtDevelopment;
  }

  /**
   * getElmtToStore in Xml file
   */
  @Override
  protected Element getElmtToStore()
  {
    Element wWorkElmt = getElmt();
    // Only empty attributes are filled, so values read from the file are never overwritten by the
    // fields.
    if(wWorkElmt.getAttribute(ATT_DATE).length() == 0) wWorkElmt.setAttribute(ATT_DATE, getDate());
    if(wWorkElmt.getAttribute(ATT_AUTHOR).length() == 0) wWorkElmt.setAttribute(ATT_AUTHOR, getAuthor());
    // The "id" attribute of the work holds the work lib, not the bug number.
    if(wWorkElmt.getAttribute(ATT_ID).length() == 0) wWorkElmt.setAttribute(ATT_ID, getWorkLib());
    // SubElements of the work
    Element wElmtBugs = getBugsElmt(wWorkElmt);
    getBugElmt(wElmtBugs);
    getDevelopmentElmtToStore(wWorkElmt);
    getDescrOneElmtToStore(wWorkElmt);
    getDescrTwoElmtToStore(wWorkElmt);
    return wWorkElmt;
  }

  /**
   * Return the filename = "nodeType_bugnum.xml"
   * 
   * @return a filename
   */
  @Override
  public String getFileName()
  {
    StringBuilder wSB = new StringBuilder();
    // For example "correction_1101.xml".
    wSB.append(getId());
    wSB.append(".xml");
    return wSB.toString();
  }

  /**
   * Return the fileId = "nodeType_bugnum"
   * 
   * @return a fileId
   */
  public String getId()
  {
    StringBuilder wSB = new StringBuilder();
    // The prefix is the root node name, so the id also tells the kind of work.
    wSB.append(getElmt().getNodeName());
    wSB.append('_');
    wSB.append(getBugNum());
    return wSB.toString();
  }

  /**
   * Return the Biggest CHistoryWork descriptor length <br/>
   * Avoids re-allocating the StringBuilder
   * 
   * @return the biggest "CHistoryWork" descriptor length
   */
  @Override
  public int getLengthOfDescr()
  {
    // Used as the initial StringBuilder capacity in toStringDescr.
    return 256;
  }

  /**
   * getSubtags : get the Work Subtags
   * 
   * @return String[] : the String[] of this object
   */
  @Override
  String[] getSubtags()
  {
    return WSUBTAGS;
  }

  /**
   * Get work Element Name : <correction> or <evolution>
   * 
   * @return String : elemt name
   */
  abstract String getWorkElmtName();

  /**
   * 
   * Display Work in TextArea
   * 
   * @return a String
   */
  public String getWorkText()
  {
    return pWorkText;
  }

  /**
   * Initialize the BugNum, the Date and the Author from the element.
   * 
   * @param aElmt the work element
   */
  private void init(Element aElmt)
  {
    setBugNum(readBugNum(aElmt));
    setDate(aElmt.getAttribute(ATT_DATE));
    setAuthor(aElmt.getAttribute(ATT_AUTHOR));
  }

  /**
   * set the Author attribute.
   * 
   * @return void
   */
  public void setAuthor(String aAuthor)
  {
    pAuthor = aAuthor;
  }

  /**
   * set the WorkLib attribute.
   * 
   * @return void
   */
  public void setBugLib(String aBugLib)
  {
    pWorkLib = aBugLib;
  }

  /**
   * set the BugNum attribute.
   * 
   * @return void
   */
  public void setBugNum(String aBugNum)
  {
    pBugNum = aBugNum;
  }

  /**
   * set the BugDate attribute.
   * 
   * @return void
   */
  public void setDate(String aDate)
  {
    pDate = aDate;
  }

  /**
   * Set Description value
   * 
   * @return void
   */
  public void setDescription(String aDescr)
  {
    pDescr = aDescr;
  }

  /**
   * set the DevDate attribute.
   * 
   * @return void
   */
  public void setDevDate(String aDevDate)
  {
    pDevDate = aDevDate;
  }

  /**
   * Set Work Value
   * 
   * @return void
   */
  public void setWorkText(String aText)
  {
    pWorkText = aText;
  }

  /**
   * toStringDescr : get the Work Descr
   * 
   * @return String : the descr String
   */
  @Override
  public String toStringDescr()
  {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }

  /**
   * traceremoveElmt with the id and the author of the work
   * 
   * @param aElmtToBeRemoved the Elemt To Be Removed
   * @throws Exception when tracer has an Exception
   */
  private void traceremoveElmt(Element aElmtToBeRemoved) throws Exception
  {
    super.traceremoveElmt(CStringFacilities.toStringDescr(getId(), getAuthor()), 78, aElmtToBeRemoved); //$NON-NLS-1$
  }

  /**
   * validSchema : check the root name and count the unexpected sub elements
   * 
   * @return int : the number of unexpected sub elements
   */
  @Override
  int validSchema() throws Exception
  {
    Element wRootElemt = getElmt();
    // The root name must equal the subclass element name.
    if(! wRootElemt.getNodeName().equals(getWorkElmtName())) throwErr("The NodeName of the [%s] doe'nt match with the CHistoryWork subclass  [%s].", wRootElemt.getNodeName(), getClass().getSimpleName());
    // Analyse children of the root element :
    pNbRemovedNodes = 0;
    Element wSubElmt = CXDomUtils.getFirstChildElmt(wRootElemt);
    while (wSubElmt != null)
    {
      // Compute the current WNode
      Element wElmtToBeRemoved = isSubTag(wSubElmt) ? null : wSubElmt;
      // The next sibling is taken before continue, so the loop always advances.
      wSubElmt = CXDomUtils.getFirstSiblingElmt(wSubElmt);
      if(wElmtToBeRemoved == null) continue;
      // Tracing happens only at debug level, while the count is kept at every level.
      if(getTracer().isTraceDebugOn()) traceremoveElmt(wElmtToBeRemoved);
      // Count the unexpected child
      pNbRemovedNodes++;
    }
    // Return
    return pNbRemovedNodes;
  }
}
