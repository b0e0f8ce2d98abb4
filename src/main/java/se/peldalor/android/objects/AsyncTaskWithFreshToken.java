/*
 * Base for background tasks that need a current access token. executeWithFreshToken asks AppAuth
 * to refresh the token if needed, stores it in Data.getInstance().mAccessToken and only then
 * starts the AsyncTask. With no context, no network or no saved auth state, it starts the task at
 * once and leaves the stored token alone. On a refresh error it logs details unless the code is 3
 * or 2002, keeps a non-empty token on code 3 and clears the stored token on any other code.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretPost;

import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.utils.LoggingUtil;

public abstract class AsyncTaskWithFreshToken<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Callers use this instead of execute; params reach execute unchanged, and the task starts
     * only after the token step, so doInBackground sees the stored token.
     */
    public void executeWithFreshToken(final Context context, final Params... params) {
        if (context == null || !Utility.getIsOnline(context)) {
            this.performExecute(params);
            return;
        }
        final AuthManager authManager = AuthManager.getInstance(context);
        AuthState authState = authManager.getAuthState();
        // Without auth state there is nothing to refresh, so the task runs with whatever token is
        // already stored.
        if (authState == null) {
            this.performExecute(params);
        } else {
            // ClientSecretPost sends the client secret in the token request body, as in the OAuth
            // client_secret_post method.
            ClientAuthentication clientAuth = new ClientSecretPost(authManager.getAuth().getClientSecret());
            authState.performActionWithFreshTokens(authManager.getAuthService(), clientAuth,
                    new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        // Building and sending the log is wrapped so that a failure there cannot
                        // stop the token update and task start below.
                        try {
                            int code = ex.code;
                            String error = ex.error == null ? "" : ex.error;
                            String errorDescription = ex.errorDescription == null ? "" : ex.errorDescription;
                            String message = ex.getMessage() == null ? "" : ex.getMessage();
                            String localizedMessage = ex.getLocalizedMessage() == null ? "" : ex.getLocalizedMessage();
                            String errorMessage = "performActionWithFreshTokens failed with code "
                                    + code
                                    + "\n"
                                    + "ErrorDescription: "
                                    + errorDescription
                                    + "\n"
                                    + "Message: "
                                    + message
                                    + "\n"
                                    + "LocalizedMessage: "
                                    + localizedMessage;
                            // AppAuth error codes 3 and 2002 are not reported
                            if (ex.code == 3) {
                                if (!TextUtils.isEmpty(accessToken))
                                    errorMessage = errorMessage + "\n"
                                            + "Continuing by setting token";
                                else
                                    errorMessage = errorMessage + "\n"
                                            + "Continuing without setting token";
                            }
                            if (ex.code != 3
                                    && ex.code != 2002)
                                LoggingUtil.sendLog(context, errorMessage, error);
                        } catch (Exception e) {
                            Log.e("AsyncTaskWithFreshToken", "Exception trying to send log");
                        }
                        // Code 3 with an empty token assigns nothing, so the token stored earlier
                        // stays in place.
                        if (ex.code == 3) {
                            if (!TextUtils.isEmpty(accessToken))
                                Data.getInstance().mAccessToken = accessToken;
                        } else {
                            Data.getInstance().mAccessToken = null;
                        }
                    } else {
                        // get access token
                        Utility.saveAuthState(context, authState);
                        // The refreshed state goes to Utility.saveAuthState before the task
                        // starts.
                        Data.getInstance().mAccessToken = accessToken;
                    }
                    performExecute(params);
                }
            });
        }
    }

    /**
     * The task starts only here; AsyncTask allows execute once per instance, so each instance must
     * pass through executeWithFreshToken only once.
     */
    private void performExecute(Params... params) {
        this.execute(params);
    }
}
