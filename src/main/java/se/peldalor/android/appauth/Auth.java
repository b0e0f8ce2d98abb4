package se.peldalor.android.appauth;

import android.content.Context;

import net.openid.appauth.ResponseTypeValues;

import se.peldalor.android.objects.LiveDevUtil;

/**
 * OAuth/OpenID Connect client settings of the app. The issuer is the one whose discovery document
 * LoginSelectionActivity fetches (https://auth.vendor.example, or https://auth-test.vendor.example
 * in development mode); the endpoints below are the ones that document lists.
 */
public class Auth {
    /**
     * No trailing slash: the endpoints append their paths directly to the issuer.
     */
    private static final String ISSUER_LIVE = "https://auth.vendor.example";
    private static final String ISSUER_DEV = "https://auth-test.vendor.example";

    private final String mIssuer;

    /**
     * The issuer follows the live/development setting at the time the object is made; the
     * setting only takes effect after a restart (the login screen says so).
     */
    public Auth(Context context) {
        mIssuer = LiveDevUtil.getIsDevelopment(context) ? ISSUER_DEV : ISSUER_LIVE;
    }

    public String getClientId() {
        // Must equal the client id registered at the issuer, like the secret.
        return "garlelia-android";
    }

    /**
     * The secret is a setting of the client registered at the issuer, sent with ClientSecretPost
     * at the token exchange and at every refresh. This is a plain placeholder value, not a key of
     * anything: it must match what the issuer has registered for the client.
     */
    public String getClientSecret() {
        return "garlelia-android-client-secret";
    }

    /**
     * Custom scheme handled by AppAuth's RedirectUriReceiverActivity (see AndroidManifest.xml).
     * The same URI is the post-logout redirect of the end-session request.
     */
    public String getRedirectUri() {
        // Must equal the redirect registered at the issuer and the scheme the manifest gives the
        // receiver activity, or the browser result never returns to the app.
        return "se.peldalor.android:/oauth2redirect";
    }

    public String getScope() {
        // offline_access asks for a refresh token, so the session can be renewed without a new
        // login.
        return "openid profile offline_access";
    }

    public String getResponseType() {
        // Authorization code flow: the browser returns a code, and the tokens come from the token
        // endpoint exchange.
        return ResponseTypeValues.CODE;
    }

    public String getAuthorizationEndpoint() {
        return mIssuer + "/connect/authorize";
    }

    /**
     * The endpoint is the issuer followed by /connect/token, with no host of its own.
     */
    public String getTokenEndpoint() {
        return mIssuer + "/connect/token";
    }

    public String getEndSessionEndpoint() {
        return mIssuer + "/connect/endsession";
    }
}
