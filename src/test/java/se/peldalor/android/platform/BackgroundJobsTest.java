package se.peldalor.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.Module;

public class BackgroundJobsTest extends AppTestBase {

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
        drawer.openDrawer(GravityCompat.START, false);
        waitUntil(() -> count(6) == 2);
        assertNotNull(backend.lastCall("GetModulesCounter"));
        assertEquals(1, count(5));
        assertEquals(2, count(6));
    }
}
