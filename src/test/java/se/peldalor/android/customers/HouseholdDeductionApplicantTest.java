/*
 * Drives the customer card's applicant section through the editor screen and checks which calls
 * reach the backend: opening the list, creating, editing, deleting, a refused delete, and an
 * editor started without a customer. openApplicants always runs first, because it sets the card
 * field that row and openEditor read. openEditor stores the intent it launched so the card can be
 * handed that editor's result afterwards. Each save or delete is checked through the parameters of
 * the last recorded call for its operation, fetched with sent.
 */
package se.peldalor.android.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AppTestBase;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.EditCustomerActivity;
import se.peldalor.android.EditHouseholdDeductionApplicant;
import se.peldalor.android.R;
import se.peldalor.android.objects.HouseholdDeductionApplicant;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** Household-deduction applicants of a customer: listed on the card, created, edited, deleted. */
public class HouseholdDeductionApplicantTest extends AppTestBase {

    /**
     * The customer card opened by openApplicants; row and openEditor read it, so it is null until
     * openApplicants has run.
     */
    private EditCustomerActivity card;
    /**
     * The intent the card last started, kept so createsAnApplicantAndTheCardReloadsTheList can
     * pass the editor's result back to the card with receiveResult.
     */
    private Intent lastEditorIntent;

    /** Opens Acme Bygg AB's card from the customer list and expands its applicants. */
    private void openApplicants() {
        // The first argument to signIn is passed through as it stands; the customer list must show
        // the expected customer before the first row is clicked.
        CustomersActivity customers = signIn(4, CustomersActivity.class);
        assertTrue(shows(customers, "Acme Bygg AB"));
        ((ListView) customers.findViewById(R.id.customers_list)).performItemClick(null, 0, 0);
        card = follow(EditCustomerActivity.class);
        assertTrue(shows(card, "Applicants"));
        // Tapping the section header expands the applicants, and the two assertions after it need
        // the expanded rows to be on screen.
        card.findViewById(R.id.listsectionheader_root).performClick();
        assertTrue(shows(card, "Erik Ek"));
        assertTrue(shows(card, "Apartment no.: 1102"));
    }

    /** Taps an applicant row (or the add button) and starts the editor the card asks for. */
    private EditHouseholdDeductionApplicant openEditor(View tapped) {
        // Both a row and the add button start the editor with the same customer id, 2001, so
        // openEditor serves the create, edit and delete tests alike.
        tapped.performClick();
        Intent intent = nextStartedActivity();
        assertEquals(2001, intent.getIntExtra("CustomerId", 0));
        lastEditorIntent = intent;
        // The editor is started from a copy of the intent, and the original stays in
        // lastEditorIntent for the later receiveResult call.
        return start(EditHouseholdDeductionApplicant.class, new Intent(intent));
    }

    private View row(int index) {
        // Index 0 is the applicant the delete tests send as 2111, and index 1 is the one the edit
        // test sends as 2112.
        return ((ViewGroup) card.findViewById(R.id.listsectionheader_rows_root)).getChildAt(index);
    }

    private static void type(Activity screen, int input, String text) {
        ((v4_UserInput) screen.findViewById(input)).setText(text);
    }

    private static void tap(Activity screen, int button) {
        // Each action button wraps its clickable area, so the click goes to the inner
        // button_action_root view and not to the outer view the id finds.
        screen.findViewById(button).findViewById(R.id.button_action_root).performClick();
    }

    private Map<String, String> sent(String operation) {
        // Saving and deleting are asynchronous, so this waits until a call for the operation has
        // been recorded before its parameters are read.
        waitUntil(() -> backend.lastCall(operation) != null);
        return backend.lastCall(operation).params;
    }

