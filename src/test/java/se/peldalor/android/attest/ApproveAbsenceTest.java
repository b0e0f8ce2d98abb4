package se.peldalor.android.attest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import se.peldalor.android.AffectedShiftsNewActivity;
import se.peldalor.android.ApproveAbsenceActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaFilterActivity;
import se.peldalor.android.ShiftAssignOrSend;
import se.peldalor.android.objects.EmployeesName;

/** Approve absence (module 19): the requests to handle, and deciding one request. */
public class ApproveAbsenceTest extends AttestAreaTestBase {

    /**
     * Waits until the list has laid out at least one row, so a result read too early cannot fail
     * the test; the text comes only from the top row.
     */
    private String firstName(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_approve_absence);
        waitUntil(() -> list.getChildCount() > 0);
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void listsRequestsAndAppliesTheFilter() {
        ApproveAbsenceActivity screen = signIn(19, ApproveAbsenceActivity.class);
        assertTrue(shows(screen, "Bertil Berg (1002)"));
        // Before the filter changes, Cecilia is first and Bertil, though shown, is not.
        assertEquals("Cecilia Carlsson (1003)", firstName(screen));

        // Sort by first name and show all requests, in the filter the toolbar opens.
        toolbarItem(screen, 0);
        // Toolbar item 0 opens the filter screen.
        SchemaFilterActivity filter = follow(SchemaFilterActivity.class);
        tap(filter.findViewById(R.id.spinner_sorting));
        // Sorting by first name is what later moves Bertil above Cecilia.
        pick(filter.getString(R.string.empdetails_firstname));
        // This toggle is what the next request shows as includeDefinitive "true".
        tap(filter.findViewById(R.id.toggle_include_secondary_category));
        tap(filter.findViewById(R.id.filter_button_done));
        // The filter's result code and intent are handed to the list by hand, which makes the list
        // reload with the new settings.
        shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // Waits for the reload to be sent with the new flag before checking it.
        waitUntil(() -> "true".equals(backend.lastCall("GetAbsenceRequestsAdmin").params.get("includeDefinitive")));
        assertEquals("true", backend.lastCall("GetAbsenceRequestsAdmin").params.get("includeDefinitive"));
        // The list redraws only after the reload answers, so the test waits for Bertil to reach
        // the top.
        waitUntil(() -> firstName(screen).startsWith("Bertil"));
        assertEquals("Bertil Berg (1002)", firstName(screen));
    }

    /** Opens Bertil's request from the list. */
    private AffectedShiftsNewActivity openRequest() {
        ApproveAbsenceActivity list = signIn(19, ApproveAbsenceActivity.class);
        tapText(list.getWindow().getDecorView(), "Bertil Berg (1002)");
        AffectedShiftsNewActivity screen = follow(AffectedShiftsNewActivity.class);
        // Cecilia's name on the request screen is also the text
        // replacementChosenInShiftAssignOrSend taps to open the first shift's replacement picker.
        assertTrue(shows(screen, "Cecilia Carlsson"));
        return screen;
    }

    @Test
    public void decidesARequestForAllShifts() {
        AffectedShiftsNewActivity screen = openRequest();
        assertTrue(shows(screen, "Approve"));

        // The check-all field sets the decision for every shift at once, here Deny.
        tap(screen.findViewById(R.id.affectedshifts_list_check_all));
        pick("Deny");
        // The replace field sets one replacement for every shift, here Cecilia (1003).
        tap(screen.findViewById(R.id.affectedshifts_txtview_replace));
        pick("Cecilia Carlsson");
        tap(screen.findViewById(R.id.save_btn));

        String shifts = sent("SaveAbsenceRequestPlanningAdmin").get("shifts");
        // The first shift record starts with shift id 12007.
        assertTrue(shifts, shifts.startsWith("12007[#]"));
        // Each shift record carries Cecilia's id 1003, then 2 for Deny and false; the "[##]"
        // boundary shows that shift 12008 follows.
        assertTrue(shifts, shifts.contains("[#]1003[#]2[#]false[##]12008[#]"));
        // The last record ends the same way, so the decision reached every shift and not just the
        // first.
        assertTrue(shifts, shifts.endsWith("[#]1003[#]2[#]false"));
        waitUntil(screen::isFinishing);
        // The request screen closes with RESULT_OK, so the list can tell a decision was saved.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void requestWithNoItemsSavesNoShifts() {
        backend.answerNext("GetAbsenceRequestAdmin", "<ApproveAbsenceItems></ApproveAbsenceItems>");
        ApproveAbsenceActivity list = signIn(19, ApproveAbsenceActivity.class);
        tapText(list.getWindow().getDecorView(), "Bertil Berg (1002)");
        AffectedShiftsNewActivity screen = follow(AffectedShiftsNewActivity.class);
        // Waits until the empty items have been fetched before tapping, so the taps act on the
        // screen with no shifts.
        sent("GetAbsenceRequestAdmin");

        tap(screen.findViewById(R.id.affectedshifts_txtview_replace));
        pick("Cecilia Carlsson");
        tap(screen.findViewById(R.id.affectedshifts_list_check_all));
        pick("Deny");
        tap(screen.findViewById(R.id.save_btn));

        // With no shifts, the validation call is still sent, with an empty shifts parameter.
        assertEquals("", sent("ValidateAbsenceRequestPlanningAdmin").get("shifts"));
    }

