/*
 * Drives the attest-time screens end to end through Robolectric. Each test signs in with start
 * module 17 and is expected to land on AttestTimeActivity. It then taps rows, checkboxes, arrows
 * and dialogs, and checks which operations and parameters reached the backend. The row helpers
 * climb from a text view up to its row root, so that row's own checkbox or clickable area can be
 * clicked. dialogText flattens a dialog's labels so the tests can check them as substrings.
 * Scripted answers (answerNext, failNext, refuseNext) are queued before the tap that makes the
 * call.
 */
package se.peldalor.android.attest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AttestTimeActivity;
import se.peldalor.android.AttestTimeDetailsActivity;
import se.peldalor.android.FilterActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.R;

/** Attest time (module 17): group attest per payroll period, one employee's days, the filter. */
public class AttestTimeTest extends AttestAreaTestBase {

    /** The row (of the group list or the day list) that shows the text. */
    private View row(Activity screen, String text, int rootId) {
        // Rows appear only after the list's load delivers, so this waits first. textView takes the
        // first shown match, depth first, so the text should single out the wanted row.
        waitUntil(() -> textView(screen.getWindow().getDecorView(), text) != null);
        View view = textView(screen.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, view);
        // The text must sit inside a view with rootId. Otherwise the climb passes the window's
        // root and the cast fails.
        while (view.getId() != rootId)
            view = (View) view.getParent();
        return view;
    }

    /**
     * Bertil is 1002 and Cecilia is 1003 in the ids the tests check.
     */
    private View employeeRow(Activity screen, String name) {
        return row(screen, name, R.id.attest_time_period_row_root);
    }

