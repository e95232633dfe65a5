/*
 * Keeps a persistent read position (a data file name plus a counter inside it) in a properties
 * tracker file, so that the client can find unread data in its daily data files. The constructor
 * and getNewData call load, which reads the file name, counter, count mode, schedule and
 * extension. save writes all of these back except the count mode. getNewData starts at the tracked
 * file and walks forward one GMT day at a time through setNextDayFile until it reaches today's
 * yyyyMMdd file. It opens each existing file with KEGC_DecryptStream and stops at the first one
 * that yields a line. The parent client is used from the constructor on, so it must not be null.
 */
import com.rallanix.art.common.KEG_Date;
import com.rallanix.art.common.KEG_ETESettings;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class KEGC_Tracker implements Serializable, KEG_ResourceTable {

	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_Tracker.java,v 1.2 2005/05/17 07:24:53 jdoe Exp $";
	public static String MAINT =
		"@(#) 862.007,1-4WTD6,1-504Q9,1-36256113";
	/**
	 * Name of the tracked data file, in the form yyyyMMdd.extension, resolved against the parent's
	 * log path. load replaces a missing or future name with today's file.
	 */
	private String FileName;	
	/**
	 * Position inside FileName that is passed to KEGC_DecryptStream.setPosition. An empty string
	 * means reading from the start, and every switch to another file empties it.
	 */
	private String counter;
	/**
	 * Read from the COUNTBYLINE key with NO as the default. It is only logged, and save does not
	 * write it back.
	 */
	private String countMode;
	
	/**
	 * Passed to each KEGC_DecryptStream and then replaced by the mode that the stream reports.
	 */
	private boolean countByLine;
	private KEG_ETESettings settings;
	private KEGC_Client parent;

	public String defaultExtension;
	public String TrackerFileName;
	
	public static final String FILENAME = "FileName"; 
	public static final String FILECOUNTER = "FileCounter"; 
	public static final String COUNTBYLINE = "CountByLine";
	public static final String YES = "YES";
	public static final String NO = "NO";
	public static final String SCHEDULE = "Schedule";
	public static final String EXTENSION = "Extension";

	public static final String DEFAULT_SCHEDULE = "DEFAULT";
	public static final String EXCEPTION_SCHEDULE = "EXCEPTION";
	public static final String DETAIL_SCHEDULE = "DETAIL";
	public static final String SUMMARY_SCHEDULE = "SUMMARY";

	private String schedule;

	
	/**
	 * Pads month and day to two digits for file names.
	 */
	private NumberFormat nf;

public KEGC_Tracker(KEGC_Client parent, String TrackerFileName, String extension) {
	this(parent, TrackerFileName, extension, DEFAULT_SCHEDULE);
}
public KEGC_Tracker(KEGC_Client parent, String TrackerFileName, String extension, String schedule) {	
	this.parent = parent;
	this.settings =  new KEG_ETESettings();
	this.nf = NumberFormat.getInstance();
	
	this.TrackerFileName = TrackerFileName;
	this.schedule = schedule;
	this.FileName = new String();
	this.counter = new String();
	this.defaultExtension = extension;
	// Must come before load, because load may build today's file name with nf.
	this.nf.setMinimumIntegerDigits(2);
	// If the tracker file exists, its schedule (DEFAULT when the key is absent) and its extension
	// replace the values passed in.
	load();
	if (parent.isDebug()) {
		KEG_Message.putLog("MSG_CTR001",TrackerFileName, defaultExtension);
	}
}


public boolean getCountByLine() {
	return countByLine;
}
/**
 * Builds today's (GMT) data file name as yyyyMMdd.extension.
 */
public String getDefaultFileName() {

	String fileName = "";
	// The day boundary follows GMT, not local time.
	Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	Integer day =  new Integer(calendar.get(Calendar.DATE));
	// Calendar months are zero-based, hence the +1.
	Integer month = new Integer(calendar.get(Calendar.MONTH) + 1);
	Integer year = new Integer(calendar.get(Calendar.YEAR));
	// For example, month 3 and day 7 give "0307" after the four-digit year. The year is not
	// padded.
	fileName = fileName + year.toString() + nf.format(month) + nf.format(day);
	fileName = fileName + "." + getFileExtension();
	if (parent.isDebug()) {
		KEG_Message.putLog("MSG_CTR002",fileName);
	}
	return(fileName);

}



public String getFileCounter() {
	return counter;
}

public String getFileExtension() {
	// A name without a dot gives lastIndexOf -1, so the whole name is returned as the extension.
	if ((FileName == null) || (FileName.equals("")))
		return defaultExtension;
	else 
		return FileName.substring(FileName.lastIndexOf('.') + 1);
}

public String getFileName() {
	return FileName;
}
/**
 * Checks the data files from the tracked one up to today's for unread data.
 */
public boolean getNewData() {
	
	boolean status = false;
	// Restarts from the persisted position rather than from the in-memory one.
	load();
	String currentCounter = getFileCounter();
	
	//The tracked data file is from a later date than today.
	//Switch to the file for today.
	if (KEG_Date.isAfterToday(FileName)) {
		FileName = getDefaultFileName();
		currentCounter = new String();
		setFileCounter(currentCounter);
		save();
	}

	// Computed once and used as the loop's stop marker.
	String defaultFileName = getDefaultFileName();

	do {		
		String logPath = parent.getLogPath();
		File file =	new File(logPath, FileName);
		if (parent.isDebug()) {
			KEG_Message.putLog("MSG_CTR000","KEGC_Tracker: Checking " + file + " for new data");
		}		
		// Does it exist,
		if (file.exists()) {
			
			// Good, then check for unread data.
			KEGC_DecryptStream decryptStream = null;
			try {
				decryptStream = new KEGC_DecryptStream(file.getAbsolutePath(), countByLine);
				// Set the position at the passed in location
				if (currentCounter.length() > 0)
					decryptStream.setPosition(currentCounter);
			
				// get Count Mode
				countByLine = decryptStream.isCountByLine();
			
				// get the next line		
				String line = decryptStream.readLine();
				// The stream only peeks here. The counter is not advanced, so the same line is
				// reported again until a caller moves the counter.
				try {
					decryptStream.close();
				}
				catch (IOException innerE) { 
					KEG_Message.putLog("MSG_CTR012",innerE.toString()); 
					parent.putStackTrace(innerE);
					status = false;
				}			

				if (line != null) {
					if (parent.isDebug()) {
						KEG_Message.putLog("MSG_CTR000","Found new data in " + FileName);
					}
					status = true; 
					// Leaves FileName on the file that has data, with its counter unchanged.
					break;
				}
			} catch (EOFException e) {
				try {
					decryptStream.close();
				}
				catch (IOException innerE) { 
					KEG_Message.putLog("MSG_CTR012",innerE.toString()); 
					parent.putStackTrace(innerE);
				}			
				
			} catch (FileNotFoundException e) {
				KEG_Message.putLog("MSG_CTR013",file.getAbsolutePath());
				status = false;
			} catch (Exception e) {
				KEG_Message.put ("MSG_CTR011", file.getAbsolutePath(), e.toString()); 
				parent.putStackTrace(e);
				try {
					if (decryptStream != null)
						decryptStream.close();
				}
				catch (IOException innerE) { 
					KEG_Message.put ("MSG_CTR012",innerE.toString()); 
					parent.putStackTrace(innerE);
				}			
			}						

		} else { // file does not exist
			if (parent.isDebug()) {
				KEG_Message.putLog("MSG_CTR000","File:" + file.getAbsolutePath() + " does not exist");
			}
		}	
		// If the tracked file is two days old, it is checked from the stored counter, and then the
		// next day's file and today's file are checked from their start.
		if (FileName.equals(defaultFileName)) 
			break;
		else {
			setNextDayFile(FileName);
			currentCounter = getFileCounter();
		}

	} while (true);

	// Saves even when nothing was found, so that advancing to today's file is persisted.
	save();
	return status;
}

public String getSchedule() {
	return schedule;
}
/**
 * Reads the tracker settings, falling back to today's file when none are usable.
 */
public synchronized void load() {

	try {
		File TrackerFile = new File (TrackerFileName);
		if (TrackerFile.exists()) {
			settings.load(TrackerFileName);
			FileName = settings.getProperty (FILENAME);
			counter = settings.getProperty(FILECOUNTER);
			countMode = settings.getProperty(COUNTBYLINE, NO);
			schedule = settings.getProperty(SCHEDULE, DEFAULT_SCHEDULE);
			defaultExtension = settings.getProperty(EXTENSION,getFileExtension());
			if (parent.isDebug()) {
				KEG_Message.putLog("MSG_CTR005",TrackerFileName, FileName, counter, countMode);
			}

			// A missing or future file name restarts at today's file with an empty counter. This
			// change stays in memory until the next save.
			if ((FileName == null) || (KEG_Date.isAfterToday(FileName))) {
				FileName = getDefaultFileName();
				counter = new String();
			} 
			if (parent.isDebug()) {
				KEG_Message.putLog("MSG_CTR007",FileName,String.valueOf(countByLine));
			}				
		} else {
			// No tracker file yet, so save creates it with today's file and an empty counter.
			KEG_Message.put("MSG_CTR010", TrackerFile.getAbsolutePath());
			FileName = getDefaultFileName();
			counter = new String();
			save();
		}

	} catch (IOException e) {
		// A failed read gets the same fallback as a missing tracker file.
		KEG_Message.put ("MSG_CTR009", e.toString()); 
		FileName = getDefaultFileName();
		counter = new String();
		save();
	}
}

public synchronized void save() {
	// Writes four keys; the count mode is not among them.
	settings.put ( FILENAME, FileName); 
	settings.put (FILECOUNTER, counter);
	settings.put (SCHEDULE, schedule);
	settings.put (EXTENSION, defaultExtension);
	if (parent.isDebug()) {
		KEG_Message.putLog("MSG_CTR006",TrackerFileName, FileName, counter, countMode);
	}
	settings.save(TrackerFileName, "Properties of Candle ETEWatch Manager");
}

public void setFileCounter(String currentCounter) {
	counter = currentCounter;
}

public void setFileName(String fileName) {
	FileName = fileName;
}

/**
 * Moves to the data file of the day after the given one and resets the counter.
 */
public void setNextDayFile(String currentFile) {
	
	Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));

	// currentFile must start with eight digits, or parsing throws. Here the month is converted
	// back to zero-based. The time-of-day fields keep the current time.
	calendar.set(Integer.parseInt(currentFile.substring(0,4)), 
					Integer.parseInt(currentFile.substring(4,6)) - 1, 
					Integer.parseInt(currentFile.substring(6,8)));
	Date date = calendar.getTime();
	long nextDay = date.getTime();
	// Adds one day in milliseconds. GMT has no daylight saving shift, so this always lands on the
	// next calendar date, for example day 31 rolling over to day 1 of the next month.
	nextDay += 86400000;
	Date nextDayDate = new Date(nextDay);
	calendar.setTime(nextDayDate);

	Integer day =  new Integer(calendar.get(Calendar.DATE));
	Integer month = new Integer(calendar.get(Calendar.MONTH) + 1);
	Integer year = new Integer(calendar.get(Calendar.YEAR));;
	
	// Taken from the current FileName before it is overwritten, so the next file keeps the same
	// extension.
	String extension = getFileExtension();
	this.FileName = year.toString() 	+ nf.format(month) + nf.format(day);
	this.FileName = this.FileName + "." + extension;
	// The new file is read from its start.
	this.counter = new String();
	
	date = null;
	if (parent.isDebug()) {
		KEG_Message.putLog("MSG_CTR003",this.FileName);
	}						
	
}

public void setTodayFile() {
	FileName = getDefaultFileName();
	counter = new String();
	if (parent.isDebug()) {
		KEG_Message.putLog("MSG_CTR004",FileName);
	}
}
}
