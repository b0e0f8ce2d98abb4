package se.peldalor.android.customers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.EditCustomerActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** Customer card: edit or create a customer, call and mail actions, the next customer number. */
public class EditCustomerTest extends AppTestBase {

    /** Signs in to the customer list and taps its first row, Acme Bygg AB (2001). */
    private EditCustomerActivity openAcme() {
        // Acme Bygg AB is the list's first row, so position 0 opens its card.
        CustomersActivity customers = signIn(4, CustomersActivity.class);
        assertTrue(shows(customers, "Acme Bygg AB"));
        ((ListView) customers.findViewById(R.id.customers_list)).performItemClick(null, 0, 0);
        EditCustomerActivity card = follow(EditCustomerActivity.class);
        assertTrue(shows(card, "Acme Bygg AB"));
        return card;
    }

    /**
     * Sets a v4_UserInput's text as if typed.
     */
    private static void type(Activity screen, int input, String text) {
        ((v4_UserInput) screen.findViewById(input)).setText(text);
    }

    private void save(Activity screen) {
        // The done button's click listener is on its inner root view.
        screen.findViewById(R.id.editcustomer_done).findViewById(R.id.button_action_root).performClick();
    }

    private Map<String, String> saved() {
        waitUntil(() -> backend.lastCall("SaveCustomer") != null);
        return backend.lastCall("SaveCustomer").params;
    }

    @Test
    public void editsAndSavesACustomer() {
        EditCustomerActivity card = openAcme();
        assertTrue(shows(card, "VAT 25%"));
        assertTrue(shows(card, "Demo Grossist AB"));
        // The discount shows with a decimal comma, "5,00".
        assertTrue(shows(card, "5,00"));

        type(card, R.id.editcustomer_customernamerowinfo, "Acme Bygg och Montage AB");
        // Typed with a decimal comma, the discount is sent as "12.5".
        type(card, R.id.editcustomer_discountarticlesrowinfo, "12,5");
        // The payment condition field opens a list dialog; entry 1 is "10 days".
        card.findViewById(R.id.editcustomer_paymentconditionrowinfo).findViewById(R.id.text_input_root).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(shows(card, "10 days"));
        save(card);

        Map<String, String> params = saved();
        assertEquals("2001", params.get("customerId"));
        assertEquals("Acme Bygg och Montage AB", params.get("name"));
        assertEquals("12.5", params.get("disccountArticles"));
        assertEquals("1", params.get("vatTypeId"));
        // "10 days" is sent as paymentConditionId "2"; the other ids were loaded with the card.
        assertEquals("2", params.get("paymentConditionId"));
        assertEquals("20016", params.get("deliveryAddressId1"));
        waitUntil(card::isFinishing);
        assertEquals("Customer saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newCustomerGetsTheNextNumber() {
        CustomersActivity customers = signIn(4, CustomersActivity.class);
        assertTrue(shows(customers, "Acme Bygg AB"));
        // On the customer list, this toolbar button opens an empty card.
        customers.findViewById(R.id.toolbar_menuitem_button_image).performClick();
        EditCustomerActivity card = follow(EditCustomerActivity.class);
        assertTrue(shows(card, "New customer"));
        // A new card shows the next customer number, 2004.
        assertTrue(shows(card, "2004"));
        // A new card does not load a customer or its household deduction applicants.
        assertNull(backend.lastCall("GetCustomerEdit"));
        assertNull(backend.lastCall("GetHouseholdDeductionApplicantsForCustomer"));
        // The section under this header stays hidden for a new customer.
        assertFalse(card.findViewById(R.id.listsectionheader_root).isShown());

        type(card, R.id.editcustomer_customernamerowinfo, "Berg Måleri");
        save(card);
        Map<String, String> params = saved();
        // A new customer is saved with id -1 and the number it was shown.
        assertEquals("-1", params.get("customerId"));
        assertEquals("2004", params.get("customerNr"));
        assertEquals("Berg Måleri", params.get("name"));
    }

    @Test
    public void callsAndMailsTheCustomer() {
        EditCustomerActivity card = openAcme();

        // The call button asks first; confirming opens a view intent for the number.
        card.findViewById(R.id.editcustomer_workphone_btn).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // The tel: data carries the number as stored, with its dash and space.
        assertEquals("tel:08-123 4501", call.getDataString());

        // Without a home phone number only a toast is shown.
        card.findViewById(R.id.editcustomer_homephone_btn).performClick();
        assertEquals("No phone number", ShadowToast.getTextOfLatestToast());

        // Mail opens a send intent with the address in the EXTRA_EMAIL array.
        card.findViewById(R.id.editcustomer_emailaddress_btn).performClick();
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"erik.ek@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aDiscountThatIsNoNumberIsNotSent() {
        EditCustomerActivity card = openAcme();
        // "1,2,5" is no number, as it has two commas.
        type(card, R.id.editcustomer_discountservicesrowinfo, "1,2,5");
        save(card);
        assertEquals("Incorrect value", ShadowToast.getTextOfLatestToast());
        // The card shows "Incorrect value" and sends no save.
        assertNull(backend.lastCall("SaveCustomer"));
    }

    @Test
    public void serverFailureTextOnSaveKeepsTheCard() {
        backend.refuseNext("SaveCustomer", "Customer number already used");
        EditCustomerActivity card = openAcme();
        save(card);
        waitUntil(() -> "Customer number already used".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Customer number already used", ShadowToast.getTextOfLatestToast());
        // The card stays open after the refused save.
        assertFalse(card.isFinishing());
    }

    @Test
    public void fromOrderCreationTheSavedIdIsReturned() {
        signIn(4, CustomersActivity.class);
        // Started with id -1 from order creation, the card creates a customer and hands its id
        // back to the caller.
        EditCustomerActivity card = start(EditCustomerActivity.class,
                new Intent().putExtra("CustomerId", -1).putExtra("FromCreateOrder", true));
        assertTrue(shows(card, "2004"));
        type(card, R.id.editcustomer_customernamerowinfo, "Berg Måleri");
        save(card);
        waitUntil(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        // The result carries 2001, not the -1 the card was started with.
        assertEquals(2001, shadowOf(card).getResultIntent().getIntExtra("CustomerId", 0));
    }
}
