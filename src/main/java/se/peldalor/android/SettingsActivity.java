/*
 * Builds the settings screen: each row opens a native activity or a Flutter page, the permissions
 * answer from NetComWrapper hides rows, and a getCompanies then getRoles chain fills in the
 * company and role names. The positioning checkbox stores its flag through Settings and starts or
 * stops RunPositioning. Logout runs doLogout, then logoutWeb, which either leaves for an
 * end-session request or opens the login selection at once. State is shared through the Data
 * singleton's user and its hasLoggedOutWeb flag, which onCreate and onResume both read;
 * mReturnToModuleId carries a Flutter module until onActivityResult uses it.
 */
package se.peldalor.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

import net.openid.appauth.AuthState;
import net.openid.appauth.EndSessionRequest;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.RunPositioning;
import se.peldalor.android.objects.Settings;
import se.peldalor.android.objects.SettingsPermissions;
import se.peldalor.android.objects.UserCompany;
import se.peldalor.android.objects.UserCompanyRole;
import se.peldalor.android.objects.Utility;

/**
 * Settings module (7): the user's company, role and level, the account screens, the start page,
 * position reporting and logout. Change password and delegation are shown only when the server's
 * settings permissions allow them. Started by Flutter with "FlutterChangeCompanyRole" or
 * "FlutterChangeAccountHierarchy" it opens that screen at once and then returns to the Flutter
 * module "FlutterModuleId". HandleLogoutCallbackActivity brings the user back here after the web
 * logout, which the local logout then finishes.
 */
public class SettingsActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {

    /**
     * Differs from REQUEST_CODE_CHANGCOMPANYROLE so onActivityResult can tell the two screens
     * apart.
     */
    private static final int REQUEST_CODE_ACCOUNTHIERARCHY = 65534;

    private TextView mCompanyText;
    private TextView mRoleText;
    private View mAccountHierarchyRoot;
    private TextView mLevelText;
    private TextView mChangePassword;
    private TextView mDelegateAttestRoles;
    private CheckBox mPositioning;

    /**
     * Stays false until the permissions answer arrives; it is passed on to
     * DelegateAttestRolesActivity.
     */
    private boolean mCanDelegateMyRolesAndAttestRoles;
    /**
     * 0 means no module to return to; it is reset once used, so later results do not redirect
     * again.
     */
    private int mReturnToModuleId;
    /**
     * Stays empty when no company matches the user's company id.
     */
    private String mCompanyName = "";

    /**
     * Tap count and time used by clickVersion.
     */
    private int clicksOnVersion = 0;
    private long timeLastClickOnVersion = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GarleLiaActivity has sent a user-less start to the splash screen.
        if (Data.getInstance().mUser == null) {
            finish();
            return;
        }

        super.setContentView(R.layout.settings);
        setChildContext(this);
        setToolbarTitle(getString(R.string.tab_settings));
        showLeftMenuIcon();

        // Back from the web logout: onResume finishes the logout.
        if (Data.getInstance().hasLoggedOutWeb) {
            // Returning here leaves every view field null, which onResume's null check on
            // mLevelText allows for.
            return;
        }

        mCompanyText = findViewById(R.id.settings_company_text);
        mRoleText = findViewById(R.id.settings_role_text);
        mAccountHierarchyRoot = findViewById(R.id.settings_accounthierarchy);
        mLevelText = findViewById(R.id.settings_level_text);
        mChangePassword = findViewById(R.id.settings_changepassword);
        mDelegateAttestRoles = findViewById(R.id.settings_delegate_attestroles);
        mPositioning = findViewById(R.id.settings_positioning);

        findViewById(R.id.settings_companyrole).setOnClickListener(v ->
                startActivityForResult(new Intent(this, ChangeCompanyRoleActivity.class), REQUEST_CODE_CHANGCOMPANYROLE));

        mAccountHierarchyRoot.setOnClickListener(v ->
                startActivity(new Intent(this, AccountHierarchyActivity.class)));

