/*
 * Robolectric tests of the options the shift dialog on the employee's day timeline offers. The
 * @Before step opens the day timeline into the day field; each test then taps one shift by row
 * name, hour and time text, chooses an option, and checks the backend call and its shiftId, a
 * toast, a started activity, or the last Flutter method call. Some tests first queue a different
 * GetScheduleDay answer built from OWN_DAY, whose two arguments change the own shift's state, or
 * queue an answer or refusal for another call.
 */
package se.peldalor.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.OrderDetailsActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewEmployee;
import se.peldalor.android.WorkTaskActivity;

/** The actions on a shift in the day timeline's shift dialog, and the swap-shift routes. */
public class ShiftActionsTest extends ScheduleTestBase {

    /**
     * Reopened before each test, so no test sees another test's dialogs or state.
     */
    private SchemaTimeViewEmployee day;

    @Before
    public void openDayTimeline() {
        day = dayTimeline();
    }

    @Test
    public void ownShiftIsMarkedUnwanted() {
        // Anna's own 08:00 - 16:00 shift is shift 12001; marking it unwanted must send its id and
        // then toast that the shift is offered.
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.shift_myshifts_setunwanted));
        waitUntil(() -> backend.lastCall("SetShiftAsUnWanted") != null);
        assertEquals("12001", backend.lastCall("SetShiftAsUnWanted").params.get("shiftId"));
        waitUntil(() -> text(R.string.schema_shift_set_offered).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text(R.string.schema_shift_set_offered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unwantedOwnShiftIsTakenBack() {
        // Formatting OWN_DAY with 1 and 0 makes the own shift already unwanted, so the dialog
        // offers the set-wanted option, which sends UpdateShiftSetUndoUnWanted.
        backend.answerNext("GetScheduleDay", String.format(OWN_DAY, 1, 0));
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.shift_myshifts_setwanted));
        waitUntil(() -> backend.lastCall("UpdateShiftSetUndoUnWanted") != null);
        assertEquals("12001", backend.lastCall("UpdateShiftSetUndoUnWanted").params.get("shiftId"));
    }

    @Test
    public void availableShiftIsWantedAfterTheSkillsCheck() {
        // Wanting an available shift first runs WantShiftValidateSkills and then SetShiftAsWanted,
        // both for shift 12005.
        tapShift(day, "Available shifts", 8, "08:00 - 16:00");
        choose(text(R.string.shift_available_setwanted));
        waitUntil(() -> backend.lastCall("SetShiftAsWanted") != null);
        assertEquals("12005", backend.lastCall("WantShiftValidateSkills").params.get("shiftId"));
        assertEquals("12005", backend.lastCall("SetShiftAsWanted").params.get("shiftId"));
    }

    @Test
    public void wantedAvailableShiftIsTakenBack() {
        // The 16:00 - 22:00 available shift 12006 is offered the take-back option, which sends
        // UpdateShiftSetUndoWanted.
        tapShift(day, "Available shifts", 8, "16:00 - 22:00");
        choose(text(R.string.shift_available_setunwanted));
        waitUntil(() -> backend.lastCall("UpdateShiftSetUndoWanted") != null);
        assertEquals("12006", backend.lastCall("UpdateShiftSetUndoWanted").params.get("shiftId"));
    }

    @Test
    public void colleaguesOfferedShiftIsWanted() {
        // A colleague's offered shift uses the same set-wanted option as an available shift and
        // sends its own id 12007.
        tapShift(day, "Bertil Berg", 16, "08:00 - 16:00");
        choose(text(R.string.shift_available_setwanted));
        waitUntil(() -> backend.lastCall("SetShiftAsWanted") != null);
        assertEquals("12007", backend.lastCall("SetShiftAsWanted").params.get("shiftId"));
    }

    @Test
    public void skillsCheckBlocksOrAsksFirst() {
        // With Success and CanOverride both false, the skills check shows its ErrorMessage in a
        // dialog and SetShiftAsWanted is never called.
        backend.answerNext("WantShiftValidateSkills", "<MessageBox><Success>false</Success><CanOverride>false</CanOverride>"
                + "<Title>Skills</Title><Message></Message><ErrorMessage>Forklift licence missing</ErrorMessage></MessageBox>");
        tapShift(day, "Available shifts", 8, "08:00 - 16:00");
        choose(text(R.string.shift_available_setwanted));
        assertTrue(shows(dialog(AlertDialog.class), "Forklift licence missing"));
        assertNull(backend.lastCall("SetShiftAsWanted"));

        // With CanOverride true, the check instead asks with its Message, and only the positive
        // button goes on to SetShiftAsWanted.
        backend.answerNext("WantShiftValidateSkills", "<MessageBox><Success>false</Success><CanOverride>true</CanOverride>"
                + "<Title>Skills</Title><Message>Skill level is low. Continue?</Message><ErrorMessage></ErrorMessage></MessageBox>");
        // The error dialog from the first round is dismissed so the second tap starts from the
        // timeline.
        dialog(AlertDialog.class).dismiss();
        tapShift(day, "Available shifts", 8, "08:00 - 16:00");
        choose(text(R.string.shift_available_setwanted));
        AlertDialog confirm = dialog(AlertDialog.class);
        // The positive button is awaited since it can still be null just after the dialog appears.
        waitUntil(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE) != null);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.lastCall("SetShiftAsWanted") != null);
        assertEquals("12005", backend.lastCall("SetShiftAsWanted").params.get("shiftId"));
    }

    @Test
    public void refusedActionShowsTheServersText() {
        // The refused SetShiftAsUnWanted call must show the server's text as the toast.
        backend.refuseNext("SetShiftAsUnWanted", "The schedule is locked");
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.shift_myshifts_setunwanted));
        waitUntil(() -> "The schedule is locked".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The schedule is locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tasksOfTheShiftAreListed() {
        // The tasks option opens WorkTaskActivity, which lists both tasks of shift 12001 from
        // GetShiftTasks.
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.schema_showtasks));
        WorkTaskActivity tasks = follow(WorkTaskActivity.class);
        assertTrue(shows(tasks, "Check the fuse box"));
        assertTrue(shows(tasks, "Install socket outlets"));
        assertEquals("12001", backend.lastCall("GetShiftTasks").params.get("shiftId"));
    }

    @Test
    public void tasksWithoutAConnectionShowTheNetworkError() {
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.schema_showtasks));
        // Offline is set after choosing but before WorkTaskActivity starts, so the task load fails
        // with the network error.
        goOffline();
        follow(WorkTaskActivity.class);
        assertTrue(toasted(text(R.string.generic_networkerror)));
    }

    @Test
    public void goToOrderOpensTheShiftsOrder() {
        // Going to the order starts OrderDetailsActivity with the shift's OrderId 5001.
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.schema_admin_alertdialog_go_to_order));
        Intent order = nextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(5001, order.getIntExtra("OrderId", 0));
    }

    @Test
    public void swapShiftOpensTheFlutterRoute() {
        // The swap option sends a Flutter call named SwapShifts whose ShiftId argument is the
        // string 12001.
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.option_swap_shift));
        MethodCall call = lastFlutterCall();
        assertEquals("SwapShifts", call.method);
        assertEquals("12001", ((Map<?, ?>) call.arguments).get("ShiftId"));
    }

    @Test
    public void swapRequestOfTheShiftOpensTheApproveRoute() {
        // Formatting OWN_DAY with 0 and 17001 attaches swap request 17001 to the own shift, so the
        // dialog offers showing it.
        backend.answerNext("GetScheduleDay", String.format(OWN_DAY, 0, 17001));
        tapShift(day, "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.option_show_swap_shift_request));
        MethodCall call = lastFlutterCall();
        assertEquals("SwapShiftsApprove", call.method);
        assertEquals("17001", ((Map<?, ?>) call.arguments).get("TimeScheduleSwapRequestId"));
    }

    @Test
    public void swapShiftsFromTheMenuSendsTheDay() {
        actMenu(day, text(R.string.actmenu_employee_swap_shifts));
        MethodCall call = lastFlutterCall();
        assertEquals("SwapShifts", call.method);
        // Only the first ten characters of the request date and the Flutter Date argument are
        // compared, so a differing time part does not fail the test.
        assertEquals(backend.lastCall("GetScheduleDayViewEmployee").params.get("date").substring(0, 10),
                ((Map<?, ?>) call.arguments).get("Date").toString().substring(0, 10));
    }

    private MethodCall lastFlutterCall() {
        // Waits until at least one Flutter call is recorded, then returns the newest one.
        waitUntil(() -> !flutterCalls().isEmpty());
        return flutterCalls().get(flutterCalls().size() - 1);
    }
}
