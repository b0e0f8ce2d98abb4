/*
 * Robolectric tests of the admin shift editor. editBertilsShift opens Bertil Berg's shift from the
 * admin day timeline for editing, and newShift opens the editor for a new shift through the day's
 * toolbar and a date picker; both wait for GetBreakTimeCodes before returning. The tests check the
 * listed rows, the offline error, the skills and work-rules validations before SaveShiftsAdmin,
 * the overlap check that blocks a save, and the chain of results that closes the editor once a new
 * shift is saved for a chosen employee.
 */
package se.peldalor.android.scheduleadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;

import se.peldalor.android.CreateShiftSelectedEmployee;
import se.peldalor.android.EditShiftActivity;
import se.peldalor.android.R;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.ShiftAssignOrSend;

/** Editing a day's shifts and breaks, and creating new shifts for a chosen employee. */
public class EditShiftTest extends ScheduleAdminTestBase {

    private EditShiftActivity editBertilsShift() throws Exception {
        SchemaTimeViewActivity day = openDay();
        // Row 2's bar lists Bertil's shifts; picking the opening shift and the edit option starts
        // EditShiftActivity.
        tapBar(day, 2);
        tapText(dialog().getWindow().getDecorView(), "Opening shift");
        choose(day.getString(R.string.schema_admin_alertdialog_edit_shift));
        EditShiftActivity edit = open(EditShiftActivity.class);
        // Waiting for the break codes means the editor has loaded before the test uses it.
        waitUntil(() -> backend.lastCall("GetBreakTimeCodes") != null);
        return edit;
    }

    /** Opens the editor in "new shift" mode from the day's menu, on the date the picker offers. */
    private EditShiftActivity newShift() {
        SchemaTimeViewActivity day = openDay();
        // The toolbar is used only once the admin permissions have been loaded into
        // mPermissionsAdmin.
        waitUntil(() -> day.mPermissionsAdmin != null);
        toolbarItem(day, 1);
        tapText(root(day), day.getString(R.string.new_shift_title));
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditShiftActivity edit = open(EditShiftActivity.class);
        waitUntil(() -> backend.lastCall("GetBreakTimeCodes") != null);
        return edit;
    }

    @Test
    public void editShiftAddsABreakAndSavesAfterBothValidations() throws Exception {
        EditShiftActivity edit = editBertilsShift();
        ListView rows = edit.findViewById(R.id.editshift_listview);
        // The edited day starts with two rows, and adding a break makes three.
        assertEquals(2, rows.getAdapter().getCount());
        toolbarItem(edit, 0);
        choose(edit.getString(R.string.editshift_alertdialog_add_break));
        assertEquals(3, rows.getAdapter().getCount());
        // Offline, the save shows the network error; back online it runs both validations and
        // toasts that the shift was edited.
        goOffline();
        press(edit.findViewById(R.id.save_btn));
        assertTrue(toasted(edit.getString(R.string.generic_networkerror)));
        goOnline();
        press(edit.findViewById(R.id.save_btn));
        assertTrue(toasted(edit.getString(R.string.editshift_toast_edited_shift)));
        assertTrue(backend.lastCall("SaveShiftsValidateSkills") != null);
        assertTrue(backend.lastCall("SaveShiftsValidateWorkRules") != null);
        assertEquals("1002", backend.lastCall("SaveShiftsAdmin").params.get("employeeId"));
        // The shifts parameter holds one entry per row joined by the separator [##], so the added
        // break gives three entries.
        assertEquals(3, backend.lastCall("SaveShiftsAdmin").params.get("shifts").split("\\[##]").length);
    }

    @Test
    public void shiftsWhereOnlyTheFirstAndLastOverlapAreNotSaved() throws Exception {
        String shift = "<ExtendedShift><Id>%d</Id><StartTime>2026-12-10T%s:00</StartTime><StopTime>2026-12-10T%s:00</StopTime>"
                + "<EmployeeName>Bertil Berg</EmployeeName><EmployeeId>1002</EmployeeId><ShiftTypeId>801</ShiftTypeId>"
                + "<ShiftTypeName>Day</ShiftTypeName><SelectedAccountId>10</SelectedAccountId></ExtendedShift>";
        // In list order, 08:00-10:00 and 09:00-12:00 overlap by one hour while 14:00-15:00 between
        // them overlaps neither, so the overlap lies between rows that are not next to each other.
        backend.answerNext("GetShiftsAdmin", "<ExtendedShifts>" + String.format(shift, 12007, "08:00", "10:00")
                + String.format(shift, 12008, "14:00", "15:00") + String.format(shift, 12009, "09:00", "12:00") + "</ExtendedShifts>");
        EditShiftActivity edit = editBertilsShift();
        assertEquals(3, ((ListView) edit.findViewById(R.id.editshift_listview)).getAdapter().getCount());
        press(edit.findViewById(R.id.save_btn));
        assertTrue(toasted(edit.getString(R.string.editshift_toast_overlapping_shifts)));
        // The overlap toast comes before any validation, so SaveShiftsValidateSkills is never
        // called.
        assertNull(backend.lastCall("SaveShiftsValidateSkills"));
    }

    @Test
    public void newShiftsAreSavedForTheChosenEmployee() {
        EditShiftActivity edit = newShift();
        // Saving a new shift first starts ShiftAssignOrSend, where the employee is chosen.
        press(edit.findViewById(R.id.save_btn));
        ShiftAssignOrSend select = open(ShiftAssignOrSend.class);
        // Each starting intent is kept so the results can be handed back along the chain.
        android.content.Intent toSelect = opened;
        pickEmployee("Bertil Berg");
        CreateShiftSelectedEmployee create = open(CreateShiftSelectedEmployee.class);
        android.content.Intent toCreate = opened;
        assertTrue(shows(create, "Bertil Berg"));
        goOffline();
        // Offline, the save shows the network error; back online it saves for employee 1002 and
        // the screen finishes.
        press(create.findViewById(R.id.save_btn));
        assertTrue(toasted(create.getString(R.string.generic_networkerror)));
        goOnline();
        press(create.findViewById(R.id.save_btn));
        waitUntil(create::isFinishing);
        assertEquals("1002", backend.lastCall("SaveShiftsAdmin").params.get("employeeId"));
        // Results go back in reverse order, from the create screen to the chooser and then to the
        // editor, which must finish with RESULT_OK.
        returnResult(create, toCreate, select);
        returnResult(select, toSelect, edit);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }
}
