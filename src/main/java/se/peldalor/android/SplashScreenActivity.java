package se.peldalor.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.NetComWrapper;
import se.peldalor.android.objects.NetComWrapperResponse;
import se.peldalor.android.objects.RunPositioning;
import se.peldalor.android.objects.Settings;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.Startup;
import se.peldalor.android.objects.User;
import se.peldalor.android.objects.Utility;

/**
 * Launcher. Also opened by Utility.showSplashScreen when a screen finds no user in memory, and by
 * a push notification (extras data.order, data.xemail, data.compinfo, data.sysinfo). It restores
 * the stored session and either sends the user to the login screens or refreshes the session
 * with the Startup call and then loads the modules (ActivityEx.loadData), which opens the module.
 * It is an ActivityEx and not a GarleLiaActivity, whose onCreate would send a user-less start back
 * here.
 */
public class SplashScreenActivity extends ActivityEx implements NetComWrapper.NetComWrapperListener {

    /**
     * Set in onDestroy. The Startup reply comes back asynchronously, and response ignores it once
     * this is true.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        mDestroyed = false;

        // PushNotificationsUtil registers only when an installation id exists.
        SharedPrefsUtil.createInstallationIdIfNeeded(this);

        // This runs before the checks below, so a tapped notification's target is stored on every
        // path, including the one that ends at the login screens.
        storePushTarget(getIntent().getExtras());

        // A web logout (SettingsActivity) that came back after the process was restarted: finish
        // the local logout here.
        if (Data.getInstance().hasLoggedOutWeb) {
            Data.getInstance().hasLoggedOutWeb = false;
            // This runs before checkUserData, so that check sees the state left by the logout.
            Utility.logout(this);
        }

        if (!Utility.checkUserData(this)) {
            goToLoginSelection(false, "");
            return;
        }

        // Restore the account settings, as ApplicationClass does.
        SharedPreferences prefs = getSharedPreferences("WebServiceAddress", MODE_PRIVATE);
        // Each defaults to an empty string when the account was never stored.
        Data.getInstance().mSpecifiedWSAddress = prefs.getString("WebServiceAddress", "");
        prefs = getSharedPreferences("WebServiceNamespace", MODE_PRIVATE);
        Data.getInstance().mWSNamespace = prefs.getString("WebServiceNamespace", "");
        Data.loadModules(this);

        // A login that ended before the forced password change: the login screen skips its view
        // and opens the change again.
        if (Data.getInstance().mUser.mChangePWD) {
            // Passing true makes the login screen skip its own view and go straight to the
            // password change.
            goToLoginSelection(true, "");
            return;
        }

        startup();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * Stores the item of a tapped push notification. Only values that are numbers are stored; the
     * module screens read them and set them back to -1.
     */
    private void storePushTarget(Bundle extras) {
        if (extras == null) {
            return;
        }
        int order = pushId(extras, "data.order");
        if (order != -1) {
            Utility.setPushOrder(this, order);
        }
        int xeMail = pushId(extras, "data.xemail");
        if (xeMail != -1) {
            Utility.setPushxeMail(this, xeMail);
        }
        int compInfo = pushId(extras, "data.compinfo");
        if (compInfo != -1) {
            Utility.setPushCompInfoId(this, compInfo);
        }
        int sysInfo = pushId(extras, "data.sysinfo");
        if (sysInfo != -1) {
            Utility.setPushSysInfoId(this, sysInfo);
        }
    }

    /**
     * Returns -1 for a missing, empty or non-numeric extra. For example, " 42 " gives 42 and "abc"
     * gives -1. Because -1 also means "nothing", a pushed value of -1 is never stored.
     */
    private int pushId(Bundle extras, String key) {
        String value = extras.getString(key);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void startup() {
        NetComWrapper netComWrapper = new NetComWrapper(this, this);
        netComWrapper.startup();
    }

    @Override
    public void response(NetComWrapperResponse nr) {
        // The activity may already be destroyed when the network call answers, and then nothing
        // may be shown or started.
        if (mDestroyed) {
            return;
        }

        if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SUCCESS) {
            Startup startup = (Startup) nr.mResponseObject;
            // Only mSuccess == 1 counts as an accepted session. A null Startup object is treated
            // as a rejection.
            if (startup != null && startup.mSuccess == 1) {
                User user = Data.getInstance().mUser;
                user.mPNId = startup.mPNId;
                user.mUAH = startup.mUAH;
                user.mAHSV = startup.mAHSV;
                user.save(this);

                // Positioning is started before loadData, which opens the module.
                startPositioningIfUsed();
                loadData(false);
            } else {
                // The server does not accept the stored session; a URL it gives is opened by the
                // login screen.
                Utility.logout(this);
                goToLoginSelection(false, startup == null ? "" : startup.mUrl);
            }
        } else if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT) {
            // Unlike a rejected session, this branch does not log out first. It shows the server's
            // text, or a generic session error when there is none.
            String msg = TextUtils.isEmpty(nr.mErrorMessage) ? getString(R.string.session_error) : nr.mErrorMessage;
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            Utility.openLoginSelection(this);
        } else {
            // Network or server failure: the session is kept, the user can try again.
            String msg;
            if (!TextUtils.isEmpty(nr.mErrorMessage)) {
                msg = nr.mErrorMessage;
            } else if (nr.mResponse == NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK) {
                msg = getString(R.string.generic_networkerror);
            } else {
                msg = getString(R.string.generic_error);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the splash never sits without a request running.
            // The user must choose either retry or cancel.
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.generic_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Each retry builds a new NetComWrapper through startup().
                    startup();
                }
            });
            builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Cancel finishes the launcher, so the app closes.
                    finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Position reporting is switched on in SettingsActivity; it runs again after a restart when
     * the setting is on and the permission is still granted.
     */
    private void startPositioningIfUsed() {
        Settings settings = new Settings();
        settings.loadSettings(this);
        if (settings.mUsePositioning && checkPositioningPermission()) {
            RunPositioning.getInstance().startRunPositioning(this);
        }
    }

    private void goToLoginSelection(boolean skipView, String openUrl) {
        Intent intent = new Intent(this, LoginSelectionActivity.class);
        intent.putExtra(Defines.SKIP_VIEW, skipView);
        if (!TextUtils.isEmpty(openUrl)) {
            intent.putExtra(Defines.OPEN_URL, openUrl);
        }
        // Together with finish(), this keeps the splash screen off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
