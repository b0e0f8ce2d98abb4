/*
 * Receives postSoap's response stream, or an error kind, message and last HTTP status (-1 if
 * none).
 */
package se.talvizo.netwrapper;

import java.io.InputStream;

public interface NetWrapperListener
{
  public void result(InputStream result);
  public void error(NetWrapper.NetWrapperError error, String errorMessage, int statusCode);  
}