    /**
     * Each label is followed by '|'. So contains("Registered|") matches a label ending in that
     * word, not merely the word somewhere inside a longer label.
     */
    private String dialogText(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    /**
     * Texts are appended depth first, with a parent's text before its children's.
     */
    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView)
            all.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
    }

    @Test
    public void groupAttestPerPeriodWithWarningsAndLegend() {
        AttestTimeActivity screen = signIn(17, AttestTimeActivity.class);
        assertTrue(shows(screen, "Current period"));
        assertTrue(shows(screen, "Cecilia Carlsson"));
        // With the backend's default data, the remaining-attest label is preceded by the count 2.
        assertTrue(shows(screen, "2 " + screen.getString(R.string.attest_time_remaining_attest)));

        // The legend of attest states.
        toolbarItem(screen, 1);
        // Toolbar item 1 opens the legend dialog of attest states.
        String legend = dialogText(dialog());
        assertTrue(legend, legend.contains("Registered|") && legend.contains("Attested|") && legend.contains("Payroll|"));
        ok();

        // Bertil has warnings: his info area shows them.
        employeeRow(screen, "Bertil Berg").findViewById(R.id.attest_time_period_row_info_clickable).performClick();
        // The info area's tap sends the warning to GetAttestWarningMessage. The reply's text then
        // fills the dialog checked next.
        assertEquals("Missing stamp out", sent("GetAttestWarningMessage").get("soeAttestWarningIds"));
        assertTrue(dialogText(dialog()).contains("Anna Andersson has time outside the schedule"));
        ok();

        // Attest the ticked employees with the final state; the period ends after today.
        employeeRow(screen, "Bertil Berg").findViewById(R.id.attest_time_period_row_checkbox).performClick();
        employeeRow(screen, "Cecilia Carlsson").findViewById(R.id.attest_time_period_row_checkbox).performClick();
        tap(screen.findViewById(R.id.attest_time_btn_attest));
        ok();
        // The first ok confirms the attest. This warning then comes as a second dialog because the
        // period ends after today. SaveAttestForEmployees goes out only after its ok.
        assertEquals(screen.getString(R.string.attest_time_attest_period_warning_future_message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ok();
        // Both ticked employees go as one comma-joined string, with state 3.
        assertEquals("1002,1003", sent("SaveAttestForEmployees").get("employeeIdsStr"));
        assertEquals("3", sent("SaveAttestForEmployees").get("attestStateToId"));

        // The previous payroll period.
        screen.findViewById(R.id.attest_time_header_left_arrow).performClick();
        assertTrue(shows(screen, "Previous period"));
        // The third GetAttestEmployeePeriods call must be awaited. Otherwise the dateFrom check
        // could read an earlier request instead of the one for the previous period.
        waitUntil(() -> backend.calls().stream().filter(c -> c.operation.equals("GetAttestEmployeePeriods")).count() == 3);
        // The employee-period load must use the same period start as the attest-state load.
        assertEquals(backend.lastCall("GetAttestStatesAdmin").params.get("dateFrom"), sent("GetAttestEmployeePeriods").get("dateFrom"));
        assertTrue(shows(screen, "Anna Andersson"));
    }

    /** Opens Bertil's days through his row's menu. */
    private AttestTimeDetailsActivity openBertil(AttestTimeActivity screen) {
        // The row's clickable area opens a menu; its details entry starts the day screen for that
        // employee.
        employeeRow(screen, "Bertil Berg").findViewById(R.id.attest_time_period_row_clickable).performClick();
        pick(screen.getString(R.string.attest_time_display_details));
        AttestTimeDetailsActivity details = follow(AttestTimeDetailsActivity.class);
        assertEquals("1002", sent("GetAttestEmployeeDaysAdmin").get("employeeId"));
        assertTrue(shows(details, "Flex time"));
        return details;
    }

    @Test
    public void attestOneEmployeesDaysRestoreAndStep() {
        AttestTimeActivity screen = signIn(17, AttestTimeActivity.class);
        AttestTimeDetailsActivity details = openBertil(screen);
        assertTrue(shows(details, "Bertil Berg"));

        // Attest Monday (never after today): validation may be overridden, then it is saved.
        View monday = row(details, "07:30", R.id.attest_time_period_details_row_root);
        monday.findViewById(R.id.attest_time_period_details_row_checkbox).performClick();
        // Attesting shows a confirmation, then the overridable validation result. Each is closed
        // with ok, and only then is the day saved.
        tap(details.findViewById(R.id.attest_time_btn_attest));
        ok();
        // Only the leading row id 19001 and the comma are checked; the rest of the value is not.
        assertTrue(sent("SetSchedulePeriodAsReadyValidation").get("idsAndDates").startsWith("19001,"));
        ok();
        assertEquals("3", sent("SaveAttestForEmployeeByAdmin").get("attestStateToId"));

        // Restore the day with warnings (its row menu).
        row(details, "Sick", R.id.attest_time_period_details_row_root)
                .findViewById(R.id.attest_time_period_details_row_clickable).performClick();
        pick(details.getString(R.string.schedule_restore_to_schedule));
        assertEquals("1002", sent("RestoreDatesToSchedule").get("employeeId"));
        // Its result marks the employee selected when it arrives (a user waits behind its progress).
        waitUntil(() -> backend.calls().get(backend.calls().size() - 1).operation.equals("GetAttestEmployeeDaysAdmin"));

        // Next employee, then the previous period (its employees are fetched again).
        details.findViewById(R.id.attest_time_employee_header_right_arrow).performClick();
        // Stepping right moves to Cecilia. The wait below makes sure her day load was sent before
        // the period changes, so the two requests do not mix.
        assertTrue(shows(details, "Cecilia Carlsson"));
        waitUntil(() -> "1003".equals(backend.lastCall("GetAttestEmployeeDaysAdmin").params.get("employeeId")));
        details.findViewById(R.id.attest_time_header_left_arrow).performClick();
        assertTrue(shows(details, "Previous period"));
        // The period change must fetch the tree employees again; the returned parameters are not
        // checked.
        sent("GetAttestTreeEmployeesForAdmin");

        // Back: the group list refreshes the changed employee.
        details.onBackPressed();
        // The details screen's result is handed to the group screen by hand. onResume is then run
        // so the group list acts on it.
        shadowOf(screen).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        // The refresh asks for just the changed employee, 1002.
        waitUntil(() -> "1002".equals(backend.lastCall("GetAttestEmployeePeriods").params.get("employeeIds")));
        assertEquals("1002", backend.lastCall("GetAttestEmployeePeriods").params.get("employeeIds"));
    }

    @Test
    public void filterChoosesEmployees() {
        AttestTimeActivity screen = signIn(17, AttestTimeActivity.class);
        assertTrue(shows(screen, "Bertil Berg"));
        // Toolbar item 0 starts the filter screen.
        toolbarItem(screen, 0);
        FilterActivity filter = follow(FilterActivity.class);

        // Tapping the employees field loads the employee tree. The selection dialog is used only
        // once it is showing and lists Cecilia.
        tap(filter.findViewById(R.id.filter_employees).findViewById(R.id.filter_list_tv));
        sent("GetAttestTreeEmployeesForAdmin");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cecilia Carlsson") != null);
        Dialog selection = ShadowDialog.getLatestDialog();
        tapText(selection.getWindow().getDecorView(), "Cecilia Carlsson");
        tap(selection.findViewById(R.id.filter_button_selected));
        assertTrue(shows(filter, "(2 " + filter.getString(R.string.filter_employees_selected) + ")"));
        // a reload of the employees that fails keeps the selection
        backend.failNext("GetAttestTreeEmployeesForAdmin", 500);
        // Toggling additional employees reloads the tree, and failNext makes that reload answer
        // status 500. Waiting for the second tree call ensures the failure was handled before the
        // count is checked again.
        filter.findViewById(R.id.filter_include_additional_employees).findViewById(R.id.filter_toggle_row_tb).performClick();
        waitUntil(() -> backend.calls().stream().filter(c -> c.operation.equals("GetAttestTreeEmployeesForAdmin")).count() == 2);
        assertTrue(shows(filter, "(2 " + filter.getString(R.string.filter_employees_selected) + ")"));
        tap(filter.findViewById(R.id.filter_button_save));
        // Saving finishes the filter; its result is handed to the group screen by hand.
        shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // Waiting for Bertil's row to vanish, then finding Cecilia, shows that the reload used the
        // saved selection.
        waitUntil(() -> textView(screen.getWindow().getDecorView(), "Bertil Berg") == null);
        assertTrue(shows(screen, "Cecilia Carlsson"));
        assertNull(textView(screen.getWindow().getDecorView(), "Bertil Berg"));
    }

    @Test
    public void filterOpensWithNoPayrollPeriods() {
        // An empty period list must still let the filter open with its save button shown.
        backend.answerNext("GetPayrollPeriodsAdmin", "<TimePeriods></TimePeriods>");
        AttestTimeActivity screen = signIn(17, AttestTimeActivity.class);
        toolbarItem(screen, 0);
        FilterActivity filter = follow(FilterActivity.class);
        assertTrue(filter.findViewById(R.id.filter_button_save).isShown());
    }

    @Test
    public void attestRulesOfTheServerReply() {
        AttestTimeActivity screen = signIn(17, AttestTimeActivity.class);
        employeeRow(screen, "Anna Andersson").findViewById(R.id.attest_time_period_row_checkbox).performClick();

        // An error message only informs; nothing is fetched again.
        backend.answerNext("SaveAttestForEmployees", "<MessageBox><Success>false</Success><CanOverride>false</CanOverride>"
                + "<Title>Attest</Title><Message></Message><ErrorMessage>The period is locked.</ErrorMessage></MessageBox>");
        // The edit-attest button lets the user pick a state by name. Picking Attested sends state
        // 2.
        tap(screen.findViewById(R.id.attest_time_btn_attest_edit));
        pick("Attested");
        ok(); // the period ends after today
        assertEquals("2", sent("SaveAttestForEmployees").get("attestStateToId"));
        // The reply's ErrorMessage, not its empty Message, fills the dialog.
        assertEquals("The period is locked.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ok();
        // The count is taken after the first refusal, so the second attempt can be shown to
        // trigger no further reload.
        long fetches = backend.calls().stream().filter(c -> c.operation.equals("GetAttestEmployeePeriods")).count();

        // The server's failure text.
        backend.refuseNext("SaveAttestForEmployees", "Attest is not allowed.");
        tap(screen.findViewById(R.id.attest_time_btn_attest_edit));
        pick("Attested");
        ok();
        waitUntil(() -> "Attest is not allowed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Attest is not allowed.", ShadowToast.getTextOfLatestToast());
        assertEquals(fetches, backend.calls().stream().filter(c -> c.operation.equals("GetAttestEmployeePeriods")).count());
    }

    @Test
    public void expiredSessionOpensTheLogin() {
        AttestTimeActivity screen = signIn(17, AttestTimeActivity.class);
        AttestTimeDetailsActivity details = openBertil(screen);
        View monday = row(details, "07:30", R.id.attest_time_period_details_row_root);
        monday.findViewById(R.id.attest_time_period_details_row_checkbox).performClick();
        // Status 406 is what the test treats as an expired session. After the two oks, the app
        // must start LoginSelectionActivity and close the day screen.
        backend.failNext("SaveAttestForEmployeeByAdmin", 406);
        tap(details.findViewById(R.id.attest_time_btn_attest));
        ok();
        ok();
        assertEquals(LoginSelectionActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }
}
