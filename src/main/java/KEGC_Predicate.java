/*
 * Holds one query condition (attribute, operator, compare value) parsed from a space-separated
 * specification, and tests records against it. Compare checks an ETE data object by choosing a
 * getter from the attribute's localized name. CompareData checks a tokenized data-file record: it
 * looks up the attribute in the current product's alert configuration to find the field's offset,
 * type and value choices. Both paths end in compareResponseTime, compareTime or compareString,
 * which read the shared Operator and CompareValue fields. compareString can rewrite CompareValue,
 * so that change carries into later calls on the same instance.
 */
import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_Resource;
import com.rallanix.art.common.KEG_ResourceTable;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class implements a predicate.
 * The predicate is used to test whether an ETE Transaction meets the query criteria
 */
public final class KEGC_Predicate implements KEG_ResourceTable
{

    //================================
    //          VARIABLES 
    //================================
    /**
     * Class identifier
     */
    public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_Predicate.java,v 1.1.1.1 2004/09/03 16:35:35 devuser Exp $ ";

    /**
     * Class maintenance data
     */
    public static String MAINT = "@(#) 1-6008X,904.001";

    /**
     * The parent context
     */
    private KEG_Parent parent;

    /**
     * Localized resources
     */
    private ResourceBundle res;

    /**
     * The attribute
     */
    private String Attribute = new String();

    /**
     * The operator value
     */
    private String Operator = new String();

    /**
     * The compare value
     */
    private String CompareValue = new String();

    /**
     * Stores alert status values
     */
    private String[] attrStatus;

    /**
     * Stores the values matching the alert status values
     */
    private String[] attrValue;

    /**
     * Status looked up from the field's choices
     */
    private String tempStatus;


    /**
     * Time conversion types
     */
    private String[] convertTimeType;
    //================================
    //          CONSTRUCTORS 
    //================================

    /**
     * KEGC_Predicate Constructor
     */

    public KEGC_Predicate( String spec )
    {
        // The context is used only to log the stack trace when the specification cannot be parsed.
        parent = KEG_InstanceManager.getContext();
        // The localized bundle supplies the attribute names that Compare and CompareData
        // recognize.
        res = KEG_Resource.localResources;
        try
        {
            // The specification is split on spaces, so the attribute must be a single token; e.g.
            // "Status = *fail*" gives attribute Status and operator =.
            StringTokenizer st = new StringTokenizer( spec, " " );

            Attribute = st.nextToken();
            Operator = st.nextToken();
            // The compare value is everything after the first occurrence of the operator text, so
            // it may contain spaces; e.g. "Title = My Page" gives "My Page" after the trim below.
            CompareValue = spec.substring( ( spec.indexOf( Operator ) + Operator.length() ), spec.length() );
            CompareValue = CompareValue.trim();
        }
        catch ( Exception e )
        {
            // A specification with fewer than two tokens makes nextToken throw
            // NoSuchElementException. All three parts are then reset to empty, so compareString
            // returns false for lack of an operator.
            Attribute = new String();
            Operator = new String();
            CompareValue = new String();
            KEG_Message.put( "MSG_CPD001" ); /* Passed invalid parameter */
            parent.putStackTrace( e );
        }
    }

    //================================
    //          METHODS 
    //================================

    /**
     * Compares the ETE data Object with the current values of the predicate
     */

