/*
 * Reads and writes small app settings in Android SharedPreferences: an installation id, two
 * push-token records, a module counter store, and sorting and filter choices for lists. Each
 * getter opens a named private preference file and returns a fixed default when the key is absent:
 * an empty string, -1 or false. Each setter gets an editor, puts one value and passes the editor
 * to performEdit, which picks a synchronous or asynchronous write. Several keys share one file,
 * such as both sorting ids in "Sorting" and three order flags in "Orders".
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class SharedPrefsUtil {

    /**
     * With commit the calling thread blocks until the write reaches disk, and the returned success
     * flag is ignored here. With apply the in-memory values change at once and the disk write
     * happens in the background.
     */
    private static void performEdit(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * A new random UUID is made only when the stored id is empty, so later calls keep the first
     * id. The empty-string default of getInstallationId counts as missing. The commit is
     * synchronous, so the id is on disk before the method returns.
     */
    public static void createInstallationIdIfNeeded(Context context) {
        if (TextUtils.isEmpty(getInstallationId(context))) {
            SharedPreferences.Editor editor = context.getSharedPreferences("Installation", Context.MODE_PRIVATE).edit();
            String installationId = UUID.randomUUID().toString();
            editor.putString("InstallationId", installationId);
            performEdit(editor, true);
        }
    }

    /**
     * Returns an empty string until createInstallationIdIfNeeded has stored an id.
     */
    public static String getInstallationId(Context context) {
        return context.getSharedPreferences("Installation", Context.MODE_PRIVATE).getString("InstallationId", "");
    }

    public static void setPushTokenRegisteredAtBackend(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PushToken", Context.MODE_PRIVATE).edit();
        editor.putString("PushTokenBackend", token);
        performEdit(editor, true);
    }

    public static String getPushTokenRegisteredAtBackend(Context context) {
        return context.getSharedPreferences("PushToken", Context.MODE_PRIVATE).getString("PushTokenBackend", "");
    }

    /**
     * Clearing stores an empty string instead of removing the key, so the getter returns an empty
     * string either way.
     */
    public static void clearPushTokenRegisteredAtBackend(Context context) {
        setPushTokenRegisteredAtBackend(context, "");
    }

    /**
     * This token lives in its own file, "SharedPrefRegId", whose key has the same name as the
     * file.
     */
    public static void setPushTokenRegisteredAtSupplier(Context context, String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SharedPrefRegId", Context.MODE_PRIVATE).edit();
        editor.putString("SharedPrefRegId", token);
        performEdit(editor, true);
    }

    public static String getPushTokenRegisteredAtSupplier(Context context) {
        return context.getSharedPreferences("SharedPrefRegId", Context.MODE_PRIVATE).getString("SharedPrefRegId", "");
    }

    public static void clearPushTokenRegisteredAtSupplier(Context context) {
        setPushTokenRegisteredAtSupplier(context, "");
    }

    /**
     * Resets both token records to empty strings. Each reset is its own synchronous commit to a
     * different file, so the two writes are not atomic together.
     */
    public static void clearPushTokenRegistrations(Context context) {
        clearPushTokenRegisteredAtBackend(context);
        clearPushTokenRegisteredAtSupplier(context);
    }

    /**
     * Defaults to an asynchronous apply.
     */
    public static void clearModuleCounter(Context context) {
        clearModuleCounter(context, false);
    }

    public static void clearModuleCounter(Context context, boolean sychronusCommit) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ModuleCounter", Context.MODE_PRIVATE).edit();
        // clear removes every key in the "ModuleCounter" file, not a single entry.
        editor.clear();
        performEdit(editor, sychronusCommit);
    }

    // Collagues list
    public static int getSortingCollaguesId(Context context){
        // -1 is returned when no sort id has been stored yet.
        return context.getSharedPreferences("Sorting", Context.MODE_PRIVATE).getInt("Collagues", -1);
    }

    public static void setSortingCollaguesId(Context context, int sortingId){
        SharedPreferences.Editor e = context.getSharedPreferences("Sorting", Context.MODE_PRIVATE).edit();
        e.putInt("Collagues", sortingId);
        // The sorting choices are written with an asynchronous apply.
        performEdit(e, false);
    }

    // Orders list
    public static int getSortingOrdersId(Context context){
        return context.getSharedPreferences("Sorting", Context.MODE_PRIVATE).getInt("Orders", -1);
    }

    public static void setSortingOrdersId(Context context, int sortingId){
        SharedPreferences.Editor e = context.getSharedPreferences("Sorting", Context.MODE_PRIVATE).edit();
        e.putInt("Orders", sortingId);
        performEdit(e, false);
    }

    public static boolean getOrdersExpandRows(Context context){
        return context.getSharedPreferences("Orders", Context.MODE_PRIVATE).getBoolean("ExpandRows", false);
    }

    public static void setOrdersExpandRows(Context context, boolean state){
        SharedPreferences.Editor e = context.getSharedPreferences("Orders", Context.MODE_PRIVATE).edit();
        e.putBoolean("ExpandRows", state);
        // Expand-rows is written asynchronously, but the two filter flags below are committed
        // synchronously.
        performEdit(e, false);
    }

    public static boolean getOrdersListShowMarkedReady(Context context){
        return context.getSharedPreferences("Orders", Context.MODE_PRIVATE).getBoolean("ShowMarkedReady", false);
    }

    public static void setOrdersListShowMarkedReady(Context context, boolean state){
        SharedPreferences.Editor e = context.getSharedPreferences("Orders", Context.MODE_PRIVATE).edit();
        e.putBoolean("ShowMarkedReady", state);
        performEdit(e, true);
    }

    public static boolean getOrdersListShowMyOrders(Context context){
        return context.getSharedPreferences("Orders", Context.MODE_PRIVATE).getBoolean("ShowMyOrders", false);
    }

    public static void setOrdersListShowMyOrders(Context context, boolean state){
        SharedPreferences.Editor e = context.getSharedPreferences("Orders", Context.MODE_PRIVATE).edit();
        e.putBoolean("ShowMyOrders", state);
        performEdit(e, true);
    }
}
