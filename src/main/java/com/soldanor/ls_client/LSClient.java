package com.soldanor.ls_client;

import java.util.logging.Logger;

/**
 * This class is the API class of the client.
 */
public class LSClient {

  private static Logger actionsLogger = Logger.getLogger("com.soldanor.ls_client.actions");
  
  private final Object stateMutex = new Object();
  /**
   * Raised on every open and close. A connection whose phase no longer matches was overtaken and
   * must be closed, not installed.
   */
  private int phase = 0;
  private ServerManager connManager;
  private ConnectionListener connListener; 
  private MyServerListener asyncListener; 
  /**
   * Set while a StreamSense probe or polling client owns the session; then every call is handed on
   * to it.
   */
  private LSClient subClient = null;
  private boolean sendMessageAutoBatchingEnabled = true;

  /**
   * This method starts a new connection with the Server.
   * Parameters of this connection are specified in the 
   * ConnectionInfo class.
   * Other connections are closed.
   * The new connection is discarded if the phase has changed
   * in the meantime.
   * @throws PushConnException 
   * @throws PushServerException 
   * @throws PushUserException 
   */
public void openConnection(ConnectionInfo info, ConnectionListener listener) throws PushConnException, PushServerException, PushUserException {
  
    int currPhase;
    synchronized (stateMutex) {
      
      // Closing and taking a new phase under one lock means any open still in progress sees the
      // phase change and drops its result.
      closeConnection();
      currPhase = ++phase;
    }
    // use a clone object to isolate statuses if more connections are made
    final ConnectionInfo myInfo = (ConnectionInfo)info.clone();
  
    if (myInfo.enableStreamSense && ( !myInfo.isPolling ) ) {  // streamsense mode
      
  
      // some streaming
      final LSClient testClient = new LSClient();
      final ExtConnectionListener myListener = new ExtConnectionListener(listener);
      final ConnectionInfo mySubInfo = (ConnectionInfo)myInfo.clone();
      // The probe client must not run StreamSense itself, or it would recurse.
      mySubInfo.enableStreamSense = false;
    
      Thread connector = new Thread() {
        public void run() {
          try {
            testClient.openConnection(mySubInfo,myListener);
          } catch (Exception e) {
            // do nothing
          }
        }
      };
      connector.start();
  
      // The probe connects on its own thread while this thread waits to learn whether streaming
      // data came in time.
      boolean streamTimeout = myListener.waitStreamingTimeoutAnswer();
      if (!streamTimeout) {
        // stream works
        synchronized (stateMutex) {
          if (currPhase != phase) {
            myListener.abort();
            // Closed on another thread so this call doesn't block on tearing down the probe.
            asynchCloseConnection(testClient);
            return;
          }
          subClient = testClient;
        }
        // Buffered events go out only once the probe is installed as the sub-client, so a later
        // close reaches it.
        myListener.flushAndStart();
    
      } else {
        // shift session to polling mode
        
        myListener.abort();
        asynchCloseConnection(testClient);  // close probe
        
        synchronized (stateMutex) {
          if (currPhase != phase) {
            return;
          }
        }
        LSClient pollClient = new LSClient();
        myInfo.isPolling = true;
        // This call blocks; a close meanwhile moves the phase, so the result is checked again
        // below.
        pollClient.openConnection(myInfo,listener);
  
        synchronized (stateMutex) {
          if (currPhase == phase) {
            subClient = pollClient;
          } else {
            asynchCloseConnection(pollClient);
          }
        }
            
      } 
    } else {
      // no streamsense
          
      final MyServerListener serverListener = new MyServerListener(this,listener, currPhase);
      
      boolean ok = false;
      try {
        
        ServerManager newManager = new ServerManager(myInfo,serverListener);
    
        // Connect runs outside the lock so a slow connect doesn't block close or other calls.
        newManager.connect();
          
        ok = true;
        synchronized (stateMutex) {
          if (currPhase != phase) {
            // Overtaken by a later open or close; the new session is shut down and its tables told
            // of the unsubscribe.
            closeFlushing(newManager, serverListener, listener);
            return;
          }
          connListener = listener;
          asyncListener = serverListener;
          connManager = newManager;
        }
        // Started only after it is published, so a close racing with start finds the manager.
        newManager.start();
      } finally {
        if (!ok) {
          // When the connect fails the listener is still told of the close, given null as the
          // active listener.
          serverListener.onClosed(null);
        }
      }
    }
  }

