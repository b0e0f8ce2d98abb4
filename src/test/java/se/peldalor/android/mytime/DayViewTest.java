/*
 * Walks through the day view of my time for Tuesday of the current week: what it lists, and each
 * action of its toolbar menu. The act helper opens the day, opens the menu and picks an entry,
 * which leads to an arrival, departure, break or reschedule screen. Each test then fills that
 * screen and checks the parameters of the save call. The tests also pin down the order of
 * validation, since saving without a required reason, note or child shows a toast first. Times are
 * entered through the latest time picker dialog and are sent as Tuesday's date joined to the
 * chosen time.
 */
package se.peldalor.android.mytime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;
import org.robolectric.annotation.Config;

import se.peldalor.android.DayViewActivity;
import se.peldalor.android.DayViewArrivalActivity;
import se.peldalor.android.DayViewBreakActivity;
import se.peldalor.android.DayViewDepartureActivity;
import se.peldalor.android.DayViewRescheduleActivity;
import se.peldalor.android.MyTimeActivity;
import se.peldalor.android.MyTimeOverviewActivity;
import se.peldalor.android.R;
import se.peldalor.android.v4_widgets.ActionsMenuView;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** A day of my time: what it shows and the changes made from its actions menu. */
@Config(qualifiers = "h1600dp")
public class DayViewTest extends MyTimeScreens {

    /** The day the stand-in's day view is: Tuesday of this week. */
    private static final String TUESDAY = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusDays(1).toString();

    /**
     * Kept in a field so that a test can use the day screen act opened, as restoreTheDay does for
     * its toast text.
     */
    private DayViewActivity day;

    /** Opens Tuesday's day view and picks an entry of its actions menu. */
    private void act(int entry) {
        day = openDay("Tuesday");
        tap(day, R.id.toolbar_menuitem_button_image);
        tapText(day, day.getString(entry));
    }

