/*
 * Static helpers for app settings. Two feature checks ignore their Context and always return true.
 * A development flag is kept in private SharedPreferences and can be read or toggled.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LiveDevUtil {
    // Stores whether the development setting is used instead of live
    private static final String IS_DEV = "SettingIsDev";
    private static final String LIVE_DEV = "LiveOrDevSettings";

    public static boolean showInformationDetailsInFlutter(Context context) {
        return true;
    }

    public static boolean showSwapShifts(Context context) { return true; }

    public static void switchIsUsingDevelopment(Context context) {
        // Flips the stored flag: if the flag is absent or false it becomes true, and if it is true
        // it becomes false.
        setIsDevelopment(context, !getIsDevelopment(context));
    }

    private static void setIsDevelopment(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(LIVE_DEV, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_DEV, value);
        // commit stores the change before returning, on the calling thread.
        editor.commit();
    }

    public static boolean getIsDevelopment(Context context) {
        // Logs and returns false for a null Context instead of throwing.
        if (context == null) {
            Log.e("LiveDevUtil", "getIsDevelopment called with null context");
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(LiveDevUtil.LIVE_DEV, Context.MODE_PRIVATE);
        // An absent key and a stored false both give false, so the flag reads as off until it is
        // first toggled.
        if (sharedPreferences.contains(IS_DEV)) {
            return sharedPreferences.getBoolean(IS_DEV, false);
        }
        return false;

    }

}