  /**
   * Closes current connection with the server.
   * When a StreamSense subconnection is active, that one is closed.
   */
  public void closeConnection() {
    
    ConnectionListener activeListener = null; 
    ServerManager closingManager = null;
    MyServerListener closeListener = null;
    LSClient closingSubClient = null;
    
    synchronized (stateMutex) {
      // The phase goes up even when nothing is open, so an open still in progress is cancelled.
      ++phase;
      if (subClient != null) {
        closingSubClient = subClient;
        subClient = null;
      } else if (connManager == null) {
        return;
      } else {
        closingManager = connManager;
        activeListener = connListener; 
        closeListener = asyncListener;
        connManager = null;
        connListener = null; 
        asyncListener = null;
      }
    }
    if (closingSubClient != null) {
      // Closing recurses into the sub-client, whose own lock and phase handle its state.
      closingSubClient.closeConnection();
    } else {
      // Done outside the lock so listener callbacks can't deadlock against stateMutex.
      closeFlushing(closingManager, closeListener, activeListener);
    }
  }
  
private static void asynchCloseConnection(final LSClient testClient) {
  
    Thread closer = new Thread() {
      public void run() {
        testClient.closeConnection();
      }
    };
    closer.start();
  }
  
  private static void closeFlushing(ServerManager closingManager,
      MyServerListener closeListener, ConnectionListener activeListener) {
    
    // Tables still subscribed at close are told they are unsubscribed before the close event is
    // sent.
    TableManager[] zombieTables = closingManager.close();
    for (int i=0; i<zombieTables.length; i++) {
      TableManager info = (TableManager)zombieTables[i];
      info.notifyUnsub();      
    }
    closeListener.onClosed(activeListener);
  }

  /**
   * Retrieves the ServerManager (from the subclient in case we use StreamSense)
   * @throws SubscrException 
   */
  private ServerManager getConnManager() throws SubscrException {
    
    ServerManager connManager;
    synchronized (stateMutex) {
      if (subClient != null) {
        // Passed down to the sub-client, so with StreamSense the sub-client's manager is used.
        connManager = subClient.getConnManager();
      } else {
        if (this.connManager == null) {
          throw new SubscrException("Connection closed");
        } 
        connManager = this.connManager;
      }
    }
    return connManager;
  }
  

  /**
   * Retrieves the ConnectionListener (activeListener) (in case we use 
   * Stream Sense )
   * Returns null when the phase has already changed.
   */
  ConnectionListener getActiveListener(int currPhase) {
  
    ConnectionListener activeListener;
    synchronized (stateMutex) {
      if (subClient != null) {
        activeListener = subClient.getActiveListener(currPhase);
      } else if (currPhase == phase) {
        activeListener = connListener; 
      } else {
        activeListener = null;
      }
    }
    return activeListener;
  }

  /**
   * Sends a message to the server.
   * (see the Data Adapter Interface specification)
   */
  public void sendMessage (String message) throws PushConnException, PushServerException, PushUserException { 
  
    ServerManager currConnManager;    
    try {
      currConnManager = getConnManager();
    } catch (SubscrException e) {
      // With no session the message is dropped without any error.
      return;
    }
    try {
      currConnManager.sendMessage(message);
    } catch (PhaseException e) {
      // ignore
    }
  }