    public boolean Compare( KEGC_ETEData data )
    {
        // Each branch compares the trimmed attribute with a localized resource string, so
        // specifications must use the current locale's attribute names. The first match picks
        // which getter of the data object is tested.
        if ( Attribute.trim().equals( res.getString( "RES_RESPONSE_TIME" ) ) )
        {
            // Response time is compared numerically; a compare value that is not an integer makes
            // parseInt throw NumberFormatException to the caller.
            return ( compareResponseTime( data.getResponseTime() ) );
        }


        else if ( Attribute.trim().equals( res.getString( "RES_APPLICATION_EXECUTABLE" ) ) )
        {
            String dataString = data.getApplication().trim();
            // CompareValue is lowered for this call only and then restored, which also undoes any
            // quote stripping by compareString. The match is thus case-insensitive without
            // changing the stored predicate; e.g. "*Excel*" becomes "*excel*" and matches
            // "EXCEL.EXE" lowered to "excel.exe".
            String originalCompareString = CompareValue;
            CompareValue = CompareValue.toLowerCase();

            boolean retVal = compareString( dataString.toLowerCase() );
            CompareValue = originalCompareString;
            return retVal;
            // For some reason, some of the letters are in upper case.  Convert
            // them to lower case to avoid problems.
        }


        else if ( Attribute.trim().equals( res.getString( "STATUS" ) ) )
        {
            // Status, title and URL are matched case-sensitively against the trimmed getter
            // values.
            return ( compareString( data.getStatus().trim() ) );
        }


        else if ( Attribute.trim().equals( res.getString( "RES_TITLE" ) ) )
        {
            return ( compareString( data.getTitle().trim() ) );
        }


        else if ( Attribute.trim().equals( res.getString( "RES_URL" ) ) )
        {
            return ( compareString( data.getURL().trim() ) );
        }


        else
        	{
            	// An attribute that names none of the resources above never matches.
            	return ( false );
            }
    }


    /**
     * CompareData uses the values passed in the string array, and
     * queries the Alerts Configuration file accordingly.
     * 
     * The field offset from the alert configuration is used as the
     * index into the data array.
     */

