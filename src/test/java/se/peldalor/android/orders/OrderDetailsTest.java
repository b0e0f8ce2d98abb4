/*
 * Tests the order details screen for the order that openOrder opens, which the requests show to be
 * 5001. Its ExpandableListView holds the order's groups, and each test opens a group before
 * looking for that group's rows. Row actions follow one pattern: a menu entry puts the rows into
 * selection mode, tick marks rows through each row's check box, and the button with id delete runs
 * the chosen action, whether that is delete, copy, mark done or move time. The checks read the
 * requests the backend recorded and the toasts and texts shown afterwards.
 */
package se.peldalor.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.CopyMoveOrderRowsActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.WebViewHtmlActivity;
import se.peldalor.android.objects.CopyMoveOrderRow;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class OrderDetailsTest extends OrdersTestBase {

    /** Ticks the selection box of the row of the order's list that shows this text. */
    private void tick(OrderDetailsActivity details, String rowText, int boxId) {
        // Waits for the text before searching for it, because the rows appear only after their
        // group has loaded.
        ExpandableListView list = details.findViewById(R.id.customlist);
        waitUntil(() -> find(list, rowText) != null);
        View row = find(list, rowText);
        // The failure message includes texts(details) so that a missing row shows what the screen
        // held instead.
        assertTrue("no row shows " + rowText + " in:\n" + texts(details), row != null);
        // find returns the text view inside a row, so the loop climbs up through parents to the
        // list's direct child, which is the row that holds the check box.
        while (row.getParent() != list)
            row = (View) row.getParent();
        ((CheckBox) row.findViewById(boxId)).performClick();
    }

    @Test
    public void headGroupsAndWorkDescription() {
        // The head shows the project number and the short work description.
        OrderDetailsActivity details = openOrder();
        assertTrue(shows(details, "P-100"));
        assertTrue(shows(details, "Replace the socket outlets"));

        // the work description opens in full, is edited and saved
        tap(details, "Replace the socket outlets in rooms 2 and 3 and check the fuse box.");
        ((v4_UserInput) details.findViewById(R.id.orderdetails_workdesc_fulltext)).setText("Replace all outlets.");
        // Saving sends the new text for order 5001, and the screen shows the new text afterwards.
        tapButton(details, R.id.orderdetails_workdesc_save);
        waitUntil(() -> backend.lastCall("SaveOrderWorkDescription") != null);
        assertTrue(shows(details, "Replace all outlets."));
        Map<String, String> sent = backend.lastCall("SaveOrderWorkDescription").params;
        assertEquals("5001", sent.get("orderId"));
        assertEquals("Replace all outlets.", sent.get("workDesc"));

        // the groups load their rows when opened
        tapGroup(details, R.id.customlist, details.getString(R.string.orderdetails_products));
        // The products group holds both product rows and free-text rows.
        assertTrue(shows(details, "Cable 3x1.5"));
        assertTrue(shows(details, "Customer wants the old outlets kept."));
        tapGroup(details, R.id.customlist, details.getString(R.string.orderdetails_timereporting));
        assertTrue(shows(details, "Travel"));
        // Opening the time group requests the time rows of the same order.
        assertEquals("5001", backend.lastCall("GetTimeRows").params.get("orderId"));
    }

    @Test
    public void taskDescriptionOpensAsWebPage() {
        OrderDetailsActivity details = openOrder();
        // The task description opens in a web page screen titled with the same header. The page is
        // loaded as HTML data with a base URL, not from a URL.
        tap(details, details.getString(R.string.orderdetails_header_taskdesc));
        WebViewHtmlActivity page = follow(WebViewHtmlActivity.class);
        assertTrue(shows(page, details.getString(R.string.orderdetails_header_taskdesc)));
        WebView web = page.findViewById(R.id.webviewhtml_webview);
        assertEquals("<p>Replace the outlets in rooms 2 and 3.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void deleteMarkedRows() {
        OrderDetailsActivity details = openOrder();
        tapGroup(details, R.id.customlist, details.getString(R.string.orderdetails_products));
        assertTrue(shows(details, "Socket outlet"));
        // Picking delete rows gives the rows check boxes, and product rows and text rows use
        // different box ids.
        menu(details, 0, details.getString(R.string.menu_delete_rows));
        tick(details, "Socket outlet", R.id.orderrowdelete);
        tick(details, "Customer wants the old outlets kept.", R.id.textrowdelete);
        // The button label counts the ticked rows, so two ticks give "(2)".
        assertTrue(shows(details, details.getString(R.string.orderdetails_delete) + " (2)"));
        tapButton(details, R.id.delete);
        // After the confirmation is accepted, one DeleteOrderRow is sent per ticked row, the last
        // of them with row id 5104. Only the unticked cable row remains.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> details.getString(R.string.orderdetails_deletemultifinish).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, backend.calls().stream().filter(c -> c.operation.equals("DeleteOrderRow")).count());
        assertEquals("5104", backend.lastCall("DeleteOrderRow").params.get("orderRowId"));
        assertTrue(shows(details, "Cable 3x1.5"));
        assertFalse(texts(details).contains("Socket outlet"));
    }

    @Test
    public void copyRowsToAnotherOrder() {
        OrderDetailsActivity details = openOrder();
        tapGroup(details, R.id.customlist, details.getString(R.string.orderdetails_products));
        // In copy mode, the same check boxes and the delete button start the copy screen instead
        // of deleting.
        menu(details, 0, details.getString(R.string.orderdetails_copy_orderrows));
        tick(details, "Cable 3x1.5", R.id.orderrowdelete);
        tick(details, "Socket outlet", R.id.orderrowdelete);
        tapButton(details, R.id.delete);

        Intent next = nextStartedActivity();
        // The copy flow passes ActionType 1, which is later sent on as actionType, and the intent
        // carries both ticked rows.
        assertEquals(1, next.getIntExtra("ActionType", 0));
        assertEquals(2, ((ArrayList<CopyMoveOrderRow>) next.getSerializableExtra("OrderRows")).size());
        // Robolectric only records started activities, so start launches the copy screen from the
        // recorded intent.
        CopyMoveOrderRowsActivity copy = start(CopyMoveOrderRowsActivity.class, next);
        assertTrue(shows(copy, "Cable 3x1.5"));
        ExpandableListView orders = copy.findViewById(R.id.copymoveorderrows_list);
        // The target order is chosen by clicking the row that shows 102, and the request then
        // names that order's id, 5002.
        waitUntil(() -> find(orders, "102") != null);
        int position = orders.getPositionForView(find(orders, "102"));
        orders.performItemClick(orders.getChildAt(position), position, orders.getItemIdAtPosition(position));
        tapButton(copy, R.id.copymoveorderrows_save_button);
        waitUntil(copy::isFinishing);

        Map<String, String> sent = backend.lastCall("CopyMoveOrderRows").params;
        assertEquals("5001", sent.get("orderId"));
        assertEquals("5002", sent.get("newOrderId"));
        // Each row is written as id[#]quantity and the pairs are joined by [##], with each
        // quantity given a comma and four decimals: row 5101 with 50 and row 5102 with 5.
        assertEquals("5101[#]50,0000[##]5102[#]5,0000", sent.get("orderRowIdsAndQuantity"));
        assertEquals("1", sent.get("actionType"));
        // The copy screen finishes with Executed set in its result intent.
        assertTrue(shadowOf(copy).getResultIntent().getBooleanExtra("Executed", false));
    }

    @Test
    public void markOrderAndMyWorkDone() {
        OrderDetailsActivity details = openOrder();
        // Marking my own work done sends SetOrderUserIsReady, and the test waits until the latest
        // dialog has closed before it opens the menu again.
        menu(details, 0, details.getString(R.string.orderdetails_workersetdone));
        waitUntil(() -> backend.lastCall("SetOrderUserIsReady") != null);
        assertEquals("5001", backend.lastCall("SetOrderUserIsReady").params.get("orderId"));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the server answered "ready", so the menu now offers to take it back
        tapToolbarItem(details, 0);
        assertTrue(shows(details, details.getString(R.string.orderdetails_workersetnotdone)));
        // Setting the whole order ready sends SetOrderReady for 5001, closes the screen and leaves
        // a finish toast.
        tap(details, details.getString(R.string.orderdetails_setorderready));
        waitUntil(details::isFinishing);
        assertEquals("5001", backend.lastCall("SetOrderReady").params.get("orderId"));
        assertEquals(details.getString(R.string.orderdetails_settingorderreadyfinish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markRowsDoneAndRedateTimeAsNonProfessional() {
        // Opened without the professional flag. The ready step at the end then shows the order's
        // workers before anything is sent.
        OrderDetailsActivity details = openOrder(false);
        tapGroup(details, R.id.customlist, details.getString(R.string.orderdetails_products));
        // Marking rows done sends the ticked row ids, so a single tick sends just 5101.
        menu(details, 0, details.getString(R.string.orderdetails_mark_orderrows_done));
        tick(details, "Cable 3x1.5", R.id.orderrowdelete);
        tapButton(details, R.id.delete);
        waitUntil(() -> backend.lastCall("SetOrderRowsAsReady") != null);
        assertEquals("5101", backend.lastCall("SetOrderRowsAsReady").params.get("orderRowIds"));
        waitUntil(() -> details.getString(R.string.orderdetails_mark_orderrows_done_success).equals(ShadowToast.getTextOfLatestToast()));

        tapGroup(details, R.id.customlist, details.getString(R.string.orderdetails_timereporting));
        // Redating time rows uses the time rows' own box id, timerowdelete.
        menu(details, 0, details.getString(R.string.orderdetails_change_date_time_report));
        tick(details, "Time code: Work", R.id.timerowdelete);
        tapButton(details, R.id.delete);
        // Here the delete button opens a date picker. Its month is zero-based, hence
        // getMonthValue() - 1.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now().plusDays(1);
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen day, tomorrow, is sent as ISO text together with time block 11101.
        waitUntil(() -> backend.lastCall("MoveProjectTimeBlockToDate") != null);
        assertEquals("11101", backend.lastCall("MoveProjectTimeBlockToDate").params.get("projectTimeBlockId"));
        assertEquals(date.toString(), backend.lastCall("MoveProjectTimeBlockToDate").params.get("date"));

        // the order is marked ready once the workers on it have been shown
        menu(details, 0, details.getString(R.string.orderdetails_setorderready));
        // The confirmation dialog names the worker, and SetOrderReady is sent only after the
        // positive button is pressed.
        assertTrue(dialogShows("Bertil Berg"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> backend.lastCall("SetOrderReady") != null);
    }
}
