package se.peldalor.android.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.DayViewActivity;
import se.peldalor.android.MyTimeActivity;
import se.peldalor.android.MyTimeOverviewActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.v4_ActionButton;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** What the my-time tests do as the user: tap, pick from dialogs, read toasts. */
abstract class MyTimeScreens extends AppTestBase {

    /** Taps a view as the user does: the inner root of the app's own buttons and inputs. */
    protected void tap(View view) {
        if (view instanceof v4_ActionButton)
            view = view.findViewById(R.id.button_action_root);
        else if (view instanceof v4_UserInput)
            view = view.findViewById(R.id.text_input_root);
        view.performClick();
        waitUntil(() -> true);
    }

    protected void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Taps the row or view that shows the text: a list row, or the nearest clickable parent. */
    protected void tapText(Activity activity, String text) {
        assertTrue("not shown: " + text, shows(activity, text));
        // An exact match wins over a longer text that merely contains this one.
        View exact = find(activity.getWindow().getDecorView(), text, true);
        View view = exact != null ? exact : find(activity.getWindow().getDecorView(), text, false);
        // Walks up to the root; the decor view's parent is not a View, which ends the walk.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // List rows are tapped through their list, so its OnItemClickListener fires with the
            // row's position and id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                waitUntil(() -> true);
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                waitUntil(() -> true);
                return;
            }
        }
        // Reached when the text sits in a view with no clickable parent and no list above it.
        throw new AssertionError("nothing to tap at " + text);
    }

    /** The first shown text view with that text (or containing it). */
    private static View find(View view, String text, boolean exact) {
        return exact ? find(view, text) : textView(view, text);
    }

    /** Waits until no progress dialog (the app's CustomDialog, a plain Dialog) shows: the screen's background work is done. */
    protected void settle() {
        // Only the exact class Dialog counts, so alert and date dialogs left open never hold this
        // up.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().getClass() != Dialog.class
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Waits until the latest dialog shows the text. */
    protected boolean dialogShows(String text) {
        waitUntil(() -> find(dialog().getWindow().getDecorView(), text, false) != null);
        return find(dialog().getWindow().getDecorView(), text, false) != null;
    }

    /** Picks the item with that text in the latest list dialog. */
    protected void choose(String item) {
        // The app shows both platform and AppCompat alert dialogs, so either one is accepted.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = dialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i).toString().equals(item)) {
                // The row view is passed as null and the id as the position; an item listener that
                // reads the view would fail here.
                list.performItemClick(null, i, i);
                waitUntil(() -> true);
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** Presses a button of the latest alert dialog. */
    protected void press(int which) {
        Dialog dialog = dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        waitUntil(() -> true);
    }

    /** Waits (up to 10 s) for the last call of the operation to carry the expected parameter. */
    protected void assertSent(String operation, String param, String expected) {
        // Only the last call of the operation is checked. Earlier calls with other values don't
        // matter, but a matching call followed by a different one fails.
        waitUntil(() -> backend.lastCall(operation) != null && expected.equals(backend.lastCall(operation).params.get(param)));
        assertNotNull(operation + " was not sent", backend.lastCall(operation));
        assertEquals(expected, backend.lastCall(operation).params.get(param));
    }

    protected String toast() {
        // Only the latest toast is read, so a toast left over from an earlier step satisfies the
        // wait at once.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sign in to my time, open the period's details and the day with that weekday. */
    protected DayViewActivity openDay(String weekday) {
        MyTimeOverviewActivity overview = signIn(2, MyTimeOverviewActivity.class);
        assertTrue(shows(overview, "Current period"));
        tapText(overview, overview.getString(R.string.mytime_overview_view_details));
        MyTimeActivity myTime = follow(MyTimeActivity.class);
        tapText(myTime, weekday);
        DayViewActivity day = follow(DayViewActivity.class);
        assertTrue(shows(day, day.getString(R.string.dayview_outcome)));
        return day;
    }
}
