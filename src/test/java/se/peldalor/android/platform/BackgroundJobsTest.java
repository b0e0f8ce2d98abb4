/*
 * Checks two background paths: the drawer fetching module counters from the backend, and exception
 * reporting writing to the local log in development mode.
 */
package se.peldalor.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Module;
import se.peldalor.android.utils.LoggingUtil;

public class BackgroundJobsTest extends AppTestBase {

    /**
     * Returns -1 when the module is not in the list, so a missing module is told apart from a
     * count of zero.
     */
    private int count(int moduleId) {
        for (Module m : Data.getInstance().mModules)
            if (m.mId == moduleId)
                return m.mCount;
        return -1;
    }

    @Test
    public void openingTheDrawerFetchesTheModuleCounters() {
        CustomersActivity customers = signIn(Defines.ModuleCustomers, CustomersActivity.class);
        DrawerLayout drawer = customers.findViewById(R.id.drawer_layout);
        waitUntil(drawer::isLaidOut);
        // The drawer opens without animation once laid out; the test then waits until module 6
        // reads 2 from the counter request.
        drawer.openDrawer(GravityCompat.START, false);
        waitUntil(() -> count(6) == 2);
        assertNotNull(backend.lastCall("GetModulesCounter"));
        assertEquals(1, count(5));
        assertEquals(2, count(6));
    }

    /** Its callers (AppAuth and token-refresh failures) need the SSO sign-in; the log collector is a host. */
    @Test
    public void developmentModeLogsLocally() {
        app.getSharedPreferences("LiveOrDevSettings", Context.MODE_PRIVATE).edit().putBoolean("SettingIsDev", true).commit();
        LoggingUtil.sendException(app, "Token refresh failed", new IllegalStateException("expired"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggingUtil"))
            logged |= item.type == Log.ERROR && item.msg.startsWith("Token refresh failed\nMessage: expired");
        assertEquals(true, logged);
    }
}
