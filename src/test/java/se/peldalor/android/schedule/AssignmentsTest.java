/*
 * Drives the assignment screens and the schedule filter from the day timeline, checking the
 * parameters of the backend's recorded calls. Creating goes from the actions menu to the order
 * list and then the editor, while editing starts from a tapped shift. The filter screen is started
 * from the intent the timeline launched, and its result is handed back by hand.
 */
package se.peldalor.android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.CreateNewShiftActivity;
import se.peldalor.android.EditAssignmentActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaFilterActivity;
import se.peldalor.android.SchemaTimeViewEmployee;

/** Creating and editing assignments (order shifts) from My schedule, and the schedule filter. */
public class AssignmentsTest extends ScheduleTestBase {

    private void expectToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assignmentIsCreatedForTheChosenOrder() {
        actMenu(dayTimeline(), text(R.string.menu_item_new_assignment));
        CreateNewShiftActivity create = follow(CreateNewShiftActivity.class);
        ListView orders = create.findViewById(R.id.new_shift_order_list);
        // performItemClick needs the row's view, so the wait is for laid-out children as well as
        // adapter items.
        waitUntil(() -> orders.getAdapter().getCount() > 1 && orders.getChildCount() > 1);
        assertTrue(shows(create, "102 Nordic Fastigheter AB"));
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        press(create.findViewById(R.id.new_shift_continue));

        EditAssignmentActivity editor = follow(EditAssignmentActivity.class);
        assertTrue(shows(editor, "Acme Bygg AB"));
        assertTrue(shows(editor, "Day"));
        press(editor.findViewById(R.id.btn_assignment_save_order));
        waitUntil(() -> backend.lastCall("SaveOrderShift") != null);
        // A new assignment is saved with shift id 0 and the order picked in the list.
        assertEquals("0", backend.lastCall("SaveOrderShift").params.get("shiftId"));
        assertEquals("5001", backend.lastCall("SaveOrderShift").params.get("orderId"));
        expectToast(text(R.string.assigment_created));
    }

    @Test
    public void ownAssignmentIsEditedAfterTheChecks() {
        // The shift tap is answered with Monday's shift 12001, which dayTimeline queued.
        tapShift(dayTimeline(), "Anna Andersson", 8, "08:00 - 16:00");
        choose(text(R.string.new_shift_update));
        EditAssignmentActivity editor = follow(EditAssignmentActivity.class);
        assertTrue(shows(editor, "Install socket outlets in rooms 2 and 3"));
        assertTrue(shows(editor, "Day"));
        press(editor.findViewById(R.id.btn_assignment_save_order));
        waitUntil(() -> backend.lastCall("SaveOrderShift") != null);
        // Saving runs the skills and work-rule checks on that shift before SaveOrderShift.
        assertEquals("12001", backend.lastCall("SaveOrderShiftValidateSkills").params.get("shiftId"));
        assertEquals("12001", backend.lastCall("SaveOrderShiftValidateWorkRules").params.get("shiftId"));
        assertEquals("801", backend.lastCall("SaveOrderShift").params.get("shiftTypeId"));
        expectToast(text(R.string.assigment_updated));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void filterNarrowsTheDayToTheChosenEmployees() {
        SchemaTimeViewEmployee day = dayTimeline();
        toolbarItem(day, 0);
        Intent request = nextStartedActivity();
        SchemaFilterActivity filter = start(SchemaFilterActivity.class, request);
        press(filter.findViewById(R.id.tv_spinner_employees));
        Dialog employees = dialog(Dialog.class);
        click(employees.getWindow().getDecorView(), "Bertil Berg");
        press(employees.findViewById(R.id.filter_button_selected));
        press(filter.findViewById(R.id.filter_button_done));
        assertEquals("1001", backend.lastCall("GetSchedulePlanningEmployees").params.get("employeeId"));

        // The call count is kept because lastCall may still be the load from opening the day; only
        // a later call counts.
        int loads = backend.calls().size();
        // Robolectric does not deliver the filter's result by itself, so it is passed to the
        // timeline explicitly, which makes the timeline reload the day.
        shadowOf(day).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitUntil(() -> backend.calls().size() > loads && backend.lastCall("GetScheduleDayViewEmployee").params.get("employeeIdsStr").length() > 0);
        // The reload sends the chosen employee ids joined by commas.
        assertEquals("1001,1002", backend.lastCall("GetScheduleDayViewEmployee").params.get("employeeIdsStr"));
    }
}
