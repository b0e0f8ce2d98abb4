/*
 * Tests of the screen that lists employees for one shift. It is reached from a shift's menu on the
 * admin day timeline, or by an explicit intent when a replacement is picked for an absence
 * request. Each test opens the screen, picks employees and then checks toasts, dialogs, the result
 * intent and the parameters the test backend recorded. Replies queued with answerNext or
 * refuseNext steer the skills and work-rules checks that run before an assign, or the assign call
 * itself.
 */
package se.peldalor.android.scheduleadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;


import org.junit.Test;

import se.peldalor.android.AffectedShiftsNewActivity;
import se.peldalor.android.ApproveAbsenceActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.ShiftAssignOrSend;
import se.peldalor.android.v4_widgets.v4_UserInput;

/** Choosing employees for a shift: send a shift request, assign, or pick a replacement. */
public class ShiftAssignOrSendTest extends ScheduleAdminTestBase {

    /** Opens the menu of a shift in the day dialog of the given timeline row and picks the entry. */
    private SchemaTimeViewActivity shiftMenu(int row, String shift, int entry) throws Exception {
        SchemaTimeViewActivity day = openDay();
        tapBar(day, row);
        tapText(dialog().getWindow().getDecorView(), shift);
        // The entry is a string resource id, resolved on the day screen so that the menu item is
        // matched by the text it shows.
        choose(day.getString(entry));
        return day;
    }

    @Test
    public void sendShiftRequestToTheTickedUsersAfterTheWorkRules() throws Exception {
        // Row 2's Opening shift is shift 12007, as the SendShiftRequest check at the end shows.
        shiftMenu(2, "Opening shift", R.string.schema_admin_alertdialog_send_shift_request);
        // For a shift request the server lists users: their ids match GetShiftRequestUsers.
        backend.answerNext("GetAvailableEmployeesNew", "<EmployeesNames><EmployeesName><Id>2</Id><Name>Bertil Berg</Name><Wes>1</Wes></EmployeesName>"
                + "<EmployeesName><Id>3</Id><Name>Cecilia Carlsson</Name><Wes>0</Wes></EmployeesName>"
                + "<EmployeesName><Id>4</Id><Name>David Dahl</Name><Wes>0</Wes></EmployeesName></EmployeesNames>");
        // The reply was queued before the screen opens, so its first list load gets these three
        // users.
        ShiftAssignOrSend send = open(ShiftAssignOrSend.class);
        View list = dialog().getWindow().getDecorView();
        tapText(list, "Bertil Berg");
        // The row is found by its layout id and by the name it shows, so the toggle read is
        // Bertil's own.
        View bertil = find(list, v -> v.getId() == R.id.ll_adapter_send_assign_shift && texts(v).contains("Bertil Berg"));
        assertTrue("the user GetShiftRequestUsers marks selected starts ticked", ((ToggleButton) bertil.findViewById(R.id.chk_send_shift)).isChecked());
        // shiftRequest=true in the list request asks for the users of a shift request, not the
        // employees for an assign.
        assertEquals("true", backend.lastCall("GetAvailableEmployeesNew").params.get("shiftRequest"));
        ((v4_UserInput) send.findViewById(R.id.shiftassignorsend_comment)).setText("Can you take it?");
        // Picking Cecilia sends the request. The userIds value "2,3" shows that Bertil (2), still
        // ticked, and Cecilia (3) are both sent, comma-joined.
        pickEmployee("Cecilia Carlsson");
        assertTrue(toasted(send.getString(R.string.shifts_shift_request_sent)));
        // The work-rules check gets the same ids as the send that follows it.
        assertEquals("2,3", backend.lastCall("SendShiftRequestValidateWorkRules").params.get("userIds"));
        assertEquals("2,3", backend.lastCall("SendShiftRequest").params.get("userIds"));
        assertEquals("Can you take it?", backend.lastCall("SendShiftRequest").params.get("comment"));
        assertEquals("12007", backend.lastCall("SendShiftRequest").params.get("shiftId"));
    }

    @Test
    public void assignAnAvailableShiftAfterSkillsAndWorkRules() throws Exception {
        // Row 0's 08:00 - 16:00 shift is shift 12005, as the AssignAvailableShift check shows.
        shiftMenu(0, "08:00 - 16:00", R.string.schema_admin_alertdialog_assign_shift);
        ShiftAssignOrSend assign = open(ShiftAssignOrSend.class);
        pickEmployee("Cecilia Carlsson");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the pick. Both validation calls are recorded ahead of the
        // assign, which carries employee 1003 and shift 12005.
        assertTrue(toasted(assign.getString(R.string.assign_shift_toast_assigned_shift)));
        assertTrue(backend.lastCall("AssignAvailableShiftValidateSkills") != null);
        assertTrue(backend.lastCall("AssignAvailableShiftValidateWorkRules") != null);
        assertEquals("1003", backend.lastCall("AssignAvailableShift").params.get("employeeId"));
        assertEquals("12005", backend.lastCall("AssignAvailableShift").params.get("shiftId"));
    }

