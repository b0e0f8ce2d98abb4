/*
 * Callback pair in which the status code arrives with the result stream instead of the error.
 */
package se.talvizo.netwrapper;

import java.io.InputStream;

public interface NetWrapperListenerV2
{
  public void result(int statusCode, InputStream result);
  public void error(NetWrapper.NetWrapperError error, String errorMessage);  
}
