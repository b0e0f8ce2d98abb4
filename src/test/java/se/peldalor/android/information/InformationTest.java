/*
 * Covers the information module: its items are grouped by folder and opened as Flutter routes, a
 * pushed item opens on its own, the server's refusal is shown, and the splash screen routes users
 * who are not professionals. Each Flutter check reads the last method call that native code sent
 * over the app's channel on the cached engine; lastFlutterCall does this and is shared with
 * SalarySpecificationsTest.
 */
package se.peldalor.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.InformationActivity;
import se.peldalor.android.R;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Utility;

public class InformationTest extends AppTestBase {

    /** The last call native code sent to Dart, or an empty call before the first. */
    static MethodCall lastFlutterCall() {
        // Reads the calls recorded on the Dart executor of the cached Flutter engine for the
        // native channel; the engine has to be in the cache by then.
        List<MethodCall> calls = FlutterEngineCache.getInstance().get("GarleLiaFlutterEngine")
                .getDartExecutor().sentCalls("online.garlelia.go/native");
        // Returning an empty call instead of null lets callers read .method straight away, so a
        // wait such as "X".equals(lastFlutterCall().method) just stays false until a call arrives.
        return calls.isEmpty() ? new MethodCall(null, null) : calls.get(calls.size() - 1);
    }

    @Test
    public void listsInformationByFolderAndOpensAnItemInFlutter() {
        InformationActivity screen = signIn(Defines.ModuleInformation, InformationActivity.class);
        // The unread tab: folder "News" and the "others" folder for the item without one.
        assertTrue(shows(screen, "News"));
        // An item without a folder is listed under the app's own "others" string, not under an
        // empty folder name.
        assertTrue(shows(screen, screen.getString(R.string.filearchive_folder_others)));
        ExpandableListView list = (ExpandableListView) ((ViewGroup) screen.findViewById(R.id.information_listviews)).getChildAt(0);
        list.expandGroup(0);
        assertTrue(shows(screen, "Safety meeting on Friday"));
        // With group 0 expanded, flat position 1 is the first item of the "News" folder.
        list.performItemClick(null, 1, 0);
        MethodCall call = lastFlutterCall();
        assertEquals("InformationDetails", call.method);
        // The id is passed to Flutter as a string inside the call's argument map.
        assertEquals("9001", ((Map<?, ?>) call.arguments).get("CompInformationId"));
    }

    @Test
    public void aPushItemOpensItsDetailsInFlutter() {
        // A stored push id makes the module open that item's details as soon as it starts.
        Utility.setPushSysInfoId(app, 9102);
        signIn(Defines.ModuleInformation, InformationActivity.class);
        MethodCall call = lastFlutterCall();
        assertEquals("InformationDetails", call.method);
        assertEquals("9102", ((Map<?, ?>) call.arguments).get("SysInformationId"));
        // After it is used the stored id is reset to -1, so the item does not open again on the
        // next start.
        assertEquals(-1, Utility.getPushSysInfoId(app));
    }

    @Test
    public void showsTheServersFailureText() {
        backend.refuseNext("GetUnreadInformations", "Information is closed");
        signIn(Defines.ModuleInformation, InformationActivity.class);
        waitUntil(() -> "Information is closed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Information is closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherUsersGetTheFlutterModules() {
        storeSession(Defines.ModuleInformation);
        // IsProfessional false in the TypeOfLogin preferences makes the splash screen hand the
        // module to Flutter instead of opening the native screen.
        app.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE).edit().putBoolean("IsProfessional", false).commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitUntil(() -> "InformationsModule".equals(lastFlutterCall().method));
        assertEquals("InformationsModule", lastFlutterCall().method);
    }
}
