package com.soldanor.ls_client;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Non-pooling version of HttpProvider. 
 */
class HttpProvider {

  /**
   * Specifies if asynchronous I/O should be used to read
   * notifications.
   */
  public static boolean asyncEnabled;

  /**
   * Quick method for getting a System property.
   */
  private static String getProp(String prop) {
    // A security manager may forbid reading system properties; that case reads as unset, so async
    // I/O stays off.
    try {
      return System.getProperty("soldanor.client."+prop);
    } catch (AccessControlException e) {
      return null;
    }
  }
  
  static {
    // Only the text "true", in any case, turns async reading on; any other value or no value
    // leaves it off.
    String async = getProp("asyncIO");
    asyncEnabled =
      async != null && async.equalsIgnoreCase("true");
  }
  
  private static Logger streamLogger = Logger.getLogger("com.soldanor.ls_client.stream");
  private static Logger protLogger = Logger.getLogger("com.soldanor.ls_client.protocol");
  
  private String request;
  
  private String address;

  /**
   * This interface wraps a listener receiving the requested useful content
   * for asynchronous streams. The consume() method will be called each 
   * time a line is received.
   */
  interface LineConsumer {
    /**
     * Called when a new complete line has been received.
     */
    boolean consume();
  }
  
  /**
   * This interface wraps a simple asynchronous stream reader.
   */
  interface AsyncStream {
    /**
     * Returns the line reading stream.
     * Be careful, methods of this stream must be called only from within
     * the consume() method of a LineConsumer.
     */
    public MyLineReader getLineReader();
    
    /**
     * Sets the listener for new lines. This method can be called
     * at any time to set/change the current listener. However
     * when the consume() method is called on the listener, an extract
     * call to this method (i.e. the SAME LineConsumer object, not an
     * equals() or compareTo() match) is needed to let the underlying
     * engine continue with notification.
     */
    public void startAsync(LineConsumer cons);
  }
  
  /**
   * This interface wraps an asynchronous connection.
   */
  interface AsyncConnection {
    
    /**
     * This will connect to the specified address.
     */
    public void connect(InetSocketAddress addr) throws IOException;
    
    /**
     * This will retrieve current asynchronous output stream.
     */
    public OutputStream getOutputStream() throws IOException;
    
    /**
     * This will retrieve current asynchronous input stream.
     */
    public InputStream getInputStream() throws IOException;
    
    /**
     * This will disconnect the asynchronous connection.
     */
    public void disconnect() throws IOException;
  }
  
  /**
   * Looked up once on first async use and then shared by all providers; volatile so other threads
   * see the cached Method without locking.
   */
  private static volatile Method asyncConnfactoryMethod = null;
  
  /**
   * Creates a provider for a certain server.
   */
  HttpProvider (String addr) {
    address = addr;
  }
  
