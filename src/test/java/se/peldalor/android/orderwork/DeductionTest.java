/*
 * Robolectric tests of the household deduction forms reached from order 5001's hub menu: ROT,
 * green technology (on the ROT form) and RUT. They check the validation toasts and the parameters
 * of SaveHouseholdDeduction. mobileDeductionType is 1 for ROT, 4 for green technology and 2 for
 * RUT. An amount typed with a decimal comma reaches the backend in dot form.
 */
package se.peldalor.android.orderwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.ROTDeductionActivity;
import se.peldalor.android.RUTDeductionActivity;

public class DeductionTest extends OrderHub {

    @Test
    public void registerARotDeductionForAnotherApplicant() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_addrotdeduction);
        ROTDeductionActivity rot = follow(ROTDeductionActivity.class);
        assertTrue(shows(rot, "Farsta Björken 1:23"));
        // The form's data request carries type "1".
        assertEquals("1", backend.lastCall("GetHouseholdDeduction").params.get("mobileDeductionType"));
        press(rot, R.id.hhded_rutdeduction_applicants_input);
        choose("Frida Fors");
        type(rot, R.id.hhded_amount_input, "");
        press(rot, R.id.hhded_done);
        // An empty amount is refused with this toast, and the form stays open.
        assertEquals(rot.getString(R.string.generic_incorrect_value), ShadowToast.getTextOfLatestToast());

        // A comma decimal is accepted, and the amount is sent as a Java double prints it, so
        // "4500,50" becomes "4500.5" and "12000" becomes "12000.0".
        type(rot, R.id.hhded_amount_input, "4500,50");
        press(rot, R.id.hhded_done);
        waitUntil(rot::isFinishing);
        Map<String, String> sent = backend.lastCall("SaveHouseholdDeduction").params;
        // The test types none of the name, personal number, apartment or cooperative org number;
        // they come from the chosen applicant and the loaded form data.
        assertEquals("Frida Fors", sent.get("name"));
        assertEquals("19820202-2345", sent.get("socialSecNbr"));
        assertEquals("1102", sent.get("apartmentNbr"));
        assertEquals("769600-1234", sent.get("cooperativeOrgNbr"));
        assertEquals("4500.5", sent.get("amount"));
        assertEquals("1", sent.get("mobileDeductionType"));
    }

    @Test
    public void anAmountTypedBeforeTheApplicantIsSaved() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_addrotdeduction);
        ROTDeductionActivity rot = follow(ROTDeductionActivity.class);
        assertTrue(shows(rot, "Farsta Björken 1:23"));
        // An amount typed before the applicant is picked must survive the pick and still be sent.
        type(rot, R.id.hhded_amount_input, "4500,50");
        press(rot, R.id.hhded_rutdeduction_applicants_input);
        choose("Frida Fors");
        press(rot, R.id.hhded_done);
        waitUntil(rot::isFinishing);
        assertEquals("4500.5", backend.lastCall("SaveHouseholdDeduction").params.get("amount"));
    }

    @Test
    public void greenTechNeedsAType() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_addgreentech);
        ROTDeductionActivity green = follow(ROTDeductionActivity.class);
        type(green, R.id.hhded_amount_input, "12000");
        press(green, R.id.hhded_done);
        // The save is refused until a green technology type is chosen.
        assertEquals(green.getString(R.string.deduction_green_tech_required), ShadowToast.getTextOfLatestToast());

        press(green, R.id.hhded_green_tech_input);
        choose("Battery storage");
        assertTrue(shows(green, "Erik Ek"));
        // After the type is chosen, the latest data request carries type "4" and the form shows
        // the applicant Erik Ek.
        assertEquals("4", backend.lastCall("GetHouseholdDeduction").params.get("mobileDeductionType"));
        type(green, R.id.hhded_amount_input, "12000");
        press(green, R.id.hhded_done);
        waitUntil(green::isFinishing);
        assertEquals("4", backend.lastCall("SaveHouseholdDeduction").params.get("mobileDeductionType"));
        assertEquals("12000.0", backend.lastCall("SaveHouseholdDeduction").params.get("amount"));
    }

    @Test
    public void registerARutDeduction() {
        OrderDetailsActivity hub = openOrder();
        menu(hub, R.string.menu_addrutdeduction);
        RUTDeductionActivity rut = follow(RUTDeductionActivity.class);
        assertTrue(shows(rut, "19800101-1234"));
        // The test waits for the applicant request and then for the latest dialog to close before
        // it opens the applicant picker.
        waitUntil(() -> backend.lastCall("GetHouseholdDeductionApplicants") != null);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        press(rut, R.id.hhded_previous_search_row_info);
        choose("Frida Fors");
        type(rut, R.id.hhded_amount_row_info, "3000");
        // The next save is refused with this text, which the form shows as a toast while staying
        // open.
        backend.refuseNext("SaveHouseholdDeduction", "The RUT ceiling for the applicant is reached.");
        press(rut, R.id.hhded_done);
        waitUntil(() -> "The RUT ceiling for the applicant is reached.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refused request still carried the chosen applicant's number and RUT's type 2.
        assertEquals("19820202-2345", backend.lastCall("SaveHouseholdDeduction").params.get("socialSecNbr"));
        assertEquals("2", backend.lastCall("SaveHouseholdDeduction").params.get("mobileDeductionType"));

        // Picking another applicant keeps the amount already typed.
        press(rut, R.id.hhded_previous_search_row_info);
        choose("Erik Ek");
        press(rut, R.id.hhded_done);
        waitUntil(rut::isFinishing);
        // The retry after the refusal saves and finishes the form, sending the amount typed before
        // the refusal.
        assertEquals("3000.0", backend.lastCall("SaveHouseholdDeduction").params.get("amount"));
    }
}
