import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents an exception situation which consists of one or more predicates (checks against attributes).
 */

class KEGC_Situation
{
  private Vector predicates = new Vector(10);

  public KEGC_Situation(){}

  /**
   * Constructor
   * @param situation   the situation
   */
  public KEGC_Situation(String situation)
  {
    KEGC_Predicate p;
    String delim = new String ("\t");
    // Predicates are tab-separated and each one is trimmed. An empty string gives a situation with
    // no predicates.
    StringTokenizer st = new StringTokenizer(situation, delim);

    while ( st.hasMoreElements() )
    {
      p = new KEGC_Predicate( st.nextToken().trim());
      predicates.addElement(p);
    }
  }

  /**
   * Checks the predicates of this situation against an ETE.
   * @param etedata  the ETE to be tested
   * @return true if it passes all predicate tests, else false
   */
  public boolean Compare(KEGC_ETEData etedata)
  {
        // Every predicate must pass, and the first failure ends the check. A situation with no
        // predicates matches everything.
        for(int i=0;i<size();i++)
        {
                KEGC_Predicate p = getPredicate(i);
                if(!p.Compare(etedata))
                {
                        return false;
                }
        }
        return true;
  }


  // compare situation with results...
  public boolean CompareData( String[] results )
  {
        // Same AND rule as Compare, applied to a results array.
        for(int x = 0; x < size(); x++)
        {
           KEGC_Predicate p = getPredicate(x);
           if(!p.CompareData( results ))
                return false;
        }
        return true;
  }  // /END CompareData

    /**
     * Add a predicate to this situation
     * @param p the predicate to add
     */
    public void addPredicate(KEGC_Predicate p)
    {
        predicates.addElement(p);
    }

    /**
     * Get a specific predicate from this situation.
     * @param index index in the vector of predicates
     */
    public KEGC_Predicate getPredicate(int index)
    {
    return (KEGC_Predicate)predicates.elementAt(index);
    }

  public int size()
  {
    return predicates.size();
  }

  public String toAndString()
  {
    KEGC_Predicate p;
    String sRet = new String();
    for ( int i = 0; i < predicates.size(); i ++ )
    {
        p = (KEGC_Predicate) predicates.elementAt(i);
        sRet = sRet + p.toString() + " AND ";
    }
    // Drops the trailing " AND " (five characters), so predicates a and b give "a AND b".
    if (sRet.length() > 0)
      sRet = sRet.substring(0,(sRet.length() -5)).trim();
    return sRet;
  }  // /END toAndString

  public String toString()
  {
    KEGC_Predicate p;
    String sRet = new String();
    for ( int i = 0; i < predicates.size(); i ++ )
    {
        p = (KEGC_Predicate) predicates.elementAt(i);
        // Joined with tabs, the delimiter the String constructor splits on. The trim removes the
        // last tab.
        sRet = sRet + p.toString() + "\t";
    }
    return sRet.trim();
  }  // /END toString

}