    @Test
    public void validationRepliesDecideWhetherTheAssignGoesOn() throws Exception {
        shiftMenu(0, "08:00 - 16:00", R.string.schema_admin_alertdialog_assign_shift);
        ShiftAssignOrSend assign = open(ShiftAssignOrSend.class);
        // Skills reply: failed but overridable, with the reason in Message.
        backend.answerNext("AssignAvailableShiftValidateSkills", "<MessageBox><Success>false</Success><CanOverride>true</CanOverride>"
                + "<Title>Skills</Title><Message>Cecilia lacks the skill Forklift</Message><ErrorMessage></ErrorMessage></MessageBox>");
        // Work-rules reply: failed and not overridable, with the reason in ErrorMessage.
        backend.answerNext("AssignAvailableShiftValidateWorkRules", "<MessageBox><Success>false</Success><CanOverride>false</CanOverride>"
                + "<Title>Work rules</Title><Message></Message><ErrorMessage>Rest time under 11 hours</ErrorMessage></MessageBox>");
        pickEmployee("Cecilia Carlsson");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An overridable warning asks; OK goes on to the work rules.
        assertTrue(showsIn(dialog().getWindow().getDecorView(), "Cecilia lacks the skill Forklift"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An error message ends the chain: nothing is assigned.
        assertTrue(showsIn(dialog().getWindow().getDecorView(), "Rest time under 11 hours"));
        // The chain stops before AssignAvailableShift is called, and the screen stays open.
        assertEquals(null, backend.lastCall("AssignAvailableShift"));
        assertFalse(assign.isFinishing());
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        shiftMenu(0, "08:00 - 16:00", R.string.schema_admin_alertdialog_assign_shift);
        ShiftAssignOrSend assign = open(ShiftAssignOrSend.class);
        // The validations pass with their default replies, and then the assign call itself is
        // refused with this text.
        backend.refuseNext("AssignAvailableShift", "The shift is already taken");
        pickEmployee("Cecilia Carlsson");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted("The shift is already taken"));
        // After a refusal the screen stays open instead of finishing.
        assertFalse(assign.isFinishing());
    }

    @Test
    public void replacementForAnAbsenceIsReturnedToTheAbsenceRequest() {
        // Sign-in lands on the absence requests screen, and tapping a request opens its affected
        // shifts.
        ApproveAbsenceActivity requests = signIn(19, ApproveAbsenceActivity.class);
        tapText(root(requests), "Bertil Berg (1002)");
        AffectedShiftsNewActivity request = open(AffectedShiftsNewActivity.class);
        // The extras the request screen's "-2" replacement entry sends (its rows belong to module 19).
        Intent toPick = new Intent(request, ShiftAssignOrSend.class).putExtra("ShiftId", 12007).putExtra("EmployeeId", 1002)
                .putExtra("send_request_type", false).putExtra("assign_request_type", false).putExtra("act_affected_shift", true)
                .putExtra("absence_start_time", "2026-12-14").putExtra("absence_stop_time", "2026-12-15");
        // Started for a result with REQUEST_CODE_SHIFT_EMPLOYEE, so the pick comes back to the
        // request screen instead of being assigned.
        request.startActivityForResult(toPick, AffectedShiftsNewActivity.REQUEST_CODE_SHIFT_EMPLOYEE);
        ShiftAssignOrSend pick = open(ShiftAssignOrSend.class);
        // The list loads in the background. Its request carries absenceRequest and the absence
        // start taken from the extras.
        waitUntil(() -> backend.lastCall("GetAvailableEmployeesNew") != null);
        assertEquals("true", backend.lastCall("GetAvailableEmployeesNew").params.get("absenceRequest"));
        assertEquals("2026-12-14", backend.lastCall("GetAvailableEmployeesNew").params.get("absenceStartTime"));
        // In this mode the filter bar is not shown.
        assertFalse(pick.findViewById(R.id.shiftassignorsend_filters).isShown());
        pickEmployee("Cecilia Carlsson");
        // Picking an employee finishes the screen with that employee's id and name as result
        // extras.
        assertEquals(1003, result(pick).getIntExtra(AffectedShiftsNewActivity.SELECTED_EMPLOYEE_ID, 0));
        assertEquals("Cecilia Carlsson", result(pick).getStringExtra(AffectedShiftsNewActivity.SELECTED_EMPLOYEE_NAME));
    }

    /**
     * Asserts that the screen has finished before reading the result intent Robolectric's shadow
     * holds for it.
     */
    private static Intent result(ShiftAssignOrSend screen) {
        assertTrue(screen.isFinishing());
        return org.robolectric.Shadows.shadowOf(screen).getResultIntent();
    }
}