    @Test
    public void createsAnApplicantAndTheCardReloadsTheList() {
        openApplicants();
        EditHouseholdDeductionApplicant editor = openEditor(card.findViewById(R.id.listsectionheader_add_button));
        // A new applicant has nothing to delete, so its delete button stays hidden.
        assertFalse(editor.findViewById(R.id.edithhdeductionapplicant_delete_button).isShown());

        // All fields empty: save does nothing.
        tap(editor, R.id.edithhdeductionapplicant_save_button);
        assertNull(backend.lastCall("SaveHouseholdDeductionApplicantsForCustomer"));

        type(editor, R.id.edithhdeductionapplicant_socialsecnr_input, "19900303-3456");
        // The leading and trailing spaces are given on purpose: the name is sent as "Greta Gran",
        // which shows that the editor trims it.
        type(editor, R.id.edithhdeductionapplicant_name_input, " Greta Gran ");
        type(editor, R.id.edithhdeductionapplicant_propertylbl_input, "Farsta Björken 1:24");
        tap(editor, R.id.edithhdeductionapplicant_save_button);
        Map<String, String> params = sent("SaveHouseholdDeductionApplicantsForCustomer");
        assertEquals("2001", params.get("customerId"));
        // A new applicant is sent with id "0", while edits send the existing id, for example
        // "2112".
        assertEquals("0", params.get("hdApplicantId"));
        assertEquals("Greta Gran", params.get("name"));
        assertEquals("19900303-3456", params.get("socSecNr"));
        assertEquals("Farsta Björken 1:24", params.get("property"));
        waitUntil(editor::isFinishing);
        // RESULT_OK is the signal the card reacts to by loading the list again.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The card gets the editor's result through receiveResult, so its reload can be checked
        // here.
        shadowOf(card).receiveResult(lastEditorIntent, Activity.RESULT_OK, null);
        // Two list loads are expected: the one made when the card opened and the reload that
        // follows RESULT_OK.
        waitUntil(() -> backend.calls().stream().filter(c -> c.operation.equals("GetHouseholdDeductionApplicantsForCustomer")).count() == 2);
        assertEquals(2, backend.calls().stream().filter(c -> c.operation.equals("GetHouseholdDeductionApplicantsForCustomer")).count());
    }

    @Test
    public void editsAnApplicantOnceSomethingChanged() {
        openApplicants();
        // The editor is filled in from the tapped row: the name and the cooperative's organisation
        // number come from the second applicant.
        EditHouseholdDeductionApplicant editor = openEditor(row(1));
        assertEquals("Frida Fors", ((v4_UserInput) editor.findViewById(R.id.edithhdeductionapplicant_name_input)).getText());
        assertEquals("769600-1234", ((v4_UserInput) editor.findViewById(R.id.edithhdeductionapplicant_orgnr_input)).getText());

        // Unchanged: save does nothing.
        tap(editor, R.id.edithhdeductionapplicant_save_button);
        // Nothing is sent until a field differs from what the editor was opened with.
        assertNull(backend.lastCall("SaveHouseholdDeductionApplicantsForCustomer"));

        // Changing only the apartment number from 1102 to 1103 is enough to make saving send a
        // call.
        type(editor, R.id.edithhdeductionapplicant_apartmentnr_input, "1103");
        tap(editor, R.id.edithhdeductionapplicant_save_button);
        Map<String, String> params = sent("SaveHouseholdDeductionApplicantsForCustomer");
        assertEquals("2112", params.get("hdApplicantId"));
        assertEquals("1103", params.get("apartmentNr"));
        // Fields that were not changed are sent too, so the save carries the whole applicant and
        // not just the changed field.
        assertEquals("769600-1234", params.get("coopOrgNr"));
        waitUntil(editor::isFinishing);
    }

    @Test
    public void deletesAnApplicant() {
        openApplicants();
        EditHouseholdDeductionApplicant editor = openEditor(row(0));
        tap(editor, R.id.edithhdeductionapplicant_delete_button);
        Map<String, String> params = sent("DeleteHouseholdDeductionApplicantsForCustomer");
        assertEquals("2001", params.get("customerId"));
        assertEquals("2111", params.get("hdApplicantId"));
        waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void serverFailureTextKeepsTheEditor() {
        // The refusal is set up before the screens open, so the first delete call is the one that
        // gets refused.
        backend.refuseNext("DeleteHouseholdDeductionApplicantsForCustomer", "Applicant is used on an order");
        openApplicants();
        EditHouseholdDeductionApplicant editor = openEditor(row(0));
        tap(editor, R.id.edithhdeductionapplicant_delete_button);
        waitUntil(() -> "Applicant is used on an order".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Applicant is used on an order", ShadowToast.getTextOfLatestToast());
        // After a refusal the editor stays open, so the user can keep working with the applicant.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void withoutACustomerTheEditorCloses() {
        signIn(4, CustomersActivity.class);
        // The intent carries an applicant but no CustomerId extra.
        EditHouseholdDeductionApplicant editor = start(EditHouseholdDeductionApplicant.class,
                new Intent().putExtra("Applicant", new HouseholdDeductionApplicant()));
        // With no customer the editor finishes at once and shows a generic failure toast.
        assertTrue(editor.isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
