package com.soldanor.ls_client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Provides a method to close a line reader.
 * This functionality is needed to close streams obtained
 * through an asynch underlying provider.
 */
class MyLineReader {

  private final BufferedReader impl;
  
  /**
   * Leaves impl null for subclasses that override readLine and close; calling these base methods
   * on such an instance fails.
   */
  protected MyLineReader() {
    
    impl = null;
  }
  
  public MyLineReader (InputStream ris) {
    
    // Uses the platform default charset.
    impl = new BufferedReader(new InputStreamReader(ris));
  }
  
  public MyLineReader (Reader r) {
    
    impl = new BufferedReader(r);
  }
  
  public String readLine() throws IOException {
    
    return impl.readLine();
  }
  
  public void close() throws IOException {
    
    impl.close();
  }
}
