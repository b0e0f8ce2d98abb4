/*
 * Callbacks for image downloads: a Bitmap on success, or an error kind and message, each with the
 * caller.
 */
package se.talvizo.netwrapper;

import android.graphics.Bitmap;

public interface NetWrapperImageListener
{
  public void imageDownloaded(Object caller, Bitmap image);
  public void imageDownloadError(NetWrapper.NetWrapperError error, Object caller, String errorMessage);
  
}
