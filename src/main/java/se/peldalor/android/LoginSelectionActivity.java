/*
 * Runs the login choice screen, which offers a plain login that opens LoginActivity and a single
 * sign-on login built on AppAuth. The sign-on path fetches the OpenID discovery document, sends an
 * authorization request with a code verifier to the browser, and receives the result as a new
 * intent for this same activity. onNewIntent and onResume pick up that result, exchange the code
 * for tokens, and run UserInfo, which reads the web service address from the userinfo reply.
 * UserInfo then starts doLogin, which looks up the service namespace, stores both values in
 * preferences and logs the user in through NetCom. Five quick taps on the logo or test view switch
 * between the development and live servers.
 */
package se.peldalor.android;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.appauth.Auth;
import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.User;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.LoggingUtil;
import se.peldalor.android.v4_widgets.v4_ActionButton;

public class LoginSelectionActivity extends ActivityEx {

    /**
     * Tap count for the development switch, shared by the logo and the login_appium view even
     * though each passes its own time window to clickLogo.
     */
    private int clicksOnLogo = 0;
    /**
     * Time of the last counted tap; clickLogo may set it 2000 ms ahead to block further taps for a
     * while.
     */
    private long timeLastClickOnLogo = 0;
    AuthManager authManager = null;
    AuthState mAuthState = null;
    CustomDialog mProgress;
    /**
     * Raw userinfo body, written by the token callback inside UserInfo and returned by its
     * doInBackground; while still empty, parsing it as JSON throws and shows the auth error.
     */
    String response = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_selection_activity);

        TextView buttonLoginProfessional = (TextView)findViewById(R.id.btn_professional);
        v4_ActionButton buttonLoginSSO = (v4_ActionButton)findViewById(R.id.btn_sso);

        // A URL passed in with the OPEN_URL extra is opened in an outside viewer; any failure to
        // start it is swallowed so this screen still shows.
        String url = "";
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(Defines.OPEN_URL))
            url = getIntent().getExtras().getString(Defines.OPEN_URL);

        if(!TextUtils.isEmpty(url)) {
            try{
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }catch(Exception e){}
        }

        // A true SKIP_VIEW extra here means a forced password change; finish() only schedules
        // closing, so the rest of onCreate still runs.
        boolean changepassword = false;
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(Defines.SKIP_VIEW))
            changepassword = getIntent().getExtras().getBoolean(Defines.SKIP_VIEW);

        if (changepassword) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            intent.putExtra("ForcedToChangePWD", true);
            startActivity(intent);
            finish();
        }

        buttonLoginProfessional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain login marks the app as offline before handing over to LoginActivity
                // with SKIP_VIEW set to false.
                Utility.setIsOnline(LoginSelectionActivity.this, false);
                Intent intent = new Intent(LoginSelectionActivity.this, LoginActivity.class);
                intent.putExtra(Defines.SKIP_VIEW, false);
                startActivity(intent);
                finish();
            }
        });

        this.authManager = AuthManager.getInstance(this);
        this.mAuthState = this.authManager.getAuthState();

        buttonLoginSSO.setListener(new v4_ActionButton.ButtonClickListener() {
            @Override
            public void onClick() {

                // Both clear helpers run before each sign-on attempt, so data from an earlier
                // session is dropped before Login starts.
                clearFlutterEmployee();
                clearFlutterEvacuationList();
                Login();
            }
        });

        // One dialog is shared by Login, the token exchange and onResume, which dismisses it
        // whenever the screen comes back, such as after a cancelled browser login.
        mProgress = Utility.createProgressDialog(this, getString(R.string.login_loggingin), true, true);

        findViewById(R.id.login_company_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A 400 ms window means the five logo taps must be quick, while the 8000 ms window
                // for the test view allows slow, scripted taps.
                clickLogo(400);
            }
        });

        findViewById(R.id.login_appium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLogo(8_000);
            }
        });
    }



    /**
     * setIntent is needed because onResume and UserInfo read getIntent(); the sign-on redirect
     * reaches this existing instance through CLEAR_TOP, and without setIntent they would see the
     * old intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Acts only when AuthCompleted is true, which is set by the completion intent from
     * makeAuthRequest; the cancel intent carries false, so only the dialog is dismissed. The extra
     * is removed first so a later resume does not run the token exchange again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("AuthCompleted")) {
                    if (bundle.getBoolean("AuthCompleted")) {
                        intent.removeExtra("AuthCompleted");
                        AuthorizationException error = AuthorizationException.fromIntent(intent);
                        if (error == null) {
                            checkIntent(intent);
                        } else {
                            Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
                            LoggingUtil.sendAuthorizationException(LoginSelectionActivity.this, "Login onResume", error);
                        }
                    }
                }
            }
        }
        mProgress.dismiss();
    }

    /**
     * Taps within the window add to the count, and a slower tap starts it again at one. With a 400
     * ms window, taps at 0, 300, 600, 900 and 1200 ms reach five: the server choice flips, the
     * count resets, and the time is set 2000 ms ahead. Taps before that time fail both tests and
     * are ignored.
     */
    private void clickLogo(int timeClickThreshold) {
        long now = System.currentTimeMillis();
        if(now - timeLastClickOnLogo > timeClickThreshold){
            clicksOnLogo = 1;
            timeLastClickOnLogo = now;
        }else if(timeLastClickOnLogo < now) {

            clicksOnLogo++;
            if(clicksOnLogo == 5){
                timeLastClickOnLogo = now + 2000;
                clicksOnLogo = 0;
                LiveDevUtil.switchIsUsingDevelopment(this);

                if(LiveDevUtil.getIsDevelopment(this))
                    Toast.makeText(this, "Development, restart app", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "Live, restart app", Toast.LENGTH_SHORT).show();

            }else
                timeLastClickOnLogo = now;
        }
    }
    /**
     * Picks the development or live discovery URL from LiveDevUtil, so a switch made in clickLogo
     * affects only later logins.
     */
    public void Login() {
        mProgress.show();

        AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback =
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration authorizationServiceConfiguration, AuthorizationException ex) {
                        mProgress.dismiss();
                        // A fetch error and a missing configuration both show the same toast but
                        // are logged differently.
                        if (ex != null) {
                            Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
                            LoggingUtil.sendAuthorizationException(LoginSelectionActivity.this, "Login onFetchConfigurationCompleted", ex);
                            return;
                        }
                        if (authorizationServiceConfiguration == null) {
                            Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
                            LoggingUtil.sendLog(LoginSelectionActivity.this, "Login onFetchConfigurationCompleted authorizationServiceConfiguration is null", "");
                        } else {
                            makeAuthRequest(authorizationServiceConfiguration);
                        }
                    }
                };
        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(LiveDevUtil.getIsDevelopment(LoginSelectionActivity.this) ? "https://auth-test.vendor.example/.well-known/openid-configuration" : "https://auth.vendor.example/.well-known/openid-configuration"), callback);

    }

    /**
     * Builds the request from authManager's own configuration and client settings; the fetched
     * serviceConfig is only used to pass its discovery JSON along.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private void makeAuthRequest(AuthorizationServiceConfiguration serviceConfig) {
        this.authManager = AuthManager.getInstance(this);
        this.mAuthState = this.authManager.getAuthState();
        AuthorizationService authService = authManager.getAuthService();

        Auth authProps = authManager.getAuth();
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                authManager.getAuthConfig(),
                authProps.getClientId(),
                authProps.getResponseType(),
                Uri.parse(authProps.getRedirectUri())
        ).setScope(authProps.getScope())
                .setPrompt("select_account");

        // The code verifier is stored through Utility and also set on the request, so the
        // AuthorizationResponse can carry it into createTokenExchangeRequest later.
        String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();
        Utility.saveCodeVerifier(this,codeVerifier);

        authRequestBuilder.setCodeVerifier(codeVerifier);

        AuthorizationRequest authRequest = authRequestBuilder.build();

        // The completion intent carries AUTH_ACTION, which checkIntent requires; NEW_TASK with
        // CLEAR_TOP lets the PendingIntent bring back this activity and reach onNewIntent.
        Intent intent = new Intent(this, LoginSelectionActivity.class);
        intent.putExtra("AuthCompleted", true);
        intent.setAction(AUTH_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The discovery JSON travels with the completion intent because UserInfo later reads the
        // userinfo endpoint from it through getDiscoveryDocFromIntent.
        if (serviceConfig.discoveryDoc != null && serviceConfig.discoveryDoc.docJson != null) {
            intent.putExtra(EXTRA_AUTH_SERVICE_DISCOVERY, serviceConfig.discoveryDoc.docJson.toString());
        }

        // The cancel intent sets AuthCompleted to false and has no action, so onResume ignores it.
        Intent cancelIntent = new Intent(this, LoginSelectionActivity.class);
        cancelIntent.putExtra("AuthCompleted", false);
        cancelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int auth;

        // From API 31 a PendingIntent must state whether it is mutable; FLAG_MUTABLE lets AppAuth
        // add the response extras, while older versions accept 0.
        if(Build.VERSION.SDK_INT < 31)
            auth = 0;
        else
            auth = PendingIntent.FLAG_MUTABLE;

        // Both PendingIntents use the request's hashCode as their request code.
        authService.performAuthorizationRequest(authRequest, PendingIntent.getActivity(this, authRequest.hashCode(), intent, auth), PendingIntent.getActivity(this, authRequest.hashCode(), cancelIntent, auth));
    }

    /**
     * Only an intent carrying AUTH_ACTION goes on to the token exchange; anything else is reported
     * as an auth error.
     */
    private void checkIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals(AUTH_ACTION)) {
            handleAuthorizationResponse(intent);
        } else {
            Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
            LoggingUtil.sendLog(LoginSelectionActivity.this, "Login performAuthorizationRequest intent containing incorrect action", "");
        }
    }

    private void handleAuthorizationResponse(Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);

        this.authManager = AuthManager.getInstance(this);
        // The response and error are recorded in the auth state before branching, so a failure is
        // stored as well.
        authManager.setAuthState(response, ex);

        if(ex != null){
            Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
            LoggingUtil.sendAuthorizationException(LoginSelectionActivity.this, "Login performAuthorizationRequest AuthorizationException", ex);
        }else if (response == null) {
            Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
            LoggingUtil.sendLog(LoginSelectionActivity.this, "Login performAuthorizationRequest AuthorizationResponse null", "");
        }else {
            mProgress.show();
            // The code is exchanged for tokens, sending the client secret in the POST body. On
            // success the auth state is updated before UserInfo runs, so UserInfo sees the new
            // tokens.
            ClientSecretPost clientSecretPost = new ClientSecretPost(authManager.getAuth().getClientSecret());
            TokenRequest tokenRequest = response.createTokenExchangeRequest();
            authManager.getAuthService().performTokenRequest(tokenRequest, clientSecretPost, new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex) {
                    mProgress.dismiss();
                    if(ex == null){
                        authManager.updateAuthState(response, ex);
                        new UserInfo().executeWithFreshToken(getApplicationContext());
                    }else {
                        Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
                        LoggingUtil.sendAuthorizationException(LoginSelectionActivity.this, "Login performTokenRequest", ex);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the extra is missing; bad JSON or a document missing required fields is
     * rethrown as an unchecked IllegalStateException. In UserInfo a null result fails inside the
     * try block and shows the auth error.
     */
    static AuthorizationServiceDiscovery getDiscoveryDocFromIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_AUTH_SERVICE_DISCOVERY)) {
            return null;
        }

        String discoveryJson = intent.getStringExtra(EXTRA_AUTH_SERVICE_DISCOVERY);
        try {
            return new AuthorizationServiceDiscovery(new JSONObject(discoveryJson));
        } catch (JSONException|AuthorizationServiceDiscovery.MissingArgumentException ex) {
            throw new IllegalStateException("Malformed JSON in discovery doc");
        }
    }



    /**
     * Looks up the service namespace from the WSDL and then logs in; both the connect and read
     * timeouts are 60000 ms.
     */
    private class doLogin extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private int timeOut = 60_000;
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(LoginSelectionActivity.this, getString(R.string.login_loggingin), true, true);
            mProgress.show();

            // Saves the address that UserInfo placed in Data before any network work starts.
            SharedPreferences.Editor spEditor = getSharedPreferences("WebServiceAddress", Context.MODE_PRIVATE).edit();
            spEditor.putString("WebServiceAddress", Data.getInstance().mSpecifiedWSAddress);
            spEditor.commit();
        }

        @Override
        protected NetComResponse doInBackground(Void... voids) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                HttpConnectionParams.setConnectionTimeout(params, timeOut);
                HttpConnectionParams.setSoTimeout(params, timeOut);

                // Takes the text between the first targetNamespace=" and the next quote; for
                // targetNamespace="urn:a" the namespace becomes urn:a. With no such attribute,
                // index 1 throws and the catch below leaves the namespace empty.
                HttpGet get = new HttpGet(Data.getInstance().mSpecifiedWSAddress + "?WSDL");
                HttpResponse response = client.execute(get);

                if (response.getStatusLine().getStatusCode() == 200) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();
                        String responseStrings[] = out.toString().split("targetNamespace=\"");
                        Data.getInstance().mWSNamespace = responseStrings[1].split("\"")[0];
                    } else {
                    // On a status other than 200 the body is closed unread and the namespace
                    // cleared.
                    response.getEntity().getContent().close();
                    Data.getInstance().mWSNamespace = "";
                }
            } catch (Exception e) {
                Data.getInstance().mWSNamespace = "";
            }

                //Basically adding the namespace to the data class here and save it in the preferences
                SharedPreferences.Editor spEditor = getSharedPreferences("WebServiceNamespace",Context.MODE_PRIVATE).edit();
                // The namespace is saved even when empty, and loginNew runs in every case.
                spEditor.putString("WebServiceNamespace", Data.getInstance().mWSNamespace);
                spEditor.commit();



            return new NetCom(LoginSelectionActivity.this).loginNew();
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            mProgress.dismiss();
            // If EIM is "1" and a URL is set, only that URL is opened and the user is not stored.
            // Otherwise the user is kept in Data and saved, then sent to a forced password change
            // or loadData(true).
            if (result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                User mUser = (User) result.mResponseObject;
                if (!TextUtils.isEmpty(mUser.mEIM) && mUser.mEIM.equals("1") && !TextUtils.isEmpty(mUser.mUrl)) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(mUser.mUrl));
                        startActivity(i);
                    }catch(Exception e){
                        Toast.makeText(LoginSelectionActivity.this, getString(R.string.login_logginginfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Data.getInstance().mUser = (User) result.mResponseObject;
                    ((User)result.mResponseObject).save(LoginSelectionActivity.this);
                    if (mUser.mChangePWD) {
                        Intent intent = new Intent(LoginSelectionActivity.this, ChangePasswordActivity.class);
                        intent.putExtra("ForcedToChangePWD", true);
                        startActivity(intent);
                        finish();
                    } else{
                        loadData(true);
                    }
                }
            } else if (result.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Toast.makeText(LoginSelectionActivity.this, R.string.generic_406, Toast.LENGTH_LONG).show();
            } else if (result.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(LoginSelectionActivity.this, R.string.generic_networkerror, Toast.LENGTH_LONG).show();
            } else {
                // The server's own text is shown when it has any; otherwise a generic failure
                // message is shown.
                if (!result.mResponseText.equals("")) {
                    Toast.makeText(LoginSelectionActivity.this, result.mResponseText, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginSelectionActivity.this, R.string.login_logginginfailed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }



    /**
     * Intent action that marks a completed authorization; checkIntent compares it against the
     * incoming intent.
     */
    static String AUTH_ACTION = "se.peldalor.android.HANDLE_AUTHORIZATION_RESPONSE";
    public static final String EXTRA_AUTH_SERVICE_DISCOVERY = "authServiceDiscovery";

    private static final String EXTRA_AUTH_STATE = "authState";


    /**
     * Fetches the userinfo claims with a fresh access token so that its result can feed the
     * address that doLogin uses.
     */
    class UserInfo extends AsyncTaskWithFreshToken<Void, Void, String> {
        private CustomDialog mProgress;

        /**
         * Taken when the task is created, after handleAuthorizationResponse has updated the auth
         * state.
         */
        AuthState mAuthState = authManager.getAuthState();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = Utility.createProgressDialog(LoginSelectionActivity.this, getString(R.string.login_loggingin), true, true);
            mProgress.show();

        }

        @Override
        protected String doInBackground(Void... voids) {
            mAuthState.performActionWithFreshTokens(authManager.getAuthService(), new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // The endpoint comes from the activity's current intent, which onNewIntent
                    // replaced with the completion intent.
                    AuthorizationServiceDiscovery discoveryDoc = getDiscoveryDocFromIntent(getIntent());
                    URL userInfoEndpoint;
                    try{
                        userInfoEndpoint = new URL(discoveryDoc.getUserinfoEndpoint().toString());
                    }catch(Exception ex2){
                        runOnUiThread(() -> Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show());
                        LoggingUtil.sendException(LoginSelectionActivity.this, "AuthorizationServiceDiscovery new Url failed", ex2);
                        return;
                    }
                    try{
                        HttpURLConnection urlConnection = (HttpURLConnection) userInfoEndpoint.openConnection();
                        // The access token from the callback is sent as a bearer token.
                        urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                        InputStream inputStream = urlConnection.getInputStream();

                        // The body is stored in the activity field, which doInBackground returns
                        // below.
                        response = readStream(inputStream);
                        inputStream.close();
                    }catch(Exception ex2){
                       runOnUiThread(() -> Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show());
                        LoggingUtil.sendException(LoginSelectionActivity.this, "Failed to get userInfoResponse", ex2);
                    }
                }
            });
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            mProgress.dismiss();
            try{
                JSONObject userinfo = new JSONObject(response);
                String endpoint = userinfo.getString("urn:soe:user_api_endpoint");

                Data.getInstance().mSpecifiedWSAddress = endpoint;

                Utility.setIsOnline(LoginSelectionActivity.this, true);
                new doLogin().executeWithFreshToken(getApplicationContext());
            }catch(Exception ex2){
                Toast.makeText(LoginSelectionActivity.this, getString(R.string.session_login_auth_error), Toast.LENGTH_LONG).show();
                LoggingUtil.sendException(LoginSelectionActivity.this, "Failed to read userInfoResponse", ex2);
            }

        }

    }


    /**
     * Reads the stream in 1024-character chunks using the platform default charset until it
     * reaches the end. It does not close the stream, so the caller must close it.
     */
    public static String readStream(InputStream stream) throws IOException {
        // Read data from the InputStream into a String
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        char[] buff = new char[1024];
        StringBuilder sb = new StringBuilder();

        int read;
        while ((read = reader.read(buff)) != -1) {
            sb.append(buff, 0, read);
        }

        return sb.toString();
    }
}