  /**
   * Sends a message to the server.
   * A listener is called when the message is fully sent or when an error
   * occurs.
   * This method is a bit complex, as it chooses between parallelized and simple processing.
   * @return the progressive number associated to the message.
   */
  public int sendMessage (MessageInfo message, SendMessageListener listener) throws  PushConnException, PushServerException, PushUserException {

    ServerManager currConnManager;
    try {
      currConnManager = getConnManager();
    } catch (SubscrException e) {
      // Zero is returned when no session is open or the send was overtaken.
      return 0;
    }
    int ret = 0;
    try {
      ret = currConnManager.sendMessage(new MessageManager(message,listener), 
          sendMessageAutoBatchingEnabled);
    } catch (PhaseException e) {
      // ignore
    } catch (SubscrException e) {
    }
    return ret;
  }

  /**
   * Changes constraints of the active connection.
   * @throws PushConnException 
   * @throws PushServerException 
   */
  public void changeConstraints (ConnectionConstraints values) throws PushConnException, PushServerException {

    ServerManager currConnManager;
    try {
      currConnManager = getConnManager();
    } catch (SubscrException e) {
      return;
    }
    try {
      currConnManager.changeConstraints(values);
    } catch (PhaseException e) {
      // ignore
    }
  }

  /**
   * Subscribes a table listening through an HandyTableListener.
   * Notice that the method may be blocked when lists of subscriptions are used.
   * @throws PushConnException 
   * @throws PushServerException 
   * @throws PushUserException 
   * @throws SubscrException 
   * @see SimpleTableInfo
   */
  public SubscribedTableKey subscribeTable (SimpleTableInfo table, HandyTableListener listener, boolean freq_lim) 
    throws SubscrException, PushServerException, PushUserException, PushConnException {

    ServerManager currConnManager = getConnManager();
    TableManager tableInfo = new FullTableManager(table, listener, freq_lim);
    try {
      // never asynch
      return currConnManager.subscrTable(tableInfo,true);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  /**
   * Subscribes a table listening through an HandyTableListener.
   * Notice that the method may be blocked when lists of subscriptions are used.
   * @throws PushConnException 
   * @throws PushServerException 
   * @throws PushUserException 
   * @throws SubscrException 
   * @see ExtendedTableInfo
   */
  public SubscribedTableKey subscribeTable (ExtendedTableInfo table, HandyTableListener listener, boolean freq_lim) 
    throws SubscrException, PushServerException, PushUserException, PushConnException {

    ServerManager currConnManager = getConnManager();
    TableManager tableInfo = new FullTableManager(table, listener, freq_lim);
    try {
      // never asynch
      return currConnManager.subscrTable(tableInfo,true);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  /**
   * Subscribes a set of items listening through an HandyTableListener.
   * Notice that the method may be blocked when lists of subscriptions are used.
   * @return SubscribedTableKey[], for parity with subscribeTable
   * @throws PushConnException 
   * @throws PushServerException 
   * @throws PushUserException 
   * @throws SubscrException 
   * @see ExtendedTableInfo
   */
  public SubscribedTableKey[] subscribeItems (ExtendedTableInfo items, HandyTableListener listener) 
    throws SubscrException, PushServerException, PushUserException, PushConnException {

    ServerManager currConnManager = getConnManager();
    VirtualTableManager tableInfo = new VirtualTableManager(items, listener);
    try {
      // never asynch
      return currConnManager.subscrItems(tableInfo,true);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }
  
  /**
   * Unsubscribes a table whose corresponding TableInfo objects 
   * was subscribed through subscribeTable method.
   * A SubscrException is thrown when the table is no longer
   * attached, e.g. because it has already been unsubscribed,
   * or when the connection has been closed.
   * @throws SubscrException 
   * @throws PushServerException 
   * @throws PushConnException 
   * @see #unsubscribeTables
   */
  public void unsubscribeTable (SubscribedTableKey tableKey) throws SubscrException, PushServerException, PushConnException {
    
    ServerManager currConnManager = getConnManager();
    if (tableKey.getKeyValue() != null) {
      SubscribedTableKey[] tableKeys = new SubscribedTableKey[1];
      tableKeys[0] = tableKey;
      TableManager[] infos = currConnManager.detachTables(tableKeys);
      // The key was not attached; an empty unsubscription request is still sent before the error.
      if (infos[0] == null) {
        // table already detached;
        // still issue an empty unsubscription request
        try {
          currConnManager.unsubscrTables(new SubscribedTableKey[0],true);
        } catch (PhaseException e) {
          // ignore
        }

        throw new SubscrException("Table not found");
      }
      // Listeners are notified before the request goes out, so they hear of it even if the send
      // fails.
      infos[0].notifyUnsub();
      try {
        currConnManager.unsubscrTables(tableKeys,true);
      } catch (PhaseException e) {
        throw new SubscrException("Connection closed");
      }
    } 
  }

  /**
   * Unsubscribes several tables.
   * @see #unsubscribeTable
   */
  public void unsubscribeTables (SubscribedTableKey tableKeys[]) throws SubscrException, PushServerException, PushConnException {
      
    ServerManager currConnManager = getConnManager();
    TableManager[] infos = currConnManager.detachTables(tableKeys);
    int found = 0;
    for (int i = 0; i < infos.length; i++) {
      if (infos[i] != null) {
        infos[i].notifyUnsub();
        found++;
      }
    }
    // Only keys that were still attached are sent; detached ones are skipped without error.
    SubscribedTableKey[] foundTableKeys = new SubscribedTableKey[found];
    int curr = 0;
    for (int i = 0; i < infos.length; i++) {
      if (infos[i] != null) {
        foundTableKeys[curr] = tableKeys[i];
        curr++;
      }
    }

    try {
      currConnManager.unsubscrTables(foundTableKeys,true);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  /**
   * Unsubscribes a table. 
   * If the table key has no value no action is performed.
   * @throws PushServerException 
   * @throws SubscrException 
   * @throws PushConnException 
   * 
   * @see #unsubscribeTable
   */
  public void forceUnsubscribeTable (SubscribedTableKey key) throws SubscrException, PushServerException, PushConnException {
         
    ServerManager currConnManager = getConnManager();
    if (key.getKeyValue() != null) {
      SubscribedTableKey[] tableKeys = new SubscribedTableKey[1];
      tableKeys[0] = key;
      try {
        // false skips the detach step, so the server request goes out even for a table no longer
        // held here.
        currConnManager.unsubscrTables(tableKeys,false);
      } catch (PhaseException e) {
        throw new SubscrException("Connection closed");
      }
    } 
  }

  /**
   * Sends the first requests in series.
   * not only the successive reqs are sent to the server,
   * but also subsequent responses are waited within the same 
   * socket. At the end a "close batch" request is issued and all responses
   * are asyncronously made. 
   * @throws SubscrException 
   */
  public void batchRequests(int lim) throws SubscrException {
    
    ServerManager currConnManager = getConnManager();
    try {
      currConnManager.batchRequests(lim);
    } catch (PhaseException e) {
      throw new SubscrException("Connection closed");
    }
  }

  /**
   * Must be called to abort the service of the request issued 
   * by a batchRequests.
   */
  public void unbatchRequest() {
    
    try {
      ServerManager currConnManager = getConnManager();
      currConnManager.unbatchRequest();
    } catch (SubscrException e) {
      actionsLogger.finer("Unbatch request received with no open session");
    }
  }  
  
  /**
   * Must be called to close the batch section opened with a batchRequests.
   */
  public void closeBatch() {
   
    try {
      ServerManager currConnManager = getConnManager();
      currConnManager.closeBatch();
    } catch (SubscrException e) {
      // The message says "Unbatch" though this is the closeBatch path.
      actionsLogger.finer("Unbatch request received with no open session");
    }
  }
  
}
