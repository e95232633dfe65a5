import com.rallanix.art.common.KEG_InstanceManager;
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_Parent;
import com.rallanix.art.common.KEG_ResourceTable;
import com.rallanix.art.encryption.DecryptStream;
import com.rallanix.art.encryption.EncryptStream;

import java.io.EOFException;
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each entry is one "Name^Port^Token" string, kept in this Vector and written encrypted, one entry
 * per line, to deleteserver.lst.
 */
public class KEGC_DeleteServerList extends Vector implements KEG_ResourceTable {


	public static String ID = 
		"@(#) $Header: /aimcvs/root/keg/KEGC_DeleteServerList.java,v 1.1.1.1 2004/09/03 16:35:27 devuser Exp $";

	public static String MAINT = 
		"@(#) DCR861";

	public static String CID = KEGC_DeleteServerList.class.getName();


	/* File Name for the DeleteServer list data */
	public static final String DELETE_SERVER_LIST_FILE = "deleteserver.lst";
	
	/* Encrypt out handle used to write to the file */
	private EncryptStream serverOut;

	/* Parent KEG_Context used to call KEG_Message calls */
	private KEG_Parent parent;

	/* Flag set in open to keep from opening the file too many times */
	private boolean fileIsOpen = false;


	/**
	 * This flag is set by every add and by each line loaded; it is cleared only when remove leaves
	 * the list empty.
	 */
	public boolean moreDeleteServer = false;

  	/**
   	 *	Method to construct the list object, set the parent and load the deleteserver.lst file into a Vector
    	 */
    	public KEGC_DeleteServerList() {
	
		/* Create a Vector */
		super(5,2);
		
		/* Set Parent object to access KEG_Message */
		parent = KEG_InstanceManager.getContext();
		
		/* Load the Vector with any saved instances */
		load();
		
	}

	/**
 	 *	Method to add an entry to the list if it is not already present
 	 *
     *	@param 		Name		server name
     *	@param 		Port		server port
     *	@param 		Token		server token
 	 *
     *	@return 	boolean 	True if the entry was added, False if it already existed
 	 */
	public synchronized boolean add(String Name, String Port, String Token) {
		
		boolean rc = false;
		
		/* Does the entry exist in the list */
		if (find(Name,Port,Token)<0) {
			
			/* Add to the list */
			addElement(Name + "^" + Port + "^" + Token);
			
			/* Return True */
			rc = true;
			
	}
		// The flag is set on every call, whether or not the entry was new.
		moreDeleteServer=true;
		return rc;
        }

	/**
	 * 	Method to delete a file and open a new file to write new data
	 *
	 * 	returns 0 if file was opened ok
	 * 			or -1 if file was not opened ok
	 *
	 * 	@param fileName			name of the file to open
	 *
	 * 	@return	int			returns 0 if file was opened ok else -1
	 */
	protected synchronized int closeAndOpenFile (String fileName) {

		/* default to false */
		int rtCd = -1;

		try	{

			// A failure to close the old stream is reported but does not stop the file from being
			// recreated.
			if (fileIsOpen) {
				serverOut.close();
			}

		} catch (Exception e) {
			KEG_Message.put("MSG_CDX002", e.toString());
			parent.putStackTrace(e);
		}

		/* Set the FileIsOpen flag to false */
		fileIsOpen = false;

		/* Try to delete the file that is passed in the filename */
		try	{

			/* Get a handle and delete the file */
			File f = new File(fileName);
			// The result of delete is not checked; the new stream is opened either way.
			f.delete();

			/* Open a new write stream on the file */
			serverOut = new EncryptStream(fileName);

			/* Set the FileIsOpen flag to indicate that the file is open */
			fileIsOpen = true;

			/* set return code to ok */
			rtCd=0;

		} catch (Exception e)   {
			KEG_Message.put("MSG_CDX007", e.toString());
			parent.putStackTrace(e);
		}

		// On -1 fileIsOpen stays false, and save returns without writing.
		return rtCd;

	}

	/**
 	 *	Method to erase the DeleteServer file
	 *
 	 */
	public synchronized void erase() {
	
		try {
			
			if (fileIsOpen) {
				serverOut.close();
				fileIsOpen = false;
			}
			
		} catch (Exception e) {
			KEG_Message.put("MSG_CDX002",e.toString());
			parent.putStackTrace(e);
		}
		
		// If close threw above, the flag is still true and the file is left in place.
		if (!fileIsOpen)  {
			File f = new File (DELETE_SERVER_LIST_FILE);
			f.delete();
			/* Report that the file was erased */
			KEG_Message.put("MSG_CDX008");
		}

 	}
	
