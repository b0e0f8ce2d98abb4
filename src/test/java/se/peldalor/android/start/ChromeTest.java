/*
 * Tests of the navigation drawer, seen from the settings screen, and of the settings screen's
 * entry from a Flutter page. The drawer test lays the window out at a fixed size so that the
 * drawer's ListView creates its rows. It then reads the role, company and level texts and a module
 * counter, and checks which screen the role text and a module row each start. The second test
 * starts settings with Flutter extras and follows it through the account hierarchy screen on to
 * the requested module.
 */
package se.peldalor.android.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.peldalor.android.AccountHierarchyActivity;
import se.peldalor.android.ChangeCompanyRoleActivity;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.R;
import se.peldalor.android.SettingsActivity;
import se.peldalor.android.objects.Defines;

/** The drawer every module screen shares, and the settings screen opened from a Flutter page. */
public class ChromeTest extends SignInBase {

    @Test
    public void drawerShowsModulesCountersAndAccountAndOpensThem() {
        SettingsActivity settings = signIn(Defines.ModuleSettings, SettingsActivity.class);
        // the window laid out as on a device; the drawer opens (the menu icon does it animated)
        layout(settings);
        ((DrawerLayout) settings.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        TextView role = settings.findViewById(R.id.txt_role_text);
        // The role text is filled in after a background load, hence the wait before the drawer
        // texts are read.
        waitUntil(() -> role.getText().toString().equals("Administrator"));
        assertEquals("Administrator", role.getText().toString());
        assertEquals("Peldalor Demo AB", ((TextView) settings.findViewById(R.id.txt_company_text)).getText().toString());
        assertEquals("Field staff", ((TextView) settings.findViewById(R.id.txt_economyhierarchy_text)).getText().toString());
        // GetModulesCounter: one unread mail
        layout(settings);
        // The second layout lets the ListView lay out its rows again, so the row found here shows
        // the counter that arrived in between.
        assertEquals("1", ((TextView) row(settings, "Messages").findViewById(R.id.circular_text)).getText().toString());

        settings.findViewById(R.id.txt_role_text).performClick();
        // The role text starts its screen for a result, so the start is read from the for-result
        // queue.
        assertEquals(ChangeCompanyRoleActivity.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // expect also takes that start off the plain started-activity queue, so the Customers
        // check below reads the next one.
        expect(ChangeCompanyRoleActivity.class);

        ListView modules = settings.findViewById(R.id.lv_drawer_listview);
        // The child index is used as the item position, which holds while the list is not scrolled
        // and its first row is child 0.
        int customers = modules.indexOfChild(row(settings, "Customers"));
        modules.performItemClick(modules.getChildAt(customers), customers, customers);
        expect(CustomersActivity.class);
    }

    /**
     * Measures and lays out the decor view at exactly 480 by 800, like a device window. Without a
     * layout the ListView has no child rows to find.
     */
    private static void layout(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
    }

    /** The drawer row of the module. */
    private static View row(Activity activity, String module) {
        // The loop has no end condition: a module with no row makes getChildAt return null, so the
        // test fails with a NullPointerException instead of getting a row back.
        for (int i = 0; ; i++) {
            View row = ((ListView) activity.findViewById(R.id.lv_drawer_listview)).getChildAt(i);
            if (((TextView) row.findViewById(R.id.nav_text)).getText().toString().equals(module))
                return row;
        }
    }

    @Test
    public void settingsFromAFlutterPageOpensTheLevelAndGoesBack() {
        // Signs in first, so the settings instance built next has a session.
        signIn(Defines.ModuleSettings, SettingsActivity.class);
        // The extras ask settings to change the account hierarchy and then go on to the Customers
        // module.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()
                .putExtra("FlutterChangeAccountHierarchy", true).putExtra("FlutterModuleId", Defines.ModuleCustomers)).setup().get();
        Intent level = expect(AccountHierarchyActivity.class);
        // Cancelling the hierarchy screen still leads on to the module named in FlutterModuleId.
        shadowOf(settings).receiveResult(level, Activity.RESULT_CANCELED, null);
        expect(CustomersActivity.class);
    }
}