        mChangePassword.setOnClickListener(v ->
                startActivity(new Intent(this, ChangePasswordActivity.class)));

        mDelegateAttestRoles.setOnClickListener(v -> {
            Intent intent = new Intent(this, DelegateAttestRolesActivity.class);
            intent.putExtra("canDelegateMyRolesAndAttestRoles", mCanDelegateMyRolesAndAttestRoles);
            startActivity(intent);
        });

        findViewById(R.id.settings_startpage).setOnClickListener(v -> {
            // With fromActivity the start page screen saves the choice and closes.
            Intent intent = new Intent(this, MenuStartActivity.class);
            intent.putExtra("fromActivity", "SettingsActivity");
            startActivity(intent);
        });

        // Professional logins have the native screens, other logins the Flutter pages (as for the
        // Information module).
        findViewById(R.id.settings_employee_details).setOnClickListener(v -> {
            if (Utility.getIsProfessional(this)) {
                startActivity(new Intent(this, EmployeeDetailsActivity.class));
            } else {
                Utility.goToFlutterPage(this, Defines.FlutterRoute.EMPLOYEE_CONTACT_INFORMATION, null);
            }
        });

        findViewById(R.id.settings_user_settings).setOnClickListener(v -> {
            if (Utility.getIsProfessional(this)) {
                startActivity(new Intent(this, UserSettings.class));
            } else {
                Utility.goToFlutterPage(this, Defines.FlutterRoute.EMPLOYEE_USER_SETTINGS, null);
            }
        });

