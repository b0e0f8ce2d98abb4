/*
 * Robolectric tests for the settings module: each test signs in to it through the base class,
 * clicks one settings entry and follows the activity it starts. Each test then acts on that screen
 * and checks the outcome in one of four places: the calls recorded by the fake backend (operation
 * name plus parameters), the stored user, shared preferences, or the latest toast. Saves that
 * finish after a backend reply are awaited with waitUntil before asserting, while synchronous ones
 * are asserted at once.
 */
package se.peldalor.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.peldalor.android.AccountHierarchyActivity;
import se.peldalor.android.ChangeCompanyRoleActivity;
import se.peldalor.android.ChangePasswordActivity;
import se.peldalor.android.DelegateAttestRolesActivity;
import se.peldalor.android.EmployeeDetailsActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.MenuStartActivity;
import se.peldalor.android.R;
import se.peldalor.android.SettingsActivity;
import se.peldalor.android.UserSettings;
import se.peldalor.android.objects.Data;
import se.peldalor.android.objects.Defines;

/** The settings module (7) and each screen it opens, with their saves. */
public class SettingsTest extends SignInBase {

    /**
     * Signs in and checks the Administrator role label, so every test starts from the same role
     * before it changes anything.
     */
    private SettingsActivity settings() {
        SettingsActivity settings = signIn(Defines.ModuleSettings, SettingsActivity.class);
        assertTrue(shows(settings, "Role: Administrator"));
        return settings;
    }