	/**
 	 *	Method to see if an entry exists in the list
	 *	
	 *	@param		Name		server name used in search
	 *	@param		Port		server port used in search
	 *	@param		Token		server token used in search
	 *
	 *	@return 	int 		index of the entry or -1 if not found
 	 */
	public synchronized int find(String Name, String Port, String Token) {
		
		int rc = -1;
		
		/* Loop trough the list */
		for (int i=0; i<size(); i++) {
		
			// The match is case-insensitive on the joined string, so "Host^80^abc" matches
			// "HOST^80^ABC".
			if (((String)elementAt(i)).equalsIgnoreCase(Name + "^" + Port + "^" + Token) ) {	
				rc=i;
				break;
			}
		}
		return rc;
	    }
	
	/**
 	 *	Method to return an entry from the list
 	 *
     *	@param	    Name		server name used in search
     *	@param	    Port		server port used in search
     *	@param	    Token		server token used in search
	 *
     *	@return 	String 		the entry or null if not found
     */
	public synchronized String get(String Name, String Port, String Token) {
	
		int rc = -1;
		String name = null;
		
		/* Find the entry */
		rc=find(Name,Port,Token);
		if (rc>=0) {
			// This is the stored string, which can differ in case from the arguments.
			name = (String)elementAt(rc);
		}
		return name;
        }
	
	/**
	 * 	Routine to return wheather there is More DeleteServer
	 *
	 *	@return		boolean		true if there is more deleteserver 	
	 */
	public synchronized boolean isMoreDeleteServer() {
	
		return moreDeleteServer;
	    }
	
	/**
 	 *	Method to load the deleteserver.lst file into a Vector
 	 */
	private synchronized void load() {
		
		String ln;
		DecryptStream dr = null;

		try {
			File f = new File(DELETE_SERVER_LIST_FILE);
			if (f.exists() ) {
				KEG_Message.put("MSG_CDX005");
				dr = new DecryptStream(DELETE_SERVER_LIST_FILE);
				try	{
		
				// A line with fewer than three "^" tokens throws NoSuchElementException in
				// nextToken. That is caught per line, so only that line is skipped.
				while ((ln = dr.readLine()) != null) {
					try	{
						StringTokenizer st = new StringTokenizer(ln, "^");
						// add drops duplicates, so a line repeated in the file loads once.
						add(st.nextToken(),
							st.nextToken(),
							st.nextToken());
						setMoreDeleteServer(true);
			
			} catch (Exception e)   {
						KEG_Message.put("MSG_CDX009",e.toString());
						parent.putStackTrace(e);
					}
		
				}

			} catch (EOFException e) {
				/* end of file reached */
			}
			
			// On a failure the outer catch closes dr instead.
			dr.close();
		
		     }
	} catch (Exception e) {
			KEG_Message.put("MSG_CDX001");
			parent.putStackTrace(e);
			try {
				if (dr != null) dr.close();
			} catch (Exception ce) {
				/* already closed */
			}
		}
	    }

	/**
 	 *	Method to remove an entry from the list
 	 *
     *	@param 		Name		server name
     *	@param 		Port		server port
     *	@param 		Token		server token
 	 *
     *	@return 	boolean 	True if successful, False if failed
 	 */
	public synchronized boolean remove(String Name, String Port, String Token) {
		
		boolean rc = false;
	    int tableIdx = -1;
		
		if ((tableIdx=find(Name,Port,Token))> -1) {
			removeElementAt(tableIdx);
			rc = true;
	}

      // Only an empty list clears the flag; removing one of several entries leaves it set.
      if (size()==0) moreDeleteServer=false;
   	  return rc;
        }

	/**
 	 *	Method to write all entries of the list to the deleteserver.lst file.
 	 */
	public synchronized void save()	{

		// A non-empty list rewrites the whole file. An empty list deletes it, so load finds
		// nothing next time.
		try	{
			/* Does the size of the Vector exist (perhaps all entries have been
			   removed. If so, erase the file and don't write
			   anything to the file. */

			if (size()>0) {
			
					/* delete the old list file and open a new writestream */
					if (closeAndOpenFile(DELETE_SERVER_LIST_FILE) == 0)
					KEG_Message.put ("MSG_CDX003");
					else
					return;

					/* Get them	from enumeration	and	write them into	the	file */
					Enumeration lines =	elements();
				
				while (lines.hasMoreElements()) {
					String element = (String)lines.nextElement();
					// Written in the same "Name^Port^Token" form that load splits on "^".
					serverOut.writeLine (element);
					}

					/* Close the writestream	*/
					fileIsOpen = false;
					// The flag is cleared before close, so a close that throws still leaves it
					// false.
					serverOut.close();
				
			} else {
				erase();
			}
				
		} catch (Exception e) {
				KEG_Message.put("MSG_CDX004",e.toString());
				parent.putStackTrace(e);
			}
		}
	

	/**
	 * 	Routine to Set the specified whether want to check for DeleteServer
	 *
	 */
	public synchronized boolean setMoreDeleteServer(boolean state) {
	
		moreDeleteServer = state;
		return moreDeleteServer;
	   }
}
