/*
 * Downloads a URL into a given file on a background thread that the constructor starts, then
 * reports the outcome to a listener on the activity's UI thread. The worker copies the stream in
 * 1024-byte chunks while the caller still exists and no cancel has been requested. Any run that
 * ends without success calls FilesUtil.removeAllFilesAndDirectory. ResultRunnable then chooses
 * cancelled, success or error, and sends nothing once the listener is null or the activity is
 * marked destroyed.
 */
package se.peldalor.android.objects;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import se.peldalor.android.utils.FilesUtil;

public class NetComDownload {
    private NetComDownloadListener mListener;
    private boolean mCancel;
    private GarleLiaActivity mActivity;

    public interface NetComDownloadListener {
        void success(File file);

        void error();

        void cancelled();
    }

    public NetComDownload(NetComDownloadListener listener, final GarleLiaActivity activity, final String urlStr, final File file) {
        this.mActivity = activity;
        this.mListener = listener;
        mCancel = false;

        // Returns before any thread starts when the listener or activity is null or the activity
        // is destroyed, so no callback is ever made.
        if (!callerExists())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    if (file != null) {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        URL url = new URL(urlStr);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        byte[] buffer = new byte[1024];
                        int bufferLength;

                        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        // The caller and cancel checks run before each read, so after cancel() or
                        // destruction the copy stops at the next chunk; a read returning 0 or -1
                        // also ends the loop.
                        while (callerExists() && !mCancel && (bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, bufferLength);
                        }
                        urlConnection.disconnect();
                        fileOutputStream.close();
                        // A full copy counts as success only if the caller is still there and no
                        // cancel arrived during the last chunk.
                        if (callerExists() && !mCancel)
                            success = true;
                    }
                } catch (Exception ignore) {
                } catch (OutOfMemoryError ignore) {
                }
                // Every non-success path leads here, including cancel, a null file, any exception
                // or an OutOfMemoryError.
                if (!success) {
                    FilesUtil.removeAllFilesAndDirectory(activity);
                }
                // run() is called directly on the worker thread; ResultRunnable itself posts the
                // callback to the UI thread.
                new ResultRunnable(file, success).run();
            }
        }).start();
    }

    private boolean callerExists() {
        return mListener != null && (mActivity != null && !mActivity.mDestroyed);
    }

    /**
     * Only sets the flag; the worker stops at its next loop check, and the listener then gets
     * cancelled() instead of success or error.
     */
    public void cancel() {
        mCancel = true;
    }

    private final class ResultRunnable implements Runnable {
        File mFile;
        boolean mSuccess;

        ResultRunnable(File file, boolean success) {
            mFile = file;
            mSuccess = success;
        }

        @Override
        public void run() {
            if (callerExists()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancel is checked first, so a cancel that comes after a complete
                        // download still reports cancelled() rather than success.
                        if (mCancel) {
                            mListener.cancelled();
                        } else if (mSuccess) {
                            mListener.success(mFile);
                        } else {
                            mListener.error();
                        }
                    }
                });
            }
        }
    }
}
