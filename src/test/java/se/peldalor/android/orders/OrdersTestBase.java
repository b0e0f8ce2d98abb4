package se.peldalor.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.OrdersActivity;
import se.peldalor.android.R;
import se.peldalor.android.SplashScreenActivity;

/**
 * Shared steps of the orders tests: open the order list and an order, tap what the user taps. The
 * screen is a tall phone's, so the order's head and its groups fit without scrolling.
 */
@Config(qualifiers = "w411dp-h2000dp")
abstract class OrdersTestBase extends AppTestBase {

    /** Signs in to the orders module and opens the first order of the list (order 5001). */
    protected OrderDetailsActivity openOrder() {
        // Without an argument the user is a professional one.
        return openOrder(true);
    }

    /**
     * Opens order 5001 as a professional user (the password login's) or as one who is not (whose
     * screens show the project time blocks and the steps the order's settings offer).
     */
    protected OrderDetailsActivity openOrder(boolean professional) {
        OrdersActivity orders = openOrders(professional);
        // The open button exists only once the list has loaded its rows.
        waitUntil(() -> orders.findViewById(R.id.orders_row_header_open_btn) != null);
        orders.findViewById(R.id.orders_row_header_open_btn).performClick();
        OrderDetailsActivity details = follow(OrderDetailsActivity.class);
        shows(details, "Acme Bygg AB");
        return details;
    }

    /** Signs in to the orders module as a professional user or as one who is not. */
    protected OrdersActivity openOrders(boolean professional) {
        storeSession(1);
        // commit() writes at once, so the splash screen started next already reads the login type.
        app.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE).edit().putBoolean("IsProfessional", professional).commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return follow(OrdersActivity.class);
    }

    /** Taps the visible view showing exactly this text, or the nearest parent that takes taps. */
    protected void tap(Activity activity, String text) {
        waitUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        clickable(view).performClick();
        settle();
    }

    /** Opens the screen's actions menu (its toolbar item) and taps the entry with this text. */
    protected void menu(Activity activity, int toolbarIndex, String entry) {
        tapToolbarItem(activity, toolbarIndex);
        tap(activity, entry);
    }

    /** Taps the toolbar's menu item (icon or text) at that index (the screens' own Toolbar). */
    protected void tapToolbarItem(Activity activity, int index) {
        ViewGroup item = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.toolbar_top_menuitems)).getChildAt(index);
        View image = item.findViewById(R.id.toolbar_menuitem_button_image);
        (image.getVisibility() == View.VISIBLE ? image : item.findViewById(R.id.toolbar_menuitem_button_text)).performClick();
    }

    /** Like follow(), but keeps the screen's controller, so the test can bring it back to front. */
    protected <T extends Activity> ActivityController<T> followWithController(Class<T> screen) {
        Intent intent = nextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launchFor(screen, intent);
    }

    /** Starts a screen from the intent the app built, keeping its controller. */
    protected <T extends Activity> ActivityController<T> launchFor(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The first view of this class under the view. */
    static <V extends View> V find(View view, Class<V> type) {
        return find(view, type::isInstance);
    }

    /** Taps the row of a list (ListView, ExpandableListView) that shows this text. */
    protected void tapRow(AbsListView list, String text) {
        waitUntil(() -> find(list, text) != null);
        View view = find(list, text);
        assertNotNull("no row shows " + text, view);
        // performItemClick needs the child view at its place among the visible rows. Position 7
        // with row 5 first visible is child 2.
        int position = list.getPositionForView(view);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Runs the main looper a little, so that what a tap started on it gets done. */
    protected void settle() {
        // Five rounds of 20 ms looper time plus 10 ms real time, about 100 ms of looper time. The
        // real sleep lets background threads post their results.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // When interrupted, this returns without the final wait.
                return;
            }
        }
        waitUntil(() -> true); // and the background tasks it started deliver their results
    }

    /** Whether the dialog on top offers this entry in its list. */
    protected boolean offers(String entry) {
        AlertDialog dialog = topDialog();
        // A dialog with buttons only has no list view.
        if (dialog == null || dialog.getListView() == null)
            return false;
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            if (entry.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i))))
                return true;
        return false;
    }

    /** Types into a search box and presses the keyboard's search key. */
    protected void search(Activity activity, int searchId, String text) {
        EditText field = activity.findViewById(searchId).findViewById(R.id.search_input_et);
        field.setText(text);
        // setText alone does not search. The search starts on the keyboard's search action.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Taps one of the app's action buttons (v4_ActionButton). */
    protected void tapButton(Activity activity, int buttonId) {
        // The button's clickable view is its inner root, not the view with the given id.
        activity.findViewById(buttonId).findViewById(R.id.button_action_root).performClick();
        settle();
    }

    /** Taps one of the app's input fields (v4_UserInput) that open a picker. */
    protected void tapInput(Activity activity, int inputId) {
        activity.findViewById(inputId).findViewById(R.id.text_input_root).performClick();
        settle();
    }

    /** Picks the entry with this text in the list of the dialog on top. */
    protected void pick(String text) {
        ListView list = latestDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // This assumes the list is not scrolled, so child i is entry i.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        throw new AssertionError("the dialog offers no " + text);
    }

    /** Whether the dialog on top shows this text (in a view of its own layout). */
    protected boolean dialogShows(String text) {
        // Waits both for a dialog to show and for its layout to hold the text.
        waitUntil(() -> topDialog() != null && find(topDialog().getWindow().getDecorView(), text) != null);
        return find(latestDialog().getWindow().getDecorView(), text) != null;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
    protected void press(int button) {
        latestDialog().getButton(button).performClick();
        settle();
    }

    /** Swipes a row to the left with the finger, as to open its swipe actions. */
    protected static void swipeLeft(View row) {
        long now = SystemClock.uptimeMillis();
        // A finger goes down at x=300, moves to x=100 after 50 ms and lifts at 100 ms: 200 px to
        // the left within one row's height.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 10, 0));
    }

    /** Taps the header of a group of an expandable list, as the user expands it. */
    protected void tapGroup(Activity activity, int listId, String text) {
        waitUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        ExpandableListView list = activity.findViewById(listId);
        int position = list.getPositionForView(view);
        // The group header's own view is passed as the clicked view, as the list does for a tap.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The texts the screen shows, one a line (for failure messages). */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown() leaves out texts that are hidden themselves or sit under a hidden parent.
        if (view instanceof TextView && view.isShown())
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The app's alert dialog on top (progress dialogs left out). */
    protected AlertDialog latestDialog() {
        AlertDialog dialog = topDialog();
        assertNotNull("no dialog shows", dialog);
        return dialog;
    }

    private static AlertDialog topDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog down, skipping progress dialogs and dialogs already
        // closed. Returns null when none is left.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing())
                return (AlertDialog) shown.get(i);
        return null;
    }
}
