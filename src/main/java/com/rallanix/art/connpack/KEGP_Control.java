/*
 * Collects typed text records into a queue and delivers them to connection packs, which are agents
 * created by reflection. queueData works out, per record type, which configured packs accept that
 * type and registers one request per pack. The queue is sized from the largest queue size among
 * those packs. When the queue fills, or when a caller invokes sendData, each pack's agent is
 * loaded if needed, connected, handed every queued record whose type it accepts, and disconnected.
 * Packs whose calls fail in certain ways are dropped from the request list, and all messages go to
 * a parent reporter held in a static field.
 */
package com.rallanix.art.connpack;

import com.rallanix.art.common.KEG_Parent;

import java.lang.reflect.Constructor;
import java.util.Vector;

public class KEGP_Control {
  public static String ID = "@(#) $Header: /aimcvs/root/keg/com/rallanix/art/connpack/KEGP_Control.java,v 1.1.1.1 2004/09/03 16:36:42 devuser Exp $";
  public static String MAINT = "@(#) 862.006,1-317BV,1-5JVIZ";

  public static final int DEFAULT_QUEUE_SIZE = 1024;

  /**
   * Largest queue size seen among packs with requests; it sets the queue capacity whenever the
   * queue is allocated or rebuilt, and cpInfoMaxQueue is the pack that supplied it and is told
   * when the queue overflows.
   */
  private int originalQueueSize = 0;
  private KEGP_Info cpInfoMaxQueue = null;

  private final static String QUEUE_EXCEEDED_MSG = "Queue exceeded ";

  private String[] queueRecord;    // Array of input records
  private short[] queueRecordType; // Array of input record types
  /**
   * Cleared after the first allocation in queueData, so later calls never allocate there again;
   * rebuilding is left to handleEndOfQueue and resizeQueue.
   */
  private boolean needQueue = true;
  /**
   * Qindex is the next free slot and DQindex the next record to deliver; records between them are
   * pending, and both return to zero once the queue is drained.
   */
  private int Qindex = 0;          // index to insert data record
  private int DQindex = 0;         // index to dequeue data record
  /**
   * Set by queueData and never cleared here, so after the first record the early return in
   * sendData depends only on getData.
   */
  private boolean haveData = false;// have data to send to packs

  /**
   * Current record as loaded by dequeue; sendData reads record and recordType after each
   * successful dequeue.
   */
  protected String record;
  protected String[] recordField;
  protected short recordType = 0;

  private boolean classesLoaded = false;
  private boolean errorsToReport = false;
  private String errorText;
  private boolean getData = false;

  /**
   * connPackInfo lists every configured pack; connPackCP holds one KEGP_Request per pack that has
   * accepted some record type, matched by its index in connPackInfo.
   */
  private Vector connPackInfo = new Vector(0);
  private Vector connPackCP = new Vector(0);

  /**
   * Static, so every instance reports through the parent given to the most recently constructed
   * instance.
   */
  private static KEG_Parent parent;

  short lastRecordType = -1;

  public KEGP_Control (KEG_Parent parent) {
    this.parent = parent;

    connPackInfo = KEGP_ConnPack.getInstance().getConnPackInfo();
  }

  /**
   * Registers a request for each usable pack that accepts recordType, skipping packs already
   * registered by index, so repeated calls add no duplicates. A new request resets classesLoaded
   * so the next sendData loads its agent. getData is never reset, so the result stays true once
   * any pack has matched an earlier type, even if none matches this one.
   */
  public boolean buildRequests(short recordType) {
    for ( int i = 0; i < connPackInfo.size(); i++ ) {
      KEGP_Info connInfo = (KEGP_Info) connPackInfo.elementAt(i);
      if ( connInfo.isOK() ) {
        /*
         * Check if this connection pack wants this record type
         */
        if ( connInfo.checkRecordType(recordType) ) {
          getData = true;
          /*
           * Check to see if connection package already has
           * been placed into the request vector.
           */
          boolean alreadyExists = false;
          for ( int j = 0; j < connPackCP.size(); j++ ) {
            KEGP_Request request = (KEGP_Request) connPackCP.elementAt(j);
            if ( request.infoIdx == i ) {
              alreadyExists = true;
              break;
            }
          }
          /*
           * Add to connection pack request vector, if not already there
           */
          if ( !alreadyExists ) {
            // Example: packs with queue sizes 100 and 500 leave originalQueueSize at 500 and
            // cpInfoMaxQueue at the second pack; on a tie the first pack is kept.
            if ( connInfo.getQueueSize() > originalQueueSize ) {
              originalQueueSize = connInfo.getQueueSize();
              cpInfoMaxQueue = connInfo;
            }
            KEGP_Request request = new KEGP_Request(connInfo, i);
            connPackCP.addElement(request);
            classesLoaded = false; // its agent is loaded by the next sendData
          }
        }
      }
    }

    return getData;
  }