        Settings settings = new Settings();
        settings.loadSettings(this);
        // The saved state is set before the listener is attached, so this first setChecked saves
        // nothing.
        mPositioning.setChecked(settings.mUsePositioning);
        mPositioning.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Positioning starts only once permission is granted; a refusal turns the box off
                // again.
                getPositioningPermission(granted -> {
                    if (granted) {
                        saveUsePositioning(true);
                        RunPositioning.getInstance().startRunPositioning(this);
                    } else {
                        // Unchecking saves false through this listener.
                        mPositioning.setChecked(false);
                    }
                });
            } else {
                saveUsePositioning(false);
                RunPositioning.getInstance().stopRunPositioning();
            }
        });

        findViewById(R.id.settings_logout).setOnClickListener(v ->
                new doLogout().executeWithFreshToken(getApplicationContext()));

        TextView version = findViewById(R.id.settings_version);
        String versionName = "";
        // If the version cannot be read, the text shows an empty version instead of failing.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        version.setText(getString(R.string.start_settings_version, versionName));
        // A tap counts toward the five only within 400 ms of the one before.
        version.setOnClickListener(v -> clickVersion(400));

        // The wrapper reports back through response(), with a progress dialog shown meanwhile.
        NetComWrapper netComWrapper = new NetComWrapper(this, this);
        netComWrapper.mNetWrapper.setShowProgressDialog(true);
        netComWrapper.getSettingsPermissions();

        // The roles call runs only after this company call succeeds.
        new getCompanies().executeWithFreshToken(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // A null savedInstanceState keeps a recreated activity, for example after rotation, from
        // opening the screen a second time.
        if (savedInstanceState == null && extras != null) {
            mReturnToModuleId = extras.getInt("FlutterModuleId", 0);
            if (extras.getBoolean("FlutterChangeCompanyRole", false)) {
                startActivityForResult(new Intent(this, ChangeCompanyRoleActivity.class), REQUEST_CODE_CHANGCOMPANYROLE);
            } else if (extras.getBoolean("FlutterChangeAccountHierarchy", false)) {
                startActivityForResult(new Intent(this, AccountHierarchyActivity.class), REQUEST_CODE_ACCOUNTHIERARCHY);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Data.getInstance().hasLoggedOutWeb) {
            // Cleared first so a later resume does not log out again.
            Data.getInstance().hasLoggedOutWeb = false;
            Utility.openLoginSelection(this);
            return;
        }

        // mLevelText is null when onCreate returned early.
        if (mLevelText != null && Data.getInstance().mUser != null) {
            // The level may have been changed in AccountHierarchyActivity.
            if (Data.getInstance().mUser.mUAH == 1) {
                mLevelText.setText(getString(R.string.menu_level) + ": " + Data.getInstance().mUser.mAHSV);
                mAccountHierarchyRoot.setVisibility(View.VISIBLE);
            } else {
                mAccountHierarchyRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A changed company or role reloads the modules (GarleLiaActivity), which opens the start
        // module.
        super.onActivityResult(requestCode, resultCode, data);

        // Returns to Flutter after the account hierarchy screen whatever its result, and after a
        // company or role change only when it was not RESULT_OK; for example, module 3 closed with
        // Back goes to goToModuleId(3).
        if (mReturnToModuleId > 0
                && (requestCode == REQUEST_CODE_ACCOUNTHIERARCHY
                || (requestCode == REQUEST_CODE_CHANGCOMPANYROLE && resultCode != RESULT_OK))) {
            int moduleId = mReturnToModuleId;
            mReturnToModuleId = 0;
            Utility.goToModuleId(this, moduleId, false);
        }
    }

    private void saveUsePositioning(boolean usePositioning) {
        Settings settings = new Settings();
        settings.mUsePositioning = usePositioning;
        settings.saveSettings(this);
    }

    /**
     * Five taps on the version, each within timeClickThreshold ms of the one before, switch
     * between the live and development settings, as on the login screen.
     */
    private void clickVersion(int timeClickThreshold) {
        long now = System.currentTimeMillis();
        // The first tap always starts a count of 1, because timeLastClickOnVersion begins at 0.
        if (now - timeLastClickOnVersion > timeClickThreshold) {
            clicksOnVersion = 1;
            timeLastClickOnVersion = now;
        } else if (timeLastClickOnVersion < now) {
            clicksOnVersion++;
            // Taps at 0, 300, 600, 900 and 1200 ms reach 5 and flip the setting; a gap over the
            // threshold starts again from 1.
            if (clicksOnVersion == 5) {
                timeLastClickOnVersion = now + 2000;
                clicksOnVersion = 0;
                LiveDevUtil.switchIsUsingDevelopment(this);

                if (LiveDevUtil.getIsDevelopment(this))
                    Toast.makeText(this, "Development, restart app", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "Live, restart app", Toast.LENGTH_SHORT).show();
            } else
                timeLastClickOnVersion = now;
        }
    }

    @Override
    public void response(NetComWrapperResponse nr) {
        if (mDestroyed) {
            return;
        }

        if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            // Only the settings permissions answer changes the screen; other request types are
            // ignored.
            if (nr.mRequestType == NetComWrapper.RequestType.GET_SETTINGS_PERMISSIONS) {
                SettingsPermissions permissions = (SettingsPermissions) nr.mResponseObject;
                mChangePassword.setVisibility(permissions.getShowChangePWD() ? View.VISIBLE : View.GONE);
                mDelegateAttestRoles.setVisibility(permissions.getShowDelegateMySelf() ? View.VISIBLE : View.GONE);
                mCanDelegateMyRolesAndAttestRoles = permissions.getCanDelegateMyRolesAndAttestRoles();
            }
        } else if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            Utility.openLoginSelection(this);
        } else if (!nr.mErrorMessage.equals("")) {
            Toast.makeText(this, nr.mErrorMessage, Toast.LENGTH_LONG).show();
        } else if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
            Toast.makeText(this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The name of the current company, then the roles of that company for the role's name.
     */
    private class getCompanies extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        @Override
        protected NetComResponse doInBackground(Void... params) {
            return new NetCom(SettingsActivity.this).getCompaniesForUser();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                @SuppressWarnings("unchecked")
                Vector<UserCompany> companies = (Vector<UserCompany>) response.mResponseObject;
                // There is no break, so the last matching company's name is used.
                for (UserCompany company : companies) {
                    if (company.mCompanyId == Data.getInstance().mUser.mCompanyId) {
                        mCompanyName = company.mName;
                    }
                }
                mCompanyText.setText(getString(R.string.menu_company) + ": " + mCompanyName);
                new getRoles().executeWithFreshToken(getApplicationContext());
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SettingsActivity.this);
            } else if (!TextUtils.isEmpty(response.mResponseText)) {
                Toast.makeText(SettingsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SettingsActivity.this, R.string.changecompanyrole_fetch_companies_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class getRoles extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        @Override
        protected NetComResponse doInBackground(Void... params) {
            return new NetCom(SettingsActivity.this).getRolesForUserCompany(Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            if (mDestroyed) {
                return;
            }

            if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                @SuppressWarnings("unchecked")
                Vector<UserCompanyRole> roles = (Vector<UserCompanyRole>) response.mResponseObject;
                for (UserCompanyRole role : roles) {
                    // If no role matches, the role text is left unchanged.
                    if (role.mRoleId == Data.getInstance().mUser.mRoleId) {
                        mRoleText.setText(getString(R.string.menu_role) + ": " + role.mName);
                    }
                }
            } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                Utility.openLoginSelection(SettingsActivity.this);
            } else if (!TextUtils.isEmpty(response.mResponseText)) {
                Toast.makeText(SettingsActivity.this, response.mResponseText, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SettingsActivity.this, R.string.changecompanyrole_fetch_roles_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Ends the session at the server (SOAP Logout), whatever it answers, then the SSO session in
     * the browser, or the local session straight away.
     */
    private class doLogout extends AsyncTaskWithFreshToken<Void, Void, NetComResponse> {
        private CustomDialog mProgress;

        @Override
        protected void onPreExecute() {
            mProgress = Utility.createProgressDialog(SettingsActivity.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Void... params) {
            return new NetCom(SettingsActivity.this).logout();
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // The server's answer is not checked: the web logout follows in every case.
            if (mDestroyed) {
                return;
            }
            mProgress.dismiss();
            logoutWeb();
        }
    }

    /**
     * An SSO login is ended at the issuer with an end-session request; AppAuth brings the result
     * (done or cancelled) to HandleLogoutCallbackActivity, which sets Data.hasLoggedOutWeb and
     * opens this screen again, and onResume then logs out locally. Without an SSO session, or if
     * the request cannot be started, the local logout runs at once.
     */
    private void logoutWeb() {
        AuthManager authManager = AuthManager.getInstance(this);
        AuthState authState = authManager.getAuthState();
        // Offline, with no auth state or with an empty id token, the local logout runs at once.
        if (Utility.getIsOnline(this) && authState != null && !TextUtils.isEmpty(authState.getIdToken())) {
            try {
                EndSessionRequest request = new EndSessionRequest.Builder(authManager.getAuthConfig())
                        .setIdTokenHint(authState.getIdToken())
                        .setPostLogoutRedirectUri(Uri.parse(authManager.getAuth().getRedirectUri()))
                        .build();

                Intent intent = new Intent(this, HandleLogoutCallbackActivity.class);
                // Mutable on API 31+ so that AppAuth can attach the result extras.
                int flags = Build.VERSION.SDK_INT < 31 ? 0 : PendingIntent.FLAG_MUTABLE;
                // The request's hash is the PendingIntent request code, and the same intent serves
                // both completion and cancellation.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, request.hashCode(), intent, flags);
                authManager.getAuthService().performEndSessionRequest(request, pendingIntent, pendingIntent);
                // The login selection is not opened here; onResume does it after the callback.
                return;
            } catch (Exception e) {
                // No browser for the request: log out locally only.
            }
        }
        Utility.openLoginSelection(this);
    }
}