    @Test
    public void denyForAllShiftsIsKeptOverAPause() {
        AffectedShiftsNewActivity screen = openRequest();
        tap(screen.findViewById(R.id.affectedshifts_list_check_all));
        pick("Deny");
        // A pause and resume run the screen's lifecycle callbacks; the decision chosen before them
        // must still be in place when saving.
        getInstrumentation().callActivityOnPause(screen);
        getInstrumentation().callActivityOnResume(screen);
        // Lets queued work from the resume run before the save.
        waitUntil(() -> true);
        tap(screen.findViewById(R.id.save_btn));

        String shifts = sent("SaveAbsenceRequestPlanningAdmin").get("shifts");
        // The last shift still ends with 2 for Deny.
        assertTrue(shifts, shifts.endsWith("[#]2[#]false"));
    }

    @Test
    public void replacementChosenInShiftAssignOrSend() {
        AffectedShiftsNewActivity screen = openRequest();
        backend.answerNext("GetReplaceWithEmployees", "<ReplaceWithEmployees>"
                + "<ReplaceWithEmployee><ReplaceWithEmployeeId>-2</ReplaceWithEmployeeId><ReplaceWithEmployeeName>Search employee</ReplaceWithEmployeeName></ReplaceWithEmployee>"
                + "<ReplaceWithEmployee><ReplaceWithEmployeeId>1002</ReplaceWithEmployeeId><ReplaceWithEmployeeName>Bertil Berg</ReplaceWithEmployeeName></ReplaceWithEmployee>"
                + "</ReplaceWithEmployees>");
        // The first shift's replacement field, which shows its replacement.
        tapText(screen.getWindow().getDecorView(), "Cecilia Carlsson");
        pick("Search employee");

        ShiftAssignOrSend assign = follow(ShiftAssignOrSend.class);
        // The search screen gets the tapped shift's id, 12007, and a flag that it was opened from
        // this screen.
        assertEquals(12007, assign.getIntent().getIntExtra("ShiftId", 0));
        assertTrue(assign.getIntent().getBooleanExtra("act_affected_shift", false));
        // Waits for the search screen to have asked for its employees before a selection is made.
        sent("GetAvailableEmployeesNew");
        EmployeesName david = new EmployeesName();
        david.mId = 1004;
        david.mName = "David Dahl";
        david.isChecked = true;
        // Selects David (1004) directly on the search screen, as the user's choice would.
        assign.employeesSelected(new ArrayList<>(java.util.List.of(david)));
        // Delivers the search screen's result to the request screen by hand.
        shadowOf(screen).receiveResult(assign.getIntent(), shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());

        assertTrue(shows(screen, "David Dahl"));
        tap(screen.findViewById(R.id.save_btn));
        assertTrue(sent("SaveAbsenceRequestPlanningAdmin").get("shifts").startsWith("12007[#]"));
        // Only the first shift changes: it now carries 1004 and 1, which is not the 2 that Deny
        // gives.
        assertTrue(sent("SaveAbsenceRequestPlanningAdmin").get("shifts").contains("[#]1004[#]1[#]false[##]"));
    }

    @Test
    public void deletesTheRequest() {
        AffectedShiftsNewActivity screen = openRequest();
        // On this screen, toolbar item 0 deletes the request after a confirmation.
        toolbarItem(screen, 0);
        ok();
        // The request's id, 13001, is what the delete sends.
        assertEquals("13001", sent("DeleteAbsenceRequest").get("absenceRequestId"));
        waitUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void validationAndServerRepliesDecideTheSave() {
        AffectedShiftsNewActivity screen = openRequest();
        // An error message only informs.
        backend.answerNext("ValidateAbsenceRequestPlanningAdmin", "<MessageBox><Success>false</Success><CanOverride>true</CanOverride>"
                + "<Title></Title><Message></Message><ErrorMessage>The request is already handled.</ErrorMessage></MessageBox>");
        // The validation reply has both CanOverride true and an error message; the message is
        // shown with no way to go on.
        tap(screen.findViewById(R.id.save_btn));
        assertEquals("The request is already handled.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Closing that dialog leaves the save unsent.
        assertEquals(null, backend.lastCall("SaveAbsenceRequestPlanningAdmin"));

        // The server's failure text; the screen stays.
        backend.refuseNext("SaveAbsenceRequestPlanningAdmin", "The shift is locked.");
        tap(screen.findViewById(R.id.save_btn));
        waitUntil(() -> "The shift is locked.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("The shift is locked.", ShadowToast.getTextOfLatestToast());
        // After a refused save the screen stays open, so the user can try again.
        assertTrue(!screen.isFinishing());

        // A warning that may be overridden asks first; OK saves.
        backend.answerNext("ValidateAbsenceRequestPlanningAdmin", "<MessageBox><Success>false</Success><CanOverride>true</CanOverride>"
                + "<Title>Work rules</Title><Message>Cecilia Carlsson exceeds the weekly hours.</Message><ErrorMessage></ErrorMessage></MessageBox>");
        tap(screen.findViewById(R.id.save_btn));
        assertEquals("Cecilia Carlsson exceeds the weekly hours.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the overridable warning goes on to save.
        ok();
        waitUntil(screen::isFinishing);
        // Two saves in all: the refused one and this one; the first error message sent none.
        assertEquals(2, backend.calls().stream().filter(c -> c.operation.equals("SaveAbsenceRequestPlanningAdmin")).count());
    }

    @Test
    public void expiredSessionOpensTheLogin() {
        ApproveAbsenceActivity list = signIn(19, ApproveAbsenceActivity.class);
        backend.failNext("GetStaffingPermissionsAdmin", 406);
        tapText(list.getWindow().getDecorView(), "Bertil Berg (1002)");
        AffectedShiftsNewActivity screen = follow(AffectedShiftsNewActivity.class);
        Intent next = nextStartedActivity();
        // The 406 sends the user to login selection and closes the request screen.
        assertEquals(LoginSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
