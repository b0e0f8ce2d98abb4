/*
 * Marks in the shared Data instance that the web logout happened, then opens SettingsActivity and
 * closes itself at once.
 */
package se.peldalor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import se.peldalor.android.objects.Data;

public class HandleLogoutCallbackActivity extends Activity {

    // ############################################################################
    // Activity methods
    // ############################################################################
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Data.getInstance().hasLoggedOutWeb = true;

        Intent i = new Intent(this, SettingsActivity.class);
        // CLEAR_TOP removes any activities above an existing SettingsActivity in the task, so the
        // user lands on it directly.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);
        // Finishing keeps this activity off the back stack.
        this.finish();
    }
}
