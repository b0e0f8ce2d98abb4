package se.peldalor.android.platform;

import static org.junit.Assert.assertEquals;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.peldalor.android.AppTestBase;

/** FCM and the push supplier are hosts (see the README); only the start of FirebaseApp runs here. */
public class FirebaseInitTest extends AppTestBase {

    @Test
    public void firebaseStartsFromTheAppsResources() {
        // The provider is set up under the app's authority, as the manifest would start it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "se.peldalor.android.firebaseinitprovider");
        // The sender id comes from the app's string resources.
        assertEquals("000000000000", FirebaseApp.getInstance().getOptions().getGcmSenderId());
    }
}
