/*
 * Drives the absence screens of My schedule through the UI and checks what reaches the backend. A
 * tap on the day timeline's actions menu, or on a shift, opens the announcement or request screen.
 * A cause is picked from a list that loads in the background, and save is pressed. Each test then
 * reads the parameters of the backend's last recorded call and the latest toast. Steps wait until
 * loading calls (causes, children) are recorded before picking, and canned replies are queued with
 * answerNext or refuseNext before the press that triggers the call.
 */
package se.peldalor.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AbsenceAnnouncementActivity;
import se.peldalor.android.R;
import se.peldalor.android.RequestAbsenceActivity;
import se.peldalor.android.SchemaTimeViewEmployee;

/** Absence announcement and absence request, from My schedule. */
public class AbsenceTest extends ScheduleTestBase {

    /**
     * Opens a new request from the actions menu and returns only once the cause list has been
     * requested, so a following chooseCause has a list to pick from.
     */
    private RequestAbsenceActivity requestFromTheMenu() {
        actMenu(dayTimeline(), text(R.string.schema_menu_absence));
        RequestAbsenceActivity request = follow(RequestAbsenceActivity.class);
        waitUntil(() -> backend.lastCall("GetAbsenceRequestCauses") != null);
        return request;
    }

    private void chooseCause(Activity screen, int input, String cause) {
        pick(screen.findViewById(input), cause);
    }