  /**
   * dequeue queued messages
   */
  public boolean dequeue() {
    // Returns true with the next pending record copied into record and recordType; once nothing is
    // pending it resets both indices and returns false, which ends the delivery loop in sendData.
    boolean moreRecs = false;
    if ( DQindex < Qindex ) {
      record = queueRecord[DQindex];
      recordType = queueRecordType[DQindex];
      moreRecs = true;
      DQindex += 1;
    } else {
      handleEndOfQueue(false);
    }   
    return moreRecs;
  }

  /*
   * getNewQueue
   */
  public void getNewQueue(int uqSize) {
    // Any records still held in the old arrays are lost, so the indices need to be reset before or
    // with this call.
    queueRecord = new String[uqSize];
    queueRecordType = new short[uqSize];
  }

  public boolean getRecords() {
     return getData;
  }

  /**
   * handleEndOfQueue
   */
  public void handleEndOfQueue(boolean newQ) {
    // Resets both indices, dropping any pending records; with newQ true the arrays are also
    // replaced by empty ones of originalQueueSize.
    recordField = null;
    DQindex = 0;
    Qindex = 0;
    if ( newQ ) {
      queueRecord = null; 
      queueRecordType = null; 
      getNewQueue(originalQueueSize);
    }
  }

  /**
   * loadClass
   */
  public KEGP_Interface loadClass(KEGP_Info connInfo) {

    /*
     * Get connection pack class name
     */
    String ccn = connInfo.getAgentClassName();
    Class aCallbackClass = null;

    try {
      // Builds the agent through its public constructor taking a KEGP_Global, passing the pack's
      // global object. Failure to find the class, find the constructor or construct is reported
      // through putText and yields null, which makes sendData drop the request.
      aCallbackClass = Class.forName(ccn);
    } catch (ClassNotFoundException cnfex) {
       putText("Unable to find Connection Package " + ccn + " " + cnfex.toString());
       putText("Connection Package execution failed for " + connInfo.getTitle());
       return null;
    }

    Class aCallbackClassArgs[] = new Class[1];

    /* 
     * Get KEGP_Global class
     */
    aCallbackClassArgs[0] = KEGP_Global.class;

    Constructor aConstructor = null;
		 
    try {
          aConstructor = aCallbackClass.getConstructor(aCallbackClassArgs);
    } catch (Exception ex) {
      putText("Unable to find constructor for class " + ccn + " " + ex.toString());
      putText("Connection Package " + connInfo.getTitle() + " will be disabled");
      return null;
    }

    final Object[] arguments = { connInfo.getGlobal() };
		  
    try { 
      return (KEGP_Interface)(aConstructor.newInstance(arguments));
    } catch (Exception ex) {
      putText("Unable to get new instance of Connection Package class "
                    + ccn + " " + ex.toString());
      putText("Connection Package execution failed for "
                    + connInfo.getTitle());
      return null;
    } 
  }

  public static void putText(String message) {
    // Works for any instance, because parent is static and set by the constructor.
    parent.putText ( message );
  }

