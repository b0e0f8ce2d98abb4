/*
 * Tests of the admin schedule screens, driven through the UI. Each test opens the day timeline and
 * then either taps a bar or switches the spinner to the week grid. It works through the dialogs
 * that follow and checks the text shown and the parameters of the last call the test backend
 * recorded for an operation. Some tests queue a one-off reply or failure for an operation before
 * the action that sends it, so that queuing has to come before the tap or selection it is meant
 * for.
 */
package se.peldalor.android.scheduleadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.EditShiftActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.SchemaWeekViewAdmin;
import se.peldalor.android.objects.ScheduleDayOverview_Day_Shift;

/** The admin day timeline and week, and the shift actions that need no other screen. */
public class ScheduleViewsTest extends ScheduleAdminTestBase {

    @Test
    public void dayTimelineShowsEveryEmployeeAndOpensTheirShifts() throws Exception {
        SchemaTimeViewActivity day = openDay();
        assertTrue(shows(day, "Cecilia Carlsson"));
        // Bar index 2 is the row whose GetOthersShiftsNewAdmin request the last assertion checks,
        // so it must stay the row of employee 1002.
        tapBar(day, 2);
        View shifts = dialog().getWindow().getDecorView();
        assertTrue(showsIn(shifts, "Opening shift"));
        assertTrue(showsIn(shifts, "Lunch"));
        // The employeeIdToView parameter ties the dialog's shift list to the tapped bar's
        // employee.
        assertEquals("1002", backend.lastCall("GetOthersShiftsNewAdmin").params.get("employeeIdToView"));
    }

    @Test
    public void weekShowsTheGridAndOpensADay() {
        SchemaTimeViewActivity day = openDay();
        ((Spinner) day.findViewById(R.id.spinner_day_view_month_week)).setSelection(1);
        // Spinner position 1 makes the day screen start the week grid, which is then taken as the
        // next started screen.
        SchemaWeekViewAdmin week = follow(SchemaWeekViewAdmin.class);
        assertTrue(shows(week, "(1002) Bertil Berg"));
        assertTrue(shows(week, "(1001) Anna Andersson"));
        // Grid cells carry their ScheduleDayOverview_Day_Shift as the view tag. The filter picks a
        // cell of employee 1002 that has a non-empty schedule-in time, so empty days are skipped.
        View cell = find(root(week), v -> v.getTag() instanceof ScheduleDayOverview_Day_Shift
                && ((ScheduleDayOverview_Day_Shift) v.getTag()).mEmpId == 1002
                && ((ScheduleDayOverview_Day_Shift) v.getTag()).mScheduleIn.length() > 0);
        cell.performClick();
        Dialog shifts = dialog();
        // Tapping a shift in the day dialog opens that shift's action menu, from which the edit
        // entry is chosen.
        tapText(shifts.getWindow().getDecorView(), "Opening shift");
        assertTrue(showsIn(shifts.getWindow().getDecorView(), "Lunch"));
        choose(week.getString(R.string.schema_admin_alertdialog_edit_shift));
        EditShiftActivity edit = open(EditShiftActivity.class);
        assertTrue(shows(edit, "Bertil Berg"));
        // The edit screen loads the shift in the background, so the test waits for the call before
        // reading it. 12007 is also the id DeleteShift gets for the Opening shift below.
        waitUntil(() -> backend.lastCall("GetShiftsAdmin") != null);
        assertEquals("12007", backend.lastCall("GetShiftsAdmin").params.get("shiftId"));
    }

