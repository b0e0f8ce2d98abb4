/*
 * Robolectric tests of the employee's own schedule. Each test opens the schedule on one saved view
 * choice from Defines, then checks the names or titles shown and the parameters of the backend
 * call made. Several tests go on through a dialog or spinner and check the next started activity,
 * the action call sent, or the network-error toast after going offline. The private select helper
 * drives the view spinners by matching each item's mId against a Defines choice, not by position.
 */
package se.peldalor.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.InterestRequestsActivity;
import se.peldalor.android.MyShiftFlow;
import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaActivity;
import se.peldalor.android.SchemaTimeViewEmployee;
import se.peldalor.android.SchemaWeekView;
import se.peldalor.android.Views.DialogEmployeeShifts;
import se.peldalor.android.Views.DialogEmployeetiming;
import se.peldalor.android.objects.Defines;

/** My schedule opens the view the saved choice names; the views switch through their spinner. */
public class ScheduleViewsTest extends ScheduleTestBase {

    @Test
    public void dayChoiceOpensTheDayTimeline() {
        // dayTimeline opens the day view; both colleagues must be listed, and the day request is
        // made for employee 1001.
        SchemaTimeViewEmployee day = dayTimeline();
        assertTrue(shows(day, "Bertil Berg"));
        assertTrue(shows(day, "Cecilia Carlsson"));
        assertEquals("1001", backend.lastCall("GetScheduleDayViewEmployee").params.get("employeeId"));
    }

    @Test
    public void weekChoiceOpensTheWeekWithItsShiftActions() {
        SchemaWeekView week = openSchedule(Defines.MY_SCHEDULE_WEEK, SchemaWeekView.class);
        assertTrue(shows(week, "Bertil Berg"));
        // The week request starts at the week's Monday, so dateFrom must equal monday() as a
        // string.
        assertEquals(monday().toString(), backend.lastCall("GetScheduleOverviewGroupedByEmployee").params.get("dateFrom"));

        // Column 0 of Anna's row is the first day of the week; its shift list dialog leads to the
        // unwanted option, whose call is awaited before its shiftId 12001 is checked.
        tapWeekCell(week, "Anna Andersson", 0);
        Dialog shifts = dialog(DialogEmployeetiming.class);
        click(shifts.getWindow().getDecorView(), "08:00 - 16:00");
        choose(text(R.string.shift_myshifts_setunwanted));
        waitUntil(() -> backend.lastCall("SetShiftAsUnWanted") != null);
        assertEquals("12001", backend.lastCall("SetShiftAsUnWanted").params.get("shiftId"));
    }

    @Test
    @Config(qualifiers = "h1600dp") // the month's last week is on screen
    public void monthChoiceOpensTheMonthWithItsShiftActions() {
        SchemaActivity month = openSchedule(Defines.MY_SCHEDULE_MONTH, SchemaActivity.class);
        // The month title is only asserted after GetScheduleView has been called, so the month has
        // loaded.
        waitUntil(() -> backend.lastCall("GetScheduleView") != null);
        assertTrue(shows(month, text(R.string.myschedule_month_title)));

        // Tapping Monday opens DialogEmployeeShifts; going to the order must start
        // OrderDetailsActivity with OrderId 5001, and the default 0 of getIntExtra makes a missing
        // extra fail.
        tapMonthDay(month, monday());
        Dialog shifts = dialog(DialogEmployeeShifts.class);
        click(shifts.getWindow().getDecorView(), "08:00 - 16:00");
        choose(text(R.string.schema_admin_alertdialog_go_to_order));
        Intent order = nextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(5001, order.getIntExtra("OrderId", 0));
    }

    @Test
    public void templateChoiceOpensTheScheduleTemplate() {
        SchemaActivity template = openSchedule(Defines.MY_SCHEDULE_TEMPLATE, SchemaActivity.class);
        assertTrue(shows(template, text(R.string.myschema_spinner_template_schema)));
        // The template request is awaited and must be made for employee 1001.
        waitUntil(() -> backend.lastCall("GetTemplateScheduleView") != null);
        assertEquals("1001", backend.lastCall("GetTemplateScheduleView").params.get("employeeId"));
    }