    @Test
    public void companyAndRoleChangeReloadsTheModulesForTheNewRole() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_companyrole).performClick();
        // The request is kept because Robolectric does not deliver the result by itself; it is fed
        // back to settings further down.
        Intent request = nextStartedActivity();
        ChangeCompanyRoleActivity change = start(ChangeCompanyRoleActivity.class, request);
        assertTrue(shows(change, "Peldalor Service AB"));
        tap(change, "Peldalor Service AB");
        tap(change, R.id.changecompanyrole_company_next);
        assertTrue(shows(change, "Employee"));
        tap(change, "Employee");
        tap(change, R.id.changecompanyrole_role_save);
        waitUntil(change::isFinishing);
        // The chosen company is sent as id 11, and the stored user moves from company 10 and role
        // 100 (the values the refusal test expects to remain) to 11 and 101.
        assertEquals("11", backend.lastCall("ValidateUserCompanyRole").params.get("newCompanyId"));
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals(11, storedUser().mCompanyId);
        assertEquals(101, storedUser().mRoleId);

        // Delivering RESULT_OK makes settings reload its modules; the wait is on the latest
        // GetModules call carrying company 11, so a call made with the old company does not
        // satisfy it.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(() -> backend.lastCall("GetModules").params.get("companyId").equals("11"));
        assertEquals("101", backend.lastCall("GetModules").params.get("roleId"));
    }

    @Test
    public void companyAndRoleChangeWhoseEmployeeIsRefusedKeepsTheOldOnes() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_companyrole).performClick();
        ChangeCompanyRoleActivity change = start(ChangeCompanyRoleActivity.class, nextStartedActivity());
        assertTrue(shows(change, "Peldalor Service AB"));
        tap(change, "Peldalor Service AB");
        tap(change, R.id.changecompanyrole_company_next);
        assertTrue(shows(change, "Employee"));
        tap(change, "Employee");
        // Only the next GetEmployee call fails, with this message; the save then leaves the screen
        // open and the stored user unchanged.
        backend.refuseNext("GetEmployee", "No employee in this company");
        tap(change, R.id.changecompanyrole_role_save);
        // The wait is on the call itself rather than on finishing, because the screen is expected
        // to stay open.
        waitUntil(() -> backend.lastCall("GetEmployee") != null);
        assertFalse(change.isFinishing());
        assertEquals(10, storedUser().mCompanyId);
        assertEquals(100, storedUser().mRoleId);
    }

    @Test
    public void accountHierarchySaveShowsTheNewLevel() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_accounthierarchy).performClick();
        AccountHierarchyActivity hierarchy = follow(AccountHierarchyActivity.class);
        assertTrue(shows(hierarchy, "20 Göteborg"));
        tap(hierarchy, "20 Göteborg");
        tap(hierarchy, R.id.accounthierarchy_save);
        waitUntil(hierarchy::isFinishing);
        assertEquals("20", backend.lastCall("UpdateSettingAccountHierarchyId").params.get("id"));
        assertEquals("20 Göteborg", Data.getInstance().mUser.mAHSV);
        // A pause and resume is needed because settings shows the new level only when it resumes,
        // reading it from the user the save updated.
        getInstrumentation().callActivityOnPause(settings);
        getInstrumentation().callActivityOnResume(settings);
        assertTrue(shows(settings, "Level: 20 Göteborg"));
    }

    @Test
    public void voluntaryPasswordChangeSendsThePasswordsAndCloses() {
        settings().findViewById(R.id.settings_changepassword).performClick();
        ChangePasswordActivity change = follow(ChangePasswordActivity.class);
        assertTrue(shows(change, "At least 8 characters"));
        ((EditText) change.findViewById(R.id.oldpassword)).setText("secret");
        ((EditText) change.findViewById(R.id.newpassword)).setText("secret99");
        ((EditText) change.findViewById(R.id.confirmnewpassword)).setText("secret99");
        // Saving offline must only show the network error toast; the same save is then repeated
        // online and must close the screen.
        goOffline();
        change.findViewById(R.id.btn_save).performClick();
        assertTrue(toasted(app.getString(R.string.generic_networkerror)));
        goOnline();
        change.findViewById(R.id.btn_save).performClick();
        waitUntil(change::isFinishing);
        // The new password has eight characters, matching the minimum the screen shows.
        assertEquals("secret99", backend.lastCall("ChangePWD").params.get("newPWD"));
        assertEquals(app.getString(R.string.changepassword_changed_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startPageChoiceIsSavedAndTheScreenCloses() {
        settings().findViewById(R.id.settings_startpage).performClick();
        MenuStartActivity menu = follow(MenuStartActivity.class);
        assertTrue(shows(menu, "Customers"));
        tap(menu, "Customers");
        tap(menu, R.id.continue_btn);
        // No wait is used, so choosing the start page and closing happen synchronously on
        // continue.
        assertTrue(menu.isFinishing());
        // The preferences file and the key share one name; the default of -1 makes a missing value
        // fail the check.
        assertEquals(Defines.ModuleCustomers, app.getSharedPreferences("SharePrefChangeModule", Context.MODE_PRIVATE)
                .getInt("SharePrefChangeModule", -1));
    }

    @Test
    public void attestRoleDelegationIsSaved() {
        settings().findViewById(R.id.settings_delegate_attestroles).performClick();
        DelegateAttestRolesActivity delegate = follow(DelegateAttestRolesActivity.class);
        EditText search = delegate.findViewById(R.id.search_input_et);
        search.setText("Bertil");
        // The search runs from the keyboard search action, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shows(delegate, "Bertil Berg"));
        // Opens the attest role list dialog; the item at position 1 is picked.
        delegate.findViewById(R.id.delegate_createnew_select_attest_role).findViewById(R.id.text_input_root).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        pickDate(delegate, R.id.delegate_createnew_select_from_date, 1);
        pickDate(delegate, R.id.delegate_createnew_select_to_date, 8);
        tap(delegate, R.id.delegate_createnew_save_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> backend.lastCall("SaveAttestRoleUserDelegation") != null);
        // The expected id 1202 comes from the fake backend's data for the picked role.
        assertEquals("1202", backend.lastCall("SaveAttestRoleUserDelegation").params.get("attestRoleUserId"));
        // The toast appears only after the save reply is handled, so a recorded call alone does
        // not yet guarantee it.
        waitUntil(() -> app.getString(R.string.delegate_attest_roles_create_new_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.delegate_attest_roles_create_new_save_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the input's date dialog and confirms a date in month index 0 (the first month, since
     * DatePicker months start at zero) on the given day. The from date on day 1 and the to date on
     * day 8 therefore span one week.
     */
    private void pickDate(Activity activity, int inputId, int day) {
        activity.findViewById(inputId).findViewById(R.id.text_input_root).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 0, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void contactDetailsAreSaved() {
        settings().findViewById(R.id.settings_employee_details).performClick();
        EmployeeDetailsActivity details = follow(EmployeeDetailsActivity.class);
        assertTrue(shows(details, "070-1234501"));
        EditText mobile = details.findViewById(R.id.empdetails_mobiletext).findViewById(R.id.text_input_singleline_et);
        mobile.setText("070-7654321");
        tap(details, R.id.empdetails_savebtn);
        waitUntil(details::isFinishing);
        // containsValue is used because only the number is checked, not the parameter name it is
        // sent under.
        assertTrue(backend.lastCall("SaveEmployeeDetails").params.containsValue("070-7654321"));
    }

    @Test
    public void contactDetailsEditedSurviveALeaveAndReturn() {
        settings().findViewById(R.id.settings_employee_details).performClick();
        EmployeeDetailsActivity details = follow(EmployeeDetailsActivity.class);
        assertTrue(shows(details, "070-1234501"));
        EditText mobile = details.findViewById(R.id.empdetails_mobiletext).findViewById(R.id.text_input_singleline_et);
        mobile.setText("070-7654321");
        // Pause and resume must not reload the details and overwrite the edit.
        getInstrumentation().callActivityOnPause(details);
        getInstrumentation().callActivityOnResume(details);
        // Waits for the latest dialog, the one shown while details load, to close before reading
        // the field.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("070-7654321", mobile.getText().toString());
        // Exactly one GetEmployeeDetails call proves that resuming did not fetch the details
        // again.
        assertEquals(1, backend.calls().stream().filter(c -> c.operation.equals("GetEmployeeDetails")).count());
    }

    @Test
    public void extraShiftsWishIsSaved() {
        settings().findViewById(R.id.settings_user_settings).performClick();
        UserSettings userSettings = follow(UserSettings.class);
        assertTrue(shows(userSettings, "Want extra shifts"));
        // Tapping the row turns the wish on, so it is saved as "true".
        tap(userSettings, "Want extra shifts");
        tap(userSettings, R.id.user_settings_save);
        waitUntil(userSettings::isFinishing);
        assertEquals("true", backend.lastCall("SaveEmployeeUserSettings").params.get("wantsExtraShifts"));
    }

    @Test
    public void positioningSettingIsKept() {
        // The location permission is granted first, so clicking the positioning setting can change
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_positioning).performClick();
        // Each click flips UsePositioning. Each check reads with the opposite default, so a
        // missing key also fails.
        assertTrue(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("UsePositioning", false));
        settings.findViewById(R.id.settings_positioning).performClick();
        assertFalse(app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("UsePositioning", true));
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLogin() {
        settings().findViewById(R.id.settings_logout).performClick();
        // Logout must open the login selection screen, clear the in-memory user and leave the
        // stored user with id -1.
        expect(LoginSelectionActivity.class);
        assertTrue(backend.lastCall("Logout") != null);
        assertNull(Data.getInstance().mUser);
        assertEquals(-1, storedUser().mUserId);
    }
}
