package se.peldalor.android.orderwork;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.OrdersActivity;
import se.peldalor.android.R;

/**
 * Opens order 101 the way the user does (orders module, then the order's open button) and taps
 * through the order details hub. The screen is tall so that the hub's list lays out its rows.
 */
@Config(qualifiers = "h2400dp")
public abstract class OrderHub extends AppTestBase {

    protected OrderDetailsActivity openOrder() {
        // Opens the order as a professional user.
        return openOrder(true);
    }

    /** Opens order 101; a user who is not professional gets the Flutter time registration. */
    protected OrderDetailsActivity openOrder(boolean professional) {
        OrdersActivity orders = signIn(1, OrdersActivity.class);
        // commit() writes synchronously, so the flag is stored before the order opens.
        app.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE).edit()
                .putBoolean("IsProfessional", professional).commit();
        assertTrue(shows(orders, "Acme Bygg AB"));
        find(orders.getWindow().getDecorView(), R.id.orders_row_header_open_btn).performClick();
        OrderDetailsActivity hub = follow(OrderDetailsActivity.class);
        assertTrue(shows(hub, "Acme Bygg AB"));
        return hub;
    }

    /** Taps the header of the hub's group with this title and waits for its rows. */
    protected void expand(OrderDetailsActivity hub, int title, String rowText) {
        ExpandableListView list = hub.findViewById(R.id.customlist);
        assertTrue(shows(hub, hub.getString(title)));
        View header = textView(list, hub.getString(title));
        // Climbs to the list's direct child, because position lookup and item clicks need the row
        // view itself.
        while (header.getParent() != list)
            header = (View) header.getParent();
        int position = list.getPositionForView(header);
        list.performItemClick(header, position, list.getItemIdAtPosition(position));
        assertTrue(shows(hub, rowText));
    }

    /** Opens the hub's action menu and taps the entry. */
    protected void menu(OrderDetailsActivity hub, int entry) {
        hub.findViewById(R.id.toolbar_menuitem_button_image).performClick();
        tap(hub, hub.getString(entry));
    }

    /**
     * Taps the view that shows the text: the nearest parent that takes clicks, or the list item
     * it is in.
     */
    protected void tap(Activity activity, String text) {
        assertTrue("not shown: " + text, shows(activity, text));
        View v = textView(activity, text);
        // Climbs until a view takes clicks or sits directly in an AdapterView. In the second case
        // the click goes through the list's item click.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        waitUntil(() -> true);
    }

    protected Dialog dialog() {
        Dialog[] d = new Dialog[1];
        // The array carries the dialog out of the lambda, which cannot assign a local variable.
        waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing());
        assertNotNull("no dialog", d[0]);
        return d[0];
    }

    /** Waits for an alert dialog to show and returns its message. */
    protected String alert() {
        // Only an appcompat AlertDialog counts, so an earlier dialog of another kind is not taken
        // for the alert.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = dialog().findViewById(android.R.id.message);
        // This returns null when the alert has no message view.
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button of an alert dialog (its handler runs on the main looper). */
    protected void button(Dialog dialog, int which) {
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        waitUntil(() -> true);
    }

    /** Taps a list item of the latest dialog. */
    protected void choose(String item) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item) != null);
        Dialog d = dialog();
        View v = textView(d.getWindow().getDecorView(), item);
        assertNotNull("not in the dialog: " + item, v);
        // Climbs to the AdapterView's direct child, which is the row to click. The item id is
        // passed as 0.
        ViewGroup list = (ViewGroup) v.getParent();
        while (!(list instanceof AdapterView))
            list = (ViewGroup) (v = list).getParent();
        AdapterView<?> a = (AdapterView<?>) list;
        a.performItemClick(v, a.getPositionForView(v), 0);
        waitUntil(() -> true);
    }

    /** Presses a v4 button or field: the inner view that takes the clicks. */
    protected static void press(Activity activity, int id) {
        View v = find(activity.getWindow().getDecorView(), id);
        assertNotNull(v);
        // A v4 component wraps the view that takes clicks, so the click goes to the first
        // clickable view inside.
        View inner = firstClickable(v);
        assertNotNull(inner);
        inner.performClick();
    }

    /** Types into a v4 input field (its shown text view). */
    protected static void type(Activity activity, int id, String text) {
        View v = activity.findViewById(id);
        TextView t = firstEdit(v);
        assertNotNull(t);
        t.setText(text);
    }

    private static TextView firstEdit(View v) {
        // Only a visible EditText is matched, because the field may hold hidden ones.
        return find(v, c -> c instanceof android.widget.EditText && c.getVisibility() == View.VISIBLE);
    }

    protected static TextView textView(Activity activity, String text) {
        return textView(activity.getWindow().getDecorView(), text);
    }

    protected static View find(View view, int id) {
        // Only shown views match, so hidden views with the same id are skipped.
        return find(view, v -> v.getId() == id && v.isShown());
    }
}
