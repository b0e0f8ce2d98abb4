/*
 * Robolectric tests of the admin absence flow. From the admin day timeline, a shift of Bertil Berg
 * is marked as a whole-day absence, given a cause and passed to the affected-shifts screen, where
 * a replacement is picked and saved. bertilsWholeDayAbsence does the steps up to the absence
 * screen; the tests then check the required cause, the offline network error, the validation and
 * save calls with their parameters, and that the returned result closes the absence screen.
 */
package se.peldalor.android.scheduleadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AbsenceAdminActivity;
import se.peldalor.android.AffectedShiftsActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;

/** Registering an employee's absence from the admin day and choosing replacements. */
public class AbsenceAdminTest extends ScheduleAdminTestBase {

    private AbsenceAdminActivity bertilsWholeDayAbsence() throws Exception {
        SchemaTimeViewActivity day = openDay();
        // Row 2's time bar opens a dialog listing the day's shifts, from which the opening shift
        // is picked and a whole-day absence chosen.
        tapBar(day, 2);
        tapText(dialog().getWindow().getDecorView(), "Opening shift");
        choose(day.getString(R.string.schema_admin_alertdialog_absence));
        choose(day.getString(R.string.schema_admin_alertdialog_absence_whole_day));
        AbsenceAdminActivity absence = open(AbsenceAdminActivity.class);
        assertTrue(shows(absence, "Bertil Berg"));
        return absence;
    }

    @Test
    public void absenceNeedsACauseAndIsSavedWithAReplacementForAllShifts() throws Exception {
        AbsenceAdminActivity absence = bertilsWholeDayAbsence();
        // The cause is required: without it the affected shifts do not open.
        press(absence.findViewById(R.id.absenceadmin_affected_shifts_btn));
        // Without a cause the button only toasts a prompt, and no activity is started.
        assertEquals(absence.getString(R.string.absenceadmin_choose_deviation_cause), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        // Offline while loading the causes shows the network error; back online the list opens and
        // Sick can be chosen.
        goOffline();
        press(absence.findViewById(R.id.absenceadmin_cause));
        assertTrue(toasted(absence.getString(R.string.generic_networkerror)));
        goOnline();
        press(absence.findViewById(R.id.absenceadmin_cause));
        choose("Sick");
        press(absence.findViewById(R.id.absenceadmin_affected_shifts_btn));
        AffectedShiftsActivity affected = open(AffectedShiftsActivity.class);
        // The intent is kept so the affected screen's result can be handed back to the absence
        // screen at the end.
        Intent toAffected = opened;
        assertTrue(shows(affected, "Sick"));
        // The affected shifts must be loaded before a replacement can be chosen.
        waitUntil(() -> backend.lastCall("GetAbsenceAffectedShifts") != null);
        press(affected.findViewById(R.id.affectedshifts_txtview_replace));
        choose("Cecilia Carlsson");
        // Clearing toasts keeps the following check from matching the earlier network error.
        ShadowToast.reset();
        goOffline();
        press(affected.findViewById(R.id.save_btn));
        assertTrue(toasted(affected.getString(R.string.generic_networkerror)));
        goOnline();
        press(affected.findViewById(R.id.save_btn));
        // Saving runs the skills and work-rules validations before SaveAbsencePlanningAdmin and
        // then finishes the screen.
        waitUntil(affected::isFinishing);
        assertTrue(backend.lastCall("AbsencePlanningValidateSkills") != null);
        assertTrue(backend.lastCall("AbsencePlanningValidateWorkRules") != null);
        assertEquals("1002", backend.lastCall("SaveAbsencePlanningAdmin").params.get("employeeId"));
        assertEquals("501", backend.lastCall("SaveAbsencePlanningAdmin").params.get("timeDeviationCauseId"));
        // The shifts parameter begins with shift 12007, then the replacement employee 1003, each
        // followed by the separator [#].
        assertTrue(backend.lastCall("SaveAbsencePlanningAdmin").params.get("shifts").startsWith("12007[#]1003[#]"));
        // The affected screen's result must also finish the absence screen that opened it.
        returnResult(affected, toAffected, absence);
        assertTrue(absence.isFinishing());
    }

    @Test
    public void replacementChosenBeforeAPauseIsTheOneSaved() throws Exception {
        AbsenceAdminActivity absence = bertilsWholeDayAbsence();
        press(absence.findViewById(R.id.absenceadmin_cause));
        choose("Sick");
        press(absence.findViewById(R.id.absenceadmin_affected_shifts_btn));
        AffectedShiftsActivity affected = open(AffectedShiftsActivity.class);
        waitUntil(() -> backend.lastCall("GetAbsenceAffectedShifts") != null);
        press(affected.findViewById(R.id.affectedshifts_txtview_replace));
        choose("Cecilia Carlsson");
        // A pause and resume happen after the replacement is chosen; the save must still carry
        // replacement 1003 for shift 12007.
        getInstrumentation().callActivityOnPause(affected);
        getInstrumentation().callActivityOnResume(affected);
        waitUntil(() -> true);
        press(affected.findViewById(R.id.save_btn));
        waitUntil(affected::isFinishing);
        assertTrue(backend.lastCall("SaveAbsencePlanningAdmin").params.get("shifts").startsWith("12007[#]1003[#]"));
    }
}