    @Test
    public void comingShiftsChoiceListsTheComingShiftsWhichOpenTheirWeek() {
        MyShiftFlow flow = openSchedule(Defines.MY_SCHEDULE_COMING_SHIFT, MyShiftFlow.class);
        assertTrue(shows(flow, "08:00 - 16:00"));
        // More than one row in the list shows that several coming shifts were loaded, not just the
        // first.
        assertTrue(flow.<android.widget.ListView>findViewById(R.id.myshiftflow_listview).getAdapter().getCount() > 1);
        assertEquals("1001", backend.lastCall("GetShiftFlow").params.get("employeeId"));

        // A shift opens the week view on the shift's week.
        android.widget.ListView shifts = flow.findViewById(R.id.myshiftflow_listview);
        // Clicking the first row at position 0 opens that shift's week, so the week request's
        // dateFrom must again be monday().
        shifts.performItemClick(shifts.getChildAt(0), 0, 0);
        follow(SchemaWeekView.class);
        waitUntil(() -> backend.lastCall("GetScheduleOverviewGroupedByEmployee") != null);
        assertEquals(monday().toString(), backend.lastCall("GetScheduleOverviewGroupedByEmployee").params.get("dateFrom"));
    }

    @Test
    public void comingShiftsWithoutAConnectionShowTheNetworkError() {
        SchemaWeekView week = openSchedule(Defines.MY_SCHEDULE_WEEK, SchemaWeekView.class);
        // Going offline before the switch makes the coming-shifts screen's load fail, which shows
        // the generic network error.
        goOffline();
        select(week.findViewById(R.id.spinner_weekview_month_week), Defines.MY_SCHEDULE_COMING_SHIFT);
        follow(MyShiftFlow.class);
        assertTrue(toasted(text(R.string.generic_networkerror)));
    }

    @Test
    public void spinnerSwitchesBetweenTheViews() {
        SchemaTimeViewEmployee day = dayTimeline();
        // The chain goes day to week to coming shifts to month, following each started activity in
        // turn.
        select(day.findViewById(R.id.spinner_day_view_month_week), Defines.MY_SCHEDULE_WEEK);
        SchemaWeekView week = follow(SchemaWeekView.class);
        select(week.findViewById(R.id.spinner_weekview_month_week), Defines.MY_SCHEDULE_COMING_SHIFT);
        MyShiftFlow flow = follow(MyShiftFlow.class);
        select(flow.findViewById(R.id.spinner_myshift_flow), Defines.MY_SCHEDULE_MONTH);
        follow(SchemaActivity.class);
        // The month choice must end up in the static Defines.mySchemaMonthWeekType, the saved
        // choice the next opening reads.
        assertEquals(Defines.MY_SCHEDULE_MONTH, Defines.mySchemaMonthWeekType);
    }

    @Test
    @Config(qualifiers = "h1600dp") // the month's last week is on screen
    public void availabilityOfADayOpensTheRequest() {
        SchemaActivity month = openSchedule(Defines.MY_SCHEDULE_MONTH, SchemaActivity.class);
        tapMonthDay(month, monday().plusDays(4));
        choose(text(R.string.option_choose_view_change_availability));
        AlertDialog times = dialog(AlertDialog.class);
        assertTrue(shows(times, text(R.string.requestinterest_notavailable)));
        click(times.getWindow().getDecorView(), text(R.string.requestinterest_available));
        Intent request = nextStartedActivity();
        assertEquals(InterestRequestsActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(13001, request.getIntExtra("InterestRequestId", 0));
    }

    @Test
    public void refusedDayShowsTheServersText() {
        // The next day request is refused with a text, and the toast must show that server text
        // unchanged.
        backend.refuseNext("GetScheduleDayViewEmployee", "No schedule for this period");
        openSchedule(Defines.MY_SCHEDULE_DAY, SchemaTimeViewEmployee.class);
        waitUntil(() -> "No schedule for this period".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No schedule for this period", ShadowToast.getTextOfLatestToast());
    }

    private static void select(Spinner spinner, int viewChoice) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are matched by their mId against the Defines view choice, so the lookup does
            // not depend on the spinner's order.
            if (((se.peldalor.android.objects.MySchemaSpinnerItems) spinner.getAdapter().getItem(i)).mId == viewChoice) {
                // Robolectric's setSelection(int) calls the listener at once and again on layout.
                spinner.setSelection(i, false);
                return;
            }
        }
        // A choice that no spinner item carries fails the test here instead of leaving the spinner
        // unchanged.
        throw new AssertionError("no view " + viewChoice);
    }
}
