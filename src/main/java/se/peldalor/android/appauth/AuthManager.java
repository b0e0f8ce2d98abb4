package se.peldalor.android.appauth;

import android.content.Context;
import android.net.Uri;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import se.peldalor.android.objects.Utility;

/**
 * Process-wide holder of the AppAuth objects: the client settings (Auth), the issuer's
 * configuration, the AuthorizationService and the AuthState. The state is kept in prefs
 * "AuthStateValue" through Utility.saveAuthState / getAuthState; logout clears those prefs and
 * sets instance to null, so the next getInstance starts without a state.
 */
public class AuthManager {
    /**
     * Public so logout can set it to null. The next getInstance then builds a new manager, which
     * reloads the state from prefs.
     */
    public static AuthManager instance;

    private final Context mContext;
    private final Auth mAuth;
    private final AuthorizationServiceConfiguration mAuthConfig;
    private final AuthorizationService mAuthService;
    private AuthState mAuthState;

    private AuthManager(Context context) {
        // The application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mAuth = new Auth(mContext);
        mAuthConfig = new AuthorizationServiceConfiguration(
                Uri.parse(mAuth.getAuthorizationEndpoint()),
                Uri.parse(mAuth.getTokenEndpoint()),
                null,
                Uri.parse(mAuth.getEndSessionEndpoint()));
        // Made with the application context, so it is not tied to any activity's life.
        mAuthService = new AuthorizationService(mContext);
        // Null when nobody has logged in with SSO (or after logout).
        mAuthState = Utility.getAuthState(mContext);
    }

    /**
     * Synchronized so that two threads asking at once share one instance and one state.
     */
    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }
        return instance;
    }

    /**
     * Null when no state is stored; callers then run without a token.
     */
    public AuthState getAuthState() {
        return mAuthState;
    }

    public AuthorizationService getAuthService() {
        return mAuthService;
    }

    public Auth getAuth() {
        return mAuth;
    }

    public AuthorizationServiceConfiguration getAuthConfig() {
        return mAuthConfig;
    }

    /**
     * Starts a new state from the result of the authorization request, the response or the
     * error, and stores it. With neither (an empty result) the state is left as it is.
     */
    public void setAuthState(AuthorizationResponse response, AuthorizationException ex) {
        // Both null means nothing came back; the old state, if any, stays in memory and in prefs.
        if (response == null && ex == null) {
            return;
        }
        // Replaces the whole state, dropping any earlier tokens. Token results are then added
        // through updateAuthState.
        mAuthState = new AuthState(response, ex);
        Utility.saveAuthState(mContext, mAuthState);
    }

    /**
     * Adds the result of the token exchange to the state and stores it.
     */
    public void updateAuthState(TokenResponse response, AuthorizationException ex) {
        if (response == null && ex == null) {
            return;
        }
        // Without a stored state, one is built from the configuration so that the token result is
        // not lost.
        if (mAuthState == null) {
            mAuthState = new AuthState(mAuthConfig);
        }
        // Saving right after the update keeps prefs in step with memory, so a new process starts
        // from the same state.
        mAuthState.update(response, ex);
        Utility.saveAuthState(mContext, mAuthState);
    }
}
