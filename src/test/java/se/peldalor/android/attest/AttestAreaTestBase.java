package se.peldalor.android.attest;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.R;
import se.peldalor.android.SplashScreenActivity;

/**
 * Taps and dialog steps shared by the tests of this area (approve absence, attest, week time). The
 * screen is tall enough for the lists to show all their rows.
 */
@Config(qualifiers = "h1600dp")
abstract class AttestAreaTestBase extends AppTestBase {

    /** Signs in as a user who is not professional (the app's other login type). */
    protected <T extends Activity> T signInNotProfessional(int startModule, Class<T> screen) {
        storeSession(startModule);
        // The flag is committed before the splash starts, so the splash already sees this login
        // type.
        app.getSharedPreferences("TypeOfLogin", 0).edit().putBoolean("IsProfessional", false).commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return follow(screen);
    }

    /** Taps the toolbar's menu item at this position. */
    protected void toolbarItem(Activity activity, int index) {
        ViewGroup items = activity.findViewById(R.id.toolbar_top_menuitems);
        items.getChildAt(index).findViewById(R.id.toolbar_menuitem_button_image).performClick();
        waitUntil(() -> true);
    }

    /** Taps a button or picker field (v4_ActionButton, v4_UserInput): its inner clickable root. */
    protected void tap(View view) {
        View clickable = firstClickable(view);
        (clickable != null ? clickable : view).performClick();
        waitUntil(() -> true);
    }

    /** Taps the first clickable view around the shown text. */
    protected void tapText(View root, String text) {
        waitUntil(() -> textView(root, text) != null);
        View view = textView(root, text);
        // The wait may time out. The assert then names the missing text.
        assertNotNull("no view shows " + text, view);
        // This climbs parents until one has a click listener. The text must sit inside a clickable
        // view.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        waitUntil(() -> true);
    }

    /** The alert dialog shown last that is still showing, once there is one. */
    protected AlertDialog dialog() {
        waitUntil(() -> showingAlert() != null);
        AlertDialog dialog = showingAlert();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    private static AlertDialog showingAlert() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs newest first and skips dismissed dialogs and those that are not
        // AlertDialogs.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        return null;
    }

    /** Waits until the stand-in has received the operation, and returns its parameters. */
    protected java.util.Map<String, String> sent(String operation) {
        // An earlier call of the operation satisfies this at once. A test awaiting a repeat call
        // has to count calls instead.
        waitUntil(() -> backend.lastCall(operation) != null);
        assertNotNull(operation + " was not sent", backend.lastCall(operation));
        return backend.lastCall(operation).params;
    }

    /** Picks the entry with this text in the list of the latest alert dialog. */
    protected void pick(String text) {
        AlertDialog dialog = dialog();
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Attest-state entries match on getText(). Other entries match on their string form.
            String label = item instanceof se.peldalor.android.adapters.AttestStatesArrayAdapter.DataObject
                    ? ((se.peldalor.android.adapters.AttestStatesArrayAdapter.DataObject) item).getText() : String.valueOf(item);
            if (label.equals(text)) {
                // Only the first entry with the text is clicked.
                list.performItemClick(null, i, i);
                waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Presses the latest alert dialog's button (DialogInterface.BUTTON_POSITIVE, …). */
    protected void press(int button) {
        dialog().getButton(button).performClick();
        waitUntil(() -> true);
    }

    protected void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