  /**
   * queueData
   */
  public boolean queueData(short recordType, String record) {

    // Returns false without queuing when no pack has requested data; otherwise the record is
    // stored and true is returned.
    boolean queued = true; // return status

    // getData starts false, so the first record always builds requests; after that, requests are
    // rebuilt only when the record type changes.
    if ( lastRecordType != recordType || !getData ) { 
      lastRecordType = recordType;
      if ( !buildRequests(recordType) ) {
        return false;    // no connection pack requests data
      }
      // The queue takes originalQueueSize as it stands now; packs registered later with a larger
      // size only take effect when handleEndOfQueue rebuilds the queue.
      if ( needQueue ) {    // yes, allocate space and get initial values
        needQueue = false; // Force space allocation and variable initialization
                           // only once per instance.
        queueRecord = new String[originalQueueSize];
        queueRecordType = new short[originalQueueSize];
      }
    }

    haveData = true;

    // Example: with capacity 500, the 501st record finds Qindex at 500; sendData delivers the 500
    // pending records, the queue is rebuilt empty and this record goes into index 0. If sendData
    // returns before delivering, handleEndOfQueue still discards the pending records.
    if ( Qindex >= queueRecord.length ) {
      sendData();
      handleEndOfQueue(true);
      cpInfoMaxQueue.queueExceeded();
    }
    queueRecord[Qindex] = record;
    queueRecordType[Qindex] = recordType;
    Qindex += 1;

    return queued;
  }

  /**
   * Grows both arrays by increment while keeping their contents and both indices, so pending
   * records stay in place.
   */
  public void resizeQueue(int increment) {
    String[] previousQueueRecord = queueRecord;
    short[] previousQueueRecordType = queueRecordType;
    queueRecord = new String[queueRecord.length + increment];
    queueRecordType = new short[queueRecordType.length + increment];
    int copyLength = previousQueueRecord.length;
    System.arraycopy( previousQueueRecord, 0, queueRecord, 0, copyLength);
    copyLength = previousQueueRecordType.length;
    System.arraycopy( previousQueueRecordType, 0, queueRecordType, 0, copyLength);
  }

