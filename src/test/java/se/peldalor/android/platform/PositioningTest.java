/*
 * Turns positioning on from the settings screen and checks that a simulated GPS fix is reported to
 * the backend.
 */
package se.peldalor.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.widget.CompoundButton;

import org.junit.Test;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.R;
import se.peldalor.android.SettingsActivity;
import se.peldalor.android.objects.Defines;
import se.peldalor.android.objects.RunPositioning;

public class PositioningTest extends AppTestBase {

    @Test
    public void turningPositioningOnReportsTheLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingsActivity settings = signIn(Defines.ModuleSettings, SettingsActivity.class);
        assertTrue(shows(settings, "Role: Administrator"));
        ((CompoundButton) settings.findViewById(R.id.settings_positioning)).setChecked(true);
        try {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(59.33);
            location.setLongitude(18.06);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            // The first report goes out 10 s after the start (a java.util.Timer).
            waitUntil(() -> backend.lastCall("SaveMapLocation") != null);
            waitUntil(() -> backend.lastCall("SaveMapLocation") != null);
            assertNotNull(backend.lastCall("SaveMapLocation"));
            // The latitude goes out as text exactly as set, 59.33.
            assertEquals("59.33", backend.lastCall("SaveMapLocation").params.get("latitude"));
        } finally {
            // Stopping in finally ends the singleton's reporting even when an assertion fails, so
            // it cannot keep sending into later tests.
            RunPositioning.getInstance().stopRunPositioning();
        }
    }
}
