package com.zenvonor.x3.history;

public enum EHistoryKindOfSelection
{
  KOS_ALL("All deliveries","all"),
  KOS_FIND("Find text","find"),
  KOS_LIST("List deliveries","list");
  

  /**
   * get Kind of Selection from its name or its lib
   */
  public static EHistoryKindOfSelection getSelectionOperator(String aLib) throws Exception
  {
    for (EHistoryKindOfSelection wKind : EHistoryKindOfSelection.values())
    {
      // Matches either the constant name or its lib, ignoring case, so "KOS_FIND" and "find" give
      // the same value. A null or unknown value throws.
      if(!wKind.name().equalsIgnoreCase(aLib) && !wKind.getLib().equalsIgnoreCase(aLib)) continue;
      return wKind;
    }
    throw new Exception(String.format("Unknown Kind of Selection [%s]", aLib)); 
  }
  
  /**
   * Kind of Selection constructor
   * @param aInfo the tooltip information
   * @param aLib the Selection lib
   */
  EHistoryKindOfSelection(String aInfo, String aLib)
  {
    pInfo = aInfo;
    pLib = aLib;
  }
  
  /**
   * getInfo : Information for tooltip
   */
  public String getInfo()
  {
    return pInfo;
  }
  
  /**
   * get Selection Lib to use
   */
  public String getLib()
  {
    return pLib;
  }
  
  /**
   * Is this operator only a comboBox
   */
  public boolean isWithOperator()
  {
    // Only the list selection is shown with an operator.
    if(isKosList()) return true;
    return false;
  }
  
  /**
   * Is this operator require a value ???
   */
  public boolean isWithValue()
  {
    // "all" needs no value, while list and find do.
    if(isKosList() || isKosFind()) return true;
    return false;
  }
  
  
  /**
   * Is this operator is case Sensitive
   */
  public boolean isCaseSensitive()
  {
    // Only the text search compares with case.
    if(isKosFind()) return true;
    return false;
  }
  
  public boolean isKosList()
  {
    if(this == KOS_LIST) return true;
    return false;
  }
  
  public boolean isKosFind()
  {
    if(this == KOS_FIND) return true;
    return false;
  }
  
  public boolean isKosAll()
  {
    if(this == KOS_ALL) return true;
    return false;
  }
  

  /** the tooltip information */
  private String pInfo;
  /** The selection lib */
  private String pLib;
}
