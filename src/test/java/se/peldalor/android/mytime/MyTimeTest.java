/*
 * Drives the My time screens of module 2 through the inherited helpers. signIn opens the overview,
 * tap and tapText act on views, follow and nextStartedActivity check which screen starts next, and
 * assertSent checks a parameter that the backend recorded under an operation name. Every test
 * calls signIn itself, so period navigation or attests in one test do not carry into another. The
 * expected dates are computed from LocalDate.now(), so they move with the day the tests run.
 */
package se.peldalor.android.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.time.LocalDate;

import org.junit.Test;

import se.peldalor.android.AbsenceAdminActivity;
import se.peldalor.android.AffectedShiftsActivity;
import se.peldalor.android.DayViewActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.MyTimeActivity;
import se.peldalor.android.MyTimeOverviewActivity;
import se.peldalor.android.R;
import se.peldalor.android.objects.Data;

/** My time (module 2): the period overview and the days of a period. */
public class MyTimeTest extends MyTimeScreens {

    @Test
    public void overviewStepsBetweenPeriodsAndMarksOneDone() {
        MyTimeOverviewActivity overview = signIn(2, MyTimeOverviewActivity.class);
        // The overview must have loaded the current period before any button is tapped, because
        // each later check compares against the screen that the next tap produces.
        assertTrue(shows(overview, "Current period"));
        assertTrue(shows(overview, "16:00"));
        assertTrue(shows(overview, "One day has time outside the schedule"));

        // Stepping back requests the previous period, whose dateFrom is today minus 45 days.
        tap(overview, R.id.mytimeoverview_previous_period_btn);
        assertTrue(shows(overview, "Previous period"));
        assertSent("GetMyTimeOverview", "dateFrom", LocalDate.now().minusDays(45).toString());

        // Stepping forward again returns to the current period, which is requested from 14 days
        // before today.
        tap(overview, R.id.mytimeoverview_next_period_btn);
        assertTrue(shows(overview, "Current period"));
        assertSent("GetMyTimeOverview", "dateFrom", LocalDate.now().minusDays(14).toString());

        // Marking done first asks for confirmation. Only after the positive button is pressed is
        // SaveAttestForPeriod sent, for the signed-in employee 1001 and a period ending 14 days
        // after today.
        tap(overview, R.id.mytimeoverview_mark_done_btn);
        press(DialogInterface.BUTTON_POSITIVE);
        assertSent("SaveAttestForPeriod", "employeeId", "1001");
        assertSent("SaveAttestForPeriod", "dateTo", LocalDate.now().plusDays(14).toString());
    }

    @Test
    public void detailsListTheDaysOfThePeriodAndOpenADay() {
        MyTimeOverviewActivity overview = signIn(2, MyTimeOverviewActivity.class);
        assertTrue(shows(overview, "Current period"));
        // Opening the details starts MyTimeActivity, which asks for the attest items of period
        // 4001, the current period's id.
        tapText(overview, overview.getString(R.string.mytime_overview_view_details));
        MyTimeActivity myTime = follow(MyTimeActivity.class);
        assertTrue(shows(myTime, "Flex time"));
        assertTrue(shows(myTime, "Sick"));
        assertSent("GetAttestEmployeeItems", "timePeriodId", "4001");
        // Loading the details also fills the deviation causes in the shared Data singleton, and
        // five are expected.
        assertEquals(5, Data.getInstance().mDeviationCauses.size());

        // The details screen has its own period buttons, and the previous period is requested by
        // id 4002.
        tap(myTime, R.id.mytime_previous_period_btn);
        assertTrue(shows(myTime, "Previous period"));
        assertSent("GetAttestEmployeeItems", "timePeriodId", "4002");
        tap(myTime, R.id.mytime_next_period_btn);
        assertTrue(shows(myTime, "Current period"));

        // Tapping an unattested day starts DayViewActivity in editable mode, with schedule period
        // 19002 and the right to restore the schedule. Each getXExtra default is the opposite of
        // the expected value, so a missing extra fails the check.
        tapText(myTime, "Tuesday");
        Intent day = nextStartedActivity();
        assertEquals(DayViewActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(19002, day.getIntExtra("SchedulePeriodId", 0));
        assertFalse(day.getBooleanExtra("ReadOnly", true));
        assertTrue(day.getBooleanExtra("PermissionRestoreToSchedule", false));

        // an attested day opens read-only
        tapText(myTime, "Monday");
        // The default of false makes a missing ReadOnly extra fail here as well.
        assertTrue(nextStartedActivity().getBooleanExtra("ReadOnly", false));
    }

    @Test
    public void registerAnAbsenceFromMyTime() {
        MyTimeOverviewActivity overview = signIn(2, MyTimeOverviewActivity.class);
        assertTrue(shows(overview, "Current period"));
        // Register offers a choice, and the create-absence entry leads to AbsenceAdminActivity.
        tap(overview, R.id.mytimeoverview_register_btn);
        choose(overview.getString(R.string.mytime_overview_create_absence));
        AbsenceAdminActivity absence = follow(AbsenceAdminActivity.class);
        // With no deviation cause chosen, the affected-shifts button only shows a toast.
        tap(absence, R.id.absenceadmin_affected_shifts_btn);
        assertEquals(absence.getString(R.string.absenceadmin_choose_deviation_cause), toast());

        // After Sick is chosen as the cause, the same button opens AffectedShiftsActivity.
        tap(absence, R.id.absenceadmin_cause);
        choose("Sick");
        tap(absence, R.id.absenceadmin_affected_shifts_btn);
        AffectedShiftsActivity shifts = follow(AffectedShiftsActivity.class);
        assertTrue(shows(shifts, "Day"));
        assertSent("GetAbsenceAffectedShifts", "employeeId", "1001");
        // Saving sends the chosen cause's id 501, and the screen finishes with RESULT_OK.
        tap(shifts, R.id.save_btn);
        assertSent("SaveAbsencePlanningEmployee", "timeDeviationCauseId", "501");
        waitUntil(shifts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(shifts).getResultCode());
    }

    @Test
    public void theServersFailureTextIsShown() {
        // The text of a refused reply reaches the user unchanged, as a toast.
        backend.refuseNext("GetMyTimeOverview", "Period is locked");
        signIn(2, MyTimeOverviewActivity.class);
        assertEquals("Period is locked", toast());
    }

    @Test
    public void anExpiredSessionGoesToTheLogin() {
        // A 406 status on the periods request ends the session. The test has no assert, so
        // reaching LoginSelectionActivity through follow is the check.
        backend.failNext("GetPayrollPeriods", 406);
        signIn(2, MyTimeOverviewActivity.class);
        follow(LoginSelectionActivity.class);
    }
}
