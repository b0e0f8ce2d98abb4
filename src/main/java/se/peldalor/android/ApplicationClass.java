/*
 * On each ON_START of the process lifecycle, restores the signed-in user into Data when Data has
 * none. A stored user is used only when its company, role and user ids are all different from -1.
 * In that case the web service address, the namespace and the modules are loaded as well.
 */
package se.peldalor.android;

import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.User;

public class ApplicationClass extends MultiDexApplication implements LifecycleObserver {

    @Override
    public void onCreate() {
        super.onCreate();
        // ProcessLifecycleOwner sends ON_START for the app as a whole, when the first activity
        // starts, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        if (Data.getInstance().mUser == null) {
            User u = new User();
            u.load(getApplicationContext());
            // If any id is still -1, Data.mUser stays null and none of the settings below are
            // read.
            if (u.mCompanyId == -1 || u.mRoleId == -1 || u.mUserId == -1) {
                return;
            }

            Data.getInstance().mUser = u;

            // Retrieve account specific settings
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    "WebServiceAddress", 0);
            Data.getInstance().mSpecifiedWSAddress = prefs.getString("WebServiceAddress", "");
            // WebService Namespace
            prefs = getApplicationContext().getSharedPreferences("WebServiceNamespace", 0);
            Data.getInstance().mWSNamespace = prefs.getString("WebServiceNamespace", "");

            Data.loadModules(getApplicationContext());

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
    }
}
