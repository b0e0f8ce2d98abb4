/*
 * Sends SOAP 1.1 calls on a background thread and reports each outcome to a NetWrapperListener,
 * optionally showing a CustomDialog meanwhile. postSoap waits for connectivity through
 * checkInternet and tries up to connectionCount times. It passes the first property of a non-null
 * response to sendResult, or a failure kind to sendError. Both senders hop to the UI thread when
 * the context is an Activity, dismiss the dialog and then call the listener. Timeouts, retry count
 * and httpStatus are per-instance fields read by the worker thread.
 */
package se.talvizo.netwrapper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.client.CookieStore;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class NetWrapper
{
	private Context context_;
  
  private NetWrapperListener connectionListener_;

  public NetWrapper(Context c, NetWrapperListener connectionListener)
  {
    connectionListener_ = connectionListener;
    context_ = c;

    // Builds the dialog eagerly, so mProgressDialog is non-null for every later show and dismiss.
    initializeProgressDialog(context_);
  }

  public enum NetWrapperError
  {        
    NO_INTERNET, NO_DATA, REQUEST_TIMEOUT, ERROR, OUT_OF_MEMORY
  }
  
  private Object cookieLock = new Object();
  
  private int connectionTimeout = 15000;
  private int socketTimeout = 15000;
  private int internetTimeout = 5000;
	/**
	 * Total attempts per postSoap call, counting the first; the default of 1 means no retries.
	 */
	private int connectionCount = 1;
  private boolean showProgress = false;
  private boolean showRetries = false;
  
  private static CookieStore cookies;
	
	/**
	 * Set only from an HttpResponseException and never reset, so later errors report the previous
	 * status, or -1 if none occurred.
	 */
	private int httpStatus = -1;
  
  public CustomDialog mProgressDialog = null;
  
  /**
   * Polls every 100 ms until a connected network appears or internetTimeout ms pass, at most 50
   * checks with 5000, blocking the caller throughout. Any exception ends polling at once with
   * false.
   */
  public boolean checkInternet()
  {
    boolean hasConnection = false;
		int offlineTimer = 0;
    while (hasConnection == false && offlineTimer < internetTimeout)
    {
      try
      {
        ConnectivityManager connectivityManager = (ConnectivityManager) context_.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
        {
          hasConnection = true;
        }
        else
        {
          hasConnection = false;
        }                
      }
      catch (Exception e)
      {
        Log.v("NetWrapperDebug", "checkInternet exception: " + e.toString());
        hasConnection = false;
				offlineTimer = internetTimeout;
      } 
			
			if(!hasConnection)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
					Log.v("NetWrapperDebug", "checkonline thread sleep exception: " + e.toString());
				}
				
				offlineTimer += 100;
			}		
    }
    return hasConnection;
  }
  
  public void postSoap(final String url, final String nameSpace, final String methodName, final Vector<PropertyInfo> parameters, final ArrayList<HeaderProperty> headerProperty)
  {
		// showProgress defaults to false, so the dialog appears only after
		// setShowProgressDialog(true).
		if (showProgress) mProgressDialog.show();
    Thread myThread = new Thread()
    {
      public void run()
      {
        int connected = 0;
        // connected becomes 1 on a non-null response body and stops the loop; otherwise i runs
        // through every allowed attempt.
        for (int i = 1; connected == 0 && i <= connectionCount; i++)
        {
          try
          {
            if (i != 1 && showRetries) showRetryToast(i);
            if (checkInternet())
            {                    
              SoapObject soapObject = new SoapObject(nameSpace, methodName);
              for (PropertyInfo property : parameters)
              {
                soapObject.addProperty(property);
              }                    
              SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
              soapEnvelope.dotNet = true;
              soapEnvelope.setOutputSoapObject(soapObject);
              HttpTransportSE http = new HttpTransportSE(url, connectionTimeout);
              String methodNamespace;
              if (nameSpace.endsWith("/")) methodNamespace = nameSpace + methodName;
              else methodNamespace = nameSpace + "/" + methodName;
              http.call(methodNamespace, soapEnvelope, headerProperty);
              SoapObject response = (SoapObject) soapEnvelope.bodyIn;
              // A null body is reported as NO_DATA only on the last attempt; earlier ones retry
              // silently.
              if (response != null)
              {
                connected = 1;
                // Only the first property of the body is forwarded, as its string form encoded in
                // UTF-8.
                ByteArrayInputStream bis = new ByteArrayInputStream(response.getProperty(0).toString().getBytes("utf-8"));
                sendResult(bis);
              }
              else if (i == connectionCount) sendError(NetWrapperError.NO_DATA, context_.getString(R.string.netwrapper_error_no_data), httpStatus);
            }
            else
            {
              // Setting i to connectionCount lets the loop's i++ end it, so no retry follows a
              // missing connection.
              i = connectionCount;
              sendError(NetWrapperError.NO_INTERNET, context_.getString(R.string.netwrapper_error_no_internet), httpStatus); 
            }
          }
          catch (HttpResponseException e)
          {
						// HTTP errors are reported on every attempt where they occur, and the loop
						// keeps retrying.
						httpStatus = e.getStatusCode();
            sendError(NetWrapperError.ERROR, e.toString(), httpStatus);
          }
          catch (Exception e)
          {                    
            // Other exceptions stay silent until the final attempt, which reports their text.
            if (i == connectionCount) sendError(NetWrapperError.ERROR, e.toString(), httpStatus);
          }
        }
      }
    };
    myThread.start();
  }
  
  /**
   * If context_ is not an Activity the cast throws, activity stays null, and the listener runs on
   * the calling worker thread.
   */
  private void sendError(final NetWrapperError error, final String errorMessage, final int statusCode)
  {
    Activity activity = null;
    try
    {
      activity = (Activity)context_;
    }
    catch(Exception e){}
    
    try
    {
      if (activity != null)
      {
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              mProgressDialog.dismiss();
              connectionListener_.error(error, errorMessage, statusCode);
            }
            catch(Exception e)
            {
              Log.v("NetWrapperDebug", "sendError exception: " + e.toString());
            }
          }
        });
      }
      else
      {
        connectionListener_.error(error, errorMessage, statusCode);
        mProgressDialog.dismiss();
      }
    }
    catch(Exception e){Log.v("NetWrapperDebug", "sendError exception: " + e.toString());}
    
    dismissProgressDialog();
  }
    
  /**
   * Drains the stream to a string and rewraps it, so the listener gets a fresh stream at its
   * start. Being synchronized, it handles overlapping results on this instance one at a time.
   */
  private synchronized void sendResult(final InputStream is)
  {
		try
		{
			final String resultString = inputStreamToString(is);
			final InputStream readIs = new ByteArrayInputStream(resultString.getBytes());
			Activity activity = null;
			try
			{
				activity = (Activity)context_;
			}
			catch(Exception e){}

			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							mProgressDialog.dismiss();
							connectionListener_.result(readIs);
						}
						catch(Exception e)
						{
							Log.v("NetWrapperDebug", "sendResult exception: " + e.toString());
						}
					}
				});
			}
			else
			{
				try
				{
					connectionListener_.result(readIs);
					mProgressDialog.dismiss();
				}
				catch(Exception e)
				{
					Log.v("NetWrapperDebug", "sendResult exception: " + e.toString());
				}
			}
		}
		catch(Exception e){
			Log.v("NetWrapperDebug", "sendResult exception: " + e.toString());
		}
    
    dismissProgressDialog();
  }
  
   
  public void setConnectionTimout(int timeout)
  {
    connectionTimeout = timeout;
  }
  
  public void setSocketTimeout(int timeout)
  {
    socketTimeout = timeout;
  }
  
  public void setProgressDialogMessage(String message)
  {
    mProgressDialog.setMessage(message);
  }
  
  public void setShowProgressDialog(boolean state)
  {
    showProgress = state;
  }
  
  /**
   * context_ must be an Activity for the cast. The counter counts retries, not attempts: attempt 3
   * of 4 shows 2/3.
   */
  public void showRetryToast(final int connectionNro)
  {
    ((Activity)context_).runOnUiThread(new Runnable() 
    {
      @Override
      public void run()
      {
        try
        {
          Toast.makeText(context_, context_.getString(R.string.netwrapper_error_retry) + " " + (connectionNro-1) + "/" + (connectionCount-1), Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
          Log.v("NetWrapperDebug", "showRetryToast exception: " + e.toString());
        }
      }
    });
  }
  
  /**
   * Reads 1024-byte chunks until read returns -1, then decodes once with the platform default
   * charset. Any exception yields "" even after partial reads. Static synchronization allows one
   * conversion at a time across all instances.
   */
  public static synchronized String inputStreamToString(InputStream stream)
  {
    String result = "";
    try
    {
      byte[] bytes = new byte[1024];
      ByteArrayOutputStream x = new ByteArrayOutputStream();      
      int numRead = 0;
      
      while ((numRead = stream.read(bytes, 0, 1024)) >= 0)
      {
        // Bytes are gathered first and decoded once at the end, so multi-byte characters stay whole.
        x.write(bytes, 0, numRead);
      }
      
      result = x.toString();
    }      
    catch(Exception e)
    {
      Log.v("NetWrapperDebug", "inputStreamToString exception: " + e.toString());
    }
    return result;
  }
  
  /**
   * Back can cancel the dialog, but touches outside it cannot.
   */
  private void initializeProgressDialog(Context context)
  {
    mProgressDialog = new CustomDialog(context);
    mProgressDialog.setMessage(context.getString(R.string.netwrapper_loading_standard));
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setCancelable(true);
  }
  
  private void dismissProgressDialog()
  {
    try
    {
      mProgressDialog.dismiss(); 
    }
    catch(Exception e)
    {
      Log.v("NetWrapperDebug", "Exception dismissing progressdialog");
    }  
  }
}
