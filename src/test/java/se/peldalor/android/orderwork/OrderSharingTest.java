/*
 * Covers hub actions that leave the order screen: sharing with other users, connecting a project,
 * editing a planning row and opening an expense, plus the expired-session path. Each test checks
 * what the app sends to the stub backend, waiting for the editing screen to finish before reading
 * the last call.
 */
package se.peldalor.android.orderwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;

import se.peldalor.android.ConnectProjectActivity;
import se.peldalor.android.EditPlanningRowActivity;
import se.peldalor.android.ExpenseActivity;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.ShareOrderActivity;

/** Share the order, connect a project, planning rows and the order's expenses. */
public class OrderSharingTest extends OrderHub {

    @Test
    public void shareTheOrderWithAnotherMainUser() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_shareorder);
        ShareOrderActivity share = follow(ShareOrderActivity.class);
        assertTrue(shows(share, "David Dahl"));
        // Going through row keeps the clicks on that user's own share and main-user buttons, not
        // those of another row.
        row(share, "Cecilia Carlsson").findViewById(R.id.shareorderitem_share).performClick();
        row(share, "David Dahl").findViewById(R.id.shareorderitem_mainuser).performClick();
        press(share, R.id.shareorder_savebutton);
        waitUntil(share::isFinishing);
        // After one user's share is toggled and another is picked as main user, all four ids are
        // expected in the saved list, comma-joined in this order.
        assertEquals("1,2,3,4", backend.lastCall("SaveOrderUsers").params.get("userIds"));
        assertEquals("4", backend.lastCall("SaveOrderUsers").params.get("mainUserId"));
    }

    @Test
    public void anExpiredSessionLeadsToTheLogin() {
        OrderDetailsActivity hub = openOrder();
        // Only the next GetOrderUsers call fails, with status 406; the app answers it by starting
        // the login selection screen.
        backend.failNext("GetOrderUsers", 406);
        menu(hub, R.string.menu_shareorder);
        follow(ShareOrderActivity.class);
        assertEquals("se.peldalor.android.LoginSelectionActivity", nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectAnotherProject() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.orderdetails_connect_project);
        ConnectProjectActivity connect = follow(ConnectProjectActivity.class);
        assertTrue(shows(connect, "Service agreement"));
        // The project search is scoped to the order's customer, 2001.
        assertEquals("2001", backend.lastCall("GetProjectsBySearch").params.get("customerId"));
        tap(connect, "Service agreement");
        press(connect, R.id.connectproject_save_btn);
        waitUntil(connect::isFinishing);
        assertEquals("3002", backend.lastCall("SaveOrder").params.get("projectId"));
        assertEquals("5001", backend.lastCall("SaveOrder").params.get("orderId"));
    }

    @Test
    public void editAPlanningRow() {
        OrderDetailsActivity hub = openOrder();
        expand(hub, R.string.orderdetails_planning, "Evening");
        tap(hub, "Day");
        EditPlanningRowActivity planning = follow(EditPlanningRowActivity.class);
        assertTrue(shows(planning, "Day"));
        press(planning, R.id.planning_shifttype_input);
        choose("Evening");
        press(planning, R.id.planning_remainingtime_input);
        ((NumberPicker) dialog().findViewById(R.id.numberpicker_hours)).setValue(1);
        button(dialog(), DialogInterface.BUTTON_POSITIVE);
        press(planning, R.id.save);
        waitUntil(planning::isFinishing);
        assertEquals("802", backend.lastCall("SavePlanningData").params.get("shiftTypeId"));
        // Only the hours picker was set to 1, so remaining time goes out as 1 × 60 = 60 minutes,
        // while the untouched estimate stays 480 minutes (8 h) and priority stays 2.
        assertEquals("480", backend.lastCall("SavePlanningData").params.get("estimatedTime"));
        assertEquals("60", backend.lastCall("SavePlanningData").params.get("remainingTime"));
        assertEquals("2", backend.lastCall("SavePlanningData").params.get("priority"));
    }

    @Test
    public void openAnExpenseOfTheOrder() {
        OrderDetailsActivity hub = openOrder();
        expand(hub, R.string.menu_expense, "Amount incl. VAT: 250.00");
        tap(hub, "Amount incl. VAT: 250.00");
        ExpenseActivity expense = follow(ExpenseActivity.class);
        // The expense id travels as an int extra; the 0 default would reveal a missing extra.
        assertEquals(18001, expense.getIntent().getIntExtra("ExpenseId", 0));
        // The expense is fetched after the screen starts, so the test waits for that call before
        // checking it asked for row 18001.
        waitUntil(() -> backend.lastCall("GetExpense") != null);
        assertEquals("18001", backend.lastCall("GetExpense").params.get("expenseRowId"));
    }

    /**
     * Relies on the name's text view being a direct child of the row layout.
     */
    private static View row(ShareOrderActivity share, String user) {
        return (View) textView(share, user).getParent();
    }
}
