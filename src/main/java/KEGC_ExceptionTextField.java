import java.awt.TextField;

/**
 * This class extends TextField to include methods for validation.
 */

class KEGC_ExceptionTextField extends TextField
{
    public static String
     ID = "@(#) $Header: /aimcvs/root/keg/KEGC_ExceptionSettings.java,v 1.2 2005/09/12 08:03:14 rlee Exp $ ",
     MAINT = "@(#) 862.007";                                                                                                                                                
    
    /**
     *  Instantiates a new text field using the superclass constructor
     *  @param columns the preferred width size.
     */
    public KEGC_ExceptionTextField(int columns)
    {
        super(columns);
    }   
           
    /** Checks for whole numeric input. */    
    public boolean isNumber()
    {
        try
        {
            // Text is not trimmed here, so surrounding spaces, empty text or a value outside the
            // int range all return false; a leading minus sign is accepted.
            Integer.parseInt(getText());
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }
   
    /**
     *  Validates the text field entry
     *  @param statusOptions an array of valid status values
     *  @return true if this entry matches one of the values in the list. False otherwise.
     */
    public boolean isValidStatus(String[] statusOptions)
    {
        // Returns true if the trimmed entry matches any option, with a single leading and/or
        // trailing asterisk as a wildcard.
        String statusFilter = getText();
        int formatFlag = 0;
    
        final int
         PREFIX = 1,
         SUFFIX = 2,
         CONTAINS = 3;
     
        // Trim first, so " *OK " is read as a suffix pattern.
        statusFilter = statusFilter.trim();
     
        // Check for wildcards on the ends
     
        if (statusFilter.startsWith("*"))
        {
            // Only one asterisk is removed from each end; any inner asterisk is compared
            // literally.
            statusFilter = statusFilter.substring(1, statusFilter.length());
          
            // A lone "*" becomes empty here, leaving SUFFIX with "", which matches every option;
            // "**" gives CONTAINS with "", which also matches everything.
            if (statusFilter.endsWith("*"))
            {
                statusFilter = statusFilter.substring(0, statusFilter.length()-1);
                formatFlag = CONTAINS;
            }
            else
            {
                formatFlag = SUFFIX;
            }
        }
        else
        {
            if (statusFilter.endsWith("*"))
            {
                statusFilter = statusFilter.substring(0, statusFilter.length()-1);
                formatFlag = PREFIX;
            }
        }
     
        // An empty options array always returns false.
        for (int option = 0; option < statusOptions.length; option++)
        {
            switch(formatFlag)
            {
                case PREFIX:
                    if (statusOptions[option].startsWith(statusFilter))
                        return true;
                    break;
                case CONTAINS:
                    if (statusOptions[option].indexOf(statusFilter) != -1)
                        return true;
                    break;
                case SUFFIX:
                    if (statusOptions[option].endsWith(statusFilter))
                        return true;
                    break;
                // No wildcard: exact, case-sensitive match, so empty text matches only an empty
                // option.
                case 0:
                    if (statusOptions[option].equals(statusFilter))
                        return true;
                    break;       
                default:
                    return false;
            }
        }
     
        return false;
    }
}
