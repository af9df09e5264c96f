package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

import java.util.ArrayList;

/**
 * List of find rules built from a words definition.
 * <ul>
 * <li> "and" keyword : the following word is mandatory
 * <li> "or" keyword : the following word is not mandatory
 * <li> "nocase" keyword : the following word is searched ignoring case
 * </ul>
 * The text matches if no rule returns a negative result and the total score is positive.
 * 
 */
class CRules
    extends ArrayList<CFindRule>
    implements IDescriber, ITraceDescriber
{
  /**
   * serialVersionUID : Used to identify the version of this class while using Serialize process.
   * 
   * @serial Must be updated when the format of the class is modified
   */
  private static final long serialVersionUID = -5802489577120291172L;
/**
 * keywords
 */
  final static String AND = "and";
  final static String OR = "or";
  final static String NOCASE = "nocase";
  final static String LIB_MATCH = "Matching";
  final static String LIB_METHOD_L = "load";
  final static String LIB_METHOD_M = "match";
  final static String LIB_NB_W = "NbWords";
  final static String LIB_NBRULES = "nbRules";
  final static String LIB_RULE_NUM = "RuleNum";

  /**
   * Creates an empty rules.Load given message using match rules into regex search rules.
   * 
   * @param aFindRules {@link #pFindRules}
   * @param aWords - input message definition, using match rules.
   * @param aNocase if true all rules are ignore case, else case are used on each rules
   */
  CRules(CFindRules aFindRules,
         String aWords,
         boolean aNocase)
  {

    // Both fields must be set before load, which passes the tracer to the tokenizer and pFindRules
    // to each new CFindRule.
    pFindRules = aFindRules;
    pTracer = aFindRules.getTracer();
    load(aWords, aNocase);

  }

  /**
   * Parent find rules reference
   */
  private CFindRules pFindRules;
  /**
   * Local tracer instance reference used in trace to know if activated or not
   */
  private ITracer pTracer;

  /**
   * Return a String describing internal properties. This description will be
   * built into the given StringBuilder. Description is constructed like the
   * following "PropertyName:PropertyValue (-uninitialized PropertyName-)".
   * 
   * @param aSB - StringBuilder to add description into.
   * @return the StringBulder in input for method chaining.
   */
  public StringBuilder addDescrInSB(StringBuilder aSB)
  {
    CStringFacilities.addInStringDescr(aSB, LIB_NBRULES, size());
    CFindRule wRule;

    for (int wI = 0, wMax = size(); wI < wMax; wI++)
    {
      wRule = get(wI);
      aSB.append('\n');
      CStringFacilities.addInStringDescr(aSB, LIB_RULE_NUM, wI);
      wRule.addDescrInSB(aSB);
    }
    return aSB;
  }

  /**
   * Return a String describing internal properties. This description will be built into the given
   * StringBuilder. Description is constructed like the following "PropertyName:PropertyValue
   * (-uninitialized PropertyName-)".
   * 
   * @param aTB - CTraceBuffer to add description into.
   * @return the CTraceBuffer in input for method chaining.
   */
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
  {
    aTB.appendDescr(LIB_NBRULES, size());

    CFindRule wRule;
    for (int wI = 0, wMax = size(); wI < wMax; wI++)
    {
      wRule = get(wI);
      aTB.append('\n');
      aTB.appendDescr(LIB_RULE_NUM, wI);
      wRule.addDescrInTB(aTB);
    }
    return aTB;
  }

  public int getLengthOfDescr()
  {
    // Initial capacity of the builder in toStringDescr, not a limit.
    return 256;
  }

  /**
   * Load given message using match rules into regex search rules
   * 
   * @param aWords input message definition, using match rules.
   * @param aNoCase : if true all rules are ignore case, else case are used on each rules 
   */
  void load(String aWords,
            boolean aNoCase)
  {
    CArgsTokenizer wAT = new CArgsTokenizer(pTracer);
    CArgsList wWords;
    boolean wMandatory = false;
    boolean wNoCase = false;
    String wStr;

    wWords = wAT.tokenize(aWords);
    int wMax = wWords.size();
    CTracer.trace(pTracer, this, LIB_METHOD_L, LIB_NB_W, wMax);

    for (int wI = 0; wI < wMax; wI++)
    {
      // Keywords match ignoring case and apply only to the next plain word. Flags reset after each
      // word, the last "and"/"or" before a word wins, and trailing keywords are dropped. For
      // example, "and foo bar nocase Baz" flags foo mandatory, leaves bar optional, and makes Baz
      // optional and case-insensitive.
      wStr = wWords.get(wI);
      if (AND.equalsIgnoreCase(wStr))
      {
        wMandatory = true;
      }
      else if (OR.equalsIgnoreCase(wStr))
      {
        wMandatory = false;
      }
      else if (NOCASE.equalsIgnoreCase(wStr))
      {
        wNoCase = true;
      }
      else
      {
        // aNoCase forces ignore-case on every rule, whatever the "nocase" keyword says.
        add(new CFindRule(pFindRules, wStr, wMandatory, aNoCase || wNoCase));
        wMandatory = false;
        wNoCase = false;
      }
    }
  }

  /**
   * Try to find in the given text matching with entered expectation (done by the load method)
   * 
   * @param aText String to match with rules
   * 
   * @return true if all expectation are met, false otherwise.
   */
  boolean match(String aText)
  {
    CFindRule wRule;
    int wScore = 0;

    for (int wI = 0, wMax = size(); wI < wMax; wI++)
    {
      wRule = get(wI);
      int wMatch = wRule.match(aText);
      CTracer.trace(pTracer, this, LIB_METHOD_M, LIB_RULE_NUM, wI, LIB_MATCH, String.valueOf(wMatch));
      // A negative result rejects at once; later rules are neither evaluated nor traced.
      if (wMatch < 0)
      {
        return false;
      }
      wScore += wMatch;
    }

    // A zero total rejects, so an empty rule list or all-zero results never match.
    if (wScore > 0)
    {
      return true;
    }
    return false;
  }

  public String toStringDescr()
  {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
  }
}