    @Test
    public void leaveDayOffersNoRestoreWhenThePermissionsFailedToLoad() {
        SchemaTimeViewActivity day = openDay();
        // The day screen's own permissions must have arrived first; otherwise the failure queued
        // below could be used up by the day screen instead of the week screen.
        waitUntil(() -> day.mPermissionsAdmin != null);
        // This is Thursday of the current ISO week. A Wednesday gives the next day, and a Sunday
        // goes back to that week's Monday, giving the Thursday three days earlier.
        String thursday = LocalDate.now().with(DayOfWeek.MONDAY).plusDays(3).toString();
        // The next week overview holds one employee, with a single full-day leave shift on that
        // Thursday, so the grid has exactly one leave cell.
        backend.answerNext("GetScheduleOverviewGroupedByEmployeeAdmin", "<ScheduleDayOverviews><ScheduleDayOverview>"
                + "<EmployeeId>1003</EmployeeId><EmployeeNr>1003</EmployeeNr><FirstName>Cecilia</FirstName><LastName>Carlsson</LastName>"
                + "<UserId>3</UserId><ScheduleDayOverviewEmpDay><ScheduleDayOverview_Day><Date>" + thursday + "</Date>"
                + "<ScheduleDayOverviewEmp_day_shift><ScheduleDayOverview_Day_Shift><Date>" + thursday + "</Date><FullTimeLeave>1</FullTimeLeave>"
                + "</ScheduleDayOverview_Day_Shift></ScheduleDayOverviewEmp_day_shift></ScheduleDayOverview_Day></ScheduleDayOverviewEmpDay>"
                + "</ScheduleDayOverview></ScheduleDayOverviews>");
        // The week screen's permissions request fails with HTTP 500, so it has no permission data
        // when the leave cell is tapped.
        backend.failNext("GetStaffingPermissionsAdmin", 500);
        ((Spinner) day.findViewById(R.id.spinner_day_view_month_week)).setSelection(1);
        SchemaWeekViewAdmin week = follow(SchemaWeekViewAdmin.class);
        assertTrue(shows(week, "(1003) Cecilia Carlsson"));
        // mFullTimeLeave == 1 singles out the leave cell from the replaced overview.
        View leave = find(root(week), v -> v.getTag() instanceof ScheduleDayOverview_Day_Shift
                && ((ScheduleDayOverview_Day_Shift) v.getTag()).mFullTimeLeave == 1);
        leave.performClick();
        View options = dialog().getWindow().getDecorView();
        assertTrue(showsIn(options, week.getString(R.string.new_shift_title)));
        // Without permissions the options still offer a new shift, but not restoring the day to
        // the schedule.
        assertFalse(texts(options).contains(week.getString(R.string.schedule_restore_to_schedule)));
    }

    @Test
    public void removeShiftWholeDayDeletesWithItsLinkedShifts() throws Exception {
        SchemaTimeViewActivity day = openDay();
        tapBar(day, 2);
        tapText(dialog().getWindow().getDecorView(), "Opening shift");
        choose(day.getString(R.string.schema_admin_alertdialog_remove_shift));
        // Choosing remove first asks whether to delete only the shift or the whole day. The
        // whole-day choice makes DeleteShift send includeLinkedShifts=true.
        choose(day.getString(R.string.schema_admin_alertdialog_remove_whole_day));
        // The delete runs in the background, so the test waits for the success toast before
        // reading the recorded call.
        waitUntil(() -> day.getString(R.string.delete_shift_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(day.getString(R.string.delete_shift_success), ShadowToast.getTextOfLatestToast());
        assertEquals("12007", backend.lastCall("DeleteShift").params.get("shiftId"));
        assertEquals("true", backend.lastCall("DeleteShift").params.get("includeLinkedShifts"));
    }

    @Test
    public void restoreAnAbsenceDayToTheSchedule() throws Exception {
        SchemaTimeViewActivity day = openDay();
        String today = LocalDate.now().toString();
        // The next shift list for the tapped bar holds two shifts for employee 1003, both today:
        // an absence (IsAbsence true) and a regular evening shift.
        backend.answerNext("GetOthersShiftsNewAdmin", "<ScheduleDays><ScheduleDay><Id>12008</Id><ActualDate>" + today + "</ActualDate>"
                + "<EmpId>1003</EmpId><Time>08:00 - 16:00</Time><STN>Sick</STN><IsAbsence>true</IsAbsence><ITB>0</ITB></ScheduleDay>"
                + "<ScheduleDay><Id>12009</Id><ActualDate>" + today + "</ActualDate><EmpId>1003</EmpId><Time>16:00 - 18:00</Time>"
                + "<STN>Evening</STN><ITB>0</ITB></ScheduleDay></ScheduleDays>");
        // Row 3 sends the GetOthersShiftsNewAdmin request that takes the reply queued above.
        tapBar(day, 3);
        tapText(dialog().getWindow().getDecorView(), "Sick");
        // Restore is offered on the absence shift. The call names the employee and passes today's
        // date in dates.
        choose(day.getString(R.string.schedule_restore_to_schedule));
        waitUntil(() -> backend.lastCall("RestoreDatesToSchedule") != null);
        assertEquals("1003", backend.lastCall("RestoreDatesToSchedule").params.get("employeeId"));
        assertEquals(today, backend.lastCall("RestoreDatesToSchedule").params.get("dates"));
    }

    @Test
    public void expiredSessionOpensTheLogin() {
        // HTTP 406 on the day view request counts as an expired session, so the next started
        // screen is the login selection rather than the day timeline.
        backend.failNext("GetScheduleDayViewAdmin", 406);
        signIn(16, SchemaTimeViewActivity.class);
        assertEquals(LoginSelectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