    public boolean CompareData( String[] dataArray )
    {
        // Variable declaration
        KEGC_Client parent = KEGC_Client.sharedInstance();
        // The product name from the client settings selects which product's alert configuration is
        // searched; ETEWatch is used when the property is absent.
        String product = parent.settings.getProperty( "Product", "ETEWatch" );
        KEGC_AlertProduct prod = null;
        KEGC_AlertFile alert_file = null;
        KEGC_AlertRecord record = null;
        KEGC_AlertField field;
        String fieldValue = "";
        String fieldType = "";
        int position = 0;
        String attribute = Attribute.trim();
        int found = 0;
        int choice_found = 0;
        // The choice arrays are rebuilt on every call with room for 20 entries, and grown below if
        // a field has more choices. attrStatus[n] is the status name whose value is attrValue[n].
        attrStatus = new String[ 20 ];
        attrValue = new String[ 20 ];
        convertTimeType = new String[ 50 ];
        int convTime = 0;
        // skipRec is 1 while every eBASM3 record seen so far whose field matched the attribute
        // carried another product code. When set, it blocks every result branch at the end, so the
        // call returns false.
        int skipRec = 0;
        boolean codeMatched = false;
        String prodCode = "";
        String recTag = "";

        // Fetch alert field names and types
        Enumeration prodEnumerator = parent.generic_alerts.products.elements();
        // The first product whose name equals the setting is kept in prod. found tells whether the
        // loop stopped on a match or simply ran out; prod is only used in the first case.
        while ( prodEnumerator.hasMoreElements() )
        {
            // for all, see if the product name matches
            prod = ( KEGC_AlertProduct )( prodEnumerator.nextElement() );
            if ( prod.name.equals( product ) )
            {
                found = 1;
                break;
            }
        }

        if ( product.equals( "eBASM3" ) )
        {
        	// For eBASM3 the product code is the text at positions 2 to 4 of the first data field;
        	// e.g. "AB123" yields "123". A first field shorter than five characters makes
        	// substring throw.
        	prodCode = dataArray[0].substring( 2, 5 ).trim();
        }

        if ( found != 0 )
        {
            // walk the file elements of the product object
            Enumeration fe = prod.alert_files.elements();
            // Every record of every alert file of the product is visited, and each later match
            // overwrites what an earlier one set. The last field named by the attribute supplies
            // fieldType and position; the last one not skipped also supplies the value and
            // choices.
            while ( fe.hasMoreElements() )
            {
                alert_file = ( KEGC_AlertFile ) fe.nextElement();
                Enumeration rece = alert_file.alert_records.elements();
                // The label lets a record with another eBASM3 product code abandon its field scan
                // and move on to the next record.
                out: while ( rece.hasMoreElements() )
                {
                    record = ( KEGC_AlertRecord ) ( rece.nextElement() );
                    if ( product.equals( "eBASM3" ) )
                    {
                    	// Positions 1 to 3 of the record tag are compared with the product code
                    	// taken from the data.
                    	recTag = record.tag.substring( 1, 4 ).trim();
                    }

                    Enumeration fe1 = record.alert_fields.elements();
                    while ( fe1.hasMoreElements() )
                    {
                        field = ( KEGC_AlertField ) fe1.nextElement();
                        if ( field.name.equals( attribute ) )
                        {
                            // Only the text of field.type from index 16 on is kept; the result
                            // branches below compare it with "Long" and "String".
                            fieldType = field.type.toString().substring( 16 );
                            // The field's offset is the index in dataArray where this attribute's
                            // value sits.
                            position = field.offset;
                            String convertTime = field.convertTime;
                            if ( product.equals( "eBASM3" ) )
                            {
								// Example with product code "123": records for "456" then "123"
								// end with skipRec 0. Records for "123" then "456" also end with
								// 0, because codeMatched stops the later one from setting it. If
								// only "456" matches, skipRec ends at 1.
								if ( ! recTag.equals( prodCode ) )
								{
									// record belongs to another product code: skipped, unless one of this code matched
									if ( ! codeMatched )
										skipRec = 1;
									continue out;
								}
								codeMatched = true;
								skipRec = 0;
                            }
                            if ( convertTime != null )
                            {
                                // Fields with a time conversion, or of type Long, are parsed as
                                // integers; a non-numeric entry throws NumberFormatException to
                                // the caller. Anything else is kept as text in fieldValue.
                                convTime = Integer.parseInt( dataArray[ position ] );
                            }
                            else if ( fieldType.equals( "Long" ) )
                            {
                                convTime = Integer.parseInt( dataArray[ position ] );
                            }
                            else
                            {
                                fieldValue = dataArray[ position ];
                            }

                            int j = 0;
                            int k = 0;
                            // The arrays grow to the choice count when a field has more choices
                            // than the current length, so no choice is dropped.
                            if ( field.choices.size() > attrValue.length )
                            {
                                attrStatus = new String[ field.choices.size() ];
                                attrValue = new String[ field.choices.size() ];
                            }
                            Enumeration ce = field.choices.elements();
                            // j and k always advance together, so both arrays hold the choices in
                            // the same order. Once any field has a choice, choice_found stays set
                            // for the rest of the call.
                            while ( ce.hasMoreElements() )
                            {
                                choice_found = 1;
                                KEGC_AlertChoice choice = ( KEGC_AlertChoice ) ( ce.nextElement() );
                                attrStatus[ j ] = choice.name;
                                attrValue[ k ] = choice.value;
                                j++;
                                k++;
                            }
                            // only the first matching field of a record is used
                            break;
                        }
                    }
                }
            }
        }

        // With choices, the raw field text is translated to the name of the choice with the same
        // value, and that name is matched. E.g. field text "2" with a choice of value "2" and name
        // "Warning" compares "Warning". Text matching no choice compares the empty string.
        if ( choice_found != 0 && skipRec == 0 )
        {
            tempStatus = "";
            for ( int n=0; n < attrValue.length; n++ )
            {
                if ( fieldValue.trim().equals( attrValue[ n ] ) )
                {
                    tempStatus = attrStatus[ n ];
                    break;
                }
            }
            return ( compareString( tempStatus ) );
        }


        else if ( ( fieldType.equals( "Long" ) && skipRec == 0 ) )
        {
            // Long fields are compared numerically with the integer parsed from the data array.
            return ( compareTime( convTime ) );
        }


        else if ( Attribute.trim().equals( res.getString( "RES_APPLICATION_EXECUTABLE" ) ) && skipRec == 0 )
        {
            // This branch reads the executable from index 3 of the data array, not from a
            // configured offset, and matches it case-insensitively as Compare does.
            String dataString = dataArray[ 3 ].trim();
            String originalCompareString = CompareValue;
            CompareValue = CompareValue.toLowerCase();

            boolean retVal = compareString( dataString.toLowerCase() );
            CompareValue = originalCompareString;
            return retVal;
            // For some reason, some of the letters are in upper case.  Convert
            // them to lower case to avoid problems.
        }


        else if ( fieldType.equals( "String" ) && skipRec == 0 )
        {
            // Plain text fields are compared as they are, with wildcards.
            return ( compareString( fieldValue ) );
        }


        else
        {
        	// Reached when no branch applies: e.g. no field named the attribute and it is not the
        	// application executable, or skipRec is set.
        	return false;
         }
    }