  /**
   * Adds a new line to be posted.
   */
  protected boolean addLine (HashMap<String, String> params, int maxSize) throws IOException {
    // Lines are joined with CRLF, so one POST body can carry several command lines, for instance
    // "a=1&b=2\r\nc=3".
    String parameters = hashToString(params);
    String newReq;
    if (request == null) {
      newReq = parameters;
    } else {
      // multiple lines needed for the Connection.sendMessage
      newReq = request + "\r\n" + parameters;
    }
    boolean ret;
    // A maxSize of zero or less means no limit. On refusal the pending request is left as it was,
    // so the caller can post it and start a new one with this line.
    if (maxSize <= 0 || newReq.length() <= maxSize) {
      request = newReq;
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }
  
  /**
   * Performs the data posting after a connection is established.
   * Then it retrieves the notification stream.
   */
  private HttpURLConnection sendPost() throws IOException {
    streamLogger.finer("Opening connection to "+address);
    URL url = new URL(address);
    HttpURLConnection con = (HttpURLConnection)url.openConnection();
    if (con == null) {
      streamLogger.finer("Failed connection to "+address);
      throw new IOException ("Connection failed");
    }
    con.setRequestMethod("POST");
    con.setUseCaches(false);
    con.setDoOutput(true);
    con.setDoInput(true);
    con.setAllowUserInteraction(false);
    // Opening the output stream sends the request; a POST with no lines still goes out with an
    // empty body.
    final DataOutputStream out = new DataOutputStream(con.getOutputStream());
    if (request != null) {
      if (streamLogger.isLoggable(Level.FINEST)) {
        streamLogger.finest("Posting data: "+request);
      }
      out.writeBytes(request);
    }
    out.flush();
    out.close();
    return con;
  }  
  
  /**
   * Performs the data posting after a connection is established.
   * Then it retrieves the notification stream.
   */
  private AsyncConnection sendPostForAsync() throws IOException {
    streamLogger.finer("Opening connection to "+address);
    URL url = new URL(address);
  
    // A URL without an explicit port (getPort returns -1) uses its scheme's default port.
    InetSocketAddress isa = new InetSocketAddress(url.getHost(),
        url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
    AsyncConnection con;
    try {
      if (asyncConnfactoryMethod == null) {
        // The proxy class is loaded by name so this class still loads on runtimes without the
        // async socket classes.
        String name = getClass().getPackage().getName()+".MyAsyncConnectionProxy";
        final Class<?> asyncConnProxyClass = Class.forName(name);
        
        asyncConnfactoryMethod = asyncConnProxyClass.getDeclaredMethod("getInstance");
      }
      // getInstance is called as a static method, so a new connection object comes from each call.
      Object asyncConnProxy = asyncConnfactoryMethod.invoke(null);
      con = (AsyncConnection) asyncConnProxy;
      
    } catch (Throwable t) {
      // Either Class.forName, .getDeclaredMethod or .invoke 
      // will throw an error if current Java 
      // runtime does not include the needed classes.
      throw new IOException("Asynchronous sockets handlers not included");
    }
    
    con.connect(isa);
    final DataOutputStream out = new DataOutputStream(con.getOutputStream());

    // write POST
    out.writeBytes("POST "+url.getPath()+" HTTP/1.0\r\n");
    // Only the POST line, the length and the blank line are written, with no Host header. The
    // length counts chars, which matches the bytes only because writeBytes keeps the low byte of
    // each char and the URL-encoded body is ASCII.
    out.writeBytes("content-length: " + request.length() + "\r\n");
    out.writeBytes("\r\n");
    if (streamLogger.isLoggable(Level.FINEST)) {
      streamLogger.finest("Posting data: "+request);
    }
    // Here request must be non-null; unlike sendPost, a missing request fails with a
    // NullPointerException.
    out.writeBytes(request);
    out.flush();
    
    return con; 
  }
  
  /**
   * This method combines addLine and connectAndGetAnswer functions.
   */
  InputStream doPost (HashMap<String,String> params, boolean forAsync) throws IOException {
    // Size limit zero, so the line is always accepted.
    addLine(params, 0);
    return connectAndGetAnswer(forAsync);
  }
  
  /**
   * This method issues a POST to the specified address and obtains the
   * notification stream.
   */
  protected InputStream connectAndGetAnswer(boolean forAsync) throws IOException {
    InputStream rin;
    // Both the caller's request and the global switch must ask for async; otherwise the blocking
    // HttpURLConnection path is used.
    if (forAsync && asyncEnabled) {
      AsyncConnection con = sendPostForAsync();
      try {
        rin = con.getInputStream();
      } catch (IOException e) {
        // If the answer stream can't be opened the connection is released before rethrowing, so a
        // failed attempt leaves no open socket.
        con.disconnect();
        throw e;
      }
    } else {
      HttpURLConnection con = sendPost();
      try {
        rin = con.getInputStream();
      } catch (IOException e) {
        con.disconnect();
        throw e;
      }
    }
    return rin;
  }

  /**
   * Converts the parameter table into a 
   * line of text to be posted through a socket.
   */
  private String hashToString (HashMap<String, String> parameters) throws IOException {
    StringBuffer out = new StringBuffer();
    Iterator<String> i = parameters.keySet().iterator();
    while (i.hasNext()) {
      String name = i.next();
      String value = parameters.get(name);
      // A null value is sent as an empty value, e.g. "name=", not left out.
      if (value == null) {
        value = "";
      }
      try {
        // Only values are URL-encoded; names are written as given. Pairs follow HashMap iteration
        // order, which is not fixed.
        value = URLEncoder.encode(value,"UTF-8");
      } catch (Exception e) {
        protLogger.log(Level.FINER, "Error sending command", e);
        throw new IOException("Encoding error");
      }
      // An '&' goes before each pair except the first, so an empty map gives an empty string.
      if (out.length() != 0) {
        out.append("&");
      }
      out.append(name);
      out.append("=");
      out.append(value);
    }
    return out.toString();
  }
}
