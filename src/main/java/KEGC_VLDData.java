/*
 * Parses one delimited record string into the inherited KEGC_ETEData fields, in a fixed order,
 * through KEGC_FieldTokenizer. The version token decides where parsing stops: YV101 after
 * loggedTime, YV102 after reservedField2, and any other version also reads customSessionField1.
 * The raw string is kept and returned unchanged by toString and toETEString.
 */
import com.rallanix.art.common.KEG_Date;

import java.util.StringTokenizer;

/**
 * KEGC_VLDData.java - 	Container Class for Data read from the Encrypted VLD File.
 *  				These classes only perform Data read and verification
 *  				functions and serve as containers for the data
 */
public class KEGC_VLDData extends KEGC_ETEData 
{
	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_VLDData.java,v 1.1.1.1 2004/09/03 16:35:39 rroe Exp $";
	public static String MAINT = "@(#) 1-LJM9,1-202X6-E,862.004";
	String record;

public KEGC_VLDData(String vldData) {
	super();
	// A null vldData throws here, outside the try, so it is not turned into an invalid record.
	this.record = new String(vldData);
	StringTokenizer keytok = new KEGC_FieldTokenizer(vldData);		
	try
	{
		version = keytok.nextToken();
		// Numeric tokens are trimmed before parsing. A non-numeric value throws, which marks the
		// record invalid.
		timeSince70 = new Long (keytok.nextToken().trim());
		application = keytok.nextToken();
		applicationName = keytok.nextToken();
		TIDPID = keytok.nextToken();
		Status = keytok.nextToken();
		ResponseTime = KEG_Date.convertTime(keytok.nextToken());
		BrowseTime = KEG_Date.convertTime(keytok.nextToken());
		BrowseStatus = keytok.nextToken();
		Title = keytok.nextToken();
		URL = keytok.nextToken();
		ipHostName = keytok.nextToken();
		ipNetworkName = keytok.nextToken();
		ipNetworkAddress = keytok.nextToken();
		timeZoneID = keytok.nextToken();
		timeZoneOffset = keytok.nextToken();
		formattedDate = keytok.nextToken();
		formattedTime = keytok.nextToken();
		connectTime = KEG_Date.convertTime(keytok.nextToken());
		downloadTime = KEG_Date.convertTime(keytok.nextToken());
		productName = keytok.nextToken();
		userID = keytok.nextToken();
		clientPerformanceIndex = keytok.nextToken();
		loadTime = new Long (keytok.nextToken().trim());
		resolveTime = new Long (keytok.nextToken().trim());
		platform = keytok.nextToken();
		appCPU = keytok.nextToken();
		candleID = keytok.nextToken();
		appVersion = keytok.nextToken();
		verificationTime = new Long (keytok.nextToken().trim());
		serviceTime = new Long (keytok.nextToken().trim());
		totalServerTime = new Long (keytok.nextToken().trim());
		referer = keytok.nextToken();
		serverSoftware = keytok.nextToken();
		loggedTime = keytok.nextToken();

		// YV101 records end here
		if (version.equals("YV101"))
			return;
			
		sessionID = keytok.nextToken();
		subStatus = keytok.nextToken();
		customField1 = keytok.nextToken();
		customField2 = keytok.nextToken();
		customField3 = keytok.nextToken();
		reservedField1 = keytok.nextToken();
		reservedField2 = keytok.nextToken();


		// YV102 records end here
		if (version.equals("YV102"))
			return;
			
		customSessionField1 = keytok.nextToken();

	}
	catch (Exception e) 
	{
		// A missing token or bad number lands here. Fields assigned before the failure keep their
		// values, and later ones are left unset.
		valid = false;
	}
	
}

public String toETEString() {
	
	// Returns the input text exactly, not a rebuild from the parsed fields.
	return record;
	
}

public String toString() {
	
	return record;
	
}

/**
 * Within this class, only the constructor's catch sets the flag to false.
 */
public boolean valid() {
	return(valid);
}
}
