/*
 * Holds a client's settings as key/value properties backed by a table of defaults, plus a separate
 * block of filter lines called situation data, joined by '^'. Settings come from defaults alone,
 * from a colon-delimited URL-encoded string, or from a settings file and an encrypted filter file.
 * They go back out through save, saveFilters and toDelimitedString. Three logging values are
 * cached in fields: put refreshes one when its key is set, and load and save refresh all three.
 * Filter lines are read through DecryptStream and written through EncryptStream, and a filter file
 * that cannot be read is renamed aside.
 */
package com.rallanix.art.common;

import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.DecryptionInvalidException;
import com.rallanix.art.encryption.EncryptStream;
import com.rallanix.art.encryption.EncryptionInvalidException;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class KEG_ClientSettings extends KEG_ETESettings implements KEG_ResourceTable {

public static String
ID =                       "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/common/KEG_ClientSettings.java,v 1.1.1.1 2004/09/03 16:36:34 devuser Exp $",
MAINT =                    "@(#) 862.007,1-4XFNN,1-51RIR,1-52WVN,1-502QJ,1-62S8P,1-30726412";

//////////////////////////////////////////////////////////////////////////////
//
// Once per X
//
//////////////////////////////////////////////////////////////////////////////

public final static String[]
SUMMARY_SENDTIME_ENUM={
   "NEVER",
   "SEND_AT_STARTUP",
   "SEND_ON_EXIT",
   "ONCE_PER_HOUR",
   "ONCE_PER_HALF_HOUR",
   "ONCE_PER_15_MINUTE",
   "ONCE_PER_5_MINUTE",
   "ONCE_PER_MINUTE",
   "MIDNIGHT",
   "AM1","AM2","AM3","AM4","AM5","AM6","AM7","AM8","AM9","AM10","AM11",
   "PM12","PM1","PM2","PM3","PM4","PM5","PM6","PM7","PM8","PM9","PM10","PM11",
},
DETAIL_SENDTIME_ENUM={
   "NEVER",
   "SEND_AT_STARTUP",
   "SEND_ON_EXIT",
   "ONCE_PER_HOUR",
   "ONCE_PER_HALF_HOUR",
   "ONCE_PER_15_MINUTE",
   "ONCE_PER_5_MINUTE",
   "ONCE_PER_MINUTE",
   "MIDNIGHT",
   "AM1","AM2","AM3","AM4","AM5","AM6","AM7","AM8","AM9","AM10","AM11",
   "PM12","PM1","PM2","PM3","PM4","PM5","PM6","PM7","PM8","PM9","PM10","PM11",
},
HEARTBEAT_SENDTIME_ENUM={
   "NEVER",
   "ONCE_PER_HOUR",
   "ONCE_PER_HALF_HOUR",
   "ONCE_PER_15_MINUTE",
};
/**
 * Property key names. The summary send time is stored under the plain key "Time". The undigited
 * SERVERADDRESS and SERVERPORT keys get no entry in insertDefaults, unlike the numbered ones.
 */
public final static String
PRODUCT         =     "Product",
ACCEPTREQUEST   =     "AcceptRequest",
ACCEPTREQUESTPORT =   "AcceptRequestPort",
AVERAGEINTERVAL =     "AverageInterval",
CHANGES         =     "Changes",
CONN_PACK       =     "conn_pack",
DETAILSENDTIME  =     "DetailSendTime",
FILTERINTERVAL  =     "FilterInterval",
HEARTBEATSENDTIME =   "HeartbeatSendTime",
KEGP_PARMS      =     "kegp_parms",
LOCATIONX       =     "LocationX",
LOCATIONY       =     "LocationY",
LOGGING         =     "Logging",
LOGPURGE        =     "LogPurge",
LOGPURGESIZE    =     "LogPurgeSize",
MAILACCOUNT     =     "MailAccount",
MAILDATASERVER  =     "MailDataServer",
MAILENCRYPTEDDATA=    "MailEncryptedData",
MAILFROM        =     "MailFrom",
MAILPORT        =     "MailPort",
MAILRETRY       =     "MailRetry",
MAILSERVERADDRESS=    "MailServerAddress",
MAILSIZE        =     "MailSize",
MAILTIMEOUT     =     "MailTimeout",
MOVESERVER      =     "MoveServer",
NICKNAME        =     "NickName",
RESETLOGFILE    =     "ResetLogFile",
SENDEXCEPTION   =     "SendException",
SENDREQUESTCONFIRM=   "SendRequestConfirm",
SUMMARYSENDTIME =     "Time",
SERVERADDRESS   =     "ServerAddress",
SERVERADDRESS0  =     "ServerAddress0",
SERVERADDRESS1  =     "ServerAddress1",
SERVERADDRESS2  =     "ServerAddress2",
SERVERADDRESS3  =     "ServerAddress3",
SERVERADDRESS4  =     "ServerAddress4",
SERVERADDRESS5  =     "ServerAddress5",
SERVERADDRESS6  =     "ServerAddress6",
SERVERADDRESS7  =     "ServerAddress7",
SERVERADDRESS8  =     "ServerAddress8",
SERVERADDRESS9  =     "ServerAddress9",
SERVERPORT      =     "ServerPort",
SERVERPORT0     =     "ServerPort0",
SERVERPORT1     =     "ServerPort1",
SERVERPORT2     =     "ServerPort2",
SERVERPORT3     =     "ServerPort3",
SERVERPORT4     =     "ServerPort4",
SERVERPORT5     =     "ServerPort5",
SERVERPORT6     =     "ServerPort6",
SERVERPORT7     =     "ServerPort7",
SERVERPORT8     =     "ServerPort8",
SERVERPORT9     =     "ServerPort9",
SIZEX           =     "SizeX",
SIZEY           =     "SizeY",
VIAMAIL         =     "ViaMail",
VERSION         =     "Version",
VIASOCKET       =     "ViaSocket";
/**
 * The two arrays are index-aligned: slot i names one server's address key and port key. Only slot
 * 0 has non-empty defaults, "localhost" and "8192".
 */
public final static String[]
SERVERADDRESS_ENUM={
   SERVERADDRESS0,SERVERADDRESS1,SERVERADDRESS2,SERVERADDRESS3,SERVERADDRESS4,
   SERVERADDRESS5,SERVERADDRESS6,SERVERADDRESS7,SERVERADDRESS8,SERVERADDRESS9
},
SERVERPORT_ENUM={
   SERVERPORT0,SERVERPORT1,SERVERPORT2,SERVERPORT3,SERVERPORT4,
   SERVERPORT5,SERVERPORT6,SERVERPORT7,SERVERPORT8,SERVERPORT9
};
/**
 * SITUATIONKEY is ":Situation=", which marks where filter data begins in the delimited string. Its
 * leading colon lets it follow the last key=value pair with no extra separator.
 */
private final static String
STR_COLON=String.valueOf(':'),
STR_EQU=String.valueOf('='),
STR_SPACE=String.valueOf(' '),
STR_SITUATION="Situation",
SITUATIONKEY=STR_COLON+STR_SITUATION+STR_EQU;
/**
 * Eleven characters, skipped to reach the encoded filter data after the marker.
 */
private final static int
SITUATIONKEYLEN=SITUATIONKEY.length();

/**
 * Taken once at construction and used only for debug checks and stack-trace logging.
 */
private KEG_Parent parent=KEG_InstanceManager.getContext();
// Filter data, lines separated by '^'.
private String situationData="";
// File information
private final static String
PROPERTY_FILE_CAPTION="Properties of CandleNet eBA Manager Client";
// Logging purge
public final static int
DEFAULT_LOGPURGESIZE=1000;
/**
 * The string and int forms of this default must agree.
 */
public final static String
DEFAULT_ACCEPTREQUESTPORT="9200";
public final static int
DEFAULT_ACCEPTREQUESTPORTNUMBER=9200;
/**
 * Must agree with DEFAULT_SERVERPORTNUMBER.
 */
public final static String
DEFAULT_SERVERPORT="8192";
public final static int
DEFAULT_SERVERPORTNUMBER=8192;
/**
 * Constructors, load and save compare against YES with equalsIgnoreCase, but put uses equals, so
 * put sets a flag only for the exact text "Yes".
 */
public final static String
NO="No",
YES="Yes";
//////////////////////////////////////////////////////////////////////////////
//
// Constants (define before instances)
//
//////////////////////////////////////////////////////////////////////////////
// Filter files shorter than this are treated as damaged.
public final static int
MINIMUM_VALID_DECRYPT_FILE_SIZE=12;
/**
 * Both stay null until the file constructor or a setter assigns them; toDelimitedString checks
 * filterFile for null.
 */
private String
settingsFile,
filterFile;
/**
 * Cached copies of the LOGPURGE and LOGGING properties as booleans.
 */
private boolean
logPurge,
logging;
private int logPurgeSize;

//////////////////////////////////////////////////////////////////////////////
//
// Constructs with defaults
//
//////////////////////////////////////////////////////////////////////////////
public KEG_ClientSettings()
{
// insertDefaults must run before the reads below, which find their values only in the defaults
// just inserted.
super();
insertDefaults();
logPurge=getProperty(LOGPURGE).equalsIgnoreCase(YES);
// No try is needed here because the default "1000" always parses.
logPurgeSize=Integer.parseInt(getProperty(LOGPURGESIZE));
logging=getProperty(LOGGING).equalsIgnoreCase(YES);
}//Constructor
//////////////////////////////////////////////////////////////////////////////
//
// Constructs with data
//
//////////////////////////////////////////////////////////////////////////////
public KEG_ClientSettings(String data)
{
// Defaults are built first, so each pair parsed below overrides a default.
this();
int index;
// Everything after the last ":Situation=" is filter data. For "Logging=Yes:Situation=abc", index
// is 11, situationData becomes the decoded "abc", and data shrinks to "Logging=Yes".
index=data.lastIndexOf(SITUATIONKEY);
if (index>=0) {
   situationData=KEG_Translate.URLdecode(data.substring(index+SITUATIONKEYLEN));
   data=data.substring(0,index);
} else {
   situationData="";
}
// Keys and values are URL-encoded, so they cannot hold a raw ':' or '='. The tokenizer drops empty
// pieces, so "::" adds nothing.
StringTokenizer st=new StringTokenizer(data,STR_COLON);
while (st.hasMoreElements()) {
   StringTokenizer st2=new StringTokenizer(st.nextToken(),STR_EQU);
   // Because empty tokens are dropped, "NickName=" yields one token and stores a single space as
   // the value. Extra '=' pieces are ignored, and the value is also a space.
   if (st2.countTokens()==2) {
      // This goes through this class's put, so logging keys also update the cached fields.
      put(KEG_Translate.URLdecode(st2.nextToken()),KEG_Translate.URLdecode(st2.nextToken()));
   } else {
      put(KEG_Translate.URLdecode(st2.nextToken()),STR_SPACE);
   }
}
}//Constructor
//////////////////////////////////////////////////////////////////////////////
//
// Constructs with files
//
//////////////////////////////////////////////////////////////////////////////
public KEG_ClientSettings(
   String _settingsFile,
   String _filterFile)
   throws IOException,FileNotFoundException,DecryptionInvalidException
{
// Settings load before filters. Errors from reading the settings file propagate, and a damaged
// filter file is renamed inside loadFilters.
this();
settingsFile=_settingsFile;
filterFile=_filterFile;
load(_settingsFile);
loadFilters(_filterFile);
}
//////////////////////////////////////////////////////////////////////////////
//
// utility methods
//
//////////////////////////////////////////////////////////////////////////////
public String getFilterFile()
{
return filterFile;
}//getFilterFile
//////////////////////////////////////////////////////////////////////////////
//
// Get a value of this heartbeat in milliseconds. The default is 15 minutes.
//
//////////////////////////////////////////////////////////////////////////////
public int getHeartBeat()
{
// The stored value is compared with English resource strings. Any value not matched, including the
// 15-minute one, keeps 900000 ms (15 × 60 × 1000). Half hour gives 1800000, hour gives 3600000,
// and NEVER gives 0.
ResourceBundle rb=KEG_Resource.englishResources;
int retValue=900000;
String value=getProperty(KEG_ClientSettings.HEARTBEATSENDTIME,rb.getString("ONCE_PER_15_MINUTE"));
if (value.equals(rb.getString("ONCE_PER_HALF_HOUR"))) {
   retValue=1800000;
} else if (value.equals(rb.getString("ONCE_PER_HOUR"))) {
   retValue=3600000;
} else if (value.equals(rb.getString("NEVER"))) {
   retValue=0;
}

return retValue;
}//getHeartBeat
//////////////////////////////////////////////////////////////////////////////
//
// Return the size of file the log purge happens.
//
//////////////////////////////////////////////////////////////////////////////
public int getLogPurgeSize()
{
return logPurgeSize;
}//getLogPurgeSize
//////////////////////////////////////////////////////////////////////////////
//
// Return the file name of the properties
//
//////////////////////////////////////////////////////////////////////////////
public String getProfileFile()
{
return settingsFile;
}//getProfileFile
//////////////////////////////////////////////////////////////////////////////
//
// Set the defaults.  See the Java Properties.load() method for details.
//
//////////////////////////////////////////////////////////////////////////////
private void insertDefaults()
{
ResourceBundle rb=KEG_Resource.englishResources;
// A new defaults table replaces any earlier one, and getProperty falls back to it for keys never
// put. Send times come from the same English bundle that getHeartBeat compares against.
defaults=new Properties();
defaults.put(ACCEPTREQUEST,"Yes");
defaults.put(ACCEPTREQUESTPORT,DEFAULT_ACCEPTREQUESTPORT);
defaults.put(AVERAGEINTERVAL,"30");
defaults.put(CHANGES,"No");
defaults.put(CONN_PACK,"!NONE!");
defaults.put(DETAILSENDTIME,rb.getString("ONCE_PER_HALF_HOUR"));
defaults.put(FILTERINTERVAL,"5");
defaults.put(HEARTBEATSENDTIME,rb.getString("ONCE_PER_15_MINUTE"));
defaults.put(KEGP_PARMS,"");
defaults.put(LOCATIONX,"23");
defaults.put(LOCATIONY,"234");
defaults.put(LOGGING,"Yes");
defaults.put(LOGPURGE,"Yes");
defaults.put(LOGPURGESIZE,Integer.toString(DEFAULT_LOGPURGESIZE));
defaults.put(MAILACCOUNT,"");
defaults.put(MAILDATASERVER,"");
defaults.put(MAILENCRYPTEDDATA,"Yes");
defaults.put(MAILFROM,"ART");
defaults.put(MAILPORT,"25");
defaults.put(MAILRETRY,"10");
defaults.put(MAILSERVERADDRESS,"");
defaults.put(MAILSIZE,"10");
defaults.put(MAILTIMEOUT,"30000");
defaults.put(MOVESERVER,"Yes");
defaults.put(NICKNAME,"");
defaults.put(RESETLOGFILE,"No");
defaults.put(SENDEXCEPTION,"Yes");
defaults.put(SENDREQUESTCONFIRM,"Yes");
defaults.put(SERVERADDRESS0,"localhost");
defaults.put(SERVERADDRESS1,"");
defaults.put(SERVERADDRESS2,"");
defaults.put(SERVERADDRESS3,"");
defaults.put(SERVERADDRESS4,"");
defaults.put(SERVERADDRESS5,"");
defaults.put(SERVERADDRESS6,"");
defaults.put(SERVERADDRESS7,"");
defaults.put(SERVERADDRESS8,"");
defaults.put(SERVERADDRESS9,"");
defaults.put(SERVERPORT0,DEFAULT_SERVERPORT);
defaults.put(SERVERPORT1,"");
defaults.put(SERVERPORT2,"");
defaults.put(SERVERPORT3,"");
defaults.put(SERVERPORT4,"");
defaults.put(SERVERPORT5,"");
defaults.put(SERVERPORT6,"");
defaults.put(SERVERPORT7,"");
defaults.put(SERVERPORT8,"");
defaults.put(SERVERPORT9,"");
defaults.put(SIZEX,"981");
defaults.put(SIZEY,"346");
defaults.put(SUMMARYSENDTIME,rb.getString("ONCE_PER_HOUR"));
defaults.put(VERSION,"000");
defaults.put(VIAMAIL,NO);
defaults.put(VIASOCKET,YES);
defaults.put(PRODUCT,"ETEWatch");
}//insertDefaults
//////////////////////////////////////////////////////////////////////////////
//
// Logging purge
//
//////////////////////////////////////////////////////////////////////////////
public boolean isLogPurge()
{
return logPurge;
}//isLogPurge
//////////////////////////////////////////////////////////////////////////////
//
// Logging happens
//
//////////////////////////////////////////////////////////////////////////////
public boolean isLogging()
{
return logging;
}//isLogging
//////////////////////////////////////////////////////////////////////////////
//
// Load the file.
//
//////////////////////////////////////////////////////////////////////////////
public synchronized void load(String _settingsFile)
   throws IOException
{
// After the file is read, the cached logging fields are refreshed from the loaded values.
super.load(_settingsFile);
// Copy the logging settings into fields.
logPurge=getProperty(LOGPURGE).equalsIgnoreCase(YES);
logging=getProperty(LOGGING).equalsIgnoreCase(YES);
try {
   // Only an unparsable value or zero falls back to 1000 in this method.
   logPurgeSize=Integer.parseInt(getProperty(LOGPURGESIZE));
} catch (NumberFormatException t) {
   logPurgeSize=DEFAULT_LOGPURGESIZE;
}//try
if (logPurgeSize==0) {
   logPurgeSize=DEFAULT_LOGPURGESIZE;
}
}//load(String _settingsFile)
//////////////////////////////////////////////////////////////////////////////
//
// Load the file of filters.
//
//////////////////////////////////////////////////////////////////////////////
public synchronized void loadFilters(String _filterFile)
   throws IOException
{
// The field changes even if the file is missing. situationData is cleared first, so any failure
// leaves empty filter data rather than old lines.
filterFile = _filterFile;
situationData="";
File filterfile=new File(filterFile);
// There are three cases. A file of 12 bytes or more is decrypted; a shorter existing file is
// treated as damaged and renamed; a missing file only logs a message.
if (filterfile.exists() && filterfile.length()>=MINIMUM_VALID_DECRYPT_FILE_SIZE) {
   if (parent.isDebug()) {
      KEG_Message.putLog("MSG_GCS010",filterfile.getAbsolutePath());
   }//if isDebug
   DecryptStream de=null;
   try {
      de=new DecryptStream(filterFile);
      // Retrieve the filter data from it
      String ustr;
      situationData="";
      try {
         // Each line gets a '^' terminator, so lines "a" and "b" give "a^b^".
         while ((ustr=de.readLine())!=null) {
            situationData+=ustr+"^";
         }
      } catch (EOFException e) {
      } finally {
         // The stream is closed whether reading ends normally, by EOFException, or by another
         // exception.
         de.close();
      }//try
   } catch (DecryptionInvalidException e) {
      // On a decrypt failure, partial data is discarded, the stream is closed if it was opened,
      // and the file is renamed aside. Only an IOException from close reaches the catch below,
      // where it is logged and rethrown.
      KEG_Message.put("MSG_GCS003",filterfile.getAbsolutePath());
      parent.putStackTrace(e);
      situationData="";
      try {
         if (de!=null) {
            de.close();
         }
         renameDamagedFilterFile(filterfile);
      } catch (IOException ce) {
         KEG_Message.put("MSG_GCS006",filterfile.getAbsolutePath());
         throw ce;
      }//try
   }//try
} else if (filterfile.exists()) {
   KEG_Message.put("MSG_GCS003",filterfile.getAbsolutePath());
   // A file too short to decrypt is renamed without trying; the rename result is not checked, here
   // or above.
   renameDamagedFilterFile(filterfile);
} else {
   KEG_Message.put("MSG_GCS002",_filterFile);
}//if
if (parent.isDebug()) {
   // Logs the final filter data, which is empty after any failure.
   KEG_Message.putLog("MSG_GCS007",situationData);
}//if isDebug
}//loadFilters
//////////////////////////////////////////////////////////////////////////////
//
// Put a key/values.
//
//////////////////////////////////////////////////////////////////////////////
public Object put(Object key,Object value)
{
// Keys and values are cast to String, so other types throw ClassCastException. Three keys also
// refresh their cached field.
if (((String)key).equals(LOGGING)) {
   logging=((String)value).equals(YES);
}
if (((String)key).equals(LOGPURGE)) {
   logPurge=((String)value).equals(YES);
}
if (((String)key).equals(LOGPURGESIZE)) {
   // A null or non-numeric value becomes 1000, and anything below 1000 is raised to 1000. The
   // stored value is the normalised text, so "250" is stored as "1000" while "2000" stays "2000".
   try {
      logPurgeSize=Integer.parseInt((String)value);
   } catch (NumberFormatException | NullPointerException t) {
      logPurgeSize=DEFAULT_LOGPURGESIZE;
   }//try
   if (logPurgeSize<DEFAULT_LOGPURGESIZE) {
      logPurgeSize=DEFAULT_LOGPURGESIZE;
   }
   value=Integer.toString(logPurgeSize);
}//if
return super.put(key,value);
}//put
//////////////////////////////////////////////////////////////////////////////
//
// Rename a damaged filter file by adding a timestamp and a sequence number.
// Return true if successful.
//
//////////////////////////////////////////////////////////////////////////////
private boolean renameDamagedFilterFile(File filterfile)
{
// Backup names are "<name>.<millis>.<slot>", all sharing one timestamp. For file "f" at millis
// 123, the method tries "f.123.0", then "f.123.1" if that exists, up to slot 999. If every slot is
// taken, it returns false after logging each taken slot.
boolean retValue=false;
int slot=0;
String
   greatest=Long.toString(System.currentTimeMillis()),
   newname="";
while (slot<1000) {
   newname=filterfile.getName()+"."+greatest+"."+Integer.toString(slot);
   File newfile=new File(filterfile.getParent(),newname);
   if (newfile.exists()) {
      File firstfile=new File(
         filterfile.getParent(),
         filterfile.getName()+"."+greatest+"."+Integer.toString(0));
      File lastfile=new File(
         filterfile.getParent(),
         filterfile.getName()+"."+greatest+"."+Integer.toString(999));
      KEG_Message.put("MSG_GCS008",filterfile.getName(),firstfile.getName(),lastfile.getName());
      retValue=false;
      slot++;
      continue;
   }
   // Only the first free slot is tried. The loop breaks after the rename whether it succeeded or
   // failed.
   if (filterfile.renameTo(newfile)) {
      if (parent.isDebug()) {
         KEG_Message.putLog("MSG_GCS004",filterfile.getName(),newfile.getName());
      }
      retValue=true;
   } else {
      KEG_Message.put("MSG_GCS005",filterfile.getName());
      retValue=false;
   }//if
   break;
}
return retValue;
}//renameDamagedFilterFile
//////////////////////////////////////////////////////////////////////////////
//
// Save to the filename with a comment.
//
//////////////////////////////////////////////////////////////////////////////
public void save(String settingsFile,String comment)
{
// The cached fields are refreshed from the current properties, as in load.
logPurge=getProperty(LOGPURGE).equalsIgnoreCase(YES);
logging=getProperty(LOGGING).equalsIgnoreCase(YES);
try {
   logPurgeSize=Integer.parseInt(getProperty(LOGPURGESIZE));
} catch (NumberFormatException | NullPointerException t) {
   logPurgeSize=DEFAULT_LOGPURGESIZE;
}//try
if (logPurgeSize==0) {
   logPurgeSize=DEFAULT_LOGPURGESIZE;
}
// Writing back through put applies its floor too, so a stored "500" is saved as "1000", and "0" or
// junk as "1000".
put(LOGPURGESIZE,Integer.toString(logPurgeSize));
super.save(settingsFile,comment);
}//save
//////////////////////////////////////////////////////////////////////////////
//
// Save the filter file after encryption.
//
//////////////////////////////////////////////////////////////////////////////
public synchronized void saveFilters(String filterFile)
   throws IOException,EncryptionInvalidException
{
// The parameter shadows the filterFile field, which stays unchanged. If an existing file cannot be
// deleted, a message is logged and nothing is written, and no exception is thrown.
boolean proceed;
EncryptStream out=null;
File filterfile=new File(filterFile);
proceed=false;
if (filterfile.exists()) {
   if (!filterfile.delete()) {
      KEG_Message.put("MSG_GCS009",filterfile.getAbsolutePath());
   } else {
      proceed=true;
   }
} else {
   proceed=true;
}//if
if (proceed) {
   if (parent.isDebug()) {
      KEG_Message.putLog("MSG_GCS011",filterfile.getAbsolutePath());
   }//if
   out=new EncryptStream(filterFile);
   // The tokenizer drops empty pieces, so "a^^b^" writes only the lines "a" and "b".
   StringTokenizer st=new StringTokenizer(situationData,"^");
   try {
      while (st.hasMoreTokens()) {
         out.writeLine(st.nextToken());
      }//while
   } catch (IOException we) {
      // Closes the stream before rethrowing a write failure; the close below is then skipped.
      out.close();
      throw we;
   }//try
}//if
try {
   if (out!=null) {
      // On the normal path the stream closes here, and a failed close is logged and rethrown.
      out.close();
   }
} catch (IOException ce) {
   KEG_Message.put("MSG_GCS006",filterfile.getAbsolutePath());
   throw ce;
}//try
}//saveFilters
//////////////////////////////////////////////////////////////////////////////
//
// Save the settingsFile with a standard comment
//
//////////////////////////////////////////////////////////////////////////////
public void saveSettings(String settingsFile)
{
// Records the path so getProfileFile reports it, then saves with the fixed caption.
this.settingsFile=settingsFile;
save(settingsFile,PROPERTY_FILE_CAPTION);
}//saveSettings
//////////////////////////////////////////////////////////////////////////////
//
// Set the filter filename.
//
//////////////////////////////////////////////////////////////////////////////
public void setFilterFile(String filterFile)
{
// Only records the name; nothing is loaded until loadFilters is called.
this.filterFile=filterFile;
}//setFilterFile
//////////////////////////////////////////////////////////////////////////////
//
// Set the properties filename.
//
//////////////////////////////////////////////////////////////////////////////
public void setProfileFile(String settingsFile)
{
this.settingsFile=settingsFile;
}//setProfileFile
//////////////////////////////////////////////////////////////////////////////
//
// Return all settings as a delimited string
//
//////////////////////////////////////////////////////////////////////////////
public String toDelimitedString()
{
// Builds "key=value" pairs joined by ':', for example "A=1:B=2", then appends the situation marker
// and the filter data.
String
   data="",
   del="";
Object
   key,
   value;
Enumeration e=keys();
while (e.hasMoreElements()) {
   key=e.nextElement();
   value=get(key);
   String
      dkey=KEG_Translate.URLencode((String)key),
      dvalue=KEG_Translate.URLencode((String)value);
   // del is empty for the first pair and ':' afterwards, so the result never starts with a
   // separator.
   data+=del+dkey+STR_EQU+dvalue;
   del=":";
}//while
DecryptStream in=null;
String ustr;
String tempSituationData=new String();
// The filter part is read fresh from the file on disk, not from the situationData field.
if (filterFile!=null && new File(filterFile).exists()) {
   try {
      in=new DecryptStream(filterFile);
      try {
         while ((ustr=in.readLine())!=null) {
            tempSituationData+=ustr+"^";
         }
      } catch (EOFException ce) {
      }//try
   } catch (Exception ioe) {
      ioe.printStackTrace();
      parent.putStackTrace(ioe);
   }
   try {
      // If opening the stream failed, in is null, and the resulting exception is caught and logged
      // below.
      in.close();
   } catch (Exception ioe) {
      parent.putStackTrace(ioe);
   }
}
// Remove the last separator from the filter data.
if (tempSituationData.length()>0) {
   // Drops the final '^', so "a^b^" becomes "a^b".
   tempSituationData=tempSituationData.substring(0,tempSituationData.length()-1);
}//if
// Replace each tab with " AND ".
char tempChar='\t';
String tempString="";
// Each tab becomes " AND ", so "x\ty" becomes "x AND y". The search restarts from the beginning
// each time, and it ends because the inserted text holds no tab.
int tempInt=tempSituationData.indexOf(String.valueOf(tempChar));
while (tempInt!=-1) {
tempString=tempSituationData.substring(0,tempInt);
tempString+=" AND ";
tempString+=tempSituationData.substring((tempInt+1),
tempSituationData.length());
tempSituationData=tempString;
tempInt=tempSituationData.indexOf(String.valueOf(tempChar));
}//while
String
   dkey=SITUATIONKEY,
   dvalue=KEG_Translate.URLencode(tempSituationData);
// The marker follows the last pair directly, as in "A=1:Situation=...", which is the form the
// string constructor parses with lastIndexOf.
data+=dkey+dvalue;
return data;
}//toDelimitedString
}//KEG_ClientSettings