    /**
     * The toast appears after a background save, so it is waited for first; the assert afterwards
     * makes a mismatch fail with both texts.
     */
    private void expectToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets the text on every EditText under the view, descending through view groups, so a field
     * wrapped in a layout still receives it; any other view is skipped.
     */
    private static void type(View input, String text) {
        if (input instanceof EditText) {
            ((EditText) input).setText(text);
        } else if (input instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) input).getChildCount(); i++) {
                type(((ViewGroup) input).getChildAt(i), text);
            }
        }
    }

    @Test
    public void absenceIsAnnouncedWithItsCause() {
        actMenu(dayTimeline(), text(R.string.absenceannouncement_title));
        AbsenceAnnouncementActivity announcement = follow(AbsenceAnnouncementActivity.class);
        waitUntil(() -> backend.lastCall("GetAbsenceAnnouncementCauses") != null);
        chooseCause(announcement, R.id.absenceannouncement_changereason, "Sick");
        press(announcement.findViewById(R.id.absenceannouncement_save));
        waitUntil(() -> backend.lastCall("SaveAbsenceAnnouncement") != null);
        Map<String, String> sent = backend.lastCall("SaveAbsenceAnnouncement").params;
        // Only the first ten characters, the ISO date, are compared, so whatever time part follows
        // does not matter.
        assertEquals(java.time.LocalDate.now().toString(), sent.get("date").substring(0, 10));
        expectToast("Your absence has been registered.");
        assertTrue(announcement.isFinishing());
    }

    @Test
    public void announcementNeedsACause() {
        actMenu(dayTimeline(), text(R.string.absenceannouncement_title));
        AbsenceAnnouncementActivity announcement = follow(AbsenceAnnouncementActivity.class);
        // Save is pressed without a cause and without waiting for the cause list; the check runs
        // before any call, so the toast is there at once and nothing is saved.
        press(announcement.findViewById(R.id.absenceannouncement_save));
        assertEquals(text(R.string.absenceannouncement_reason_missing), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastCall("SaveAbsenceAnnouncement"));
    }

    @Test
    public void absenceIsRequestedForTheShiftsDay() {
        SchemaTimeViewEmployee day = dayTimeline();
        // The answer that dayTimeline queued for GetScheduleDay gives Monday's shift 12001, so the
        // request starts on monday() whatever today is, and dateFrom is that date at midnight.
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.schema_menu_absence));
        RequestAbsenceActivity request = follow(RequestAbsenceActivity.class);
        waitUntil(() -> backend.lastCall("GetAbsenceRequestCauses") != null);
        chooseCause(request, R.id.requestabsence_cause, "Vacation");
        press(request.findViewById(R.id.requestabsence_save));
        waitUntil(() -> backend.lastCall("SaveAbsenceRequest") != null);
        Map<String, String> sent = backend.lastCall("SaveAbsenceRequest").params;
        assertEquals(monday() + "T00:00:00", sent.get("dateFrom"));
        // A new request goes out with id 0, and the cause chosen above is expected as 502.
        assertEquals("502", sent.get("deviationCauseId"));
        assertEquals("0", sent.get("absenceRequestId"));
        expectToast(text(R.string.shifts_requestabsence_saved));
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
    }

    @Test
    public void requestNeedsACause() {
        RequestAbsenceActivity request = requestFromTheMenu();
        press(request.findViewById(R.id.requestabsence_save));
        assertEquals(text(R.string.dayview_reschedule_reasonmissing), ShadowToast.getTextOfLatestToast());
        // The missing cause is caught before the policy check, which otherwise runs ahead of the
        // save.
        assertNull(backend.lastCall("ValidateAbsenceRequestPolicy"));
    }

    @Test
    public void childCareNeedsANoteAndAChild() {
        RequestAbsenceActivity request = requestFromTheMenu();
        chooseCause(request, R.id.requestabsence_cause, "Child care");
        // Choosing this cause loads the employee's children; save checks the note first, then the
        // child, each with its own toast, and only then sends the request.
        waitUntil(() -> backend.lastCall("GetEmployeeChilds") != null);
        press(request.findViewById(R.id.requestabsence_save));
        assertEquals(text(R.string.cause_requires_note), ShadowToast.getTextOfLatestToast());
        type(request.findViewById(R.id.requestabsence_note), "Lisa has a fever");
        press(request.findViewById(R.id.requestabsence_save));
        assertEquals(text(R.string.requestabsence_choosechild), ShadowToast.getTextOfLatestToast());
        chooseCause(request, R.id.requestabsence_child, "Olle Andersson");
        press(request.findViewById(R.id.requestabsence_save));
        waitUntil(() -> backend.lastCall("SaveAbsenceRequest") != null);
        assertEquals("1012", backend.lastCall("SaveAbsenceRequest").params.get("employeeChildId"));
        assertEquals("Lisa has a fever", backend.lastCall("SaveAbsenceRequest").params.get("note"));
    }

    @Test
    public void policyCanBeOverriddenOrOnlyInforms() {
        RequestAbsenceActivity request = requestFromTheMenu();
        chooseCause(request, R.id.requestabsence_cause, "Sick");
        // answerNext shapes the next policy check: first a refusal that cannot be overridden,
        // whose dialog is dismissed with the negative button and leads to no save.
        backend.answerNext("ValidateAbsenceRequestPolicy", "<ValidateAbsence><Success>false</Success><CanOverride>false</CanOverride>"
                + "<Title>Policy</Title><Message>Absence must be requested 14 days ahead</Message></ValidateAbsence>");
        press(request.findViewById(R.id.requestabsence_save));
        AlertDialog refused = dialog(AlertDialog.class);
        assertTrue(shows(refused, "Absence must be requested 14 days ahead"));
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(backend.lastCall("SaveAbsenceRequest"));

        // Second, an overridable refusal: its positive button sends the request anyway, with the
        // cause id 501 the test expects for Sick.
        backend.answerNext("ValidateAbsenceRequestPolicy", "<ValidateAbsence><Success>false</Success><CanOverride>true</CanOverride>"
                + "<Title>Policy</Title><Message>Short notice. Send anyway?</Message></ValidateAbsence>");
        press(request.findViewById(R.id.requestabsence_save));
        AlertDialog ask = dialog(AlertDialog.class);
        // Keeps the dismissed first dialog from being taken for the new one.
        waitUntil(() -> ask != refused && ask.isShowing());
        assertTrue(shows(ask, "Short notice. Send anyway?"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.lastCall("SaveAbsenceRequest") != null);
        assertEquals("501", backend.lastCall("SaveAbsenceRequest").params.get("deviationCauseId"));
    }

    @Test
    public void existingRequestIsShownAndSaved() {
        // dayTimeline signs in and loads the permissions before the request screen is started
        // directly.
        dayTimeline();
        // Started with its id, as the absence list of My time and the request mails do.
        RequestAbsenceActivity request = start(RequestAbsenceActivity.class, new Intent().putExtra("RecordId", 14001));
        assertTrue(shows(request, "Summer trip"));
        assertTrue(shows(request, "Pending"));
        assertTrue(shows(request, "Vacation"));
        // The screen loads the request by the extra's id, and saving keeps that id instead of the
        // 0 a new request sends.
        assertEquals("14001", backend.lastCall("GetAbsenceRequest").params.get("absenceRequestId"));
        press(request.findViewById(R.id.requestabsence_save));
        waitUntil(() -> backend.lastCall("SaveAbsenceRequest") != null);
        assertEquals("14001", backend.lastCall("SaveAbsenceRequest").params.get("absenceRequestId"));
        assertEquals("502", backend.lastCall("SaveAbsenceRequest").params.get("deviationCauseId"));
    }

    @Test
    public void refusedRequestShowsTheServersText() {
        RequestAbsenceActivity request = requestFromTheMenu();
        chooseCause(request, R.id.requestabsence_cause, "Sick");
        // refuseNext makes the next save fail with this message, which the screen shows as a toast
        // while staying open.
        backend.refuseNext("SaveAbsenceRequest", "The period is locked");
        press(request.findViewById(R.id.requestabsence_save));
        expectToast("The period is locked");
        assertTrue(!request.isFinishing());
    }
}