  /**
   * Dequeue and send data messages
   */
  public boolean sendData() {
    // Runs four passes in order: load missing agents, connect, send, disconnect. Returns false
    // when no pack has requested data, nothing has been queued, or every request has been dropped
    // by the end of a pass; otherwise true.
    boolean sent = true;

    if ( !getData || !haveData ) {
      return false;
    }

    /*
     * Instantiate object for each connection package that has none yet
     */
    if ( !classesLoaded ) {
      classesLoaded = true;
      // The index advances only when the element is kept, because removeElementAt shifts later
      // requests down one slot; each later loop uses the same pattern.
      for ( int i = 0; i < connPackCP.size(); ) {
        KEGP_Request request = (KEGP_Request) connPackCP.elementAt(i);
        // An agent already set on the request is reused, so only newly registered packs are
        // loaded.
        KEGP_Interface agent = request.cpUser != null ? request.cpUser : loadClass(request.cpInfo);
        if ( agent != null ) {
          request.setUser(agent);
          i += 1;
        } else
          connPackCP.removeElementAt(i);
      }
    }
    // Returning here or after the connect pass leaves pending records undelivered and the indices
    // unchanged.
    if ( connPackCP.size() == 0 )
        return false;;

    /*
     * Connect to repository
     */
    for ( int i = 0; i <  connPackCP.size(); ) {
      KEGP_Request request = (KEGP_Request) connPackCP.elementAt(i);
      try {
        // A KEGP_ConnectionPackException is only reported, so the pack still receives records; an
        // abort exception, or a remove flag already set on the request, drops it.
        request.cpUser.connect();
      } catch ( KEGP_ConnectionPackException ex ) {
        putText("KEGP_ConnectionPackException encountered in "
              + request.cpUser
              + ".connect() in Connection Pack "
              + request.cpInfo.getTitle());
        putText("Reason: " + ex.getMessage());
        putText("Record(s) will not be sent");
      } catch ( KEGP_ConnectionPackAbortException ex ) {
        putText("KEGP_ConnectionPackAbortException encountered in "
               + request.cpUser
               + ".connect() in Connection Pack "
               + request.cpInfo.getTitle());
        putText("Reason: " + ex.getMessage());
        putText("Record(s) will not be sent");
        request.remove = true;
               putText("Connection Pack "
               + request.cpInfo.getTitle()
               + " disabled, error count exceeded ");
      } catch ( Exception ex ) {
        putText(ex.toString()
               + " exception encountered in "
               + request.cpUser
               + ".connect() in Connection Pack "
               + request.cpInfo.getTitle());
        parent.putStackTrace(ex);
        putText("Record(s) will not be sent");
      }
      if ( request.remove )
        connPackCP.removeElementAt(i);
      else
        i += 1;
    }
    if ( connPackCP.size() == 0 )
          return false;;

    /*
     * Send records to repositories
     */
    int conSend = connPackCP.size();
    // Records are drained even if every request is dropped part way through, in which case the
    // rest are dequeued and go nowhere; when the loop ends, dequeue has reset the indices.
    while ( dequeue() ) { 
      for ( int i = 0; i <  connPackCP.size(); ) {
        KEGP_Request request = (KEGP_Request) connPackCP.elementAt(i);
        // Disabled packs and packs that do not accept this record's type are skipped but kept, so
        // they are still disconnected.
        if ( request.cpInfo.getDisablePack() ) {
          i += 1;
          continue;
        }
        if ( !request.cpInfo.checkRecordType(recordType) ) {
          i += 1;
          continue;
        }
        try {
          // Any exception other than KEGP_ConnectionPackException drops the pack for the remaining
          // records of this call; buildRequests can register it again on a later change of record
          // type.
          request.cpUser.send(new Short(recordType), record);
        } catch ( KEGP_ConnectionPackException ex ) {
          putText("KEGP_ConnectionPackException encountered in "
                  + request.cpUser
                  + ".send() in Connection Pack "
                  + request.cpInfo.getTitle());
          putText("Reason: " + ex.getMessage());
          putText("Record(s) will not be sent");
        } catch ( KEGP_ConnectionPackAbortException ex ) {
          putText("KEGP_ConnectionPackAbortException encountered in "
               + request.cpUser
               + ".send() in Connection Pack "
               + request.cpInfo.getTitle());
          putText("Reason: " + ex.getMessage());
          putText("Record(s) will not be sent");
          request.remove = true;
          putText("Connection Pack "
               + request.cpInfo.getTitle()
               + " disabled, error count exceeded ");
        } catch ( Exception ex ) {
          request.remove = true;
          putText("Exception encountered in "
               + request.cpUser
               + ".send() in Connection Pack "
               + request.cpInfo.getTitle());
          parent.putStackTrace(ex);
          putText("Record(s) will not be sent");
        }
        if ( request.remove )
          connPackCP.removeElementAt(i);
        else
          i += 1;
      }
    }
    if ( connPackCP.size() == 0 )
      return false;

    /*
     * Disconnect from repositories
     */
    for ( int i = 0; i < connPackCP.size(); ) {
      KEGP_Request request = (KEGP_Request) connPackCP.elementAt(i);
      try {
        // The records have already been sent by now, and the method returns true after this pass
        // even if every request is dropped in it.
        request.cpUser.disconnect();
      } catch ( KEGP_ConnectionPackException ex ) {
        putText("KEGP_ConnectionPackException encountered in "
               + request.cpUser
               + ".send() in Connection Pack "
               + request.cpInfo.getTitle());
        putText("Reason: " + ex.getMessage());
        putText("Record(s) will not be sent");
      } catch ( KEGP_ConnectionPackAbortException ex ) {
        putText("KEGP_ConnectionPackAbortException encountered in "
               + request.cpUser
               + ".send() in Connection Pack "
               + request.cpInfo.getTitle());
        putText("Reason: " + ex.getMessage());
        putText("Record(s) will not be sent");
        request.remove = true;
        putText("Connection Pack "
               + request.cpInfo.getTitle()
               + " disabled, error count exceeded ");
      } catch ( Exception ex ) {
        request.remove = true;
        putText("Exception encountered in "
                + request.cpUser
                + ".disconnect() in Connection Pack "
                + request.cpInfo.getTitle());
        putText("Record(s) will not be sent");
      }
      if ( request.remove )
        connPackCP.removeElementAt(i);
      else
        i += 1;
    }
    return sent;
  }
}
