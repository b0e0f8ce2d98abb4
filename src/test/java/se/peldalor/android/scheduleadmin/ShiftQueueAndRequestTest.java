/*
 * Tests of the queue of a shift and the status screen of a sent shift request, both opened from a
 * shift's menu on the admin day timeline. The queue test assigns the queued colleague after the
 * skills and work-rules checks. The status test removes one recipient and then withdraws the whole
 * request. Every step that asks is confirmed through yes.
 */
package se.peldalor.android.scheduleadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.ShiftQueueActivity;
import se.peldalor.android.ShiftRequestStatusActivity;

/** The queue of a shift, and the status of a sent shift request. */
public class ShiftQueueAndRequestTest extends ScheduleAdminTestBase {

    /**
     * Confirms the latest dialog with its positive button.
     */
    private void yes() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void assignAColleaguesShiftFromItsQueue() throws Exception {
        SchemaTimeViewActivity day = openDay();
        tapBar(day, 2);
        tapText(dialog().getWindow().getDecorView(), "Opening shift");
        choose(day.getString(R.string.schema_admin_alertdialog_see_queue));
        ShiftQueueActivity queue = open(ShiftQueueActivity.class);
        assertTrue(shows(queue, "Interest"));
        // Queue rows appear only after a background load, so the test waits for a name view to
        // exist.
        waitUntil(() -> find(root(queue), v -> v.getId() == R.id.txt_shift_queue_name) != null);
        View row = find(root(queue), v -> v.getId() == R.id.txt_shift_queue_name);
        assertEquals("David Dahl", ((TextView) row).getText().toString());
        // The name text has no click listener of its own, so the loop climbs parents until it
        // reaches the clickable row.
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        yes();
        assertTrue(toasted(queue.getString(R.string.shiftqueue_toast_edited_shift)));
        assertTrue(backend.lastCall("AssignOthersShiftValidateSkills") != null);
        assertTrue(backend.lastCall("AssignOthersShiftValidateWorkRules") != null);
        // Queued David Dahl is employee 1004, and 12007 is row 2's Opening shift.
        assertEquals("1004", backend.lastCall("AssignOthersShift").params.get("employeeId"));
        assertEquals("12007", backend.lastCall("AssignOthersShift").params.get("shiftId"));
    }

    @Test
    public void requestStatusRemovesARecipientThenWithdrawsTheRequest() throws Exception {
        SchemaTimeViewActivity day = openDay();
        tapBar(day, 0);
        tapText(dialog().getWindow().getDecorView(), "08:00 - 16:00");
        choose(day.getString(R.string.show_shift_request));
        ShiftRequestStatusActivity status = open(ShiftRequestStatusActivity.class);
        assertTrue(shows(status, "Can someone take the evening shift?"));
        // Tapping a recipient asks whether to remove them, and yes sends
        // RemoveShiftRequestRecipient.
        tapText(root(status), "Cecilia Carlsson");
        yes();
        // A second GetShiftRequestStatus call shows that the screen reloaded after the removal, so
        // the removal call is then recorded.
        waitUntil(() -> backend.calls().stream().filter(c -> c.operation.equals("GetShiftRequestStatus")).count() == 2);
        assertEquals("3", backend.lastCall("RemoveShiftRequestRecipient").params.get("recipientUserId"));
        assertEquals("12005", backend.lastCall("RemoveShiftRequestRecipient").params.get("shiftId"));
        // The remove-request button asks once more, and yes withdraws the whole request with
        // UndoShiftRequest.
        press(status.findViewById(R.id.shiftrequeststatus_remove_request));
        yes();
        // The screen finishes after the withdrawal, and only then is the recorded call read.
        waitUntil(status::isFinishing);
        assertEquals("12005", backend.lastCall("UndoShiftRequest").params.get("shiftId"));
    }
}
