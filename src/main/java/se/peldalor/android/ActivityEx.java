/*
 * A base activity that other screens extend to share runtime permission requests, the loading of
 * the user's module list, and a bridge to an embedded Flutter engine. loadData registers push
 * notifications and starts GetModules, whose result is filtered by removeUnknownModules, sorted
 * and named into the Data singleton by populateSingletonWithModules, and then opened through
 * goToModule, or replaced by a settings-only list. onResume makes sure one FlutterEngine and one
 * MethodChannel exist; the channel handler answers Dart's calls with tokens, user, module and
 * counter data. goToFlutterRoute asks Dart to prepare a page before launching a FlutterActivity on
 * the cached engine. The engine, channel, current route, module id and opening flag are static, so
 * every instance and subclass shares them.
 */
package se.peldalor.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.lang.reflect.Type;
import java.util.Vector;

import net.openid.appauth.AuthState;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretPost;

import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.DataFlutter;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Module;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.User;
import se.peldalor.android.objects.Utility;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.PushNotificationsUtil;

/**
 * Subclasses inherit the lifecycle hooks below and override modulesUpdated to react when
 * Data.mModules has been replaced.
 */
public class ActivityEx extends AppCompatActivity {

    /**
     * Set in onDestroy and read by GetModules.onPostExecute, so a network result that arrives
     * after the activity is gone does not show dialogs or toasts on it.
     */
    private boolean destroyed;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * they must differ from each other so each result reaches the right listener.
     */
    private static final int PERMISSION_REQUEST_POSITIONING = 10000;
    private static final int PERMISSION_READ_MEDIA_IMAGES = 10001;
    private static final int PERMISSION_REQUEST_CAMERA = 10002;
    /**
     * Each field holds the listener from the latest request of its kind;
     * onRequestPermissionsResult reads it later, so a newer request of the same kind replaces an
     * older listener.
     */
    private LocationPermissionInterface locationPermissionListener;
    private ReadMediaImagesPermissionInterface readMediaImagesPermissionListener;
    private CameraPermissionInterface cameraPermissionListener;




