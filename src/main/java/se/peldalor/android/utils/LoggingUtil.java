/*
 * Reports errors either to logcat or to a remote log collector, depending on whether the app is a
 * development build. The two exception helpers flatten an exception into multi-line text,
 * replacing null parts with empty strings, and pass it to sendLog. sendLog sends on a background
 * thread. Failures while building or sending are caught and at most logged locally.
 */
package se.peldalor.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthorizationException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import se.peldalor.android.objects.LiveDevUtil;

public class LoggingUtil {

    /**
     * A null exception logs nothing.
     */
    public static void sendException(Context context, String message, Exception exception) {

        if (exception == null) {
            return;
        }

        try {
            String errorMessage = exception.getMessage();
            if (errorMessage == null) {
                errorMessage = "";
            }

            String localizedErrorMessage = exception.getLocalizedMessage();
            if (localizedErrorMessage == null) {
                localizedErrorMessage = "";
            }

            // For message "Load failed" this yields three lines: the message, then "Message: ..."
            // and "LocalizedMessage: ...".
            String fullMessage = message + "\nMessage: " + errorMessage + "\nLocalizedMessage: " + localizedErrorMessage;

            // The stack field gets exception.toString(), which is the class name plus the message,
            // not a full stack trace.
            sendLog(context, fullMessage, exception.toString());

        } catch (Exception ignored) {
        }
    }

    /**
     * Flattens the AppAuth error's code, description and messages, plus its cause's message, into
     * one text; the stack field is sent empty.
     */
    public static void sendAuthorizationException(Context context, String message, AuthorizationException ex) {

        if (ex == null) {
            return;
        }

        try {
            // basic error
            String errorCode = "";
            if (ex.error != null) {
                errorCode = ex.error;
            }

            // The space is added only when there is a code, so the text reads "<code>
            // DetailedMessage: ..." or just "DetailedMessage: ...".
            if (!TextUtils.isEmpty(errorCode)) {
                errorCode += " ";
            }

            // inner error
            String innerMessage = "";
            try {
                Throwable cause = ex.getCause();
                if (cause != null) {
                    innerMessage = cause.getMessage();
                    if (innerMessage == null) {
                        innerMessage = "";
                    }
                }
            } catch (Exception ignored) {}

            String errorMessage = errorCode + "DetailedMessage: " + innerMessage;

            // full message
            String description = "";
            if (ex.errorDescription != null) {
                description = ex.errorDescription;
            }

            // code is a numeric field, stored as its decimal text.
            String code = String.valueOf(ex.code);

            String genericErrorMessage = ex.getMessage();
            if (genericErrorMessage == null) {
                genericErrorMessage = "";
            }

            String localizedErrorMessage = ex.getLocalizedMessage();
            if (localizedErrorMessage == null) {
                localizedErrorMessage = "";
            }

            String fullMessage = message + "\nCode: " + code + "\nErrorDescription: " + description + "\nMessage: " + genericErrorMessage + "\nLocalizedMessage: " + localizedErrorMessage + "\nError: " + errorMessage;

            sendLog(context, fullMessage, "");

        } catch (Exception ignored) {
        }
    }

    /**
     * In development builds, a non-null message goes only to logcat. Otherwise a non-empty message
     * is posted as JSON with Source, Message and Stack fields. A null context means nothing is
     * logged or sent.
     */
    public static void sendLog(Context context, final String message, final String stack) {

        if (context != null && LiveDevUtil.getIsDevelopment(context)) {
            if (message != null) {
                Log.e("LoggingUtil", message);
            }
        }


        if (context != null && !TextUtils.isEmpty(message) && !LiveDevUtil.getIsDevelopment(context)) {
            try {
                // The thread only builds the request; enqueue then runs the call on OkHttp's own
                // dispatcher, and the response is checked only to log a failure.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // A new client is built per call, with 120-second connect and write
                            // timeouts and a 60-second read timeout.
                            OkHttpClient okClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
                            JSONObject json = new JSONObject();
                            json.put("Source", "Android 2.62.0");
                            json.put("Message", message);
                            json.put("Stack", stack);
                            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
                            Request request = new Request.Builder().url("https://logcollector.example/Log/LogModel").post(body).build();
                            okClient.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Log.e("Error", "onFailure Failed to send logging");
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    if (response != null && !response.isSuccessful()) {
                                        Log.e("Error", "onResponse Failed to send logging");
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.e("Error", "Exception while logging");
                        } catch (OutOfMemoryError e) {
                            Log.e("Error", "OutOfMemory while logging");
                        }
                    }
                };
                thread.start();
            } catch (Exception e) {
                Log.e("Error", "Exception starting logging");
            } catch (OutOfMemoryError e) {
                Log.e("Error", "OutOfMemory starting logging");
            }
        }
    }

}