    /**
     * Compares the Transaction response time with the predicate's compare value
     */

    public boolean compareResponseTime( int ResponseTime )
    {
        // The compare value must be an integer string, or parseInt throws before any operator is
        // checked. E.g. operator > with compare value 5 and a response time of 7 returns true.
        int intCompValue = Integer.parseInt( CompareValue.trim() );

        if ( Operator.trim().equals( "=" ) )
        {
            return ( ResponseTime == intCompValue );
        }


        else if ( Operator.trim().equals( ">" ) )
        {
            return ( ResponseTime > intCompValue );
        }


        else if ( Operator.trim().equals( ">=" ) )
        {
            return ( ResponseTime >= intCompValue );
        }


        else if ( Operator.trim().equals( "<" ) )
        {
            return ( ResponseTime < intCompValue );
        }


        else if ( Operator.trim().equals( "<=" ) )
        {
            return ( ResponseTime <= intCompValue );
        }


        else if ( Operator.trim().equals( "<>" ) )
        {
            // <> means not equal; any operator other than the six listed returns false.
            return ( intCompValue != ResponseTime );
        }


        else
        {
        	return false;
          }
    }


    /**
     * Compares a string value against CompareValue for matching, wildcards are
     * accepted
     */

    public boolean compareString( String value )
    {
        // Surrounding double quotes are removed from the field itself, so they stay removed for
        // later calls on this predicate; e.g. "a b" in quotes becomes a b.
        if ( ( CompareValue.startsWith( "\"" ) && CompareValue.endsWith( "\"" ) ) )
        {
            CompareValue = CompareValue.substring( 1, CompareValue.length() - 1 );
        }

        if ( Operator.trim().equals( "=" ) )
        {
            // A leading and trailing asterisk means contains, a leading one means ends with, a
            // trailing one means starts with, and none means equals. The length check sends a lone
            // "*" to the ends-with branch, where the empty suffix matches every value.
            if ( CompareValue.length() > 1 && CompareValue.startsWith( "*" ) && CompareValue.endsWith( "*" ) )
            {
                String compare = CompareValue.substring( 1, CompareValue.length() - 1 );
                compare.trim();
                // E.g. compare value *err* accepts "timeout error" because "err" occurs in it.
                if ( value.indexOf( compare ) == -1 )
                {
                	return false;
                }
            }


            else if ( CompareValue.startsWith( "*" ) )
            {
                String compare = CompareValue.substring( 1, CompareValue.length() );
                compare.trim();
                if ( !value.endsWith( compare ) )
                {
                	return false;
                }
            }


            else if ( CompareValue.endsWith( "*" ) )
            {
                String compare = CompareValue.substring( 0, CompareValue.length() - 1 );
                compare.trim();
                if ( !value.startsWith( compare ) )
                {
                    return false;
                }
            }


            else
            {
                if ( !value.equals( CompareValue ) )
                {
                    return false;
                }
            }
        }


        else if ( Operator.trim().equals( "<>" ) )
        {
            // The <> branch mirrors the = branch with each test inverted, so a lone "*" here
            // rejects every value.
            if ( CompareValue.length() > 1 && CompareValue.startsWith( "*" ) && CompareValue.endsWith( "*" ) )
            {
                String compare = CompareValue.substring( 1, CompareValue.length() - 1 );
                compare.trim();
                if ( value.indexOf( compare ) != -1 )
                {
                    return false;
                }
            }


            else if ( CompareValue.startsWith( "*" ) )
            {
                String compare = CompareValue.substring( 1, CompareValue.length() );
                compare.trim();
                if ( value.endsWith( compare ) )
                {
                    return false;
                }
            }


            else if ( CompareValue.endsWith( "*" ) )
            {
                String compare = CompareValue.substring( 0, CompareValue.length() - 1 );
                compare.trim();
                if ( value.startsWith( compare ) )
                {
                    return false;
                }
            }


            else
            {
                if ( value.equals( CompareValue ) )
                {
                    return false;
                }
            }
        }


        else
        {
            // Strings support only = and <>; any other operator, including an empty one, gives
            // false.
            return false;
        }
        // Reached only when the operator's wildcard test did not reject the value.
        return true;
    }