    /**
     * Restores the Flutter module id saved by onSaveInstanceState; with no saved state it becomes
     * 0, which closeFlutterView treats as no module to go back to. Because the field is static,
     * this reset also affects other instances. The opening flag is cleared so this activity can
     * launch a Flutter page even if an earlier launch never got a reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destroyed = false;
        mFlutterModuleId = (savedInstanceState != null && savedInstanceState.containsKey("FlutterModuleId")) ? savedInstanceState.getInt("FlutterModuleId") : 0;
        mOpeningFlutterPage = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls run on every resume; they skip creating the engine and channel when the
        // static objects already exist, but the call handler is installed again, so the handler's
        // this is always the most recently resumed activity.
        initializeFlutterEngine();
        initializeFlutterMethodChannel();
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        // The static module id is written to the bundle so onCreate can restore it when the
        // activity is recreated.
        outState.putInt("FlutterModuleId", mFlutterModuleId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy(){
        destroyed = true;
        super.onDestroy();
    }

    /*
    Check if the permission to use positioning services is already granted.
     */
    public boolean checkPositioningPermission(){
        // Only fine location is checked, so a grant of coarse location alone returns false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /*
    Ask permission to use positioning services
     */
    public void getPositioningPermission(LocationPermissionInterface locationPermissionListener){
        // Three outcomes: already granted reports true at once; if the system says a rationale
        // should be shown, a dialog explains first, its OK starts the request and its No reports
        // false; otherwise the system request starts directly. In both request paths the answer
        // arrives later through onRequestPermissionsResult under PERMISSION_REQUEST_POSITIONING.
        this.locationPermissionListener = locationPermissionListener;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(ActivityEx.this)
                        .setTitle(getString(R.string.permission_positioning_request_permission_title))
                        .setMessage(getString(R.string.permission_positioning_request_permission_message))
                        .setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ActivityEx.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_REQUEST_POSITIONING);
                            }
                        })
                        .setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This uses the method parameter captured by the dialog, not the
                                // field, though both refer to the same listener here.
                                locationPermissionListener.locationPermissionGranted(false);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_POSITIONING);
            }
        }else{
            locationPermissionListener.locationPermissionGranted(true);
        }
    }

    public void getCameraPermission(CameraPermissionInterface cameraPermissionListener){
        // Same flow as the positioning request, for the camera; the answer from the system dialog
        // arrives under PERMISSION_REQUEST_CAMERA.
        this.cameraPermissionListener = cameraPermissionListener;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(ActivityEx.this)
                        .setTitle(getString(R.string.permission_positioning_request_camera_title))
                        .setMessage(getString(R.string.permission_positioning_request_camera_message))
                        .setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ActivityEx.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        PERMISSION_REQUEST_CAMERA);
                            }
                        })
                        .setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cameraPermissionListener.cameraPermissionGranted(false);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CAMERA);
            }
        }else{
            cameraPermissionListener.cameraPermissionGranted(true);
        }
    }

    public void getReadMediaImagesPermission(ReadMediaImagesPermissionInterface readMediaImagesPermissionListener){
        // The permission checked and requested depends on the API level, but both kinds report
        // through this one listener and request code.
        this.readMediaImagesPermissionListener = readMediaImagesPermissionListener;
        String permission;

        // From API 33 image reading has its own permission, READ_MEDIA_IMAGES; on older versions
        // WRITE_EXTERNAL_STORAGE is requested instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                new AlertDialog.Builder(ActivityEx.this)
                        .setTitle(getString(R.string.permission_positioning_request_external_storage_title))
                        .setMessage(getString(R.string.permission_positioning_request_external_storage_message))
                        .setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // permission is assigned exactly once above, so it is effectively
                                // final and the anonymous listener can capture it.
                                ActivityCompat.requestPermissions(ActivityEx.this,
                                        new String[]{permission},
                                        PERMISSION_READ_MEDIA_IMAGES);
                            }
                        })
                        .setNegativeButton(getString(R.string.generic_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                readMediaImagesPermissionListener.readMediaImagesPermissionGranted(false);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        PERMISSION_READ_MEDIA_IMAGES);
            }
        }else{
            readMediaImagesPermissionListener.readMediaImagesPermissionGranted(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry of grantResults is read because every request in this class asks
        // for a single permission. Listeners are null-checked because a result can reach an
        // instance whose request method was never called, for example after recreation. Request
        // codes not listed here are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_POSITIONING: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if(locationPermissionListener != null)
                        locationPermissionListener.locationPermissionGranted(true);
                } else {
                    if(locationPermissionListener != null)
                        locationPermissionListener.locationPermissionGranted(false);
                }
                return;
            }
            case PERMISSION_READ_MEDIA_IMAGES: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if(readMediaImagesPermissionListener != null)
                        readMediaImagesPermissionListener.readMediaImagesPermissionGranted(true);
                } else {
                    if(readMediaImagesPermissionListener != null)
                        readMediaImagesPermissionListener.readMediaImagesPermissionGranted(false);
                }
                return;
            }
            case PERMISSION_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if(cameraPermissionListener != null)
                        cameraPermissionListener.cameraPermissionGranted(true);
                } else {
                    if(cameraPermissionListener != null)
                        cameraPermissionListener.cameraPermissionGranted(false);
                }
                return;
            }
        }
    }

    /**
     * fromLogin only changes how a session-out answer from the module request is reported.
     */
    protected void loadData(boolean fromLogin) {
        // Register for push notifications
        PushNotificationsUtil.registerDeviceForPushNotifications(this);

        // Get and load modules
        loadModules(fromLogin);
    }

    private void loadModules(boolean fromLogin) {
        // A new task instance is created for each load; executeWithFreshToken gets the application
        // context while the task itself uses ActivityEx.this for NetCom and dialogs.
        new GetModules(fromLogin).executeWithFreshToken(getApplicationContext());
    }

    /**
     * Fetches the module list for the current user, role and company. onPostExecute picks one of
     * three outcomes: success fills Data.mModules and opens a module, SESSION_OUT shows a message
     * and, outside login, reopens login selection, and any other response offers retry or a
     * settings-only fallback.
     */
    private class GetModules extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse>{
        private CustomDialog mProgress;
        private boolean mFromLogin;

        private GetModules(boolean fromLogin){
            mFromLogin = fromLogin;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in a field so onPostExecute can dismiss it.
            mProgress = Utility.createProgressDialog(ActivityEx.this, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            NetCom net = new NetCom(ActivityEx.this);
            // Reads the ids from Data.mUser, so the user must already be loaded into Data before
            // loadData is called.
            return net.getModules(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // Dialogs and toasts need a live window, so nothing further is done once the activity
            // is destroyed.
            if(destroyed)
                return;

            mProgress.dismiss();
            // The list is reset before the response is inspected, so on every outcome the earlier
            // modules are dropped; only the success path refills it.
            Data.getInstance().mModules = new Vector<>();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS){
                @SuppressWarnings("unchecked")
                Vector<Module> modules = (Vector<Module>) response.mResponseObject;
                // Filtering runs before sorting so populateSingletonWithModules only names and
                // stores supported ids; it also sets mIsMyTemplateVisible.
                removeUnknownModules(modules);
                populateSingletonWithModules(modules);
                // An empty list after filtering, for example when the server only returned
                // unsupported ids, falls back to a list holding only the settings module.
                if(Data.getInstance().mModules.size() == 0){
                    Toast.makeText(ActivityEx.this, getString(R.string.mainactivity_modules_missing), Toast.LENGTH_LONG).show();
                    addAndGoToSettingsModule();
                }else
                    goToModule();
            }else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT){
                // After a login only a toast is shown; at startup the user is also sent to login
                // selection.
                if(mFromLogin){
                    Toast.makeText(ActivityEx.this, getString(R.string.session_error), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(ActivityEx.this, getString(R.string.session_error_startup_refreshtoken_denied), Toast.LENGTH_LONG).show();
                    Utility.openLoginSelection(ActivityEx.this);
                }
            }else{
                // The server's text is preferred; a null or empty text, both caught by
                // TextUtils.isEmpty, falls back to a generic message.
                String msg = TextUtils.isEmpty(response.mResponseText) ? getString(R.string.mainactivity_fetchmodulesfailed) : response.mResponseText;
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEx.this);
                // Not cancelable, so back or an outside tap cannot close it; the user must pick
                // retry or cancel.
                builder.setCancelable(false);
                builder.setMessage(msg);
                builder.setPositiveButton(getString(R.string.generic_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Retry starts a fresh task with the same fromLogin flag rather than
                        // reusing this one.
                        new GetModules(mFromLogin).executeWithFreshToken(getApplicationContext());
                    }
                });
                builder.setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        addAndGoToSettingsModule();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Edits the given vector in place, keeping only the ids in the list below. Id 20 sets
     * mIsMyTemplateVisible but is not in the kept list, so it is then removed. Example: [7, 20,
     * 15, 1] sets the flag, removes 20 and 15, and leaves [7, 1].
     */
    private void removeUnknownModules(Vector<Module> modules){

        // Reset first so the flag reflects only the list being processed now.
        Data.getInstance().mIsMyTemplateVisible = false;

        // Remove unknown modules
        for(int i = 0; i < modules.size(); i++){
            int moduleId = modules.elementAt(i).mId;

            if(moduleId == 20) {
                // 20 is My Templates module.
                Data.getInstance().mIsMyTemplateVisible = true;
            }

            if(moduleId != 1
                && moduleId != 2
                && moduleId != 3
                && moduleId != 4
                && moduleId != 5
                && moduleId != 6
                && moduleId != 7
                && moduleId != 8
                && moduleId != 9
                && moduleId != 10
                && moduleId != 11
                && moduleId != 12
                && moduleId != 13
                && moduleId != 14
                && moduleId != 16
                && moduleId != 17
                && moduleId != 18
                && moduleId != 19
                && moduleId != 21
                && moduleId != 22
                && moduleId != 23){
                // Removing shifts the next element into index i, so i is decremented to examine it
                // on the next pass. Trace for [20, 15, 1]: i=0 removes 20, i=0 again removes 15,
                // i=0 again keeps 1.
                modules.remove(i);
                i--;
            }
        }
    }

    /**
     * Replaces whatever list Data holds with a single module, id 7 at position 1, saves it,
     * notifies subclasses and opens it. Any exception is only logged, so the user stays on the
     * current screen.
     */
    private void addAndGoToSettingsModule(){
        try {
            Data.getInstance().mModules = new Vector<>();

            Module m = new Module();
            // 7 is the settings module
            m.mId = 7;
            m.mPos = 1;
            m.mModuleName = getString(R.string.tab_settings);

            Data.getInstance().mModules.add(m);
            Data.saveModules(this);
            modulesUpdated();

            // Open the settings module
            Utility.goToModuleId(this, m.mId, false);
        } catch (Exception e) {
            Log.e("ActivityEx", "Failed to go to settings module");
        }
    }

    private void goToModule(){
        boolean goToModule = true;
        // -1 means no pending value, as tested below; the same holds for the other push getters.
        int pushOrder = Utility.getPushOrder(this);

        // Only the first push kind with a value is considered: push order opens id 1, push mail id
        // 5, company or system info id 6. If the user has no module with that id, goToModule stays
        // true and the saved start module logic below runs.
        if(pushOrder != -1){
            for (int i = 0; i < Data.getInstance().mModules.size(); i++) {
                Module m = Data.getInstance().mModules.elementAt(i);

                if (m.mId == 1) {
                    Utility.goToModule(this, m, false);
                    goToModule = false;
                    break;
                }
            }
        }else if(Utility.getPushxeMail(this) != -1){
            for (int i = 0; i < Data.getInstance().mModules.size(); i++) {
                Module m = Data.getInstance().mModules.elementAt(i);

                if (m.mId == 5) {
                    goToModule = false;
                    Utility.goToModule(this, m, false);
                    break;
                }
            }
        }else if(Utility.getPushCompInfoId(this) != -1 || Utility.getPushSysInfoId(this) != -1){
            for (int i = 0; i < Data.getInstance().mModules.size(); i++) {
                Module m = Data.getInstance().mModules.elementAt(i);

                if (m.mId == 6) {
                    goToModule = false;
                    Utility.goToModule(this, m, false);
                    break;
                }
            }
        }

        try {
            if(goToModule){
                // Saved start module id, or -1 when none is stored.
                SharedPreferences preferences = getSharedPreferences("SharePrefChangeModule", Context.MODE_PRIVATE);
                int startModule = preferences.getInt("SharePrefChangeModule", -1);
                if(startModule != -1){
                    boolean moduleFound = false;
                    // Make sure that the module exist for user
                    for (int i = 0; i < Data.getInstance().mModules.size(); i++){
                        // Checked against the current list so a saved id the user no longer has is
                        // not opened.
                        if(Data.getInstance().mModules.get(i).mId == startModule){
                            moduleFound = true;
                            break;
                        }
                    }

                    if(moduleFound){
                        // A fresh Module carrying only the id and the checked flag is passed to
                        // Utility.goToModule, not the matching module from Data.
                        Module m = new Module();
                        m.mChecked = true;
                        m.mId = startModule;

                        //Open requested module
                        goToModule = false;
                        Utility.goToModule(this, m, false);
                    }else{
                        //Module not found for user, open default
                        goToModule = false;
                        // When the saved id is not among the user's modules, the first module in
                        // sorted order opens.
                        Utility.goToModule(this, Data.getInstance().mModules.get(0), false);
                    }
                }else{
                    //Go to default view
                    goToModule = false;
                    // With no saved start module the menu activity opens and this activity
                    // finishes.
                    Intent intent = new Intent().setClass(this, MenuStartActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        } catch (Exception e) {
            //Go to default view
            goToModule = true;
            // Any exception in the block above sets the flag so the first module is tried below;
            // get(0) on an empty list is one such case.
            Log.e("ActivityEx", "Failed to go to default module");
        }

        if(goToModule){
            try {
                // The last fallback swallows errors too, so with an empty list nothing opens.
                Utility.goToModule(this, Data.getInstance().mModules.get(0), false);
            } catch (Exception e) {
            }
        }
    }



    /**
     * Puts modules into Singleton class for usage in application
     * Sets module order according to Pos integer
     * Also adds module name for translation
     *
     * @param modules Vector - modules from server
     */
    private void populateSingletonWithModules(Vector<Module> modules) {
        // Selection sort on mPos: each pass scans for the smallest mPos, names that module,
        // appends it to Data.mModules and removes it from the input, which is empty on return. The
        // comparison is strict, so on a tie the earlier element goes first. Example: positions [3,
        // 1, 2] are appended as 1, 2, 3.
        Module module;
        int curMax, curIndex;

        // The stored product type, 0 when unset, only changes the name given to id 1.
        int garleLiaProductType = getSharedPreferences("GarleLiaProductType", Context.MODE_PRIVATE).getInt("GarleLiaProductType", 0);

        while (modules.size() > 0) {
            // Both start at MAX_VALUE so the check below can tell when no remaining module had a
            // smaller position.
            curMax = curIndex = Integer.MAX_VALUE;
            for (int i = 0; i < modules.size(); i++) {
                if (modules.elementAt(i).mPos < curMax) {
                    curMax = modules.elementAt(i).mPos;
                    curIndex = i;
                }
            }
            // Reached only when every remaining module has mPos equal to Integer.MAX_VALUE; those
            // modules are dropped instead of added.
            if (curIndex == Integer.MAX_VALUE || curMax == Integer.MAX_VALUE) {
                modules.clear();
            } else {
                module = modules.elementAt(curIndex);

                // Ids without a case keep their existing mModuleName; removeUnknownModules has
                // normally removed them already.
                switch (module.mId) {
                    case 1:
                        if(garleLiaProductType == 2){
                            module.mModuleName = getString(R.string.tab_orders_prof);
                        }else{
                            module.mModuleName = getString(R.string.tab_orders);
                        }
                        break;
                    case 2:
                        module.mModuleName = getString(R.string.tab_mytime);
                        break;
                    case 3:
                        module.mModuleName = getString(R.string.tab_schedule);
                        break;
                    case 4:
                        module.mModuleName = getString(R.string.tab_customers);
                        break;
                    case 5:
                        module.mModuleName = getString(R.string.tab_mail);
                        break;
                    case 6:
                        module.mModuleName = getString(R.string.tab_information);
                        break;
                    case 7:
                        module.mModuleName = getString(R.string.tab_settings);
                        break;
                    case 8:
                        module.mModuleName = getString(R.string.tab_filearchive);
                        break;
                    case 9:
                        module.mModuleName = getString(R.string.tab_colleagues);
                        break;
                    case 10:
                        // The name for id 10 depends on Utility.getIsProfessional.
                        module.mModuleName = getString(Utility.getIsProfessional(this) ? R.string.tab_salary : R.string.salary_specifications_page_title);
                        break;
                    case 11:
                        module.mModuleName = getString(R.string.tab_invoicecertification);
                        break;
                    case 12:
                        module.mModuleName = getString(R.string.tab_stateanalysis);
                        break;
                    case 13:
                        module.mModuleName = getString(R.string.tab_weektime);
                        break;
                    case 14:
                        module.mModuleName = getString(R.string.tab_demo_pricespreads);
                        break;
                    case 16:
                        module.mModuleName = getString(R.string.tab_schedule_admin);
                        break;
                    case 17:
                        module.mModuleName = getString(R.string.tab_attest_time);
                        break;
                    case 18:
                        module.mModuleName = getString(R.string.tab_timestamp);
                        break;
                    case 19:
                        module.mModuleName = getString(R.string.tab_approve_absence);
                        break;
                    case 21:
                        module.mModuleName = getString(R.string.tab_balance);
                        break;
                    case 22:
                        module.mModuleName = getString(R.string.menu_timestamp);
                        break;
                    case 23:
                        module.mModuleName = getString(R.string.menu_evacuation);
                        break;
                }

                Data.getInstance().mModules.add(module);
                modules.remove(curIndex);
            }
        }

        // Saved and announced once, after all modules have been added.
        Data.saveModules(this);
        modulesUpdated();
    }

    /**
     * Empty hook that subclasses override; it runs after Data.mModules has been replaced and
     * saved.
     */
    protected void modulesUpdated() {
    }

    public void onBackFromFlutterModule(int moduleId) {
        // Runs when Dart asks to close its view. If the closed module is the saved start module,
        // this activity finishes; otherwise, if the user has the saved start module, it opens;
        // else nothing happens. Example: start module 5, closing 5 finishes; closing 3 while 5 is
        // in the list opens 5.
        SharedPreferences preferences = getSharedPreferences("SharePrefChangeModule", Context.MODE_PRIVATE);
        int startModule = preferences.getInt("SharePrefChangeModule", -1);
        boolean moduleFound = false;

        for (Module module : Data.getInstance().mModules) {
            if (module.mId == startModule) {
                moduleFound = true;
                break;
            }
        }

        if (startModule == moduleId) {
            finish();
        } else if (moduleFound) {
            Utility.goToModuleId(this, startModule, true);
        }
    }

    /**
     * Creates the engine only once, since mEngine is static and later calls see it non-null. The
     * application context is used because the engine outlives any one activity. It is cached under
     * FLUTTER_ENGINE_ID so goToFlutterRoute can launch FlutterActivity on the same engine, and
     * Dart starts running at once so channel calls can be answered before any page is shown.
     */
    public void initializeFlutterEngine() {
        // Instantiate a FlutterEngine.
        if (mEngine == null) {
            mEngine = new FlutterEngine(getApplicationContext());

            // Cache the FlutterEngine to be used by FlutterActivity or FlutterFragment.
            FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, mEngine);

            // Start executing Dart code to pre-warm the FlutterEngine.
            mEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

            // GeneratedPluginRegistrant is the automatically generated Flutter plugin registrant class
            GeneratedPluginRegistrant.registerWith(mEngine);
        }
    }

    private void initializeFlutterMethodChannel() {
        // Guards against being called before the engine exists, for example through
        // getFlutterMethodChannel.
        if (mEngine == null) {
            initializeFlutterEngine();
        }

        if (mMethodChannel == null) {
            // The channel is created once on the engine's messenger; the handler below is set on
            // every call and replaces the previous one.
            mMethodChannel = new MethodChannel(mEngine.getDartExecutor().getBinaryMessenger(), "online.garlelia.go/native");
        }

        // Flutter delivers these calls on the main thread, so the handler can start activities and
        // read Data directly.
        mMethodChannel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "closeFlutterView":
                    // 0 means no Flutter module was recorded, so only the reply is sent.
                    if (mFlutterModuleId > 0) {
                        onBackFromFlutterModule(mFlutterModuleId);
                    }
                    result.success("");
                    break;

                case "getAccessToken":
                    getAccessToken(result);
                    break;

                case "getCultureCode":
                    // Maps the app's locale resource to a culture tag; any locale not listed gives
                    // sv-SE. Example: "fi_FI" gives "fi-FI".
                    String locale = getString(R.string.locale);
                    String cultureCode = "sv-SE";

                    if (locale.equals("nb_NO")) {
                        cultureCode = "nb-NO";
                    } else if (locale.equals("fi_FI")) {
                        cultureCode = "fi-FI";
                    } else if (locale.equals("en_US")) {
                        cultureCode = "en-US";
                    }

                    result.success(cultureCode);
                    break;

                case "getModules":
                    JsonObject jsonObject = new JsonObject();

                    // The reply is {"Modules":[{"Id","Pos","Count"}, ...]} in Data order; a null
                    // or empty list gives "{}".
                    if (Data.getInstance().mModules != null && Data.getInstance().mModules.size() > 0) {
                        JsonArray jsonArray = new JsonArray();

                        try {
                            for (Module module : Data.getInstance().mModules) {
                                JsonObject obj = new JsonObject();
                                obj.addProperty("Id", module.mId);
                                obj.addProperty("Pos", module.mPos);
                                obj.addProperty("Count", module.mCount);
                                jsonArray.add(obj);
                            }

                            // Added only after the whole array is built, so a failure inside the
                            // loop leaves the key out and the reply is "{}".
                            jsonObject.add("Modules", jsonArray);
                        } catch (Exception e) {
                            Log.e("GarleLia", "Flutter MethodCallHandler create json for modules failed");
                        }
                    }

                    result.success(new Gson().toJson(jsonObject));
                    break;

                case "getModulesCounter":
                    JsonObject json = new JsonObject();

                    // Same shape as getModules but each entry carries only Id and Count.
                    if (Data.getInstance().mModules != null && Data.getInstance().mModules.size() > 0) {
                        JsonArray arr = new JsonArray();

                        try {
                            for (Module module : Data.getInstance().mModules) {
                                JsonObject obj = new JsonObject();
                                obj.addProperty("Id", module.mId);
                                obj.addProperty("Count", module.mCount);
                                arr.add(obj);
                            }

                            json.add("Modules", arr);
                        } catch (Exception e) {
                            Log.e("GarleLia", "Flutter MethodCallHandler create json for getModulesCounter failed");
                        }
                    }

                    result.success(new Gson().toJson(json));
                    break;

                case "getWebserviceAddress":
                    // A value in Data takes precedence; otherwise the saved preference is sent, or
                    // an empty string when none is saved.
                    if (TextUtils.isEmpty(Data.getInstance().mSpecifiedWSAddress)) {
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("WebServiceAddress", MODE_PRIVATE);
                        result.success(prefs.getString("WebServiceAddress", ""));
                    } else {
                        result.success(Data.getInstance().mSpecifiedWSAddress);
                    }
                    break;

                case "getWebserviceVersion":
                    result.success("32.0");
                    break;

                case "goToModuleId":
                    // The argument is cast directly to int, so Dart must send an integer.
                    int moduleId = (int) call.arguments;
                    Utility.goToModuleId(this, moduleId, true);
                    result.success("");
                    break;

                case "getUser":
                    JsonObject jsonUser = new JsonObject();

                    // The in-memory user is used only when all three ids are positive. Otherwise a
                    // User is loaded from storage and its properties are sent.
                    if (Data.getInstance().mUser != null
                            && Data.getInstance().mUser.mUserId > 0
                            && Data.getInstance().mUser.mRoleId > 0
                            && Data.getInstance().mUser.mCompanyId > 0) {
                        jsonUser.addProperty("userId", Data.getInstance().mUser.mUserId);
                        jsonUser.addProperty("companyId", Data.getInstance().mUser.mCompanyId);
                        jsonUser.addProperty("roleId", Data.getInstance().mUser.mRoleId);
                        // uah is sent as a boolean that is true only when mUAH equals 1; the same
                        // rule applies in the stored-user branch.
                        jsonUser.addProperty("uah", Data.getInstance().mUser.mUAH == 1);
                        jsonUser.addProperty("ahsv", Data.getInstance().mUser.mAHSV);
                    } else {
                        User user = new User();
                        user.load(getApplicationContext());
                        jsonUser.addProperty("userId", user.mUserId);
                        jsonUser.addProperty("companyId", user.mCompanyId);
                        jsonUser.addProperty("roleId", user.mRoleId);
                        jsonUser.addProperty("uah", user.mUAH == 1);
                        jsonUser.addProperty("ahsv", user.mAHSV);
                    }

                    result.success(new Gson().toJson(jsonUser));
                    break;

                case "sessionOut":
                    Utility.openLoginSelection(this);
                    break;

                case "updateModulesCounter":
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("ModuleCounter", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("LastFetchDate", "");
                    // commit writes synchronously, so the task started next reads the emptied
                    // LastFetchDate rather than the previous fetch time.
                    editor.commit();

                    new doGetModulesCounter().executeWithFreshToken(this);
                    break;

                case "goToChangeCompanyRole":
                    // Both change cases pass the current Flutter module id to SettingsActivity and
                    // finish this activity before replying.
                    Intent companyRoleIntent = new Intent(this, SettingsActivity.class);
                    companyRoleIntent.putExtra("FlutterChangeCompanyRole", true);
                    companyRoleIntent.putExtra("FlutterModuleId", mFlutterModuleId);
                    startActivity(companyRoleIntent);
                    finish();
                    result.success("");
                    break;

                case "goToChangeAccountHierarchy":
                    Intent accountHierarchyIntent = new Intent(this, SettingsActivity.class);
                    accountHierarchyIntent.putExtra("FlutterChangeAccountHierarchy", true);
                    accountHierarchyIntent.putExtra("FlutterModuleId", mFlutterModuleId);
                    startActivity(accountHierarchyIntent);
                    finish();
                    result.success("");
                    break;

                case "flutterUpdatedData":
                    // Data sent back by Dart is applied according to the route last opened by
                    // goToFlutterRoute; other routes ignore it but still get a reply.
                    switch (mFlutterRoute) {
                        case INFORMATION_DETAILS:
                            DataFlutter.getInstance().setInformation(call.arguments);
                            break;
                        case INVOICE_BLOCK_PAYMENT:
                            DataFlutter.getInstance().setDataUpdated(true);
                            break;
                    }
                    result.success("");
                    break;

                case "goToSendMail":
                    // The argument is cast to String and opens mail compose in send-only
                    // evacuation-list mode with a localized subject.
                    String mailText = (String) call.arguments;
                    Intent sendMailIntent = new Intent(this, ComposeMailActivity.class);
                    sendMailIntent.putExtra("SendOnly", true);
                    sendMailIntent.putExtra("EvacuationList", true);
                    sendMailIntent.putExtra("Subject", getString(R.string.menu_evacuation));
                    sendMailIntent.putExtra("MailText", mailText);
                    startActivity(sendMailIntent);
                    result.success("");
                    break;

                default:
                    // Unknown method names are reported to Dart as not implemented.
                    result.notImplemented();
            }
        });
    }

    private MethodChannel getFlutterMethodChannel() {
        // Runs initialization first so the channel exists even before onResume; this also
        // reinstalls the call handler.
        initializeFlutterMethodChannel();
        return mMethodChannel;
    }

    public void clearFlutterEmployee() {
        try {
            // The reply is not used: success does nothing, error and notImplemented are only
            // logged, and exceptions are swallowed.
            getFlutterMethodChannel().invokeMethod("ClearEmployee", null, new MethodChannel.Result() {
                @Override
                public void success(Object o) {
                }

                @Override
                public void error(String s, String s1, Object o) {
                    Log.e("GarleLia", "invokeMethod clearEmployee error");
                }

                @Override
                public void notImplemented() {
                    Log.e("GarleLia", "invokeMethod clearEmployee notImplemented");
                }
            });
        } catch (Exception e) {
            Log.e("GarleLia", "invokeMethod clearEmployee exception");
        }
    }

    public void clearFlutterEvacuationList() {
        try {
            // Same call pattern as clearFlutterEmployee, for the evacuation list.
            getFlutterMethodChannel().invokeMethod("ClearEvacuationList", null, new MethodChannel.Result() {
                @Override
                public void success(Object o) {

                }

                @Override
                public void error(String s, String s1, Object o) {
                    Log.e("GarleLia", "invokeMethod ClearEvacuationList error");
                }

                @Override
                public void notImplemented() {
                    Log.e("GarleLia", "invokeMethod ClearEvacuationList notImplemented");
                }
            });
        } catch (Exception e) {
            Log.e("GarleLia", "invokeMethod ClearEvacuationList exception");
        }
    }

    public void goToFlutterRoute(ActivityEx activity, Defines.FlutterRoute flutterRoute, Object arguments, int moduleId) {
        // Launch is in two steps: a Dart method named after the route is invoked with the
        // arguments, and only a reply of the string "success" starts FlutterActivity on the cached
        // engine. The flag blocks overlapping launches until a reply or exception clears it. Route
        // and module id are stored first for flutterUpdatedData and closeFlutterView.
        if (mOpeningFlutterPage) {
            return;
        }

        mFlutterModuleId = moduleId;
        mFlutterRoute = flutterRoute;
        mOpeningFlutterPage = true;
        // Routes without a case below, such as UNKNOWN, leave the method name empty.
        String flutterPage = "";

        switch (flutterRoute) {
            case INFORMATION_DETAILS:
                flutterPage = "InformationDetails";
                break;
            case ORDER_TIME_REGISTRATION:
                flutterPage = "OrderTimeRegistration";
                break;
            case SWAP_SHIFTS:
                flutterPage = "SwapShifts";
                break;
            case SWAP_SHIFTS_APPROVE:
                flutterPage = "SwapShiftsApprove";
                break;
            case INVOICE_BLOCK_PAYMENT:
                flutterPage = "InvoiceBlockPayment";
                break;
            case SALARY_SPECIFICATION:
                flutterPage = "SalarySpecification";
                break;
            case SALARY_SPECIFICATIONS:
                flutterPage = "SalarySpecifications";
                break;
            case SALARY_SPECIFICATIONS_MODULE:
                flutterPage = "SalarySpecificationsModule";
                break;
            case EMPLOYEE_CONTACT_INFORMATION:
                flutterPage = "EmployeeContactInformation";
                break;
            case INFORMATIONS_MODULE:
                flutterPage = "InformationsModule";
                break;
            case EVACUATION_MODULE:
                flutterPage = "EvacuationModule";
                break;
            case WORKTIMEACCOUNT_OPTION:
                flutterPage = "WorkTimeAccountOption";
                break;
            case EMPLOYEE_USER_SETTINGS:
                flutterPage = "EmployeeUserSettings";
                break;
        }

        try {
            getFlutterMethodChannel().invokeMethod(flutterPage, arguments, new MethodChannel.Result() {
                @Override
                public void success(Object o) {
                    // Any other reply, null included, clears the flag without opening a page.
                    if (o instanceof String && o.equals("success")) {
                        // Started from the activity parameter, which may differ from this.
                        activity.startActivity(io.flutter.embedding.android.FlutterActivity
                                .withCachedEngine(FLUTTER_ENGINE_ID)
                                .build(activity));
                    }

                    mOpeningFlutterPage = false;
                }

                @Override
                public void error(String s, String s1, Object o) {
                    Log.e("GarleLia", "invokeMethod error");
                    mOpeningFlutterPage = false;
                }

                @Override
                public void notImplemented() {
                    Log.e("GarleLia", "invokeMethod notImplemented");
                    mOpeningFlutterPage = false;
                }
            });
        } catch (Exception e) {
            Log.e("GarleLia", "invokeMethod exception");
            mOpeningFlutterPage = false;
        }
    }

    /**
     * Process-wide engine created once in initializeFlutterEngine; nothing in this class releases
     * it.
     */
    private static FlutterEngine mEngine;
    /**
     * Module id of the Flutter page last opened; 0 means none. It is saved in and restored from
     * instance state.
     */
    private static int mFlutterModuleId;
    /**
     * Route of the page last opened; it decides how flutterUpdatedData is applied.
     */
    private static Defines.FlutterRoute mFlutterRoute = Defines.FlutterRoute.UNKNOWN;
    /**
     * Set while goToFlutterRoute waits for Dart's reply and cleared on every reply or exception.
     */
    private static boolean mOpeningFlutterPage;
    private static MethodChannel mMethodChannel;
    /**
     * Cache key shared by initializeFlutterEngine and the FlutterActivity launch.
     */
    private static final String FLUTTER_ENGINE_ID = "GarleLiaFlutterEngine";

    private void getAccessToken(MethodChannel.Result result) {
        // Replies to Dart with an access token. With an AuthState, performActionWithFreshTokens
        // refreshes the token when needed and the fresh token is sent. On error code 3 the token
        // kept in Data is sent if non-empty, otherwise an error with that code; other codes give
        // an error. Without an AuthState the token kept in Data is sent, or error "0". Codes go
        // out as strings, for example "3".
        AuthManager authManager = AuthManager.getInstance(getApplicationContext());
        AuthState authState = authManager.getAuthState();

        if (authState != null) {
            // ClientSecretPost sends the client secret in the body of the token request.
            ClientAuthentication clientAuth = new ClientSecretPost(authManager.getAuth().getClientSecret());
            authState.performActionWithFreshTokens(authManager.getAuthService(), clientAuth, (accessToken, idToken, ex) -> {
                if (ex == null) {
                    result.success(accessToken);
                } else {
                    // 3 is the network error code
                    if (ex.code == 3) {
                        // A network failure while refreshing still lets Dart work with the last
                        // token kept in Data.
                        if (!TextUtils.isEmpty(Data.getInstance().mAccessToken)) {
                            result.success(Data.getInstance().mAccessToken);
                        } else {
                            result.error(String.valueOf(ex.code), "Connection error getting token", null);
                        }
                    } else {
                        result.error(String.valueOf(ex.code), "Failed to get access token", null);
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(Data.getInstance().mAccessToken)) {
                result.success(Data.getInstance().mAccessToken);
            } else {
                result.error("0", "Failed to get access token, authState is null", null);
            }
        }
    }

    /*
    Interface to create a callback when permission grant is updated
     */
    public interface LocationPermissionInterface {
        /**
         * Receives true when granted, and false when denied, cancelled or refused in the rationale
         * dialog.
         */
        void locationPermissionGranted(boolean granted);
    }

    public interface ReadMediaImagesPermissionInterface {
        /**
         * Same outcomes as the location callback, for whichever image permission the API level
         * needs.
         */
        void readMediaImagesPermissionGranted(boolean granted);
    }

    public interface CameraPermissionInterface {
        /**
         * Same outcomes as the location callback, for the camera permission.
         */
        void cameraPermissionGranted(boolean granted);
    }

    /**
     * Refreshes the per-module counters. onPreExecute clears stored counters when the last fetch
     * is at least 120 minutes old or unreadable, doInBackground sends the last fetch date, and
     * onPostExecute merges the server's counts into the saved JSON list and into Data.mModules.
     */
    public class doGetModulesCounter extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {
        @Override
        protected void onPreExecute() {
            try {
                SharedPreferences prefs = getSharedPreferences("ModuleCounter", MODE_PRIVATE);
                String lastFetchDateString = prefs.getString("LastFetchDate", null);

                // Example: last fetch at 10:00 and now 12:05 gives 125 minutes, so counters are
                // cleared; at 11:59 it gives 119 and they are kept. Integer division truncates, so
                // 119 minutes 59 seconds counts as 119.
                java.util.Date date = DateUtil.parseDateStringToDate(ActivityEx.this, lastFetchDateString);
                if (date != null) {
                    java.util.Date now = new java.util.Date();
                    long diff = now.getTime() - date.getTime();
                    long diffMinutes = diff / (60 * 1000);

                    if (diffMinutes >= 120) {
                        SharedPrefsUtil.clearModuleCounter(ActivityEx.this, true);
                    }
                }
            } catch (Exception ex) {
                // A date that cannot be parsed also clears the counters; a null date without an
                // exception leaves them.
                Log.e("Error", "Failed to read LastFetchDate");
                SharedPrefsUtil.clearModuleCounter(ActivityEx.this, true);
            }
        }

        @Override
        protected NetComResponse doInBackground(Integer... arg0) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("ModuleCounter", MODE_PRIVATE);
            // The value may be null or empty and is passed to the server as it is.
            String lastFetchDate = prefs.getString("LastFetchDate", null);

            NetCom net = new NetCom(ActivityEx.this);
            return net.getModulesCounter(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId, lastFetchDate);
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // Uses the framework's isDestroyed so a result after destruction changes nothing.
            if (isDestroyed())
                return;

            try {
                if (response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    Vector<Module> serverModules = (Vector<Module>) response.mResponseObject;
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("ModuleCounter", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    String currentDateString = DateUtil.dateTimeFromCurrentDate();
                    // The new fetch time is only written when apply runs at the end; an exception
                    // before that saves nothing.
                    editor.putString("LastFetchDate", currentDateString);

                    // Reads the saved module counters, updates existing ones and adds new ones.
                    Gson gson = new Gson();

                    Vector<Module> modules = null;
                    try {
                        // Counters are stored as a JSON list under "Modules" in the same
                        // preferences; a missing, empty or malformed value ends up as an empty
                        // list.
                        String modulesJsonString = prefs.getString("Modules", "");
                        if (!TextUtils.isEmpty(modulesJsonString)) {
                            Type type = new TypeToken<Vector<Module>>() {
                            }.getType();
                            modules = gson.fromJson(modulesJsonString, type);
                        }
                    } catch (Exception ex) {
                        // Get the modules failed
                    }

                    if (modules == null)
                        modules = new Vector<Module>();

                    Vector<Module> addModules = new Vector<Module>();

                    // Update the modules with new counter
                    for (Module mServer : serverModules) {
                        boolean found = false;
                        for (Module m : modules) {
                            if (m.mId == mServer.mId) {
                                m.mCount = mServer.mCount;
                                found = true;
                            }
                        }

                        if (!found)
                            addModules.add(mServer);
                    }

                    //add modules with new info till list
                    modules.addAll(addModules);

                    //update counter in data
                    for (Module mNew : modules) {
                        // Only modules already in Data get a count; saved ids missing from Data
                        // are ignored, and the inner loop stops at the first match.
                        for (Module m : Data.getInstance().mModules) {
                            if (mNew.mId == m.mId) {
                                m.mCount = mNew.mCount;
                                break;
                            }
                        }
                    }

                    // Save
                    editor.putString("Modules", gson.toJson(modules));
                    // apply writes in the background, unlike the commit used before the task
                    // starts.
                    editor.apply();
                } else if (response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                    // A session-out answer sends the user to login selection instead of updating
                    // counters.
                    Utility.openLoginSelection(ActivityEx.this);
                }
            } catch (Exception ex) {

            }
        }
    }
}
