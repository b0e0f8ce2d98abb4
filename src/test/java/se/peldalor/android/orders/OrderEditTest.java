/*
 * Tests the order edit screen, opened from the details menu of order 5001. Each choice field is
 * set by tapping its input and picking a label from the dialog. Saving sends SaveOrder with the
 * ids behind the chosen labels and sends the work description in its own SaveOrderWorkDescription
 * call, then closes the screen. Changing the customer goes through a separate search screen, and
 * its result is handed back by hand with receiveResult because Robolectric does not deliver
 * results between activities.
 */
package se.peldalor.android.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.OrderEditActivity;
import se.peldalor.android.OrderEditSearchCustomerActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.v4_UserInput;

public class OrderEditTest extends OrdersTestBase {

    /**
     * Opens the edit screen from the details menu and checks that the current customer is shown
     * before any field is changed.
     */
    private OrderEditActivity openEdit(boolean professional) {
        OrderDetailsActivity details = openOrder(professional);
        menu(details, 0, details.getString(R.string.orderedit_title));
        OrderEditActivity edit = follow(OrderEditActivity.class);
        assertTrue(shows(edit, "Acme Bygg AB"));
        return edit;
    }

    /**
     * Sets a choice field by opening its dialog and picking the entry with the given label.
     */
    private void choose(OrderEditActivity edit, int inputId, String entry) {
        tapInput(edit, inputId);
        pick(entry);
    }

    @Test
    public void editHeadAndSave() {
        // Opens the screen without the professional flag, where the current order type Service is
        // shown.
        OrderEditActivity edit = openEdit(false);
        assertTrue(shows(edit, "Service"));
        choose(edit, R.id.orderedit_ordertype_input, "Installation");
        choose(edit, R.id.orderedit_vattype_input, "Reverse charge");
        choose(edit, R.id.orderedit_salespricelist_input, "Service agreement");
        choose(edit, R.id.orderedit_currency_input, "EUR");
        choose(edit, R.id.orderedit_deliveryaddress_input, "Lagervägen 7, 123 45 Farsta");
        choose(edit, R.id.orderedit_invoiceaddress_input, "Box 100, 111 80 Stockholm");
        choose(edit, R.id.orderedit_invoiceourreference_input, "Bertil Berg");
        choose(edit, R.id.orderedit_invoiceyourreference_input, "Frida Fors");
        choose(edit, R.id.orderedit_wseller_input, "Nordic El-Supply AB");
        ((v4_UserInput) edit.findViewById(R.id.orderedit_invoicelabel_input)).setText("Farsta storage");
        ((v4_UserInput) edit.findViewById(R.id.orderedit_workdesc_input)).setText("Move the outlets.");
        // The delivery date picker takes a zero-based month, hence getMonthValue() - 1, and the
        // chosen date is 14 days after today.
        tapInput(edit, R.id.orderedit_deliverydate_input);
        LocalDate date = LocalDate.now().plusDays(14);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Saving closes the screen and shows the saved toast.
        tapButton(edit, R.id.orderedit_save_btn);
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.orderedit_saved), ShadowToast.getTextOfLatestToast());
        // The work description is checked on its own SaveOrderWorkDescription call.
        assertEquals("Move the outlets.", backend.lastCall("SaveOrderWorkDescription").params.get("workDesc"));
        Map<String, String> sent = backend.lastCall("SaveOrder").params;
        assertEquals("5001", sent.get("orderId"));
        assertEquals("2001", sent.get("customerId"));
        // The chosen order type, VAT type, price list and currency are each sent as id 2.
        assertEquals("2", sent.get("orderTypeId"));
        assertEquals("2", sent.get("vatTypeId"));
        assertEquals("2", sent.get("priceListId"));
        assertEquals("2", sent.get("currencyId"));
        // The chosen addresses are sent by their ids, 20017 and 20018.
        assertEquals("20017", sent.get("deliveryAddressId"));
        // The head text was not touched and is sent as an empty string.
        assertEquals("", sent.get("headText"));
        assertEquals("20018", sent.get("billingAddressId"));
        assertEquals("Bertil Berg", sent.get("ourReference"));
        assertEquals("Frida Fors", sent.get("yourReference"));
        // The chosen wholesaler is sent as wholeSellerId 2.
        assertEquals("2", sent.get("wholeSellerId"));
        assertEquals("Farsta storage", sent.get("label"));
        // The picked date is sent as ISO text.
        assertEquals(date.toString(), sent.get("deliveryDate"));
    }

    @Test
    public void changeCustomerFromSearch() {
        OrderEditActivity edit = openEdit(true);
        // The search button starts the customer search screen, and start launches that screen from
        // the recorded intent.
        tapButton(edit, R.id.orderedit_search_customer_btn);
        Intent searchIntent = nextStartedActivity();
        OrderEditSearchCustomerActivity search = start(OrderEditSearchCustomerActivity.class, searchIntent);
        // The search text is sent to SearchCustomers unchanged.
        search(search, R.id.orderedit_search_customer_search, "nordic");
        assertEquals("nordic", backend.lastCall("SearchCustomers").params.get("search"));
        RecyclerView list = search.findViewById(R.id.orderedit_search_customer_recyclerview);
        waitUntil(() -> find(list, "Nordic Fastigheter AB") != null);
        View row = find(list, "Nordic Fastigheter AB");
        // Climbs from the matched text to the RecyclerView's direct child, whose click picks the
        // customer.
        while (row.getParent() != list)
            row = (View) row.getParent();
        // Picking a customer finishes the search screen at once.
        row.performClick();
        assertTrue(search.isFinishing());

        // The search screen's result code and intent are passed back to the edit screen by hand.
        shadowOf(edit).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(shows(edit, "Nordic Fastigheter AB"));
        tapButton(edit, R.id.orderedit_save_btn);
        waitUntil(edit::isFinishing);
        Map<String, String> sent = backend.lastCall("SaveOrder").params;
        // With the new customer 2002, the delivery addresses are requested again for that
        // customer.
        assertEquals("2002", sent.get("customerId"));
        assertEquals("2002", backend.lastCall("GetDeliveryAddress").params.get("customerId"));
        // After the customer changes, both address ids are sent as 0.
        assertEquals("0", sent.get("deliveryAddressId"));
        assertEquals("0", sent.get("billingAddressId"));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }
}
