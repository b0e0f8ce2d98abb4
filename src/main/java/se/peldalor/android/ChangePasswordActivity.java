/*
 * Shows the server's password rules and sends a password change, and on a forced change keeps the
 * user here until they change it or log out. onCreate reads the forced flag and asks NetComWrapper
 * for the policies. The wrapper calls response() for both the policy fetch and the change request,
 * and mRequestType tells them apart. On a forced change, Back starts doLogout, which calls the
 * server logout in the background and then always runs the local logout() teardown before opening
 * LoginSelectionActivity.
 */
package se.peldalor.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.PWDPolicies;
import se.peldalor.android.objects.RunPositioning;
import se.peldalor.android.objects.GarleLiaActivity;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.PushNotificationsUtil;

public class ChangePasswordActivity extends GarleLiaActivity implements NetComWrapper.NetComWrapperListener {

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmNewPassword;
    private Button mSaveBtn;
    /**
     * Comes from the "ForcedToChangePWD" extra and is false when that extra is missing; it
     * controls the forced-change text, what happens after a successful change, and whether Back
     * logs out.
     */
    private boolean mForcedToChangePWD;
    private TextView mTopTextView, mPolicy1Txt, mPolicy2Txt, mPolicy3Txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.changepassword);

        setChildContext(this);
        String actionBarTitle = this.getString(R.string.changepassword_title);
        setToolbarTitle(actionBarTitle);

        mTopTextView = findViewById(R.id.toptextview);
        mPolicy1Txt = findViewById(R.id.policy1);
        mPolicy2Txt = findViewById(R.id.policy2);
        mPolicy3Txt = findViewById(R.id.policy3);

        mOldPassword = findViewById(R.id.oldpassword);
        mNewPassword = findViewById(R.id.newpassword);
        mConfirmNewPassword = findViewById(R.id.confirmnewpassword);
        mSaveBtn = findViewById(R.id.btn_save);

        Bundle extras = getIntent().getExtras();
        // Without containsKey, a missing key would still read as false, but this check also keeps
        // the activity working when it was started with no extras at all.
        if(extras != null && extras.containsKey("ForcedToChangePWD")) {
            mForcedToChangePWD = extras.getBoolean("ForcedToChangePWD");
        } else {
            mForcedToChangePWD = false;
        }

        if(mForcedToChangePWD) {
            findViewById(R.id.ll_forced_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_forced_text).setVisibility(View.GONE);
        }

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new wrapper is made for each click, with this activity as both context and
                // listener so the result reaches response(); no local check here that the new and
                // confirm fields match, since all three strings are passed as typed.
                NetComWrapper mNetComWrapper = new NetComWrapper(ChangePasswordActivity.this, ChangePasswordActivity.this);
                mNetComWrapper.mNetWrapper.setShowProgressDialog(true);
                mNetComWrapper.changePassword(mOldPassword.getText().toString(), mNewPassword.getText().toString(), mConfirmNewPassword.getText().toString());
            }
        });

        // The policy rows are made visible only in response(), and only for a policy that comes
        // back non-null and non-empty.
        NetComWrapper mNetComWrapper = new NetComWrapper(ChangePasswordActivity.this, ChangePasswordActivity.this);
        mNetComWrapper.mNetWrapper.setShowProgressDialog(true);
        mNetComWrapper.getChangePWDPolicies();
    }

    @Override
    public void response(NetComWrapperResponse nr) {
        // Results can arrive after the activity is destroyed; returning here keeps the code from
        // touching views that are gone.
        if (mDestroyed) {
            return;
        }

        if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            if(nr.mRequestType == NetComWrapper.RequestType.GET_CHANGE_PWD_POLICIES) {
                PWDPolicies pwdPolicies = (PWDPolicies) nr.mResponseObject;
                // The same steps run for each of the three policies. String.replace removes every
                // "- ", not just the leading one, so "- Use 8 - 12 chars" is shown as "Use 8 12
                // chars".
                if(pwdPolicies.mPolicy1 != null && !pwdPolicies.mPolicy1.isEmpty()) {
                    findViewById(R.id.ll_policy1).setVisibility(View.VISIBLE);
                    if(pwdPolicies.mPolicy1.startsWith("- ")) {
                        pwdPolicies.mPolicy1 = pwdPolicies.mPolicy1.replace("- ", "");
                    }
                    mPolicy1Txt.setText(pwdPolicies.mPolicy1);
                }
                if(pwdPolicies.mPolicy2 != null && !pwdPolicies.mPolicy2.isEmpty()) {
                    findViewById(R.id.ll_policy2).setVisibility(View.VISIBLE);
                    if(pwdPolicies.mPolicy2.startsWith("- ")) {
                        pwdPolicies.mPolicy2 = pwdPolicies.mPolicy2.replace("- ", "");
                    }
                    mPolicy2Txt.setText(pwdPolicies.mPolicy2);
                }
                if(pwdPolicies.mPolicy3 != null && !pwdPolicies.mPolicy3.isEmpty()) {
                    findViewById(R.id.ll_policy3).setVisibility(View.VISIBLE);
                    if(pwdPolicies.mPolicy3.startsWith("- ")) {
                        pwdPolicies.mPolicy3 = pwdPolicies.mPolicy3.replace("- ", "");
                    }
                    mPolicy3Txt.setText(pwdPolicies.mPolicy3);
                }
            } else if(nr.mRequestType == NetComWrapper.RequestType.CHANGE_PASSWORD) {
                // The forced branch does not call finish(); leaving the screen is left to
                // loadData(false), the inherited method.
                if (mForcedToChangePWD) {
                    // The stored user keeps the flag the login set; cleared, so that the next
                    // start (SplashScreenActivity) does not ask for the change again.
                    Data.getInstance().mUser.mChangePWD = false;
                    Data.getInstance().mUser.save(this);
                    loadData(false);
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.changepassword_changed_password_success, Toast.LENGTH_LONG).show();
                    finish();
                }
                // This runs after both branches, including after finish(), because finish() does
                // not stop the current method.
                mOldPassword.setText("");
                mNewPassword.setText("");
                mConfirmNewPassword.setText("");
            }
        } else if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            Utility.openLoginSelection(ChangePasswordActivity.this);
        } else if (!nr.mErrorMessage.equals("")) {
            Toast.makeText(ChangePasswordActivity.this, nr.mErrorMessage, Toast.LENGTH_LONG).show();
        } else if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
            Toast.makeText(ChangePasswordActivity.this, R.string.generic_networkerror, Toast.LENGTH_SHORT).show();
        } else if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE) {
            Toast.makeText(ChangePasswordActivity.this, R.string.generic_loading_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Local teardown: it unregisters push, clears view and auth preferences, resets the schema
     * types to -1, stops positioning, deletes and drops the user and cached Data, empties the web
     * service address and namespace, drops AuthManager.instance, sets mDidLogout and opens the
     * login selection. Only the push unregister is wrapped in a try, so an exception there is
     * logged and the teardown goes on.
     */
    private void logout() {
        try {
            PushNotificationsUtil.unRegisterDeviceForPushNotifications(ChangePasswordActivity.this);
        } catch (Exception ignored) {
            Log.v("Debug", "GCM Unregister exception");
        }
    
        SharedPreferences settings = getSharedPreferences("ViewChange", 0);
        settings.edit().clear().apply();

        Defines.mySchemaMonthWeekType = -1;
        Defines.schemaMonthWeekType = -1;
    
        RunPositioning.getInstance().stopRunPositioning();
        // This must run before the next line sets mUser to null, because delete is called on the
        // stored user.
        Data.getInstance().mUser.delete(ChangePasswordActivity.this);
        Data.getInstance().mUser = null;
        Data.getInstance().mEmployee = null;

        clearFlutterEmployee();
        clearFlutterEvacuationList();

        Data.getInstance().mTimePeriods = null;
        Data.getInstance().mImageUri = null;
        Data.getInstance().mOrderGridFieldSettings = null;
        Data.getInstance().mOrderEditFieldSettings = null;
        Data.getInstance().mCustomerGridFieldSettings = null;
        Data.getInstance().mCustomerEditFieldSettings = null;
        Data.getInstance().mVatTypes = null;
        Data.getInstance().mPaymentConditions = null;
        Data.getInstance().mCurrencies = null;
        Data.getInstance().mPriceLists = null;
        Data.getInstance().mWholeSellers = null;
        Data.getInstance().mDeliveryAddresses = null;
        Data.getInstance().mContactPersons = null;
        Data.getInstance().mInvoiceAddresses = null;
        Data.getInstance().mUsersLocation = null;
        Data.getInstance().mLargeImageDrawable = null;
        Data.getInstance().mOrderEdit = null;
        Data.getInstance().mTimeCodes = null;
    
        SharedPreferences pref = ChangePasswordActivity.this.getSharedPreferences("WebServiceAddress", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("WebServiceAddress", "");
        // commit() writes synchronously, unlike the apply() calls used for the other preference
        // files.
        editor.commit();
    
        SharedPreferences pref2 = ChangePasswordActivity.this.getSharedPreferences("WebServiceNamespace", 0);
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putString("WebServiceNamespace", "");
        editor2.commit();
    
        getSharedPreferences("CodeVerifier", 0).edit().clear().apply();
        getSharedPreferences("AuthStateValue",0).edit().clear().apply();
    
        AuthManager.instance = null;
    
        Data.getInstance().mDidLogout = true;
    
        Intent intent = new Intent(ChangePasswordActivity.this, LoginSelectionActivity.class);
        startActivity(intent);
    
        ChangePasswordActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a forced change, Back triggers the server logout and is consumed, so the activity
        // closes only when the local logout runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mForcedToChangePWD) {
            new doLogout().executeWithFreshToken(getApplicationContext());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the server logout on a background thread; mProgress is never shown.
     */
    private class doLogout extends AsyncTaskWithFreshToken<String, Void, NetComResponse> {
        private ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected NetComResponse doInBackground(String... args) {
            // The push unregister also runs in logout(), so on this path it is called twice.
            PushNotificationsUtil.unRegisterDeviceForPushNotifications(getApplicationContext());
            NetCom netcom = new NetCom(ChangePasswordActivity.this);
            return netcom.logout();
        }

        @Override
        protected void onPostExecute(NetComResponse nr) {
            // If the activity is already closing, the local teardown is skipped and the stored
            // user stays.
            if (mDestroyed || isFinishing()) {
                return;
            }

            // Every branch calls logout(), so the local session is torn down whatever the server
            // answers, network failure included.
            if (nr.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                logout();
            } else if (nr.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                logout();
            } else if (nr.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                logout();
            } else if (!nr.mResponseText.equals("")) {
                logout();
            } else {
                logout();
            }
        }
    }
}