    /**
     * The latest dialog must be a time picker, or the cast fails; the positive button confirms the
     * new time.
     */
    private void setTime(int hour, int minute) {
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theDayShowsScheduleOutcomeExpensesAndAbsenceRequests() {
        day = openDay("Tuesday");
        assertTrue(shows(day, "Tuesday"));
        assertTrue(shows(day, day.getString(R.string.dayview_schema)));
        assertTrue(shows(day, "Allowance, domestic"));
        assertTrue(shows(day, "Pending"));
        assertTrue(shows(day, "Child care"));
        assertSent("GetDayView", "schedulePeriodId", "19002");
    }

    @Test
    public void theMenuOfADayThatFailedToLoadStaysClosed() {
        MyTimeOverviewActivity overview = signIn(2, MyTimeOverviewActivity.class);
        assertTrue(shows(overview, "Current period"));
        tapText(overview, overview.getString(R.string.mytime_overview_view_details));
        MyTimeActivity myTime = follow(MyTimeActivity.class);
        // The failure is queued only after the my-time screen has loaded, so just the day's own
        // fetch fails.
        backend.failNext("GetDayView", 500);
        tapText(myTime, "Tuesday");
        day = follow(DayViewActivity.class);
        tap(day, R.id.toolbar_menuitem_button_image);
        // Tapping the menu button of a day that failed to load leaves the actions menu hidden.
        assertTrue(((ActionsMenuView) day.findViewById(R.id.actionsmenuview)).isHidden());
    }

    @Test
    public void changeTheArrival() {
        act(R.string.dayview_work_start);
        DayViewArrivalActivity arrival = follow(DayViewArrivalActivity.class);
        assertTrue(shows(arrival, "Flex time"));
        tap(arrival, R.id.dayview_arrival_changetime);
        setTime(8, 30);
        tap(arrival, R.id.dayview_arrival_reason);
        choose("Sick");
        tap(arrival, R.id.dayview_arrival_save);
        // Half past eight on Tuesday is sent as Tuesday's ISO date followed by T08:30:00, together
        // with cause id 501 for the chosen reason and time block 15001.
        assertSent("SaveStartTime", "newStartTime", TUESDAY + "T08:30:00");
        assertSent("SaveStartTime", "newDeviationCauseId", "501");
        assertSent("SaveStartTime", "timeBlockId", "15001");
        assertTrue(dialogShows("Saved."));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the saved dialog closes the arrival screen.
        assertTrue(arrival.isFinishing());
    }

    @Test
    public void changeTheDepartureNeedsAReason() {
        act(R.string.dayview_work_end);
        DayViewDepartureActivity departure = follow(DayViewDepartureActivity.class);
        tap(departure, R.id.dayview_departure_save);
        // A save with no reason chosen is refused with a toast before any time has been changed.
        assertEquals(departure.getString(R.string.dayview_departure_reasonmissing), toast());

        tap(departure, R.id.dayview_departure_changetime);
        setTime(17, 0);
        tap(departure, R.id.dayview_departure_reason);
        choose("Overtime");
        tap(departure, R.id.dayview_departure_save);
        assertSent("SaveStopTime", "newStopTime", TUESDAY + "T17:00:00");
        assertSent("SaveStopTime", "newDeviationCauseId", "504");
    }

    @Test
    public void changeABreak() {
        act(R.string.dayview_menu_break);
        DayViewBreakActivity breaks = follow(DayViewBreakActivity.class);
        // The current break of 15 minutes and its lunch code are shown before anything changes.
        assertTrue(shows(breaks, "15"));
        assertTrue(shows(breaks, "Lunch"));
        tap(breaks, R.id.breakdone);
        // Pressing done with nothing changed gives the nothing-to-modify toast.
        assertEquals(breaks.getString(R.string.dayview_break_modifybreaksnothing), toast());

        tap(breaks.findViewById(R.id.dayview_break_input));
        // The break length is entered as a time of day: 0 hours and 45 minutes becomes
        // totalMinutes 45.
        setTime(0, 45);
        tap(breaks, R.id.breakdone);
        assertSent("ModifyBreak", "totalMinutes", "45");
        assertSent("ModifyBreak", "timeCodeBreakId", "601");
        waitUntil(breaks::isFinishing);
        assertTrue(breaks.isFinishing());
    }

    @Test
    public void registerAnAbsenceIntervalForAChild() {
        act(R.string.dayview_menu_absence);
        DayViewRescheduleActivity absence = follow(DayViewRescheduleActivity.class);
        tap(absence, R.id.dayview_reschedule_reason);
        choose("Child care");
        tap(absence, R.id.dayview_reschedule_save);
        // The chosen cause needs a note, and that check comes first; only once the comment is set
        // does the next save ask for a child.
        assertEquals(absence.getString(R.string.cause_requires_note), toast());
        ((v4_UserInput) absence.findViewById(R.id.dayview_reschedule_reason_comment)).setText("Fever");
        tap(absence, R.id.dayview_reschedule_save);
        assertEquals(absence.getString(R.string.requestabsence_choosechild), toast());
        tap(absence, R.id.dayview_reschedule_child_select);
        choose("Olle Andersson");

        tap(absence, R.id.dayview_reschedule_fromtime);
        setTime(13, 0);
        tap(absence, R.id.dayview_reschedule_totime);
        setTime(16, 0);
        tap(absence, R.id.dayview_reschedule_save);
        assertSent("SaveIntervalAbsence", "start", TUESDAY + "T13:00:00");
        assertSent("SaveIntervalAbsence", "stop", TUESDAY + "T16:00:00");
        assertSent("SaveIntervalAbsence", "deviationCauseId", "503");
        // The picked child is sent as its id, alongside the cause, the comment and the interval
        // from 13:00 to 16:00.
        assertSent("SaveIntervalAbsence", "employeeChildId", "1012");
        assertSent("SaveIntervalAbsence", "comment", "Fever");
    }

    @Test
    public void registerExtraPresence() {
        act(R.string.dayview_extra_presence);
        DayViewRescheduleActivity presence = follow(DayViewRescheduleActivity.class);
        tap(presence, R.id.dayview_reschedule_save);
        assertEquals(presence.getString(R.string.dayview_reschedule_reasonmissing), toast());
        tap(presence, R.id.dayview_reschedule_reason);
        choose("Overtime");
        // Only the end time is set and checked here.
        tap(presence, R.id.dayview_reschedule_totime);
        setTime(18, 0);
        tap(presence, R.id.dayview_reschedule_save);
        assertSent("SaveIntervalPresence", "deviationCauseId", "504");
        assertSent("SaveIntervalPresence", "stop", TUESDAY + "T18:00:00");
    }

    @Test
    public void restoreTheDay() {
        act(R.string.dayview_remove_deviations);
        // Removing the deviations asks for confirmation first, and the positive button confirms
        // the restore.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(day.getString(R.string.dayview_dayrestored), toast());
        // The date is sent as a plain ISO date, with no time part.
        assertSent("RestoreToSchedule", "date", TUESDAY);
        assertSent("RestoreToSchedule", "schedulePeriodId", "19002");
    }
}
