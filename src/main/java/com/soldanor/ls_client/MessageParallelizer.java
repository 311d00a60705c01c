package com.soldanor.ls_client;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * This class handles parallelization of the ManagedMessages sendings,
 * according to the current batching logic:<ul>
 * <li>The first message is sent to the server as any other request
 * <li>Each message requested in series is queued instead of being sent.
 * <li>When the parallelization phase ends, one message is polled from the queue and
 * sent.
 * <li>When one polled message has been fully sent, the next one is polled.
 * <li>When all polled messages have been sent, the queue is emptied.
 * </ul>
 */
class MessageParallelizer implements BatchListener {

  /**
   * EMPTY: nothing queued. BATCHING: messages waiting to be batched. SENDING: a batch is closed
   * and its messages are being sent.
   */
  private static final int EMPTY = 1;
  private static final int BATCHING = 2;
  private static final int SENDING = 3;
  
  /**
   * Daemon threads, so pending send tasks never keep the JVM alive.
   */
  private static final ExecutorService threadPool = Executors.newCachedThreadPool(
      new ThreadFactory() {
        public Thread newThread(final Runnable r) {
          final Thread t = new Thread(r, "SendMessage thread");
          t.setDaemon(true);
          return t;
        }
      });
  
  private ConcurrentLinkedQueue<MessageManager> queue = new ConcurrentLinkedQueue<MessageManager>();
  private int status = EMPTY;
  private int waitingToBeBatched = 0;
  private int batched = 0;
  private BatchMonitor monitor;
  private ServerManager manager;
  
  public MessageParallelizer(BatchMonitor monitor, ServerManager manager) {
    
    this.monitor = monitor;
    monitor.setListener(this);
    this.manager = manager;
  }

  /*
   * This method must be called to enqueue a new message to be sent in series.
   */
  void enqueueMessage(MessageManager msg, int phase) throws PhaseException {
    
    synchronized(this) {
      if (status == EMPTY) {
        status = BATCHING;
      }
      queue.add(msg);
      waitingToBeBatched++;
      // Only the first waiting message starts a batch task; the rest follow as each one is
      // batched.
      if (waitingToBeBatched == 1) {
        batchMessage();
      }
    }
  }
  
  /**
   * This method is called when a message has been batched.
   * Starts waiting for a new one.
   */
  public synchronized void onMessageBatched() {
    
    waitingToBeBatched--;
    batched++;
    // Starts the task for the next queued message; it does nothing when the queue is empty.
    batchMessage();
    if (status == BATCHING && waitingToBeBatched == 0) {
      // no others are to be batched
      prepareCloseBatch();
      status = SENDING;
    }
  }

  /**
   * This method is called by sending threads.
   * This method handles the case when messages are asynchronously sent
   * while new ones are batched.
   */
  synchronized void onProcessed() {
    
    batched--;
    // Counts: batched messages not yet processed and messages queued but not batched. Both zero
    // means idle.
    if (batched == 0 && waitingToBeBatched == 0) {
      status = EMPTY;
    } else if (batched > 0) {
      prepareCloseBatch();
      status = SENDING;
    } else {
      // batched == 0
      // back to batching phase
      status = BATCHING;
    }
  }
  
  void prepareCloseBatch() {
    
    threadPool.submit(new Thread() {
      
      public void run() {
        
        // Synchronized on the monitor so the check for pending work and closing the batch happen
        // together.
        synchronized (monitor) {
          if (!monitor.isEmpty()) {
            manager.closeMessageBatch();
            try {
              // A limit of 0 is passed when the new batch section is opened.
              manager.batchMessageRequests(0);
            } catch (PhaseException e) {
              // ignore
            }
          }
        }        
      }
    });
  }
  
  synchronized void batchMessage() {
  
    // Each task sends one message; onProcessed runs only when a message was polled, so the
    // counters stay matched to real sends.
    threadPool.submit( new Thread() {
      
      public void run() {
        
        MessageManager msg = queue.poll();
        if (msg != null) {
          try {
            manager.sendMessage(msg,msg.getProg());
          } catch (PhaseException e) {
            // ignore
          } catch (PushConnException e) {
            // ignore
          } catch (PushServerException e) {
            // ignore
          } catch (PushUserException e) {
            // ignore
          } catch (SubscrException e) {
            // ignore
          } finally {
            onProcessed();
          }
        }
      }
    });
  }
}