    /**
     * Compares a converted time value with the predicate's compare value
     */

    public boolean compareTime( int convDateTime )
    {
        // Uses the same operator table as compareResponseTime, applied to a value CompareData
        // parsed from the data array. A non-integer compare value throws NumberFormatException.
        int intCompValue = Integer.parseInt( CompareValue.trim() );

        if ( Operator.trim().equals( "=" ) )
        {
            return ( convDateTime == intCompValue );
        }


        else if ( Operator.trim().equals( ">" ) )
        {
            return ( convDateTime > intCompValue );
        }


        else if ( Operator.trim().equals( ">=" ) )
        {
            return ( convDateTime >= intCompValue );
        }


        else if ( Operator.trim().equals( "<" ) )
        {
            return ( convDateTime < intCompValue );
        }


        else if ( Operator.trim().equals( "<=" ) )
        {
            return ( convDateTime <= intCompValue );
        }


        else if ( Operator.trim().equals( "<>" ) )
        {
            return ( convDateTime != intCompValue );
        }


        else
        {
        	return false;
           }
    }


    /**
     * Accessor method for getAttribute attribute.
     */

    public String getAttribute()
    {
        return ( Attribute );
    }


    /**
     * Accessor method for getCompareValue attribute.
     */

    public String getCompareValue()
    {
        return ( CompareValue );
    }


    /**
     * Accessor method for getOperator attribute.
     */

    public String getOperator()
    {
        return ( Operator );
    }


    /**
     * Mutator method for setAttribute attribute.
     */

    public void setAttribute( String attribute )
    {
        // Setters store values as given; the comparison methods trim the operator each time they
        // read it.
        Attribute = attribute;
    }


    /**
     * Mutator method for setCompareValue attribute.
     */

    public void setCompareValue( String compareValue )
    {
        CompareValue = compareValue;
    }


    /**
     * Mutator method for setOperator attribute.
     */

    public void setOperator( String operator )
    {
        Operator = operator;
    }


    /**
     * Returns the predicate as attribute, operator and compare value.
     *
     * @returns String value
     */

    public String toString()
    {
        // The parts are trimmed and joined with single spaces, a form the constructor can split
        // again; e.g. Status, = and *fail* give "Status = *fail*".
        StringBuffer buf = new StringBuffer();
        buf.append( Attribute.trim() );
        buf.append( " " );
        buf.append( Operator.trim() );
        buf.append( " " );
        buf.append( CompareValue.trim() );

        return ( buf.toString() );
    }
}   // KEGC_Predicate
