package com.zenvonor.x3.history;

/**
 * Operator of Selection in completion
 *
 */
public enum EHistorySelectionOperator
{
  EQUAL("="),
  NOT_EQUAL("!="),
  GREATER_OR_EQUAL(">="),
  GREATER_THAN(">"),
  LESS_OR_EQUAL("<="),
  LESS_THAN("<"), 
  UNDEFINED("?");
  
  /**
   * get Selection Operator from its name or its lib, UNDEFINED if empty
   */
  public static EHistorySelectionOperator getSelectionOperator(String aLib) throws Exception
  {
    // Null or empty input gives UNDEFINED instead of throwing, and "?" also gives UNDEFINED.
    if(aLib == null || aLib.length()==0) return UNDEFINED;
    for (EHistorySelectionOperator wOperator : EHistorySelectionOperator.values())
    {
      // Accepts the name or the symbol, ignoring case, for example "greater_or_equal" or ">=".
      if(!wOperator.name().equalsIgnoreCase(aLib) && !wOperator.getLib().equalsIgnoreCase(aLib)) continue;
      return wOperator;
    }
    throw new Exception(String.format("Unknown Selection Operator [%s]", aLib)); 
  }
  
  /**
   * Operator constructor
   * @param aLib the Operator lib
   */
  EHistorySelectionOperator(String aLib)
  {
    pLib = aLib;
  }
  
  /**
   * get Selection Lib to use
   */
  String getLib()
  {
    return pLib;
  }

  /** The operator lib to compare strings */
  private String pLib;
}
